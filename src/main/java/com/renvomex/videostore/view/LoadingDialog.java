/*
 * Wraps a transparent-styled Dialog that shows a message beside an animated progress bar. The
 * constructor builds the whole view, so show(), isShowing(), disableCancel() and dismiss() only
 * act on the ready Dialog. DismissRunnable lets dismissal run as a Runnable.
 */
package com.renvomex.videostore.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.service.util.CommonUtil;

/**
 * 自定义消息展示loading动画
 */
@SuppressLint("NewApi")
public final class LoadingDialog {

	private Context context;
	private Dialog dialog;
	private ProgressBar progressBar;
	private TextView titleView;
	/**
	 * The constructor sets this to true just before checking it, so the animation always starts.
	 */
	private boolean animating;
	/**
	 * Default text, replaced by the constructor argument before the dialog is shown.
	 */
	private String message = "数据加载中";

	public LoadingDialog(Context context, String message) {
		this.context = context;
		this.message = message;
		this.animating = true;

		// 创建界面
		dialog = new Dialog(this.context, R.style.DialogTransparent);

		View view = LayoutInflater.from(this.context).inflate(R.layout.custom_progress_dialog, null);
		// In landscape the transparent background drawable is swapped in; in portrait the view
		// keeps whatever background the layout sets.
		if (CommonUtil.isLandscape(this.context)) {
			view.setBackgroundResource(R.drawable.custom_dialog_background_transparent);
		}
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		if (animating) {
			progressBar.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.custom_progress_animation));
		}
		titleView = (TextView) view.findViewById(R.id.tv_dialog_title);
		titleView.setText(this.message);

		dialog.setContentView(view);
	}

	public final void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	public final boolean isShowing() {
		return dialog != null ? dialog.isShowing() : false;
	}

	public final void disableCancel() {
		if (dialog != null) {
			// Stops the back key from cancelling the dialog, while dismiss() still closes it.
			dialog.setCancelable(false);
		}
	}

	public final void dismiss() {
		// The early return makes repeated calls, or calls before show(), harmless.
		if (dialog == null || !dialog.isShowing()) {
			return;
		}
		dialog.dismiss();
	}

	static final class DismissRunnable
		implements Runnable
	{
		final LoadingDialog loadingDialog;

		DismissRunnable(LoadingDialog loadingdialog)
		{
			loadingDialog = loadingdialog;
		}

		@Override
		public void run()
		{
			loadingDialog.dismiss();
		}
	}
}
