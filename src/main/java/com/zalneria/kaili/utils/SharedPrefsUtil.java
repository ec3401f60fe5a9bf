package com.zalneria.kaili.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's local settings and traffic totals, in the "settings" preferences. Reads accept any
 * stored number, so a value put as int reads back through getLongValue and the other way round.
 */
public class SharedPrefsUtil {

	public static final String FILE_NAME = "settings";

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static int getValue(Context context, String key, int defValue) {
		// Reading the map instead of getInt avoids ClassCastException on a stored long. A long
		// beyond int range is cut by intValue. A non-number gives defValue.
		Object v = prefs(context).getAll().get(key);
		return v instanceof Number ? ((Number) v).intValue() : defValue;
	}

	public static void putValue(Context context, String key, int value) {
		// commit writes before returning, so a read right after sees the value.
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void putValue(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	public static long getLongValue(Context context, String key, long defValue) {
		Object v = prefs(context).getAll().get(key);
		return v instanceof Number ? ((Number) v).longValue() : defValue;
	}
}
