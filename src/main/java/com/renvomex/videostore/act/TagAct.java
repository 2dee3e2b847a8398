/*
 * Shows the photos and clips filed under one tag: a header with cover image, title and linked
 * description, above a multi-column waterfall grid that opens a viewer fragment when an item is
 * tapped. onCreate queues a header request whose reply fills the header, photoDatas and the paging
 * fields. Pull-to-refresh and the newest/hot tabs reload page 1 through loadNextPage and
 * moreListener, while load-more appends later pages through onLoad and refreshListener. photoDatas
 * is the one list behind both the grid adapter and the viewer, and currentPage, totalCount and
 * sortType are shared by every list request, so paging only works once the header reply has set
 * totalCount. A floating button opens a panel for publishing a local clip under this tag, either
 * straight away or through TenSecondsAddActivity.
 */
package com.renvomex.videostore.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baseproject.image.ImageLoader;
import com.melnykov.fab.FloatingActionButton;
import com.renvomex.swiperefresh.view.RefreshLayout;
import com.renvomex.swiperefresh.view.SwipeRefreshLayout;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.db.PhotoPraiseTable;
import com.renvomex.videostore.db.PlayHistoryDb;
import com.renvomex.videostore.entity.PlayHistory;
import com.renvomex.videostore.entity.VideoInfo;
import com.renvomex.videostore.fragment.NetImageFragment;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.tenseconds.TenSecondsAddActivity;
import com.renvomex.videostore.ui.CircularImage;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.waterfallflow.ImageVideoScreenAct;
import com.renvomex.videostore.waterfallflow.MultiColumnListView;
import com.renvomex.videostore.waterfallflow.PLA_AdapterView;
import com.renvomex.widget.HorizontalListView;
import com.youku.analytics.AnalyticsAgent;
import com.youku.player.util.ClickUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for clicks, pull-to-refresh, load-more, the viewer fragment's like
 * callbacks and grid item taps, so most user actions end in methods of this one class.
 */
public class TagAct extends BaseAct implements
		View.OnClickListener,
		RefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener,
		NetImageFragment.PhotoActionListener,
		PLA_AdapterView.ItemClickListener {
	/**
	 * The tag header is added to this list as a header view, so list positions include it;
	 * onItemClick subtracts the header count and the adapter adds it back when asking for a column
	 * index.
	 */
	public MultiColumnListView photoList;
	private SwipeRefreshLayout swipeContainer;
	private ImageView newTabIndicator;
	private ImageView hotTabIndicator;
	private TextView titleView;
	private final int defaultSort = 0;
	/**
	 * Backing list shared by TagItemAdapter and the viewer fragment. An ArrayAdapter works on the
	 * list it is given, so the response listeners clear or append to this list in place and then
	 * call notifyDataSetChanged; replacing the reference would detach the adapter.
	 */
	public List<PhotoInfo> photoDatas = new ArrayList<>(32);
	/**
	 * Grid cell width: half the shorter screen side minus a 14dp gap; getView scales every image's
	 * height from it.
	 */
	private int photoWidth;
	private int minScreenSide;
	NetImageFragment photoFragment;
    /**
     * Clip picked in the publishing panel, compared by reference; null means nothing is picked.
     * submitListener reads it again when the server answers, not when the request is sent.
     */
    PhotoInfo selectedPhoto;
    TenAddAdapter tenAddAdapter;
    
    /**
     * Tag links for the description, parsed from the header reply. Each PlayHistory is reused as a
     * plain holder: vid is the tag name, playTime its id, progress the start offset and duration
     * the end offset. Entries are appended on every header reply.
     */
    List<PlayHistory> replaceTags;

	/**
	 * Sort order sent with every list request: 0 for the newest tab, 1 for the hot tab; it starts
	 * at 0, so the header request asks for the newest images.
	 */
	private byte sortType;
	private View headerView;
	private LinearLayout topLayout;
	private ImageView coverImageView;
	private TextView titleTextView;
	private TextView descView;
	private String coverImage;
	private String coverLink;
	private String description;
	/**
	 * Holds the bare name from the launching intent until latestListener replaces it with the
	 * server name prefixed by '#'; the header request URL and the publish intent both read
	 * whichever form it holds at the time.
	 */
	private String tagName = "";
	/**
	 * Read from the 'tag_id' extra, which Bundle.getLong returns as 0 when absent, and overwritten
	 * by the id in the header reply.
	 */
	private long tagId;
	private String tagTitle;
	/**
	 * Paging bound taken from the paginator's 'total'. It is -1 until the header reply arrives,
	 * and since currentPage is never below -1, every refresh or load-more before then stops
	 * without sending a request.
	 */
	private int totalCount = -1;
	/**
	 * Last page requested: 1 for the header request, reset to 0 before a reload so loadNextPage
	 * asks for page 1, and incremented before each further page.
	 */
	private int currentPage = -1;
	/**
	 * Cleared in onDestroy, so no callback posted to it can run after the screen is gone.
	 */
	private Handler handler = new Handler();
	private TextView newTab;
	private TextView hotTab;

	TagItemAdapter photoAdapter = null;

	// First page: tag header info plus the newest images
	private Response.Listener<JSONObject> latestListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// Every listener checks isFinishing first: a reply may arrive after the user has left,
			// when the views must no longer be touched.
			if (!isFinishing()) {
                DebugLog.logError("devlog", "response==" + response);
                // A reply counts only with both keys present and code 1; anything else hides the
                // header block, and the spinner is still stopped below.
                if (response != null
                        && response.containsKey("code")
                        && response.containsKey("data")
                        && response.getIntValue("code") == 1) {
                    JSONObject data = response.getJSONObject("data");
                    if(data != null) {

                        JSONArray topData = data.getJSONArray("topImageList");
                        // The header block is shown only when topImageList has entries; an empty
                        // or missing list hides it and leaves cover, title, description and tag
                        // links unread from tagInfo.
                        if(topData != null && topData.size() > 0) {
                            topLayout.setVisibility(View.VISIBLE);
                            JSONObject tagInfoJson = data.getJSONObject("tagInfo");
                            if(tagInfoJson != null) {
                                DebugLog.logError("devlog", "tagInfoJson==" + tagInfoJson.toJSONString());
                                coverImage = tagInfoJson.getString("coverImage");
                                coverLink = tagInfoJson.getString("coverLink");
                                description = tagInfoJson.getString("des");
                                tagName = "#" + tagInfoJson.getString("name");
                                tagId = tagInfoJson.getLongValue("id");
                                tagTitle = tagInfoJson.getString("title");
                                // replaceTags comes as a JSON string rather than an array, so it
                                // is parsed a second time; a null or empty result adds no links.
                                JSONArray replaceTagArray = JSONArray.parseArray(tagInfoJson.getString("replaceTags"));
                                if(replaceTagArray != null && replaceTagArray.size() > 0) {
                                    for(int i=0; i<replaceTagArray.size(); i++) {
                                        JSONObject json = replaceTagArray.getJSONObject(i);
                                        PlayHistory history = new PlayHistory();
                                        history.vid = json.getString("name");
                                        history.playTime = json.getLongValue("id");
                                        history.progress = json.getIntValue("start");
                                        history.duration = json.getIntValue("end");
                                        replaceTags.add(history);
                                    }
                                }
                                // tagName now carries the '#', so a title set from the intent
                                // extra is rewritten only when the server's name differs from it.
                                if(tagName != null && !titleView.getText().toString().equals(tagName)) {
                                    titleView.setText(tagName);
                                }
                                // Cover, title and description are each set GONE when empty, so
                                // the header shows only the parts the tag has.
                                if(coverImage != null && coverImage.length() > 0) {
                                    coverImageView.setVisibility(View.VISIBLE);
                                    ImageLoader.loadImage(coverImage, coverImageView, R.drawable.bg_tag_cover_image);
                                }else {
                                    coverImageView.setVisibility(View.GONE);
                                }
                                if(tagTitle != null && tagTitle.length() > 0) {
                                    titleTextView.setVisibility(View.VISIBLE);
                                    titleTextView.setText(tagTitle);
                                }else {
                                    titleTextView.setVisibility(View.GONE);
                                }
                                if(description != null && description.length() > 0) {
                                    descView.setVisibility(View.VISIBLE);
                                    // linkifyTags reads replaceTags, which was filled just above,
                                    // so the links match this reply's description offsets.
                                    descView.setText(linkifyTags(description));
                                    // Without LinkMovementMethod the ClickableSpans are drawn but
                                    // taps on them do nothing.
                                    descView.setMovementMethod(LinkMovementMethod.getInstance());
                                }else {
                                    descView.setVisibility(View.GONE);
                                }
                            }
                        }else {
                            topLayout.setVisibility(View.GONE);
                        }

                        // The first page replaces photoDatas only when it has entries; an empty
                        // list keeps what is shown and leaves currentPage and totalCount
                        // unchanged.
                        JSONArray newImageList = data.getJSONArray("newImageList");
                        if(newImageList != null && newImageList.size() > 0) {
                            ListUtils.clear(photoDatas);
                            // The field mapping below is repeated in moreListener and
                            // refreshListener; a key added or renamed on the server has to change
                            // in all three.
                            for (int i = 0; i < newImageList.size(); i++) {
                                JSONObject json = newImageList.getJSONObject(i);
                                PhotoInfo photo = new PhotoInfo();
                                photo.photoInfoSource = 1;
                                photo.mUID = json.getString("account");
                                photo.mAvatar = json.getString("avatar");
                                photo.setVideoGroupType(json.getIntValue("cateid"));
                                photo.setVideoName(json.getString("catename"));
                                photo.setTime(json.getLongValue("createtime"));
                                photo.setIsEdit(json.getIntValue("edited"));
                                photo.setVideoId(json.getString("encodeVid"));
                                photo.setEndTime(json.getLongValue("endtime"));
                                photo.mGifUrl = json.getString("gifUrl");
                                photo.height = json.getIntValue("height");
                                photo.setFileName(json.getString("imageid"));
                                photo.setPhotoType(json.getIntValue("imagetype"));
                                photo.setServerUrl(json.getString("imageUrl"));
                                photo.mUserTitle = json.getString("introduction");
                                photo.setIsShare(json.getIntValue("isshare"));
                                photo.mNickname = json.getString("nickName");
                                photo.mPlatform = json.getIntValue("platId");
                                photo.playvv = json.getIntValue("playvv");
                                photo.praise = json.getIntValue("praise");
                                photo.setQuality(json.getIntValue("quality"));
                                photo.setGifAnimationTime(json.getIntValue("rate"));
                                photo.setVideoGroupId(json.getLongValue("showid"));
                                photo.setStartTime(json.getLongValue("starttime"));
                                photo.setVideoEpisodeCollected(json.getString("title"));
                                photo.width = json.getIntValue("width");
                                photo.videoUrl = json.getString("videoUrl");
                                photo.zipUrl = json.getString("zipUrl");
                                photo.mTagInfo = json.getString("tagInfo");
                                photo.mDeviceId = json.getString("deviceId");
                                photo.mHasOriginalVideo = json.getBooleanValue("hasOriginalVideo");
                                photo.mWaterMpsUrl = json.getString("waterMpsUrl");
                                photo.mWaterGifUrl = json.getString("waterGifUrl");

                                // tagInfo is itself a JSON array held as a string; only its first
                                // entry gives the photo's tag id and name, and the literal text
                                // "null" counts as absent.
                                if (!TextUtils.isEmpty(photo.mTagInfo) && !"null".equals(photo.mTagInfo)) {
                                    JSONArray tagInfoArray = JSONArray.parseArray(photo.mTagInfo);
                                    JSONObject taginfoObj = tagInfoArray != null && tagInfoArray.size() > 0 ? tagInfoArray.getJSONObject(0) : null;
                                    if (taginfoObj != null) {
                                        photo.mTagInfoId = taginfoObj.getIntValue("id");
                                        photo.mTagInfoName = taginfoObj.getString("name");
                                    }
                                }
                                photo.setEditContent(json.getString("text"));
                                photo.setLimit(json.getIntValue("limit"));
                                photo.setGifPhotoCount(json.getIntValue("num"));
                                photo.mImageTitle = json.getString("imageTitle");
                                photoDatas.add(photo);
                            }
                            DebugLog.logError("devlog", "mPhotoDatas.size()==" + photoDatas.size());
                            if (photoAdapter != null) {
                                photoAdapter.notifyDataSetChanged();
                            }
                            // page and total set the state that loadNextPage and onLoad compare
                            // before asking for another page.
                            JSONObject paginator = data.getJSONObject("paginator");
                            currentPage = paginator.getIntValue("page");
                            totalCount = paginator.getIntValue("total");
                            // The analytics event is keyed by the tag id, so each tag's first page
                            // is counted on its own.
                            AnalyticsAgent.trackExtendCustomEvent(TagAct.this, "hotcateshow", "hotplay_cate" + String.valueOf(tagId), null, null, null);
                        }

                    }else {
                        topLayout.setVisibility(View.GONE);
                    }

                }else {
                    topLayout.setVisibility(View.GONE);
                }
				// Runs whenever the screen is still open, whatever the reply held, so the spinner
				// started in onCreate stops.
				swipeContainer.setRefreshing(false);
			}
		}
	};
	private Response.ErrorListener latestErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (!isFinishing()) {
				// A network error leaves the list as it is and only stops the spinner with a
				// toast.
				showToast(R.string.toast_network_unavailable);
				swipeContainer.setRefreshing(false);
			}
		}
	};
	// Reloads the list from its first page, replacing the current images
	private Response.Listener<JSONObject> moreListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if (!isFinishing()) {
				if (response != null && response.containsKey("data")
						&& response.getIntValue("code") == 1) {
					// Here data is the image array itself, not an object holding it as in the
					// header reply.
					JSONArray newImageList = response.getJSONArray("data");
					if(newImageList != null && newImageList.size() > 0) {
						// Clearing first makes this a replacement: after a tab switch or a
						// pull-to-refresh the grid shows only page 1 of the current order; an
						// empty page keeps the old images.
						ListUtils.clear(photoDatas);
						for (int i = 0; i < newImageList.size(); i++) {
							JSONObject json = newImageList.getJSONObject(i);
							PhotoInfo photo = new PhotoInfo();
							photo.photoInfoSource = 1;
							photo.mUID = json.getString("account");
							photo.mAvatar = json.getString("avatar");
							photo.setVideoGroupType(json.getIntValue("cateid"));
							photo.setVideoName(json.getString("catename"));
							photo.setTime(json.getLongValue("createtime"));
							photo.setIsEdit(json.getIntValue("edited"));
							photo.setVideoId(json.getString("encodeVid"));
							photo.setEndTime(json.getLongValue("endtime"));
							photo.mGifUrl = json.getString("gifUrl");
							photo.height = json.getIntValue("height");
							photo.setFileName(json.getString("imageid"));
							photo.setPhotoType(json.getIntValue("imagetype"));
							photo.setServerUrl(json.getString("imageUrl"));
							photo.mUserTitle = json.getString("introduction");
							photo.setIsShare(json.getIntValue("isshare"));
							photo.mNickname = json.getString("nickName");
							photo.mPlatform = json.getIntValue("platId");
							photo.playvv = json.getIntValue("playvv");
							photo.praise = json.getIntValue("praise");
							photo.setQuality(json.getIntValue("quality"));
							photo.setGifAnimationTime(json.getIntValue("rate"));
							photo.setVideoGroupId(json.getLongValue("showid"));
							photo.setStartTime(json.getLongValue("starttime"));
							photo.setVideoEpisodeCollected(json
									.getString("title"));
							photo.width = json.getIntValue("width");
							photo.videoUrl = json.getString("videoUrl");
							photo.zipUrl = json.getString("zipUrl");
							photo.mTagInfo = json.getString("tagInfo");
							photo.mDeviceId = json.getString("deviceId");
							photo.mHasOriginalVideo = json.getBooleanValue("hasOriginalVideo");
							photo.mWaterMpsUrl = json.getString("waterMpsUrl");
							photo.mWaterGifUrl = json.getString("waterGifUrl");
							if (!TextUtils.isEmpty(photo.mTagInfo) && !"null".equals(photo.mTagInfo)) {
								JSONArray tagInfoArray = JSONArray.parseArray(photo.mTagInfo);
								JSONObject taginfoObj = tagInfoArray != null && tagInfoArray.size() > 0 ? tagInfoArray.getJSONObject(0) : null;
								if (taginfoObj != null) {
									photo.mTagInfoId = taginfoObj.getIntValue("id");
									photo.mTagInfoName = taginfoObj.getString("name");
								}
							}
							photo.setEditContent(json.getString("text"));

							photo.setLimit(json.getIntValue("limit"));
							photo.setGifPhotoCount(json.getIntValue("num"));
							photo.mImageTitle = json.getString("imageTitle");
							photoDatas.add(photo);
						}
						if (photoAdapter != null) {
							photoAdapter.notifyDataSetChanged();
						}
					}
					// The refresh spinner stops in both branches, whether or not the page had
					// images.
					swipeContainer.setRefreshing(false);
				} else {
				    swipeContainer.setRefreshing(false);
				}

			}
		}
	};
	private Response.ErrorListener moreErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (!isFinishing()) {
				showToast(R.string.toast_network_unavailable);
				swipeContainer.setRefreshing(false);
			}
		}
	};
	// Appends the next page of images
	private Response.Listener<JSONObject> refreshListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if (!isFinishing()) {
				if (response != null && response.containsKey("data")
						&& response.getIntValue("code") == 1) {
					JSONArray newImageList = response.getJSONArray("data");
					// No clear here: rows are appended after the existing ones, so the grid grows
					// by one page per load and keeps its scroll position.
					if(newImageList != null && newImageList.size() > 0) {
						for (int i = 0; i < newImageList.size(); i++) {
							JSONObject json = newImageList.getJSONObject(i);
							PhotoInfo photo = new PhotoInfo();
							photo.photoInfoSource = 1;
							photo.mUID = json.getString("account");
							photo.mAvatar = json.getString("avatar");
							photo.setVideoGroupType(json.getIntValue("cateid"));
							photo.setVideoName(json.getString("catename"));
							photo.setTime(json.getLongValue("createtime"));
							photo.setIsEdit(json.getIntValue("edited"));
							photo.setVideoId(json.getString("encodeVid"));
							photo.setEndTime(json.getLongValue("endtime"));
							photo.mGifUrl = json.getString("gifUrl");
							photo.height = json.getIntValue("height");
							photo.setFileName(json.getString("imageid"));
							photo.setPhotoType(json.getIntValue("imagetype"));
							photo.setServerUrl(json.getString("imageUrl"));
							photo.mUserTitle = json.getString("introduction");
							photo.setIsShare(json.getIntValue("isshare"));
							photo.mNickname = json.getString("nickName");
							photo.mPlatform = json.getIntValue("platId");
							photo.playvv = json.getIntValue("playvv");
							photo.praise = json.getIntValue("praise");
							photo.setQuality(json.getIntValue("quality"));
							photo.setGifAnimationTime(json.getIntValue("rate"));
							photo.setVideoGroupId(json.getLongValue("showid"));
							photo.setStartTime(json.getLongValue("starttime"));
							photo.setVideoEpisodeCollected(json
									.getString("title"));
							photo.width = json.getIntValue("width");
							photo.videoUrl = json.getString("videoUrl");
							photo.zipUrl = json.getString("zipUrl");
							photo.mTagInfo = json.getString("tagInfo");
							photo.mDeviceId = json.getString("deviceId");
							photo.mHasOriginalVideo = json.getBooleanValue("hasOriginalVideo");
							photo.mWaterMpsUrl = json.getString("waterMpsUrl");
							photo.mWaterGifUrl = json.getString("waterGifUrl");
							if (!TextUtils.isEmpty(photo.mTagInfo) && !"null".equals(photo.mTagInfo)) {
								JSONArray tagInfoArray = JSONArray.parseArray(photo.mTagInfo);
								JSONObject taginfoObj = tagInfoArray != null && tagInfoArray.size() > 0 ? tagInfoArray.getJSONObject(0) : null;
								if (taginfoObj != null) {
									photo.mTagInfoId = taginfoObj.getIntValue("id");
									photo.mTagInfoName = taginfoObj.getString("name");
								}
							}
							photo.setEditContent(json.getString("text"));
							photo.setLimit(json.getIntValue("limit"));
							photo.setGifPhotoCount(json.getIntValue("num"));
							photo.mImageTitle = json.getString("imageTitle");
							photoDatas.add(photo);
						}
						if (photoAdapter != null) {
							photoAdapter.notifyDataSetChanged();
						}
					}
					// This path ends the load-more indicator; the refresh spinner is not touched.
					swipeContainer.setLoading(false);
				} else {
				    swipeContainer.setLoading(false);
				}
			}

		}
	};
	private Response.ErrorListener refreshErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (!isFinishing()) {
				showToast(R.string.toast_network_unavailable);
				// A failed page leaves currentPage already incremented by onLoad, so the next
				// load-more asks for the page after it.
				swipeContainer.setLoading(false);
			}
		}
	};
	private FloatingActionButton fab;
	private View.OnClickListener avatarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			com.umeng.analytics.b.a(TagAct.this, "tag_avatar");
			PhotoInfo photo = (PhotoInfo) view.getTag();
			// Only photos with mPlatform above 0 open OtherUserAct; getView attaches this listener
			// only to such rows and stores the photo in the view's tag, which is read here.
			if (photo.mPlatform > 0) {
				Intent intent = new Intent(TagAct.this,
						OtherUserAct.class);
				intent.putExtra("user_account", photo.mUID);
				intent.putExtra("user_platid", photo.mPlatform);
				intent.putExtra("user_nickname", photo.mNickname);
				intent.putExtra("user_avatar", photo.mAvatar);
				startActivity(intent);
			}
		}
	};
	private int totalHeight;
	private int totalWidth;
	private int photoHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_activity);

		findViewById(R.id.ib_back).setOnClickListener(this);

		// Display metrics follow the current orientation, so taking the smaller side keeps the
		// cell width the same in portrait and landscape.
		int w = getResources().getDisplayMetrics().widthPixels;
		int h = getResources().getDisplayMetrics().heightPixels;

		minScreenSide = w < h ? w : h;

		totalHeight = getResources().getDisplayMetrics().heightPixels;
		// Example: a shorter side of 1080 px gives 540 px minus the 14dp gap for each cell.
		photoWidth = minScreenSide / 2 - CommonUtil.dpToPx(this, 14.0f);

		// totalWidth is the same shorter side computed again; TenAddAdapter sizes its thumbnails
		// from it.
		totalWidth = w >= totalHeight ? totalHeight : w;
		photoHeight = totalWidth*3/4;
		photoList = (MultiColumnListView) findViewById(R.id.list);
		
		photoList.initColumns();
		
		photoList.setCacheColorHint(getResources().getColor(
				R.color.transparent));
		photoList.setItemClickListener(this);

		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeContainer.attachScrollView(photoList);
		swipeContainer.setOnRefreshListener(this);
		swipeContainer.setLoadListener(this);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		// Extras are optional; without them the tag id stays 0 and the title is filled only if the
		// header reply brings tag info.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			tagId = bundle.getLong("tag_id");
			if (bundle.containsKey("tag_name")) {
				titleView.setText("#" + bundle.getString("tag_name"));
				tagName = bundle.getString("tag_name");
			}
			
        }
		
		// Created before the header request is queued, since latestListener appends to it.
		replaceTags = new ArrayList<>();

        headerView = LayoutInflater.from(TagAct.this).inflate(R.layout.tag_header_view, null);
        topLayout = (LinearLayout) headerView.findViewById(R.id.album_detail_layout_holder);
        coverImageView = (ImageView) headerView.findViewById(R.id.tag_top_big_img);
        coverImageView.setOnClickListener(this);
        titleTextView = (TextView) headerView.findViewById(R.id.tag_title);
        descView = (TextView) headerView.findViewById(R.id.tag_des);
        newTab = (TextView) headerView.findViewById(R.id.tag_new);
        newTabIndicator = (ImageView) headerView.findViewById(R.id.tag_menu_new_bottom);
        hotTabIndicator = (ImageView) headerView.findViewById(R.id.tag_menu_hot_bottom);
        // The newest tab starts selected and disabled to match sortType 0, so tapping it again
        // does not reload.
        newTab.setSelected(true);
        newTab.setEnabled(false);
        newTab.setOnClickListener(this);

        hotTab = (TextView) headerView.findViewById(R.id.tag_hot);
        hotTab.setOnClickListener(this);
        hotTab.setSelected(false);
        hotTab.setEnabled(true);
        // Hidden until latestListener finds top images.
        topLayout.setVisibility(View.GONE);
        // The header scrolls with the grid as its first row, which is why grid positions are
        // offset by getHeaderViewsCount.
        photoList.addHeaderView(headerView);


		photoFragment = (NetImageFragment) getSupportFragmentManager()
				.findFragmentById(R.id.main_image_fragment);
		// The viewer gets the same photoDatas list and the tag id as a string, so its indexes line
		// up with the grid's rows.
		photoFragment
				.setPhotoData(photoDatas, "hotplay_cate", String.valueOf(tagId));
		// The caption is the user's own title, or else the episode title with a 'from' prefix.
		photoFragment.setCaptionProvider(new NetImageFragment.CaptionProvider() {
			@Override
			public CharSequence getCaption(PhotoInfo photo) {
				return !TextUtils.isEmpty(photo.mUserTitle) ? photo.mUserTitle
						: "来自："+photo.getVideoEpisodeCollected();
			}
		});
		photoFragment.setDisplayMode(1);
		
		// Posted so the hide runs after onCreate returns; the viewer starts hidden and
		// onItemClick shows it.
		photoList.post(new Runnable() {
			@Override
			public void run() {
				getSupportFragmentManager().beginTransaction()
						.hide(photoFragment).commit();
			}
		});

		photoAdapter = new TagItemAdapter(this, photoDatas);
        photoList.setAdapter(photoAdapter);
		// The spinner is started here because this first load does not come from a pull gesture;
		// latestListener or latestErrorListener stops it.
		swipeContainer.setRefreshing(true);

		// A local copy is passed to the URL builder; currentPage is set to 1 because this header
		// request returns the first page.
		long tagId = this.tagId;
		currentPage = 1;
		// Header request for tag info, top images and the newest first page; its reply goes to
		// latestListener or latestErrorListener.
		com.android.volley.toolbox.d detailReq = new com.android.volley.toolbox.d(
				SokuApi.tagDetailUrl(tagId, sortType, tagName),
				latestListener, latestErrorListener, (byte)0);
		RequestManager.getInstance().addToQueue(detailReq);

		fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(this);
		fab.a(photoList, new com.melnykov.fab.c() {
            @Override
            public void a() {

            }

            @Override
            public void b() {

            }
        });
	}

	@Override
	public void onBackPressed() {
		// While the viewer is showing, back is handed to it instead of leaving the screen.
		if (photoFragment != null && photoFragment.isShowing()) {
			photoFragment.handleBack();
		} else {
			super.onBackPressed();
		}
	}
	// Turns the tag ranges of the description into links to their tag pages
	private SpannableString linkifyTags(String descriptionTxt) {
        // Offsets in replaceTags index the raw description string: for 'Try #cats today', start 4
        // and end 9 link exactly '#cats', with the end exclusive.
        SpannableString result = new SpannableString(descriptionTxt);

        if(replaceTags != null && replaceTags.size() > 0) {
            for(int i=0; i< replaceTags.size(); i++) {
                PlayHistory tag = replaceTags.get(i);
                // Ranges outside the text are skipped because setSpan throws on them; for a
                // 20-character text, start 5 with end 3, or end 40, is dropped.
                if (tag.progress < 0 || tag.duration < tag.progress || tag.duration > result.length()) {
                    continue;
                }
                result.setSpan(new TagLinkSpan(tag), tag.progress, tag.duration, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }
	/**
	 * Each span keeps its tag holder, so a tap opens a new copy of this screen for that tag, using
	 * the id in playTime and the name in vid.
	 */
	private final class TagLinkSpan extends ClickableSpan implements View.OnClickListener {
        private PlayHistory tag;

        public TagLinkSpan(PlayHistory tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(TagAct.this, TagAct.class);
            intent.putExtra("tag_id", tag.playTime);
            intent.putExtra("tag_name", tag.vid);
            startActivity(intent);
        }
        
        @Override
        public void updateDrawState(TextPaint ds) {
            // The super call applies the link colour and underline; the underline is then turned
            // off, so only the colour marks the link.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
	/**
	 * Shared by pull-to-refresh and the sort tabs. Callers set currentPage to 0 first, so the
	 * request is for page 1 and moreListener replaces the list rather than appending.
	 */
	private void loadNextPage(long tagId, byte sortId) {
		// Example: after a header reply with total 3, currentPage 0 becomes 1 and page 1 is
		// fetched; while total is still -1 the else branch runs and nothing is sent.
		if(currentPage < totalCount) {
			currentPage ++;
		} else {
			// Both indicators are stopped because either gesture can end up here.
			swipeContainer.setRefreshing(false);
            swipeContainer.setLoading(false);
            if(ClickUtils.checkClickEvent(2000L)) {
				showToast(R.string.toast_load_end);
            }
			return;
		}
		com.android.volley.toolbox.d req = new com.android.volley.toolbox.d(SokuApi.tagImageListUrl(tagId, sortId, currentPage),
                moreListener, moreErrorListener, (byte)0);
        RequestManager.getInstance().addToQueue(req);
	}
	@Override
	public void onRefresh() {
	    currentPage = 0;
		loadNextPage(tagId, sortType);
	}
	@Override
	public void onLoad() {
	    long tagId = this.tagId;
		byte sortType = this.sortType;
		// Example: with total 3 and currentPage 3 there is no next page, so both indicators stop
		// and no request is sent; with currentPage 2 it becomes 3 and page 3 is fetched.
		if(currentPage < totalCount) {
			currentPage ++;
		} else {
			swipeContainer.setRefreshing(false);
            swipeContainer.setLoading(false);
            if(ClickUtils.checkClickEvent(2000L)) {
				showToast(R.string.toast_load_end);
            }
			return;
		}
		com.android.volley.toolbox.d req = new com.android.volley.toolbox.d(SokuApi.tagImageListUrl(tagId, sortType, currentPage),
                refreshListener, refreshErrorListener, (byte)0);
        RequestManager.getInstance().addToQueue(req);
	}
    @Override
    public void onItemClick(View v, int position) {
        // position counts the header view: with one header, the first image is at position 1 and
        // index 0 in photoDatas.
        int index = position - photoList.getHeaderViewsCount();
        ImageView imageView = (ImageView) v.findViewById(R.id.iv_photo);
        // The viewer, hidden since onCreate, is shown before showPhoto gets the tapped thumbnail
        // and its index.
        getSupportFragmentManager().beginTransaction().show(photoFragment)
                .commit();
        photoFragment.showPhoto(imageView, index, "hotplay_cate"+tagId);
    }
	
	@Override
	protected void onDestroy() {
		// A null token removes every pending callback and message of this handler.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_back:
			finish();
			break;

		case R.id.fab:
			com.umeng.analytics.b.a(this, "tag_add");
			// The publishing panel is built on the first tap only and kept in layout_cover; later
			// taps just refresh its contents and show it again.
			if(tenSecondsPanel == null) {
			    View panelView = LayoutInflater.from(this).inflate(R.layout.view_ten_seconds_add, null);
		        tenSecondsList = (HorizontalListView) panelView.findViewById(R.id.hlv_view);
		        tenSecondsPanel = panelView.findViewById(R.id.rl_ten_add);
		        noPhotosText = (TextView) panelView.findViewById(R.id.tv_none);
		        tryText = (TextView) panelView.findViewById(R.id.tv_try);
		        tenSecondsBottom = (RelativeLayout) panelView.findViewById(R.id.rl_ten_add_bottom);
				submitText = (TextView) panelView.findViewById(R.id.ten_seconds_submit);
		        tenSecondsPanel.setOnClickListener(this);
		        panelView.findViewById(R.id.ten_seconds_submit).setOnClickListener(this);
		        tenAddAdapter = new TenAddAdapter(this, new ArrayList<PhotoInfo>(32));
		        tenSecondsList.setAdapter(tenAddAdapter);
		        tenSecondsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		            @Override
		            public void onItemClick(AdapterView<?> parent, View view, int position,
		                    long id) {
		                // Tapping the picked clip again clears the pick, and any other tap moves
		                // it; notifyDataSetChanged redraws the check marks that getView derives
		                // from selectedPhoto.
		                if (selectedPhoto == tenAddAdapter.getItem(position)) {
		                    selectedPhoto = null;
		                } else {
		                    selectedPhoto = tenAddAdapter.getItem(position);
		                }
		                tenAddAdapter.notifyDataSetChanged();
		            }
		            
		        });
		        ((ViewGroup) this.findViewById(R.id.layout_cover)).addView(tenSecondsPanel);
			}
			
			// The clip list is read from PhotoEditHelper on every opening, so clips made since the
			// last opening appear.
			List<PhotoInfo> photos = PhotoEditHelper.getVideoPhotos();
			DebugLog.debug("devlog", "showTenSecondsAdd  photos.size=" + photos.size());
			if (photos.size() > 0) {
				noPhotosText.setVisibility(View.GONE);
				tryText.setVisibility(View.GONE);
				tenSecondsList.setVisibility(View.VISIBLE);
				submitText.setText("确认提交");
				// The button's tag records its mode: true submits the picked clip, false sends the
				// user off to make one; the ten_seconds_submit case reads it back.
				submitText.setTag(true);
			} else {
                tenSecondsList.setVisibility(View.GONE);
				noPhotosText.setVisibility(View.VISIBLE);
				tryText.setVisibility(View.VISIBLE);
				submitText.setText("去试试");
				submitText.setTag(false);
			}
			// clear and addAll refill the adapter's own list, which started as an empty list of
			// capacity 32.
			tenAddAdapter.clear();
			tenAddAdapter.addAll(photos);
			tenAddAdapter.notifyDataSetChanged();


			// The fab stays hidden while the panel is open; hideTenSecondsPanel shows it again.
			fab.setVisibility(View.GONE);
			fab.b();
            tenSecondsPanel.setVisibility(View.VISIBLE);
			ViewAnimator.slideIn(tenSecondsBottom);
			break;
		case R.id.tag_top_big_img:
			com.umeng.analytics.b.a(this, "tag_banner");
			// The cover opens coverLink with ACTION_VIEW only when the header reply supplied one.
			if(coverLink != null && coverLink.length() > 0) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(coverLink));
				intent.putExtra("analytics_from_promotion", true);
				startActivity(intent);
			}
			
			break;
		case R.id.tag_new:
			com.umeng.analytics.b.a(this, "tag_lastest");
			newTab.setSelected(true);
            newTab.setEnabled(false);
            
            hotTab.setSelected(false);
            hotTab.setEnabled(true);
            
			newTabIndicator.setVisibility(View.VISIBLE);
			hotTabIndicator.setVisibility(View.INVISIBLE);
			// Newest tab: sort 0 and page 0, so loadNextPage fetches page 1 and moreListener
			// replaces the grid.
			sortType = 0;
			currentPage = 0;

			loadNextPage(tagId, sortType);

			break;
		case R.id.tag_hot:
			com.umeng.analytics.b.a(this, "tag_hot");
	        newTab.setSelected(false);
            newTab.setEnabled(true);
            
            hotTab.setSelected(true);
            // Disabling the active tab keeps it from reloading itself; the other tab is enabled so
            // the user can switch back.
            hotTab.setEnabled(false);
            
            newTabIndicator.setVisibility(View.INVISIBLE);
            hotTabIndicator.setVisibility(View.VISIBLE);
			// Same as the newest tab, with sort 1.
			sortType = 1;
			currentPage = 0;

			loadNextPage(tagId, sortType);

			break;
		case R.id.rl_ten_add:
		    // Tapping the panel's root view closes it without submitting.
		    hideTenSecondsPanel();
		    break;
		case R.id.ten_seconds_submit:
			// The mode stored in the tag when the panel opened decides what this tap does.
			boolean submitPhoto = (Boolean) view.getTag();
			if (submitPhoto) {
				if (selectedPhoto != null) {
                    hideTenSecondsPanel();
                    // When PhotoEditUtil.needsUpload is true, the clip's file name goes to
                    // updatePhotoSourceUrl and the clip is put at the top of the grid at once,
                    // before submitListener reports the result.
                    if(PhotoEditUtil.needsUpload(selectedPhoto)) {
                        String url = selectedPhoto.getFileName();
                        com.android.volley.toolbox.d req = new com.android.volley.toolbox.d(SokuApi.updatePhotoSourceUrl(url),
                                submitListener, submitErrorListener, (byte)0);
                        RequestManager.getInstance().addToQueue(req);
                        prependPhoto(selectedPhoto);
                        // This break leaves the switch, skipping the activity launch below.
                        break;
                    }
                    DebugLog.logError("devlog", "tagid==" + tagId + "  name==" + tagName);
	                Intent intent = new Intent(this, TenSecondsAddActivity.class);
	                selectedPhoto.mAddSource = 2;
	                intent.putExtra("tag_id", tagId);
                    intent.putExtra("tag_name", tagName);
	                intent.putExtra("photo_info", selectedPhoto);
	                // Request code 0 is the only one onActivityResult handles; the clip carries
	                // mAddSource 2 along with the tag id and tagName.
	                startActivityForResult(intent, 0);
		        } else {
		            showToast("请先选择视频");
		        }
			} else {
			    // With no clips, the button opens the most recently played video full screen
			    // instead, if the play history holds one with a vid.
			    VideoInfo videoInfo = PlayHistoryDb.getMostRecentHistory();
			    if (videoInfo != null && !TextUtils.isEmpty(videoInfo.vid)) {
			        Intent intent = new Intent(this, ImageVideoScreenAct.class);
			        
    				intent.putExtra("isFull", true);
    				intent.putExtra("video_group_type", videoInfo.mVideoGroupType);
    				intent.putExtra("video_group_id", videoInfo.mVideoGroupId);
    				intent.putExtra("video_group_name", videoInfo.mVideoGroupName);
    				intent.putExtra("video_id", videoInfo.vid);
    				startActivity(intent);

        		} else {
        		    showToast("暂无播放历史");
        		}
			    // The panel closes whether or not a video was found.
			    hideTenSecondsPanel();
			} 
		    
			break;
		default:
			break;
		}
	}

    /**
     * Reads selectedPhoto at reply time; on success the clip's tag info is stored locally through
     * PhotoEditHelper.updateTagInfo.
     */
    private Response.Listener<JSONObject> submitListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            if (response != null
                    && response.containsKey("code")
                    && response.containsKey("data")
                    && response.getIntValue("code") == 1) {
                JSONObject json = response.getJSONObject("data");
        
                // Besides code 1, the data object's 'success' must be above 0 for the success
                // toast; any other reply shows the failure toast.
                if(json.getIntValue("success") > 0){
                    PhotoEditHelper.updateTagInfo(selectedPhoto.getFileName(), selectedPhoto.mTagInfo);
                    showToast("视频发布成功！");
                }else {
                    showToast("视频发布失败！");
                }
            }else {
                showToast("视频发布失败！");
            }
            
        }
    };

    private Response.ErrorListener submitErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showToast(R.string.toast_network_unavailable);
        }
        
    };

    /**
     * insert puts the clip at index 0 of photoDatas, the adapter's backing list, shifting every
     * other row down by one.
     */
    private void prependPhoto(PhotoInfo photo) {
        if (photo != null) {
            photoAdapter.insert(photo, 0);
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handled, and only when a result intent comes back; the clip in
        // its 'photo' extra is added to the top of the grid.
        if (data != null) {
            switch (requestCode) {
            case 0:
                prependPhoto((PhotoInfo) data.getParcelableExtra("photo"));
                break;
            default:
                break;
            }
        }
    }

    TextView noPhotosText;
    TextView tryText;
    private View tenSecondsPanel;
    private HorizontalListView tenSecondsList;
    private RelativeLayout tenSecondsBottom;
    private TextView submitText;

    /**
     * The fab returns at once, but the panel is set GONE only after the slide-out ends, so the
     * animation stays visible.
     */
    private void hideTenSecondsPanel() {
        fab.setVisibility(View.VISIBLE);
        fab.a();
        ViewAnimator.slideOut(tenSecondsBottom, new ViewAnimator.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                tenSecondsPanel.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onLikeChanged() {
    }

    /**
     * Redrawing makes getView read PhotoPraiseTable again for every visible row.
     */
    @Override
    public void onLikeAdded() {
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }
    }

	/**
	 * Holds a row's child views in the row's tag, so a recycled row skips the findViewById calls.
	 */
	private static final class PhotoViewHolder {
		public CircularImage avatarImage;
		public ImageView photoImage;
		public ImageView badgeImage;
		public ImageView praiseIcon;
		public TextView infoText;
		public TextView viewCountText;
		public TextView praiseText;
	}

	/**
	 * Draws one grid cell: caption, like state, type badge, scaled image, author and margins that
	 * depend on the column.
	 */
	private final class TagItemAdapter extends ArrayAdapter<PhotoInfo> {
		/**
		 * leftGap is the outer gap and rightGap the inner one; getView swaps them by column so the
		 * wider gap always sits at a screen edge.
		 */
		private int leftGap = CommonUtil.dpToPx(TagAct.this, 9.0f);
		private int rightGap = CommonUtil.dpToPx(TagAct.this, 6.5f);
		private int firstRowTopGap = CommonUtil.dpToPx(TagAct.this, 8.0f);
		private int topGap = CommonUtil.dpToPx(TagAct.this, 6.0f);

        public TagItemAdapter(Context context, List<PhotoInfo> photos) {
			super(context, R.layout.tag_item, photos);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final PhotoViewHolder holder;
			if (convertView == null) {
				holder = new PhotoViewHolder();

				convertView = LayoutInflater.from(TagAct.this).inflate(
						R.layout.tag_item, null);

				holder.photoImage = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				holder.badgeImage = (ImageView) convertView
						.findViewById(R.id.iv_biao);
				holder.praiseIcon = (ImageView) convertView
						.findViewById(R.id.iv_zan);
				holder.infoText = (TextView) convertView
						.findViewById(R.id.tv_photo_info);
				holder.avatarImage = (CircularImage) convertView
						.findViewById(R.id.iv_user);
				holder.viewCountText = (TextView) convertView
						.findViewById(R.id.tv_total_pv);
				holder.praiseText = (TextView) convertView
						.findViewById(R.id.tv_zan);

				convertView.setTag(holder);
			} else {
				holder = (PhotoViewHolder) convertView.getTag();
			}

			final PhotoInfo photo = getItem(position);
			
			// An empty episode title hides the caption line rather than leaving a blank one.
			if (!TextUtils.isEmpty(photo.getVideoEpisodeCollected())) {
			    holder.infoText.setVisibility(View.VISIBLE);
			    holder.infoText.setText(photo.getVideoEpisodeCollected());
            } else {
                holder.infoText.setVisibility(View.GONE);
            }
			
			// A like recorded in PhotoPraiseTable shows the count plus one in red, the same figure
			// the click handler below writes.
			if (PhotoPraiseTable.findPraise(photo.getFileName()) != null) {
                holder.praiseIcon
                        .setImageResource(R.drawable.biaoqianye_zan_pressed);
                holder.praiseText.setTextColor(getResources().getColor(R.color.image_item_title_red));
                holder.praiseText.setText(VideoUtils.formatCount((long) (photo.praise+1)));
            } else {
                holder.praiseIcon.setImageResource(R.drawable.biaoqianye_zan);
                holder.praiseText.setTextColor(Color.parseColor("#ff666666"));
                holder.praiseText.setText(VideoUtils.formatCount((long) photo.praise));
            }

			// 1: gif, 2: collage, 3: video
			if (photo.getPhotoType() == 1) {
				holder.badgeImage.setVisibility(View.VISIBLE);
				holder.badgeImage.setImageResource(R.drawable.tuku_gif);
			} else if (photo.getPhotoType() == 2) {
				holder.badgeImage.setVisibility(View.VISIBLE);
				holder.badgeImage.setImageResource(R.drawable.tuku_pintu);
			} else if (photo.getPhotoType() == 3) {
				holder.badgeImage.setVisibility(View.VISIBLE);
				holder.badgeImage.setImageResource(R.drawable.shipin);
			} else {
				holder.badgeImage.setVisibility(View.GONE);
			}

			// The height keeps the image's ratio at the fixed cell width: with photoWidth 500 and
			// a 600 by 800 image, 500 * 800 / 600 = 666 px after integer division. Rows without a
			// size keep the params the view already has.
			if(photo.width > 0 && photo.height> 0) {
				FrameLayout.LayoutParams photoParams = (FrameLayout.LayoutParams) holder.photoImage.getLayoutParams();
				photoParams.width = photoWidth;
				photoParams.height = (photoWidth*photo.height)/photo.width;
				holder.photoImage.setLayoutParams(photoParams);
			}
			
			holder.viewCountText.setText(photo.mNickname);
			// Each branch sets or clears the tag and listener, since a recycled row would
			// otherwise keep the previous photo's profile link.
			if (photo.mPlatform > 0) {
			    holder.avatarImage.setTag(photo);
			    holder.viewCountText.setTag(photo);
			    holder.avatarImage.setOnClickListener(avatarClickListener);
			    holder.viewCountText.setOnClickListener(avatarClickListener);
                ImageLoader.loadImage(photo.mAvatar, holder.avatarImage, R.drawable.faxian_wuzhutitu);
            } else {
                holder.avatarImage.setTag(null);
                holder.viewCountText.setTag(null);
                holder.avatarImage.setOnClickListener(null);
                holder.viewCountText.setOnClickListener(null);
                // Rows without a platform get a built-in avatar picked from the device id.
                holder.avatarImage.setImageResource(VideoUtils.smallAvatarFor(photo.mDeviceId));
            }
			
			// The placeholder colour is picked from the position.
			ImageLoader.loadImage(photo.getServerUrl(),
					holder.photoImage, VideoUtils.bgColorFor(position));

			holder.praiseIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    com.umeng.analytics.b.a(TagAct.this, "tag_praise");
				    // The table is checked again at tap time; the like request has no listeners,
				    // and the like is saved locally and the row updated at once without waiting
				    // for a reply.
				    if (PhotoPraiseTable.findPraise(photo.getFileName()) == null) {
				        com.android.volley.toolbox.d req = new com.android.volley.toolbox.d(SokuApi.addPraiseUrl(photo.getFileName()),
		                        null, null, (byte)0);
		                RequestManager.getInstance().addToQueue(req);
				        PhotoPraiseTable.savePraise(photo, TagAct.this);
				        holder.praiseText.setText(VideoUtils.formatCount((long) (photo.praise + 1)));
	                    holder.praiseText.setTextColor(getResources().getColor(R.color.image_item_title_red));
	                    holder.praiseIcon.setImageResource(R.drawable.biaoqianye_zan_pressed);
	                    ViewAnimator.bounce(holder.praiseIcon);
				    } else {
				        showToast("已经喜欢过了");
				    }
				}
			});

			holder.photoImage.setTag(position);


			ViewGroup layoutView = (ViewGroup) convertView;
			View frame = layoutView.findViewById(R.id.ll_squre_item_bg);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();

			// Items in the first column get the wider gap on the left
			if (photoList.getColumnIndex(photoList.getHeaderViewsCount() + position) == 0) {
				params.leftMargin = leftGap;
				params.rightMargin = rightGap;
			} else {
				params.leftMargin = rightGap;
				params.rightMargin = leftGap;
			}

			// Only the first two positions get the larger top gap under the header.
			if (position == 0 || position == 1){
				params.topMargin = firstRowTopGap;
			}else{
				params.topMargin = topGap;
			}

			// The params were changed in place; updateViewLayout makes the parent apply the new
			// margins.
			layoutView.updateViewLayout(
					layoutView.findViewById(R.id.ll_squre_item_bg), params);
			return convertView;
		}
	}

	/**
	 * Lists local clips in the publishing panel and marks the one held in selectedPhoto.
	 */
	final class TenAddAdapter extends ArrayAdapter<PhotoInfo> {
		private LayoutInflater inflater;

		public TenAddAdapter(Context context, List<PhotoInfo> photos) {
			super(context, R.layout.item_ten_add, photos);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TenAddHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_ten_add, parent,
						false);
				holder = new TenAddHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.iv_image);
				holder.selectedIcon = (ImageView) convertView
						.findViewById(R.id.iv_selected);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tv_title);

				// Sizes are set once per inflated view, since they depend only on totalWidth: a
				// third of it at 16:9, for 1080 that is 360 by 1080 * 9 / 3 / 16 = 202 px.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				        totalWidth/3,
						totalWidth * 9 / 3 / 16);
				params.topMargin = CommonUtil.dpToPx(TagAct.this, 10f);
				holder.imageView.setLayoutParams(params);

				RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				        totalWidth/3,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The title sits under the thumbnail; RelativeLayout.BELOW needs the image view to
				// have an id, taken here from the inflated layout.
				titleParams.addRule(RelativeLayout.BELOW, holder.imageView.getId());
				titleParams.topMargin = CommonUtil.dpToPx(TagAct.this, 10f);
				titleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				holder.titleView.setLayoutParams(titleParams);
				convertView.setTag(holder);
			} else {
				holder = (TenAddHolder) convertView.getTag();
			}
			PhotoInfo photo = getItem(position);
			// Identity check, matching the item click handler, which stores the adapter's own
			// object.
			if (selectedPhoto == photo) {
				holder.selectedIcon.setVisibility(View.VISIBLE);
			} else {
				holder.selectedIcon.setVisibility(View.GONE);
			}
			// The thumbnail is loaded on every bind from the gif cache folder named after the
			// clip's file name, using the file named by getGifShowImage.
			Bitmap bitmap = PhotoEditUtil.loadBitmap(PhotoEditUtil.gifCacheDir
                    + File.separator + photo.getFileName() + File.separator
                    + photo.getGifShowImage());
            holder.imageView.setImageBitmap(bitmap);
			holder.titleView.setText(photo.getVideoEpisodeCollected());
			return convertView;
		}

		private final class TenAddHolder {
			private ImageView imageView;
			public TextView titleView;
			private ImageView selectedIcon;
		}
	}
}
