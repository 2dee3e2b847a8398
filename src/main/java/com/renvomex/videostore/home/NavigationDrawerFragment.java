/*
 * Builds the side drawer's list and turns a tap on a row into a change of the main content.
 * rebuildItems lays out the rows in this order: the home entry, followed collections from
 * CollectionDao (each merged with any remote update info), recommended collections, and a trailing
 * "find more" entry. Recommendations come first from a cached JSON preference and are then
 * refreshed by a network request. A tap either swaps a tagged fragment into R.id.content through
 * replaceFragment, which tracks mCurrentTag, or starts SmallScreenAct. A static refresh flag, an
 * EventCenter observer and a download broadcast keep the list current; the host must call
 * setupDrawer before the open and close methods have any effect.
 */
package com.renvomex.videostore.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.db.ProgramFilterManager;
import com.renvomex.videostore.entity.CollectionEntity;
import com.renvomex.videostore.entity.FavoriteFolder;
import com.renvomex.videostore.entity.RecommendCollectionEntity;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.fragment.BaseVideoFragment;
import com.renvomex.videostore.fragment.FindTopicFragment;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.fragment.WebPlayFragment;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;
import com.youku.analytics.AnalyticsAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NavigationDrawerFragment extends BaseVideoFragment implements View.OnClickListener,
        ListView.OnItemClickListener {

    /**
     * Static, so one flag is shared by every instance. It is set by the collection observer when a
     * rebuild has to wait, consumed in onResume, and cleared at the start of rebuildItems.
     */
    public static boolean mNeedsRefresh;

    /**
     * Drawer child view found in setupDrawer. It stays null until then, and every DrawerLayout
     * open, close and isOpen call passes it.
     */
    private View mFragmentContainerView;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    /**
     * Package-private. Filled from the cached preference in onActivityCreated and replaced by a
     * non-empty network result. It is null when nothing was cached and no response has arrived,
     * and rebuildItems then adds no recommended section.
     */
    List<RecommendCollectionEntity> mRecommendCollectionEntities;

    private NavigationAdapter mAdapter;
    /**
     * Decides whether the collection observer rebuilds at once or only sets mNeedsRefresh.
     */
    private boolean mIsResumed = false; // fragment的resume状态
    /**
     * Runs every delayed UI task in this class; onDestroy removes all its pending callbacks.
     */
    private Handler mHandler = new Handler();
    /**
     * Tag of the fragment now in R.id.content. It starts as the home tag, so choosing home before
     * anything else makes replaceFragment do nothing. The mHomeItem field below is the same object
     * at the head of every rebuilt list and the adapter's default selection, so callers can pass
     * it to setSelectedItem and have it matched by identity.
     */
    private String mCurrentTag = HomeFragment.class.getSimpleName();

    // 首页项
    public NavigationItem mHomeItem = new NavigationItem(NavigationItem.TYPE_HOME, "首页");

    /**
     * Registered for both collection event names. It defers the rebuild when the fragment is
     * paused, or when the data is this fragment's own activity, which is what onItemClick
     * publishes after clearing a badge. In that case onResume rebuilds later; otherwise the list
     * is rebuilt right away.
     */
    private EventCenter.EventListener mCollectionObserver = new EventCenter.EventListener() {

        @Override
        public final void onEvent(String eventName, Object data) {
            DebugLog.logError("dingding", "mCollectionObserver  mIsResumed=" + mIsResumed);
            if (!mIsResumed || data == getActivity()) {
                mNeedsRefresh = true;
            } else {
                // rebuildItems replaces the ListView's adapter, so the call is posted to the UI
                // thread.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        rebuildItems();
                    }
                });
            }
        }
    };

    /**
     * On a download-finished broadcast it waits 200 ms and then only redraws the existing rows;
     * the item list itself is not rebuilt.
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }, 200);
        }
    };

    /**
     * Runs after onCreateView, so mDrawerListView already exists. The cached recommendations are
     * loaded before the first rebuild so the drawer shows them at once, before the network request
     * returns.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only has an effect if the host called setupDrawer before this point.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }

        // 先将缓存的数据加载出来
        String json = SokuApp.getStringPref("recommend_collection");
        // No cached preference means no recommended section until the request answers.
        if (!TextUtils.isEmpty(json)) {
            try {
                // Same field mapping as in requestRecommendCollection; keep the two in step.
                // fastjson's getIntValue and getLongValue give 0 for an absent key and getString
                // gives null. An exception partway through leaves the entries parsed before it in
                // the list.
                JSONArray jsonArray = JSON.parseArray(json);
                int length = jsonArray.size();
                mRecommendCollectionEntities = new LinkedList<RecommendCollectionEntity>();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    RecommendCollectionEntity collectionStoreEntity = new RecommendCollectionEntity();
                    collectionStoreEntity.mId = jsonObj.getLongValue("id");
                    collectionStoreEntity.mName = jsonObj.getString("name");
                    collectionStoreEntity.mType = jsonObj.getIntValue("type");
                    collectionStoreEntity.vid = jsonObj.getString("vid");
                    collectionStoreEntity.url = jsonObj.getString("url");
                    collectionStoreEntity.localSite = jsonObj.getIntValue("localSite");
                    collectionStoreEntity.createTime = jsonObj.getLongValue("createTime");
                    collectionStoreEntity.updateTime = jsonObj.getLongValue("updateTime");
                    collectionStoreEntity.status = jsonObj.getIntValue("status");
                    collectionStoreEntity.mSiteId = jsonObj.getIntValue("siteId");
                    mRecommendCollectionEntities.add(collectionStoreEntity);
                }
            } catch (Exception e) {
                // 缓存数据无法解析时忽略
            }
        }

        mDrawerListView.setOnItemClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvomex.service.download.ACTION_DOWNLOAD_FINISH");
        // Paired with the unregisterReceiver call in onDestroy; the two must stay balanced or
        // unregistering fails.
        getActivity().registerReceiver(mDownloadReceiver, filter);

        // First rebuild uses the cached data only; the response handler rebuilds again only if the
        // server's list differs from the cache.
        rebuildItems();

        // Both names feed the same observer, and onDestroy removes both.
        EventCenter.getInstance().addListener("notification:collection", mCollectionObserver);
        EventCenter.getInstance().addListener("notification:collection_new", mCollectionObserver);

        requestRecommendCollection();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mDrawerListView = (ListView) inflater.inflate(R.layout.home_navigation_drawer_fragment, null);

        return mDrawerListView;
    }

    /**
     * Null until setupDrawer has run.
     */
    public final DrawerLayout getDrawerLayout() {
        return mDrawerLayout != null ? mDrawerLayout : null;
    }

    /**
     * Builds a fresh item list and a new adapter each time. Example: with 2 followed collections
     * and 3 recommendations there are 9 rows: home, a header and 2 collections, a header and 3
     * recommendations, then find. Because the adapter is new, the highlight always returns to the
     * home item.
     */
    final void rebuildItems() {
        mNeedsRefresh = false; // 重置刷新状态
        // 32 is only the starting capacity; the list grows past it as needed.
        List<NavigationItem> items = new ArrayList<NavigationItem>(32);
        items.add(mHomeItem);
        List<CollectionEntity> collections = CollectionDao.getAllCollections();
        if (collections.size() > 0) {
            // Remote update info is looked up only when at least one collection is stored locally.
            List<FavoriteFolder> listNewList = CollectionDao.getRemoteCollections();
            // 如果收藏夹更新信息有，添加到列表
            if (listNewList != null && listNewList.size() > 0) {
                // Each remote folder is attached to the first local collection with the same id
                // whose type, mapped through VideoType.typeStyles, equals the folder's type. The
                // break stops at that match, and folders with no match are dropped.
                for (FavoriteFolder favoriteFolder : listNewList) {
                    for (CollectionEntity collectionEntity : collections) {
                        if (collectionEntity.mId == favoriteFolder.folderId
                                && favoriteFolder.type == VideoType.typeStyles.get(collectionEntity.mType)) {
                            // 给收藏夹添加收藏夹更新类
                            collectionEntity.mCollectionNewEntity = favoriteFolder;
                            break;
                        }
                    }
                }
            }

            items.add(new NavigationItem("已关注"));
            for (CollectionEntity entity : collections) {
                NavigationItem item = new NavigationItem(entity);
                // Only items built here get this flag; onItemClick uses it to decide whether to
                // send the page-click analytics event.
                item.fromFollowList = true;
                items.add(item);

            }
        }

        if (mRecommendCollectionEntities != null && mRecommendCollectionEntities.size() > 0) {
            items.add(new NavigationItem("推荐关注"));
            for (RecommendCollectionEntity entry : mRecommendCollectionEntities) {
                items.add(new NavigationItem(entry));
            }
        }

        // The find entry is always the last row, even when both sections are empty.
        items.add(new NavigationItem(NavigationItem.TYPE_FIND, "发现更多 >"));

        mAdapter = new NavigationAdapter(getActivity(), items);
        mDrawerListView.setAdapter(mAdapter);
        // Called after setAdapter because getView reads selectedItem.
        mAdapter.setSelectedItem(mHomeItem); // 默认选中首页
    }

    @Override
    public void onPause() {
        // Cleared before super so that events arriving during pause are deferred.
        mIsResumed = false;
        super.onPause();

    }

    @Override
    public void onResume() {
        // A pending refresh triggers a full rebuild; otherwise the rows are only redrawn, for
        // example to update badges. mAdapter is null if the view was never set up.
        if (mNeedsRefresh) {
            rebuildItems();
        } else if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Set before super.onResume.
        mIsResumed = true;
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Drops the delayed redraw, badge-hide and resetDrawer tasks so none of them runs against
        // a destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);
        EventCenter.getInstance().removeListener("notification:collection", mCollectionObserver);
        EventCenter.getInstance().removeListener("notification:collection_new", mCollectionObserver);
        // Matches the registration in onActivityCreated.
        getActivity().unregisterReceiver(mDownloadReceiver);
        super.onDestroy();
    }

    public final boolean isDrawerOpen() {
        // False until setupDrawer has given both views.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     * 
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public final void setupDrawer(DrawerLayout drawerLayout) {
        // Looked up in the activity's own view tree, so its layout must already contain
        // R.id.navigation_drawer when this is called.
        mFragmentContainerView = getActivity().findViewById(R.id.navigation_drawer);
        mDrawerLayout = drawerLayout;
    }

    public final void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    public final void setSelectedItem(NavigationItem item) {
        // Needs mAdapter, so it may only be called after onActivityCreated has run rebuildItems.
        mAdapter.setSelectedItem(item);
    }

    public final void openDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Dispatches on the row type. Headers do nothing. The other rows either open a fragment
        // and close the drawer, or start SmallScreenAct and reset the drawer 100 ms later. Every
        // non-header row ends up highlighted.
        final NavigationItem item = (NavigationItem) parent.getAdapter().getItem(position);
        if (item.type == NavigationItem.TYPE_TITLE) {
            return;
        } else if (item.type == NavigationItem.TYPE_HOME) {
            com.umeng.analytics.b.a(getActivity(), "follow_home");
            // With a null factory nothing is added: the fragment under the current tag is removed
            // and mCurrentTag becomes the home tag.
            replaceFragment(HomeFragment.class.getSimpleName(), null);
            closeDrawer();
        } else if (item.type == NavigationItem.TYPE_FIND) {
            com.umeng.analytics.b.a(getActivity(), "follow_find");
            // The factory is only invoked if the find page is not already shown.
            replaceFragment(FindTopicFragment.class.getSimpleName(), new FragmentFactory() {

                @Override
                public Fragment create() {
                    Bundle args = new Bundle();
                    args.putString("analytics_page", "left_find_topic1");
                    FindTopicFragment fragment = new FindTopicFragment();
                    fragment.setArguments(args);
                    return fragment;
                }
            });
            closeDrawer();
        } else if (item.type == NavigationItem.TYPE_RECOMMEND) {
            if (item.recommended.mType == VideoType.VideoTypeMode.主题.getValue()) {
                // Theme-type recommendations open an album page tagged with the class name plus
                // the id; for id 42 the tag is "AlbumDetailFragment42". Tapping the album already
                // shown therefore adds nothing. Otherwise, a recommendation whose localSite is not
                // 1, or one the filter manager flags, opens the web player; all others start
                // SmallScreenAct.
                replaceFragment(AlbumDetailFragment.class.getSimpleName() + item.recommended.mId,
                        new FragmentFactory() {

                            @Override
                            public Fragment create() {
                                Bundle args = new Bundle();
                                args.putLong("video_group_id", item.recommended.mId);
                                args.putString("video_group_name", item.recommended.mName);
                                args.putString("analytics_page", "left_find_topic2");
                                AlbumDetailFragment fragment = new AlbumDetailFragment();
                                fragment.setArguments(args);
                                return fragment;
                            }
                        });
                closeDrawer();
            } else if (item.recommended.localSite != 1) {
                // 非本站内容跳转到webview
                AnalyticsAgent.pageClick(getActivity(), "progplay", "left_subscribe", null, "s1."
                        + getAnalyticsPage() + ".2_prog" + item.recommended.mId, null, null);
                // Tagged per program id, like the album tag, so a second tap on the same program
                // is ignored.
                replaceFragment(WebPlayFragment.class.getSimpleName() + item.recommended.mId, new FragmentFactory() {

                    @Override
                    public Fragment create() {
                        Bundle args = new Bundle();
                        args.putString("url", item.recommended.url); // 播放的html界面
                        args.putString("name", item.recommended.mName);
                        args.putLong("programid", item.recommended.mId);
                        args.putInt("siteid", item.recommended.mSiteId);
                        WebPlayFragment fragment = new WebPlayFragment();
                        fragment.setArguments(args);
                        return fragment;
                    }
                });
                closeDrawer();
            } else if (ProgramFilterManager.getInstance().isFiltered(item.recommended.mType, item.recommended.mId)) {
                // 被过滤的节目跳转到webview
                AnalyticsAgent.pageClick(getActivity(), "progplay", "left_subscribe", null, "s1."
                        + getAnalyticsPage() + ".2_prog" + item.recommended.mId, null, null);
                replaceFragment(WebPlayFragment.class.getSimpleName() + item.recommended.mId, new FragmentFactory() {

                    @Override
                    public Fragment create() {
                        Bundle args = new Bundle();
                        args.putString("url", item.recommended.url); // 播放的html界面
                        args.putString("name", item.recommended.mName);
                        args.putLong("programid", item.recommended.mId);
                        args.putInt("siteid", item.recommended.mSiteId);
                        WebPlayFragment fragment = new WebPlayFragment();
                        fragment.setArguments(args);
                        return fragment;
                    }
                });
                closeDrawer();
            } else {
                // Uses the same page-click path format as the other playback branches; see
                // getAnalyticsPage.
                AnalyticsAgent.pageClick(getActivity(), "progplay", "left_subscribe", null, "s1."
                        + getAnalyticsPage() + ".2_prog" + item.recommended.mId, null, null);

                Intent intent = new Intent(getActivity(), SmallScreenAct.class);
                intent.putExtra("video_group_type", item.recommended.mType);
                intent.putExtra("video_group_id", item.recommended.mId);
                intent.putExtra("video_group_name", item.recommended.mName);
                intent.putExtra("video_id", item.recommended.vid);
                startActivity(intent);

                // The cast requires the host to be a HomeActivity, and the 100 ms delay lets
                // startActivity go first.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ((HomeActivity) getActivity()).resetDrawer();
                    }
                }, 100);
            }

        } else {
            // A followed collection. count keeps the badge number as it was before clearNewState,
            // so the album page receives the number the user saw.
            int count = 0;
            if (item.newEntity != null) {
                if (item.newEntity.newNum > 0) {
                    count = item.newEntity.newNum;

                    // Publishing with the activity as data makes this fragment's own observer
                    // defer its rebuild, so the list is not replaced under the tap.
                    item.newEntity.clearNewState();
                    // 通知更新公共数据
                    EventCenter.getInstance().publish("notification:collection", getActivity());
                    // Hides the tapped row's badge one second later.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            TextView countView = (TextView) view.findViewById(R.id.tv_remind);
                            countView.setVisibility(View.GONE);
                        }

                    }, 1000);
                }
            }
            // 更新最后访问时间
            CollectionDao.updateLastTime(item.collection.mId, item.collection.mType);
            // Final copy so the anonymous factory below can read it.
            final int newVideoCount = count;
            if (item.collection.mType == VideoType.VideoTypeMode.主题.getValue()) {
                replaceFragment(AlbumDetailFragment.class.getSimpleName() + item.collection.mId, new FragmentFactory() {

                    @Override
                    public Fragment create() {
                        Bundle args = new Bundle();
                        // The new-video count is passed only when push is on, the same condition
                        // under which getView shows the badge.
                        if (item.collection.mPush) {
                            args.putInt("show_new_video_count", newVideoCount);
                        }
                        args.putLong("video_group_id", item.collection.mId);
                        args.putString("video_group_name", item.collection.mName);
                        args.putString("video_group_avatar", item.collection.mImageUrl);
                        args.putString("analytics_page", "left_find_topic2");
                        AlbumDetailFragment fragment = new AlbumDetailFragment();
                        fragment.setArguments(args);
                        return fragment;
                    }
                });
                closeDrawer();
            } else {
                if ((item.newEntity != null && item.newEntity.newNum > 0 && ((FavoriteFolder) item.newEntity).isOutSite)) {
                    // 站外内容跳转到webview
                    replaceFragment(WebPlayFragment.class.getSimpleName() + item.recommended.mId, new FragmentFactory() {

                        @Override
                        public Fragment create() {
                            Bundle args = new Bundle();
                            args.putString("url", item.recommended.url); // 播放的html界面
                            args.putString("name", item.recommended.mName);
                            args.putLong("programid", item.recommended.mId);
                            args.putInt("siteid", item.recommended.mSiteId);
                            WebPlayFragment fragment = new WebPlayFragment();
                            fragment.setArguments(args);
                            return fragment;
                        }
                    });
                    closeDrawer();

                } else {
                    // Outside-site collections play in the web player using the collection's own
                    // site URL. Filtered collections take the same route, and everything else
                    // starts SmallScreenAct.
                    if (item.collection.mIsOutside) {
                        AnalyticsAgent.pageClick(getActivity(), "progplay", "left_subscribe", null, "s1."
                                + getAnalyticsPage() + ".2_prog" + item.collection.mId, null, null);
                        // 站外内容跳转到webview
                        replaceFragment(WebPlayFragment.class.getSimpleName() + item.collection.mId,
                                new FragmentFactory() {

                            @Override
                            public Fragment create() {
                                Bundle args = new Bundle();
                                args.putString("url", item.collection.mSiteUrl); // 播放的html界面
                                args.putString("name", item.collection.mName);
                                args.putLong("programid", item.collection.mId);
                                args.putInt("siteid", item.collection.mSiteId);
                                WebPlayFragment fragment = new WebPlayFragment();
                                fragment.setArguments(args);
                                return fragment;
                            }
                        });
                        closeDrawer();
                    } else if (ProgramFilterManager.getInstance().isFiltered(item.collection.mType, item.collection.mId)) {
                        // 被过滤的节目跳转到webview
                        AnalyticsAgent.pageClick(getActivity(), "progplay", "left_subscribe", null, "s1."
                                + getAnalyticsPage() + ".2_prog" + item.collection.mId, null, null);
                        // Same web-player arguments as the outside-site branch above.
                        replaceFragment(WebPlayFragment.class.getSimpleName() + item.collection.mId,
                                new FragmentFactory() {

                            @Override
                            public Fragment create() {
                                Bundle args = new Bundle();
                                args.putString("url", item.collection.mSiteUrl); // 播放的html界面
                                args.putString("name", item.collection.mName);
                                args.putLong("programid", item.collection.mId);
                                args.putInt("siteid", item.collection.mSiteId);
                                WebPlayFragment fragment = new WebPlayFragment();
                                fragment.setArguments(args);
                                return fragment;
                            }
                        });
                        closeDrawer();
                    } else {
                        // Items built by rebuildItems always have this flag set, so the event is
                        // sent for every list row that reaches here.
                        if (item.fromFollowList) {

                            AnalyticsAgent.pageClick(getActivity(), "progplay", "left_subscribe", null, "s1."
                                    + getAnalyticsPage() + ".2_prog" + item.collection.mId, null, null);

                        }

                        // Unlike the recommended branch, this intent carries an avatar URL but no
                        // video id.
                        Intent intent = new Intent(getActivity(), SmallScreenAct.class);
                        intent.putExtra("video_group_type", item.collection.mType);
                        intent.putExtra("video_group_id", item.collection.mId);
                        intent.putExtra("video_group_name", item.collection.mName);
                        intent.putExtra("video_group_avatar", item.collection.mImageUrl);
                        startActivity(intent);

                        // Same delayed drawer reset as the recommended branch; the host must be a
                        // HomeActivity.
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                ((HomeActivity) getActivity()).resetDrawer();
                            }
                        }, 100);
                    }
                }
            }
        }
        // Runs for every non-header branch; setSelectedItem skips the redraw when this item is
        // already selected.
        mAdapter.setSelectedItem(item);
    }

    /**
     * Lets replaceFragment create the fragment only after it knows the tag differs, so tapping the
     * page already shown builds nothing.
     */
    interface FragmentFactory {
        Fragment create();
    }

    /**
     * The type decides which fields are set. Title, home and find rows use label; collection rows
     * use collection and newEntity; recommended rows use recommended. The type values double as
     * adapter view types.
     */
    final static class NavigationItem {

        /**
         * Values 0 to 4 must stay within the adapter's getViewTypeCount of 5.
         */
        static final int TYPE_TITLE = 0;
        static final int TYPE_COLLECTION = 1;
        static final int TYPE_RECOMMEND = 2;
        static final int TYPE_HOME = 3;
        static final int TYPE_FIND = 4;

        public int type;
        public String label;
        public CollectionEntity collection;
        /**
         * Copied from the collection when the item is built, so it reflects the merge done in the
         * rebuildItems that made this item.
         */
        public FavoriteFolder newEntity;
        public RecommendCollectionEntity recommended;

        /**
         * Set only by rebuildItems for followed collections.
         */
        public boolean fromFollowList = false;

        /**
         * Every public constructor goes through this one so that type is always set.
         */
        private NavigationItem(int type) {
            this.type = type;
        }

        public NavigationItem(String title) {
            this(TYPE_TITLE);
            label = title;
        }

        public NavigationItem(int type, String title) {
            this(type);
            label = title;
        }

        public NavigationItem(CollectionEntity collection) {
            this(TYPE_COLLECTION);
            this.collection = collection;
            // Null when no remote folder matched this collection.
            this.newEntity = collection.mCollectionNewEntity;
        }

        public NavigationItem(RecommendCollectionEntity recommendCollectionEntity) {
            this(TYPE_RECOMMEND);
            this.recommended = recommendCollectionEntity;
        }
    }

    /**
     * Holder for header, home and find rows; header rows leave layout unset.
     */
    private static final class TitleHolder {
        public View layout;
        public TextView title;
    }

    /**
     * Holder for collection and recommended rows, which share the item_navigation layout.
     */
    private static final class CollectionHolder {
        public View layout;
        public TextView name;
        public TextView remindView;
    }

    /**
     * Draws the rows and keeps the highlighted item. Home and find rows are matched by label,
     * recommended rows by name, and collection rows by id.
     */
    private final class NavigationAdapter extends ArrayAdapter<NavigationItem> {

        /**
         * Assumed non-null whenever getView runs; rebuildItems sets it right after setAdapter.
         */
        private NavigationItem selectedItem;

        public NavigationAdapter(Context context, List<NavigationItem> items) {
            super(context, R.layout.item_navigation, items);
        }

        /**
         * Returns the item type as is; the ListView requires it to lie in 0..getViewTypeCount()-1.
         */
        @Override
        public final int getItemViewType(int position) {
            return getItem(position).type;
        }

        /**
         * Compares by identity, so passing the selected item again costs no redraw.
         */
        public final void setSelectedItem(NavigationItem item) {
            if (item == selectedItem) {
                return;
            }
            selectedItem = item;
            notifyDataSetChanged();
        }

        @Override
        public final int getViewTypeCount() {
            return 5;
        }

        /**
         * The ListView reuses a convertView only within the same view type, so each branch's
         * holder cast matches the layout it created.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == NavigationItem.TYPE_TITLE) {
                TitleHolder holder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_navigation_category, null);
                    holder = new TitleHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                    convertView.setTag(holder);
                } else {
                    holder = (TitleHolder) convertView.getTag();
                }
                holder.title.setText(getItem(position).label);
            } else if (type == NavigationItem.TYPE_HOME) {
                TitleHolder holder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_navigation_home, null);
                    holder = new TitleHolder();
                    holder.layout = convertView.findViewById(R.id.layout_holder);
                    holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                    convertView.setTag(holder);
                } else {
                    holder = (TitleHolder) convertView.getTag();
                }
                // TextUtils.equals accepts a null label, which collection and recommended items
                // have, so those never highlight the home row.
                if (TextUtils.equals(getItem(position).label, selectedItem.label)) {
                    holder.layout.setSelected(true);
                } else {
                    holder.layout.setSelected(false);
                }
                holder.title.setText(getItem(position).label);
            } else if (type == NavigationItem.TYPE_FIND) {
                TitleHolder holder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_navigation_find, null);
                    holder = new TitleHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.layout = convertView.findViewById(R.id.layout_holder);
                    convertView.setTag(holder);
                } else {
                    holder = (TitleHolder) convertView.getTag();
                }
                if (TextUtils.equals(getItem(position).label, selectedItem.label)) {
                    holder.layout.setSelected(true);
                } else {
                    holder.layout.setSelected(false);
                }
                holder.title.setText(getItem(position).label);
            } else {
                CollectionHolder holder = null;
                if (type == NavigationItem.TYPE_RECOMMEND) {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_navigation, null);
                        holder = new CollectionHolder();
                        holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                        holder.remindView = (TextView) convertView.findViewById(R.id.tv_remind);
                        holder.layout = convertView.findViewById(R.id.layout_holder);
                        convertView.setTag(holder);
                    } else {
                        holder = (CollectionHolder) convertView.getTag();
                    }

                    NavigationItem item = getItem(position);
                    // Matched by name, so two recommendations with the same name are highlighted
                    // together.
                    if (selectedItem.type == NavigationItem.TYPE_RECOMMEND
                            && TextUtils.equals(selectedItem.recommended.mName, item.recommended.mName)) {
                        holder.layout.setSelected(true);
                    } else {
                        holder.layout.setSelected(false);
                    }
                    holder.name.setText(item.recommended.mName);
                } else {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_navigation, null);
                        holder = new CollectionHolder();
                        holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                        holder.remindView = (TextView) convertView.findViewById(R.id.tv_remind);
                        holder.layout = convertView.findViewById(R.id.layout_holder);
                        convertView.setTag(holder);
                    } else {
                        holder = (CollectionHolder) convertView.getTag();
                    }

                    NavigationItem item = getItem(position);
                    // Matched by collection id; the type check keeps selectedItem.collection from
                    // being read when it is null.
                    if (selectedItem.type == NavigationItem.TYPE_COLLECTION
                            && selectedItem.collection.mId == item.collection.mId) {
                        holder.layout.setSelected(true);
                    } else {
                        holder.layout.setSelected(false);
                    }
                    // The badge appears only when there are updates and push is on for the
                    // collection.
                    holder.name.setText(item.collection.mName);
                    // 如果有更新
                    if (item.newEntity != null && item.newEntity.newNum > 0) {
                        // 开启推送时显示提醒
                        if (item.collection.mPush) {
                            // Up to 5 updates show the number in an 18 dp badge; more show a blank
                            // 10 dp dot. For example, 3 shows "3" at 18 dp, while 8 shows an empty
                            // dot at 10 dp.
                            if (item.newEntity.newNum <= 5) {
                                RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) holder.remindView
                                        .getLayoutParams();
                                layoutParams.height = layoutParams.width = CommonUtil.dpToPx(getActivity(), 18.0F);
                                layoutParams.topMargin = CommonUtil.dpToPx(getActivity(), 11.0F);
                                holder.remindView.setText(String.valueOf(item.newEntity.newNum));
                            } else {
                                RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) holder.remindView
                                        .getLayoutParams();
                                layoutParams.height = layoutParams.width = CommonUtil.dpToPx(getActivity(), 10.0F);
                                layoutParams.topMargin = CommonUtil.dpToPx(getActivity(), 15.0F);
                                holder.remindView.setText("");
                            }
                            holder.remindView.setVisibility(View.VISIBLE);
                        } else {
                            holder.remindView.setVisibility(View.GONE);
                        }

                        // Returns early so the GONE below does not hide a badge just shown.
                        return convertView;
                    }
                }
                // Reached by recommended rows and collections without shown updates. A reused row
                // may still have a visible badge, so it is hidden here.
                holder.remindView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Swaps the content in a single transaction: the new fragment is added under its tag and the
     * old one, looked up by mCurrentTag, is removed.
     */
    public final void replaceFragment(String tag, FragmentFactory factory) {
        // Equal tags mean the page is already shown, so no transaction is made.
        if (!TextUtils.equals(mCurrentTag, tag)) {
            FragmentTransaction trans = getFragmentManager().beginTransaction();

            // A null factory means the transaction only removes the old fragment.
            if (factory != null) {
                trans.add(R.id.content, factory.create(), tag);
            }
            Fragment from = getFragmentManager().findFragmentByTag(mCurrentTag);
            if (from != null) {
                trans.remove(from);
            }

            // Checked against the old tag, so onRefresh runs only when leaving the home tag.
            if (TextUtils.equals(mCurrentTag, HomeFragment.class.getSimpleName())
                    && HomeFragment2.getInstance() != null) {
                HomeFragment2.getInstance().onRefresh();
            }
            trans.commit();
        }
        // Set even when no transaction ran, which keeps it equal to the requested tag.
        mCurrentTag = tag;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Builds the page-click path; for program id 42 it reads "s1.left_subscribe.2_prog42".
     */
    public static String getAnalyticsPage() {
        return "left_subscribe";
    }

    /**
     * 请求当前用户推荐的部分关注
     */
    private void requestRecommendCollection() {
        // Without a logged-in platform the URL is built with -1 and a null user id.
        Platform loggedPlatform = MeFragment.getLoggedPlatform();
        String refollowListUrl = null;
        if (loggedPlatform != null) {
            refollowListUrl = SokuApi.refollowListUrl(loggedPlatform.getId(), loggedPlatform.getDb().getUserId());
        } else {
            refollowListUrl = SokuApi.refollowListUrl(-1, null);
        }
        // Built with the listener below and a null error listener, so a failed request leaves the
        // cached recommendations in place.
        com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(refollowListUrl, new Response.Listener() {

            @Override
            public void onResponse(Object object) {
                JSONObject response = (JSONObject) object;
                // Requires both keys and a code of 1; any other response is ignored.
                if (response != null && response.containsKey("code") && response.containsKey("data")) {
                    if (response.getIntValue("code") == 1) {
                        DebugLog.logError("dingding", "requestRecommendCollection response.toJSONString()" + response.toJSONString());
                        JSONArray jsonArray = response.getJSONArray("data");
                        String cache = SokuApp.getStringPref("recommend_collection");
                        String data = jsonArray.toJSONString();
                        // When the serialized data equals the cached string, neither the list nor
                        // the preference changes.
                        if (TextUtils.equals(cache, data)) {
                            return;
                        }
                        // The response is saved before parsing, so even an empty array replaces
                        // the cache and becomes what the next launch loads.
                        SokuApp.saveString("recommend_collection", data);// 保存相关的推荐数据
                        int length = jsonArray.size();
                        List<RecommendCollectionEntity> recommendCollection = new LinkedList<RecommendCollectionEntity>();
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            RecommendCollectionEntity collectionStoreEntity = new RecommendCollectionEntity();
                            collectionStoreEntity.mId = jsonObj.getLongValue("id");
                            collectionStoreEntity.mName = jsonObj.getString("name");
                            collectionStoreEntity.mType = jsonObj.getIntValue("type");
                            collectionStoreEntity.vid = jsonObj.getString("vid");
                            collectionStoreEntity.url = jsonObj.getString("url");
                            collectionStoreEntity.localSite = jsonObj.getIntValue("localSite");
                            collectionStoreEntity.createTime = jsonObj.getLongValue("createTime");
                            collectionStoreEntity.updateTime = jsonObj.getLongValue("updateTime");
                            collectionStoreEntity.status = jsonObj.getIntValue("status");
                            collectionStoreEntity.mSiteId = jsonObj.getIntValue("siteId");
                            recommendCollection.add(collectionStoreEntity);
                        }
                        // An empty result keeps the current in-memory list and skips the rebuild.
                        if (recommendCollection.size() > 0) {
                            mRecommendCollectionEntities = recommendCollection;
                            rebuildItems();
                        }
                    }
                }
            }

        }, null, (byte) 0);

        // The response is handled later, when the queue delivers it.
        RequestManager.getInstance().addToQueue(request);
    }

}
