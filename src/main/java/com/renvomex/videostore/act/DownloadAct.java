/*
 * Download screen made of a ViewPager of channel fragments from the DownloadChannel singleton, a
 * tab indicator and a storage-space bar. Download broadcasts, a download listener added 500 ms
 * after create, and launch intents all feed one Handler. That Handler may refresh the current
 * channel and always redraws the storage bar. Page and tab changes track the current and previous
 * positions so the page being left gets refreshed. release tears down the handler, adapter,
 * receiver, listener and channel only once, whichever of finish or onDestroy comes first.
 */
package com.renvomex.videostore.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.test.ActTest;
import com.renvomex.videostore.fragment.download.ContentCheck;
import com.renvomex.videostore.fragment.download.DownloadedFragment;
import com.renvomex.videostore.fragment.download.EmptyDownloadFragment;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadListener;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.service.util.StorageInfo;
import com.renvomex.videostore.ui.DownloadChannel;
import com.renvomex.videostore.view.DownloadSpaceProgressBar;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 缓存Activity
 */
public class DownloadAct extends BaseAct implements View.OnClickListener {

    /** ViewPager Indicator */
    private TabPageIndicator tabIndicator;

    /** ViewPager */
    private ViewPager viewPager;

    /** Transition Button */
    private TextView tempButton;

    /** Transition Button Container */
    private RelativeLayout tempButtonContainer;

    /** ViewPager和底部容器的空隙 */
    private RelativeLayout viewPagerSpacer;

    /** 空间进度条 */
    private DownloadSpaceProgressBar spaceProgressBar;

    /** 空间大小描述 */
    private TextView spaceProgressDesc;

    /** Handler消息 */
    private final int firstCode = 1, secondCode = 2, thirdCode = 3;

    /**
     * Guards release so that the later of finish and onDestroy does nothing.
     */
    private boolean released = false;

    /** Exit Button */
    private ImageButton exitButton = null;

    /** 当前页 */
    private int currentPosition = 0;

    /** 前一页 */
    private int previousPosition = 0;

    /**
     * 下载接口
     */
    private DownloadListener downloadListener = null;

    /**
     * 下载管理器
     */
    private DownloadManager downloadManager;

    /**
     * Registered on the application context in onCreate and unregistered in release.
     */
    private BroadcastReceiver downloadReceiver;

    /**
     * 打开Activity的时间
     */
    private long openTime = 0;

    /**
     * Fragment Array
     */
    private SparseArray<EmptyDownloadFragment> fragments = new SparseArray<EmptyDownloadFragment>(2);

    /*
     * (non-Javadoc)
     * @see com.renvomex.videostore.act.BaseAct#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before anything else. openTime is the starting point for onResume's 900 ms check.
        SokuApp.saveLong("last_visit_download_time", System.currentTimeMillis());
        openTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_download);

        exitButton = (ImageButton) findViewById(R.id.btn_download_exit);
        exitButton.setOnClickListener(this);

        tempButton = (TextView) findViewById(R.id.btn_download_temp);
        tempButton.setOnClickListener(this);
        tempButtonContainer = (RelativeLayout) findViewById(R.id.btn_download_temp_prt);

        viewPagerSpacer = (RelativeLayout) findViewById(R.id.download_viewpage_spacer);

        // 空间进度条
        spaceProgressBar = (DownloadSpaceProgressBar) findViewById(R.id.pb_download_space_progressbar);
        spaceProgressDesc = (TextView) findViewById(R.id.pb_download_space_progress_desc);

        tabIndicator = (TabPageIndicator) findViewById(R.id.tpi_download_viewpage);

        viewPager = (ViewPager) findViewById(R.id.vp_download_viewpage);
        viewPager.setAdapter(new ChannelPagerAdapter(getSupportFragmentManager()));
        // Keeps up to two pages on each side of the current one alive, so their fragments stay in
        // the fragments array while switching.
        viewPager.setOffscreenPageLimit(2);
        tabIndicator.setOnPageChangeListener(new PageChangeListener());
        // Registers the tab callback whose code is in TabSelectListener.
        tabIndicator.a(new TabSelectListener());
        tabIndicator.setViewPager(viewPager);

        downloadManager = DownloadManager.getInstance();

        IntentFilter filter = new IntentFilter();
        // sdcard改变
        filter.addAction("com.renvomex.service.download.ACTION_SDCARD_CHANGED");
        // sdcard路径改变
        filter.addAction("com.renvomex.service.download.ACTION_SDCARD_PATH_CHANGED");
        // 缩略图下载成功
        filter.addAction("com.renvomex.service.download.ACTION_THUMBNAIL_COMPLETE");
        // 完成下载一个任务
        filter.addAction("com.renvomex.service.download.ACTION_DOWNLOAD_FINISH");
        // 可以创建任务
        filter.addAction("com.renvomex.service.download.ACTION_CREATE_DOWNLOAD_ALL_READY");

        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A finished download drops the cached fragments and, 220 ms later, sends
                // firstCode. That may refresh the current page if it is the in-progress page and
                // looks empty.
                if (action.equals("com.renvomex.service.download.ACTION_DOWNLOAD_FINISH")) {
                    DownloadChannel.getInstance().releaseFragments();
                    handler.sendEmptyMessageDelayed(firstCode, 220);
                } else if (action.equals("com.renvomex.service.download.ACTION_SDCARD_CHANGED")) {
                    DownloadChannel.getInstance().releaseFragments();
                    // No handler branch matches 0, so this only redraws the storage bar.
                    handler.sendEmptyMessageDelayed(0, 220);
                } else if (action.equals("com.renvomex.service.download.ACTION_SDCARD_PATH_CHANGED")) {
                    // A path change only needs the storage bar redrawn; the fragments are kept.
                    handler.sendEmptyMessageDelayed(0, 220);
                } else if (action.equals("com.renvomex.service.download.ACTION_THUMBNAIL_COMPLETE")) {
                    DownloadChannel.getInstance().releaseFragments();
                    handler.sendEmptyMessageDelayed(0, 220);
                } else if (action.equals("com.renvomex.service.download.ACTION_CREATE_DOWNLOAD_ALL_READY")) {
                    // Defaults to true, so fragments are released unless the sender explicitly
                    // passes false; no handler message follows.
                    boolean isNeedRefresh = intent.getBooleanExtra("isNeedRefresh", true);
                    if (isNeedRefresh) {
                        DownloadChannel.getInstance().releaseFragments();
                    }
                }

            }
        };
        // handler is an instance field set up at construction, so it already exists here even
        // though it is declared further down.
        SokuApp.appContext.registerReceiver(downloadReceiver, filter);

        handleIntent(getIntent());
        // Draws the storage bar shortly after the layout is set up.
        handler.sendEmptyMessageDelayed(0, 220);

        // The listener is attached only if an SD card is mounted when this runs; otherwise
        // downloadListener stays null. If release runs first, removeCallbacksAndMessages drops
        // this runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CommonUtil.isSdCardMounted()) {
                    downloadListener = new DownloadListener() {
                        @Override
                        public void onDownloadUpdate(DownloadInfo download) {
                            // Each update from the download manager is passed on to the channel
                            // data.
                            DownloadChannel.getInstance().addDownloadInfo(download);
                        }

                        @Override
                        public void onDownloadComplete() {
                            handler.sendEmptyMessageDelayed(firstCode, 220);
                        }
                    };
                    downloadManager.addDownloadListener(downloadListener);
                }
            }
        }, 500);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * 处理Intent
     *
     * @param intent
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String source = intent.getStringExtra("downloadAct");
            if ("down".equals(source)) {
                // Both ids default to -1, so progress is updated only when both extras are present
                // and positive.
                long groupId = intent.getLongExtra("downloadGroupid", -1);
                int categoryId = intent.getIntExtra("downloadCateid", -1);
                if (groupId > 0 && categoryId > 0)
                    DownloadChannel.getInstance().updateProgress(currentPosition,
                            groupId, categoryId);
                String download = intent.getStringExtra("gtDownload");
                if ("ing".equals(download)) {
                    // The switch happens 100 ms later on the handler: "ing" selects 缓存中 and "ed"
                    // selects 已缓存. release cancels it if the screen closes first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectChannel(DownloadChannel.Channel.缓存中);
                        }
                    }, 100);
                } else if ("ed".equals(download)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectChannel(DownloadChannel.Channel.已缓存);
                        }
                    }, 100);
                }
            }

        }
    }

    /*
     * (non-Javadoc)
     * @see com.renvomex.videostore.act.BaseAct#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed to refresh the current channel whenever DownloadChannel reports data
        // for it; only otherwise does it leave the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && DownloadChannel.getInstance().hasData(currentPosition)) {
            DownloadChannel.getInstance().refreshChannel(currentPosition);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 释放资源
     */
    private void release() {
        if (!released) {
            released = true;
            // Clears pending messages and the delayed runnables from onCreate and handleIntent, so
            // none of them touch views after release.
            handler.removeCallbacksAndMessages(null);
            // From here on the pager stops asking ChannelPagerAdapter for items, before the
            // channel singleton is released below.
            viewPager.setAdapter(null);
            try{
                SokuApp.getInstance().unregisterReceiver(downloadReceiver);
            }catch (Exception e){
                // 未注册时忽略
            }
            downloadManager.removeDownloadListener(downloadListener);
            DownloadChannel.getInstance().release();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        release();
        super.finish();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        // For example, a resume 500 ms after opening is skipped. After 900 ms, the downloaded data
        // is released while DownloadedFragment.sFirstShow is set. The flag is cleared only when
        // releaseDownloaded returns true, so otherwise later resumes try again.
        long timeSpan = System.currentTimeMillis() - openTime;
        if (DownloadedFragment.sFirstShow && timeSpan > 900) {
            if (DownloadChannel.getInstance().releaseDownloaded())
                DownloadedFragment.sFirstShow = false;
        }
        super.onResume();
    }

    /**
     * 设置是否显示分页指示与底部的空隙
     *
     * @param visible
     */
    public final void setSpaceVisible(boolean visible) {
        if (visible)
            viewPagerSpacer.setVisibility(View.VISIBLE);
        else
            viewPagerSpacer.setVisibility(View.GONE);

    }

    /**
     * 选择指定的频道
     *
     * @param channel
     */
    public final void selectChannel(DownloadChannel.Channel channel) {
        // The channel's value is used directly as the page index.
        viewPager.setCurrentItem(channel.getValue());
    }

    /**
     * 刷新控件信息
     */
    public final void refreshSpaceInfo() {
        // thirdCode matches no handler branch, so only the storage-bar part runs.
        handler.sendEmptyMessage(thirdCode);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download_exit:
                finish();
                break;
            case R.id.btn_download_temp:
                // The temp button opens the test screen.
                Intent test = new Intent(this, ActTest.class);
                startActivity(test);
                break;
            default:
                break;
        }
    }

    /**
     * ViewPager分页改变
     */
    private final class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public final void onPageScrollStateChanged(int state) {
        }

        @Override
        public final void onPageScrolled(int position, float positionOffset,
                                         int positionOffsetPixels) {
        }

        @Override
        public final void onPageSelected(int position) {
            // Refreshes the page being left, and only when the index actually changed.
            previousPosition = currentPosition;
            currentPosition = position;

            if (previousPosition != currentPosition)
                DownloadChannel.getInstance().refreshChannel(previousPosition);
        }
    }

    /**
     * 选择标题
     */
    private final class TabSelectListener implements TabPageIndicator.a {
        @Override
        public final void a(int position) {
            // Same bookkeeping as onPageSelected, done for a tab click on a different page. If
            // both callbacks run for one change, the second finds currentPosition already equal
            // and does not refresh again.
            if (position != currentPosition) {
                previousPosition = currentPosition;
                currentPosition = position;
                if (previousPosition != currentPosition)
                    DownloadChannel.getInstance().refreshChannel(previousPosition);
            }
        }
    }

    /**
     * {@link ViewPager}数据适配器
     */
    private final class ChannelPagerAdapter extends FragmentPagerAdapter {
        /** {@link ViewPager}频道 */
        private DownloadChannel channel = DownloadChannel.getInstance();

        public ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Parcelable saveState() {
            // Returning null means the adapter saves no state of its own with the activity.
            return null;
        }

        @Override
        public final Fragment getItem(int position) {
            // Fragments come from DownloadChannel and get the launch intent's extras only if they
            // have no arguments yet. Each one is recorded in fragments so the handler can look up
            // the 缓存中 page.
            EmptyDownloadFragment fragment = channel.getFragment(position);
            if (fragment.getArguments() == null)
                fragment.setArguments(getIntent().getExtras());
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position,
                                      Object object) {
            // Keeps fragments limited to live pages, so the handler finds null for a destroyed
            // page.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public final int getCount() {
            // Page count and titles both come from the channel, so they change only when
            // DownloadChannel does.
            return channel.getChannelCount();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return this.channel.getChannelName(position);
        }
    }

    /**
     * Handler
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // firstCode refreshes only when the 缓存中 page is current and is either missing from
            // fragments or reports no content, and then only through secondCode 30 ms later. The
            // cast means that page's fragment must implement ContentCheck.
            if (msg.what == firstCode) {
                if (currentPosition == DownloadChannel.Channel.缓存中.getValue()) {
                    ContentCheck check = (ContentCheck) fragments.get(DownloadChannel.Channel.缓存中.getValue());
                    boolean hasContent = false;
                    if (check != null)
                        hasContent = check.hasContent();
                    if (!hasContent)
                        handler.sendEmptyMessageDelayed(secondCode, 30);
                }
            } else if (msg.what == secondCode) {
                DownloadChannel.getInstance().refreshChannel(currentPosition);
            }
            // 刷新存储空间信息
            StorageInfo storageInfo = new StorageInfo(
                    downloadManager.getCachePath());
            // Every message, including 0 and thirdCode, ends here: the bar and its text are
            // recomputed from the download manager's cache path.
            spaceProgressBar.setProgress(storageInfo.getProgress());
            spaceProgressDesc.setText(CommonUtil.formatCacheInfo(
                    storageInfo.getUsedSpace(), storageInfo.getFreeSpace()));
        }
    };
}
