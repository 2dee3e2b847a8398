/*
 * Base for the app's activities. In debug mode each activity is added to ViewServer on create, set
 * as its focused window on resume and removed on destroy. Every resume starts analytics sessions
 * with both agents and then calls the applyTheme hook, and every pause ends those sessions. Toasts
 * are skipped once the activity is finishing, and a dialog that is still showing is dismissed on
 * destroy.
 */
package com.renvomex.videostore.act;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.android.debug.hv.ViewServer;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.umeng.analytics.MobclickAgent;
import com.youku.analytics.AnalyticsAgent;

/**
 * 基础Activity
 *
 */
public abstract class BaseAct extends FragmentActivity {

    public boolean statusBarEnabled = true;
    // 默认状态栏的背景色
    public int statusBarBackground = R.drawable.bg_status_color;
    /**
     * Assigned by subclasses; it may stay null, and onDestroy dismisses it only if it is still
     * showing.
     */
    protected Dialog dialog;
    // 当前已应用的主题，-1 表示尚未应用
    protected int themeId = -1;

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SokuApp.debugMode)
            ViewServer.get(this).addWindow(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Done before super.onDestroy, so a dialog left open by a subclass is closed while the
        // activity is still alive.
        dismissProgressDialog();
        super.onDestroy();
        if (SokuApp.debugMode)
            ViewServer.get(this).removeWindow(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // The session is named after the concrete subclass's simple name, so each screen is
        // reported on its own; onPause ends it.
        AnalyticsAgent.startSession(this, getClass().getSimpleName(), null);
        MobclickAgent.onResume(this);
        super.onResume();
        if (SokuApp.debugMode)
            ViewServer.get(this).setFocusedWindow(this);
        // Runs after super.onResume on every resume, so a subclass can pick up theme changes made
        // while it was in the background.
        applyTheme();
    }

    /**
     * 应用当前主题，由换肤的页面重写
     */
    public void applyTheme() {
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        AnalyticsAgent.endSession(this, null);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * 显示Toast提示信息
     *
     * @param text
     */
    public final void showToast(CharSequence text) {
        // Skipped once finishing, so a late callback cannot pop a toast over a closing screen.
        if (!isFinishing()) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 显示Toast提示信息
     *
     * @param resId
     */
    public final void showToast(int resId) {
        if (!isFinishing()) {
            showToast(getText(resId));
        }
    }

    /**
     * 销毁对话框
     */
    protected final void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
