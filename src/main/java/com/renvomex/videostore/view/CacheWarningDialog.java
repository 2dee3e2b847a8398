/*
 * Shows a prompt, built with CustomAlertDialog, that asks whether to keep caching over a non-WiFi
 * connection and reports the answer through CacheWarningListener. show() inflates the text view,
 * then builds, shows and keeps the dialog for dismiss(). The continue button calls onConfirm. The
 * cancel button, a back-key cancel and an outside-touch cancel all call onCancel.
 */
package com.renvomex.videostore.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;

public final class CacheWarningDialog {

	private Activity activity;
	private CacheWarningListener listener;
	private AlertDialog dialog;
	private TextView messageView;

	public CacheWarningDialog(Activity context, CacheWarningListener listener) {
		this.activity = context;
		this.listener = listener;
	}

	@SuppressLint("InflateParams")
	public final void show() {
		View view = LayoutInflater.from(SokuApp.appContext).inflate(R.layout.view_only_text, null);
		messageView = (TextView) view.findViewById(R.id.id_conts);
		messageView.setText("非WIFI环境缓存可能产生流量费用，是否继续？（仅一次）");
		// The builder's show() returns the dialog even when it skipped showing it because the
		// activity is finishing, which is why dismiss() checks isShowing.
		dialog = new CustomAlertDialog.CustomAlertDialogBuilder(activity).withTitle("提示").withView(view).withPositiveButton("继续缓存", new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				listener.onConfirm();
			}
		}).withNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				listener.onCancel();
			}
		}).withCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		}).show();
	}

	/**
	 * Does nothing before show() has run, since dialog is only assigned there.
	 */
	public final void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public static interface CacheWarningListener {
		/**
		 * 确认继续弹窗监听
		 */
		public void onConfirm();

		/**
		 * 取消继续弹窗监听
		 */
		public void onCancel();

	}

}
