/*
 * Writes a throwable with its stack trace to the Android error log under one tag; String.valueOf
 * turns a null message into "null".
 */
package com.wellaren.helper;

import android.util.Log;

public final class ErrorLogger {
	private static final String TAG = "WellaRen";

	public static void log(Throwable error) {
		Log.e(TAG, String.valueOf(error.getMessage()), error);
	}

	public static void logException(Exception exception) {
		log(exception);
	}
}
