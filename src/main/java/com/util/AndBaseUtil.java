/*
 * Converts pixels to dip by dividing by the display density, e.g. 30 px at density 1.5 gives 20.
 */
package com.util;

import android.content.Context;

/**
 * 常用工具
 */
public class AndBaseUtil {

	/**
	 * 像素转dip
	 * @param context
	 * @param pxValue 像素值
	 * @return dip值
	 */
	public static float px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return pxValue / scale;
	}
}
