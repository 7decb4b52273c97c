package com.garlevel.prosketcher.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Application-wide key/value store kept in shared preferences, so the values outlive the
 * process. init must run before the first read or write.
 */
public class GlobalStorage {

	private static final String PREFERENCES_NAME = "ProSketcher";

	private static GlobalStorage instance;

	private SharedPreferences preferences;

	private GlobalStorage() {
	}

	public static synchronized GlobalStorage getInstance() {
		if (instance == null) {
			instance = new GlobalStorage();
		}
		return instance;
	}

	public void init(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the stored value, or null when none was stored under the key.
	 */
	public Object getValue(String key) {
		return preferences.getAll().get(key);
	}

	public void addValue(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}
