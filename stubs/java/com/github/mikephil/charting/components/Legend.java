// Stand-in for the outside chart library (com.github.mikephil.charting), written for this app:
// only the members that the app's screens call.
package com.github.mikephil.charting.components;

/**
 * 图例：每项一个色块加文字，在图表下方横排或在图表右侧竖排。
 */
public class Legend {

	public enum LegendPosition {
		BELOW_CHART_LEFT, RIGHT_OF_CHART
	}

	/**
	 * Only SQUARE exists here, and setForm ignores its argument. The library also offers CIRCLE
	 * and LINE shapes.
	 */
	public enum LegendForm {
		SQUARE
	}

	private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
	/** 以下大小都是 dp */
	private float mFormSize = 8f;
	private float mTextSize = 10f;
	private float mXEntrySpace = 6f;
	private float mYEntrySpace = 0f;
	private float mYOffset = 0f;

	public void setPosition(LegendPosition pos) {
		mPosition = pos;
	}

	public LegendPosition getPosition() {
		return mPosition;
	}

	/** 色块总是方形 */
	public void setForm(LegendForm form) {
	}

	public void setFormSize(float size) {
		mFormSize = size;
	}

	public float getFormSize() {
		return mFormSize;
	}

	public void setTextSize(float size) {
		mTextSize = size;
	}

	public float getTextSize() {
		return mTextSize;
	}

	public void setXEntrySpace(float space) {
		mXEntrySpace = space;
	}

	public float getXEntrySpace() {
		return mXEntrySpace;
	}

	public void setYEntrySpace(float space) {
		mYEntrySpace = space;
	}

	public float getYEntrySpace() {
		return mYEntrySpace;
	}

	public void setYOffset(float offset) {
		mYOffset = offset;
	}

	public float getYOffset() {
		return mYOffset;
	}
}
