// Stand-in for the outside chart library (com.github.mikephil.charting), written for this app:
// only the members that the app's screens call.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

/**
 * y 轴（数值轴）：标签个数、格式、顶部留白（占最大值的百分比）和是否画标签。
 */
public class YAxis {

	public enum YAxisLabelPosition {
		OUTSIDE_CHART
	}

	private int mLabelCount = 6;
	private ValueFormatter mValueFormatter;
	private float mSpaceTop = 10f;
	/** 标签文字大小（dp） */
	private float mTextSize = 10f;
	private boolean mDrawLabels = true;

	/**
	 * The force flag is ignored. In the library, true makes the axis show exactly count labels,
	 * even at uneven values.
	 */
	public void setLabelCount(int count, boolean force) {
		mLabelCount = count;
	}

	public int getLabelCount() {
		return mLabelCount;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		mValueFormatter = formatter;
	}

	/** 按设置的格式显示标签，没有设置时原样显示 */
	public String getFormattedLabel(float value) {
		return mValueFormatter != null ? mValueFormatter.getFormattedValue(value) : String.valueOf(value);
	}

	/** 标签总在图表外侧，位置不用设置 */
	public void setPosition(YAxisLabelPosition pos) {
	}

	public void setSpaceTop(float percent) {
		mSpaceTop = percent;
	}

	public float getSpaceTop() {
		return mSpaceTop;
	}

	public void setTextSize(float size) {
		mTextSize = size;
	}

	public float getTextSize() {
		return mTextSize;
	}

	/** 不画网格线 */
	public void setDrawGridLines(boolean enabled) {
	}

	public void setDrawLabels(boolean enabled) {
		mDrawLabels = enabled;
	}

	public boolean isDrawLabelsEnabled() {
		return mDrawLabels;
	}
}
