/*
 * Holds the login state shared by the login listeners and runnables: the activity used for toasts
 * and dialogs, the handler they post to, the current loading dialog, and the runnable posted on
 * completion.
 */
package com.renvomex.videostore.utils;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.renvomex.videostore.view.LoadingDialog;

public final class LoginHelper {

	Activity activity;
	Handler handler;
	LoadingDialog loadingDialog;
	Runnable completeRunnable;

	protected final void showToast(CharSequence msg) {
		// With no activity the toast is skipped.
		if (activity != null) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}
	}

}
