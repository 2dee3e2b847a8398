/*
 * Thin wrappers over android.util.Log that write only while SokuApp.debugMode is true. The alias
 * methods all forward to the gated debug, info or error calls, so with the flag off every call
 * does nothing.
 */
package com.renvomex.videostore.utils;

import android.util.Log;

import com.renvomex.videostore.SokuApp;

public final class DebugLog {

	public static void debug(String tag, String message) {
		// The flag is read on every call, so changing it at runtime takes effect on the next log
		// line.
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
			// With no caller message, the fixed text "error" is logged together with the
			// throwable's stack trace.
			Log.e(tag, "error", th);
		}
	}

	public static void logError(String tag, String message, Throwable th) {
		if (SokuApp.debugMode) {
			Log.e(tag, message, th);
		}
	}

	public static void log(String tag, String message) {
		debug(tag, message);
	}

	public static void log(String message) {
		// Untagged messages use the fixed tag "Soku".
		debug("Soku", message);
	}

	public static void i(String tag, String message) {
		if (SokuApp.debugMode) {
			Log.i(tag, message);
		}
	}

	public static void info(String tag, String message) {
		i(tag, message);
	}

	public static void logMessage(String tag, String message) {
		// Logs at error level, not debug, despite the generic name.
		logError(tag, message);
	}

	public static void logException(String tag, Throwable th) {
		logError(tag, th);
	}

	public static void logException(String tag, String message, Throwable th) {
		logError(tag, message, th);
	}

}
