/*
 * Stores and reads simple values in one private SharedPreferences file through the application
 * instance. put picks the typed setter from the value's runtime type and commits synchronously;
 * get picks the typed getter from the default value's type, so the caller must pass a default of
 * the same type that was stored.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.osm.shop.shopboss.App;

/**
 * 本地数据存取(应用的SharedPreferences，文件名FILE_NAME)
 */
public class SPUtils {
	/** 保存的文件名 */
	public static final String FILE_NAME = "shopboss_data";

	private static SharedPreferences getSp() {
		return App.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存数据，按值的类型(String、Integer、Boolean、Float、Long)存储，其他类型存为字符串
	 */
	public static void put(String key, Object object) {
		SharedPreferences.Editor editor = getSp().edit();
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Any other type, null included, is stored as String.valueOf, so null becomes the text
			// "null".
			editor.putString(key, String.valueOf(object));
		}
		editor.commit();
	}

	/**
	 * 读取数据，按默认值的类型读取
	 */
	public static Object get(String key, Object defaultObject) {
		SharedPreferences sp = getSp();
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		} else {
			// Other defaults read a string; a null default gives null when the key is absent.
			return sp.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
		}
	}

	/**
	 * 移除某个key值对应的数据
	 */
	public static void remove(String key) {
		getSp().edit().remove(key).commit();
	}
}
