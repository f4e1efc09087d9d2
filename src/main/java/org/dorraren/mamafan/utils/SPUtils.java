/*
 * Stores and reads values in the private preferences file share_data, choosing the typed accessor
 * from the value's runtime class.
 */
package org.dorraren.mamafan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取工具
 */
public class SPUtils {

	public static final String FILE_NAME = "share_data";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** 按值的类型保存 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = sp(context).edit();
		if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else {
			// Any other type is saved as its toString text, e.g. a Double 1.5 as "1.5". null goes
			// through putString and so clears the key.
			editor.putString(key, object == null ? null : object.toString());
		}
		// apply writes to disk in the background, while the in-memory value updates at once.
		editor.apply();
	}

	/** 按默认值的类型读取；默认值为 null 时按字符串读取 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = sp(context);
		if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		}
		// Reading the Double example back with default 0.0 returns the text "1.5"; the default's
		// type must match what put stored.
		return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
	}

	public static void remove(Context context, String key) {
		sp(context).edit().remove(key).apply();
	}

	public static void clear(Context context) {
		sp(context).edit().clear().apply();
	}
}
