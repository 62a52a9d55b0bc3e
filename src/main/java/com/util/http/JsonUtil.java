/*
 * Parses JSON into an instance of the given class with a new Gson per call; any parse error is
 * logged with the input text and returned as null.
 */
package com.util.http;

import com.google.gson.Gson;
import com.util.LogUtil;

/**
 * JSON解析
 */
public class JsonUtil {
	private static final String TAG = JsonUtil.class.getSimpleName();

	/**
	 * 用Gson把JSON文本解析为对象
	 * @return 解析出错时为null
	 */
	public static <T> T deserialiseFromGson(String json, Class<T> clazz) {
		try {
			return new Gson().fromJson(json, clazz);
		} catch (Exception e) {
			LogUtil.e(TAG, "deserialise json error! " + json, e);
			return null;
		}
	}
}
