/*
 * Runs a three-step flow for entering a video short code: a keypad page, a page to confirm the
 * program, and an episode list, all held in a ViewPager with swiping turned off. Pages change only
 * through showChannel, which also sets the title and asks the confirm or episode fragment to
 * refresh. goBack steps back one page and only resets the title. currentPage mirrors the page on
 * screen and decides whether Back leaves the activity. The program found for the code and its
 * preview bitmap are kept here with getters and setters.
 */
package com.renvomex.videostore.act;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.entity.ProgramEntity;
import com.renvomex.videostore.fragment.BaseFragment;
import com.renvomex.videostore.fragment.numerical.ConfirmFragment;
import com.renvomex.videostore.fragment.numerical.EpisodeListFragment;
import com.renvomex.videostore.fragment.numerical.KeypadFragment;
import com.renvomex.videostore.view.SokuViewPager;

/**
 * 输入短码Activty
 */
public class NumcodeAct extends BaseAct implements ViewPager.OnPageChangeListener, View.OnClickListener {

    // 当前页签
    private int currentPage = 0;
    // 顶部标题栏
    private TextView titleView;
    // 返回按钮
    private ImageButton backButton;
    // 退出按钮
    private ImageButton exitButton;
    // 分页控件
    private SokuViewPager pager;
    // 输入的短码对应的节目
    private ProgramEntity program;
    // 预览图片
    private Bitmap previewBitmap;
    // 子分页fragment
    private KeypadFragment keypadFragment;
    private ConfirmFragment confirmFragment;
    private EpisodeListFragment episodeFragment;

    /**
     * 输入-确认-选集：Tab页
     */
    public enum NumericalChannel {
        /**
         * Each value is the pager index of its page and matches a case in
         * NumcodePagerAdapter.getItem.
         */
        数字键盘页(0), 节目确认页(1), 节目选集页(2);
        private int value;

        private NumericalChannel(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    private final String inputTitle = "输入视频短码";
    private final String confirmTitle = "确认视频信息";

    /***********************生命周期相关方法*********************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_numcode);
        // titlebar
        backButton = (ImageButton) findViewById(R.id.btn_numcode_titlebar_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_numcode_titlebar_title);
        exitButton = (ImageButton) findViewById(R.id.btn_numcode_titlebar_exit);
        exitButton.setOnClickListener(this);
        // viewpage
        pager = (SokuViewPager) findViewById(R.id.vp_numcode_viewpage);
        // With swiping off, only showChannel and goBack change the page.
        pager.setTouchEnabled(false);
        // A limit of 2 around any page covers all three pages, so every fragment stays attached
        // while jumping between them.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new NumcodePagerAdapter(getSupportFragmentManager()));
        pager.setOnPageChangeListener(this);
        pager.setCurrentItem(NumericalChannel.数字键盘页.getValue());
        titleView.setText(inputTitle);
    }

    // 拦截返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the confirm or episode page steps back one page. On the keypad it falls through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentPage > 0) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * 跳转到相应的频道页
     * 
     * @param channel 频道
     */
    public final void showChannel(NumericalChannel channel) {
        // Jumps without animation and records the page, because swipes cannot change it.
        pager.setCurrentItem(channel.getValue(), false);
        this.currentPage = channel.getValue();
        if (NumericalChannel.数字键盘页.equals(channel)) {
            titleView.setText(inputTitle);
        } else if (NumericalChannel.节目确认页.equals(channel)) {
            titleView.setText(confirmTitle);
            // Needs confirmFragment to have been created already by getItem(1).
            confirmFragment.showProgram();
        } else if (NumericalChannel.节目选集页.equals(channel)) {
            // The title is cleared first, so it stays empty when no program is set.
            titleView.setText("");
            if (program != null) {
                titleView.setText(program.title);
            }
            episodeFragment.loadEpisodes();
        }
    }

    /******************getter、setter*************************/

    /**
     * 获取输入的短码对应的节目
     */
    public final ProgramEntity getProgram() {
        return program;
    }

    /**
     * 设置输入的短码对应的节目
     */
    public final void setProgram(ProgramEntity program) {
        // Clearing the program also drops the preview, so the image never outlives its program.
        if (program == null) {
            previewBitmap = null;
        }
        this.program = program;
    }

    /**
     * 获取预览图片
     */
    public final Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    /**
     * 设置预览图片
     */
    public final void setPreviewBitmap(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
    }

    /*********************重写父类或接口的方法********************/

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_numcode_titlebar_back: // 返回上一频道
                goBack();
                break;
            case R.id.btn_numcode_titlebar_exit: // 退出
                finish();
                break;
            default:
                break;
        }
    }

    /********************自定义的其他方法********************/

    private void goBack() {
        // Steps back one page. Unlike showChannel, it only changes the title and moves the pager,
        // without asking the target fragment to reload. Example: from the episode page (2) it
        // shows the confirm page (1) with confirmTitle. On the keypad (0) it closes the activity.
        if (currentPage == 0) {
            finish();
        } else {
            currentPage--;
            if (NumericalChannel.数字键盘页.getValue() == currentPage) {
                titleView.setText(inputTitle);
            } else if (NumericalChannel.节目确认页.getValue() == currentPage) {
                titleView.setText(confirmTitle);
            } else if (NumericalChannel.节目选集页.getValue() == currentPage) {
                titleView.setText("");
                if (program != null) {
                    titleView.setText(program.title);
                }
            }
            pager.setCurrentItem(currentPage, false);
        }
    }

    /********************内部类****************/

    /**
     * 分页适配器
     */
    private final class NumcodePagerAdapter extends FragmentStatePagerAdapter {

        public NumcodePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Parcelable saveState() {
            return null;
        }

        @Override
        public final Fragment getItem(int index) {
            BaseFragment fragment = null;
            switch (index) {
                case 0:
                    if (keypadFragment == null) {
                        keypadFragment = new KeypadFragment();
                    }
                    fragment = keypadFragment;
                    break;
                case 1:
                    if (confirmFragment == null) {
                        confirmFragment = new ConfirmFragment();
                    }
                    fragment = confirmFragment;
                    break;
                case 2:
                    if (episodeFragment == null) {
                        episodeFragment = new EpisodeListFragment();
                    }
                    fragment = episodeFragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public final int getCount() {
            // Three pages, one for each NumericalChannel value.
            return 3;
        }
    }
}
