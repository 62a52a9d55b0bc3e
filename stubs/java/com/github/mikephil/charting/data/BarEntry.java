// Stand-in for the outside chart library (com.github.mikephil.charting), written for this app:
// only the members that the app's screens call.
package com.github.mikephil.charting.data;

/**
 * 柱状图的一个值。
 */
public class BarEntry extends Entry {

	public BarEntry(float val, int xIndex) {
		super(val, xIndex);
	}
}
