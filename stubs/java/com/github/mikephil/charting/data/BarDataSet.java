// Stand-in for the outside chart library (com.github.mikephil.charting), written for this app:
// only the members that the app's screens call.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * 柱状图的一组值。
 */
public class BarDataSet extends DataSet<BarEntry> {

	/** 柱子之间的空隙占每格的百分比 */
	private float mBarSpace = 15f;

	public BarDataSet(List<BarEntry> yVals, String label) {
		super(yVals, label);
	}

	public void setBarSpacePercent(float percent) {
		mBarSpace = percent;
	}

	public float getBarSpacePercent() {
		return mBarSpace;
	}
}
