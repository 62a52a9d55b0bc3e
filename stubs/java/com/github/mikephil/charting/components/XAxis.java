// Stand-in for the outside chart library (com.github.mikephil.charting), written for this app:
// only the members that the app's screens call.
package com.github.mikephil.charting.components;

/**
 * x 轴：标签画在柱子下方（横向柱状图画在左侧）。
 */
public class XAxis {

	public enum XAxisPosition {
		BOTTOM
	}

	/** 标签文字大小（dp） */
	private float mTextSize = 10f;

	/** 标签总在底部，位置不用设置 */
	public void setPosition(XAxisPosition pos) {
	}

	/** 不画网格线 */
	public void setDrawGridLines(boolean enabled) {
	}

	/** 每格只有一个标签，不需要间隔 */
	public void setSpaceBetweenLabels(int characters) {
	}

	public void setTextSize(float size) {
		mTextSize = size;
	}

	public float getTextSize() {
		return mTextSize;
	}
}
