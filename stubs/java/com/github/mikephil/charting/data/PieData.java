// Stand-in for the outside chart library (com.github.mikephil.charting), written for this app:
// only the members that the app's screens call.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 饼图的数据：一个数据集。
 */
public class PieData extends ChartData<PieDataSet> {

	public PieData(List<String> xVals, PieDataSet dataSet) {
		super(xVals, toList(dataSet));
	}

	private static List<PieDataSet> toList(PieDataSet dataSet) {
		List<PieDataSet> sets = new ArrayList<PieDataSet>();
		sets.add(dataSet);
		return sets;
	}

	public PieDataSet getDataSet() {
		return getDataSetByIndex(0);
	}
}
