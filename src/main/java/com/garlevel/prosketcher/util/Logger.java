package com.garlevel.prosketcher.util;

import android.util.Log;

/**
 * Writes the application's debug messages to the system log.
 */
public class Logger {

	private static final String TAG = "ProSketcher";

	public static void alert(String message) {
		Log.d(TAG, message);
	}
}
