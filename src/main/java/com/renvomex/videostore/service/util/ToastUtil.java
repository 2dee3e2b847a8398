/*
 * Shows short text toasts on the main thread when called from any thread, and drops a repeat of
 * the same text within 3.5 seconds. Callers post a message to a handler bound to the main looper.
 * The handler remembers the last text and time it showed, and also holds one shared long toast
 * that can be cancelled.
 */
package com.renvomex.videostore.service.util;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvomex.videostore.SokuApp;

@SuppressLint("NewApi")
public final class ToastUtil {
    
    private static Toast toast = null;
    private static final ToastHandler handler = new ToastHandler(
    		Looper.getMainLooper());
    
    public static final void showToastRes(int resId) {
    	postToast(SokuApp.appContext.getString(resId));
    }
    
	public static final void showToast(final String tips) {
		postToast(tips);
	}
    
    private static void postToast(String text) {
		// Empty or null text is dropped before anything is posted.
		if (TextUtils.isEmpty(text)) {
			return;
		}
    	Message msgMessage = Message.obtain();
    	msgMessage.what = 1;
    	Bundle bundle = new Bundle();
    	bundle.putString("tipsString", text);
    	bundle.putLong("threshold", -1);
    	msgMessage.setData(bundle);
    	handler.sendMessage(msgMessage);
    }
	
	private static final class ToastHandler extends Handler {
		private String lastTipsText = "";
		private long lastToastTime;

		public ToastHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (toast == null) {
					toast = Toast.makeText(SokuApp.appContext, msg.getData()
							.getString("ToastMsg"), Toast.LENGTH_LONG);
				} else {
					cancelToast();
					toast.setText(msg.getData().getString("ToastMsg"));
				}
				toast.show();
				break;
			case 1:
				long now = System.currentTimeMillis();
				String oldLastTipsText = lastTipsText;
				lastTipsText = msg.getData().getString("tipsString");
				long oldTime = lastToastTime;
				lastToastTime = now;
				// A toast shows when more than 3500 ms have passed since the last one shown or the
				// text differs ignoring case; e.g. "Saved" at 0 shows, again at 2000 is dropped,
				// again at 4000 shows.
				if (lastTipsText != null && ((now - oldTime) > 3500 || !lastTipsText.equalsIgnoreCase(oldLastTipsText))) {
					Toast.makeText(SokuApp.appContext, msg.getData().getString("tipsString"), Toast.LENGTH_SHORT).show();
					lastToastTime = now;
				} else {
					// A dropped toast restores the old text and time, so the window counts from
					// the last toast shown, not the last request.
					lastTipsText = oldLastTipsText;
					lastToastTime = oldTime;
				}
				break;
			case 2:
				if (toast != null) {
					toast.cancel();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	public static void cancelToast() {
		// The cancel goes through the handler, so it runs on the main thread like the shows.
		handler.sendEmptyMessage(2);
	}
	
}
