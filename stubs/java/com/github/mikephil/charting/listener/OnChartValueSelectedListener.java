// Stand-in for the outside chart library (com.github.mikephil.charting), written for this app:
// only the members that the app's screens call.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * 点击图表时的回调：点中一个值调 onValueSelected，点在空白处调 onNothingSelected。
 */
public interface OnChartValueSelectedListener {

	void onValueSelected(Entry e, int dataSetIndex, Highlight h);

	void onNothingSelected();
}
