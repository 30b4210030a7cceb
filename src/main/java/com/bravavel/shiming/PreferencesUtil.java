/*
 * Static wrappers that read and write typed values in one private shared-preferences file named
 * hfzsy. The file is looked up again from the given context on every call.
 */
package com.bravavel.shiming;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
	private static SharedPreferences getSharedPreferences(Context context) {
		// MODE_PRIVATE limits access to the file to this app.
		return context.getSharedPreferences("hfzsy", Context.MODE_PRIVATE);
	}

	/**
	 * Each reader returns defValue when the key is absent.
	 */
	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSharedPreferences(context).getBoolean(key, defValue);
	}

	public static int getInt(Context context, String key, int defValue) {
		return getSharedPreferences(context).getInt(key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		return getSharedPreferences(context).getString(key, defValue);
	}

	public static long getLong(Context context, String key, long defValue) {
		return getSharedPreferences(context).getLong(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit writes synchronously on the calling thread, and its success flag is discarded.
		getSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void putInt(Context context, String key, int value) {
		getSharedPreferences(context).edit().putInt(key, value).commit();
	}

	public static void putString(Context context, String key, String value) {
		getSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static void putLong(Context context, String key, long value) {
		getSharedPreferences(context).edit().putLong(key, value).commit();
	}
}
