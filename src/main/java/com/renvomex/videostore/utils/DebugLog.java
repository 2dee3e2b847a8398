package com.renvomex.videostore.utils;

import android.util.Log;

import com.renvomex.videostore.SokuApp;

/**
 * Every call does nothing unless SokuApp.debugMode is set.
 */
public final class DebugLog {

	public static void debug(String tag, String message) {
		if (SokuApp.debugMode) {
			Log.d(tag, message);
		}
	}

	public static void logError(String tag, String message) {
		if (SokuApp.debugMode) {
			Log.e(tag, message);
		}
	}

	public static void logError(String tag, Throwable th) {
		if (SokuApp.debugMode) {
			Log.e(tag, "error", th);
		}
	}

	public static void logError(String tag, String message, Throwable th) {
		if (SokuApp.debugMode) {
			Log.e(tag, message, th);
		}
	}

}
