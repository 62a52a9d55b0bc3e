// Stand-in for the outside chart library (com.github.mikephil.charting), written for this app:
// only the members that the app's screens call.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * 饼图的一组值，每个值一块。
 */
public class PieDataSet extends DataSet<Entry> {

	/** 饼块之间的间隔（度） */
	private float mSliceSpace = 0f;
	/** 选中的饼块向外移出的距离（dp） */
	private float mSelectionShift = 12f;

	public PieDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setSliceSpace(float degrees) {
		mSliceSpace = degrees;
	}

	public float getSliceSpace() {
		return mSliceSpace;
	}

	public void setSelectionShift(float shift) {
		mSelectionShift = shift;
	}

	public float getSelectionShift() {
		return mSelectionShift;
	}
}
