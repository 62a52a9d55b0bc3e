/*
 * Converts between dp, sp and px with the context's display metrics; the to-px methods return
 * ints, the from-px methods floats.
 */
package com.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp、sp与px之间的转换
 */
public class DensityUtils {

	/** dp转px */
	public static int dp2px(Context context, float dpVal) {
		// The cast truncates: 10.5 dp at density 1.5 is 15.75 px and becomes 15.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
				context.getResources().getDisplayMetrics());
	}

	/** sp转px */
	public static int sp2px(Context context, float spVal) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal,
				context.getResources().getDisplayMetrics());
	}

	/** px转dp */
	public static float px2dp(Context context, float pxVal) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return pxVal / scale;
	}

	/** px转sp */
	public static float px2sp(Context context, float pxVal) {
		// scaledDensity includes the user's font scale, so the same px value gives fewer sp when
		// system fonts are larger.
		return pxVal / context.getResources().getDisplayMetrics().scaledDensity;
	}
}
