// Stand-in for the outside chart library (com.github.mikephil.charting), written for this app:
// only the members that the app's screens call.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横向柱状图：格沿高度等分，x 索引 0 在最下面，柱子从左向右；x 标签在左侧，
 * 左轴的数值标签在上方，右轴的在下方。
 */
public class HorizontalBarChart extends BarChart {

	public HorizontalBarChart(Context context) {
		super(context);
	}

	public HorizontalBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isHorizontal() {
		return true;
	}
}
