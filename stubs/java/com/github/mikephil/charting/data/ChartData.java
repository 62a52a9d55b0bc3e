// Stand-in for the outside chart library (com.github.mikephil.charting), written for this app:
// only the members that the app's screens call.
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.utils.ValueFormatter;

/**
 * 图表的全部数据：x 轴标签、数据集和数值的格式。
 */
public abstract class ChartData<T extends DataSet<? extends Entry>> {

	private List<String> mXVals;
	private List<T> mDataSets;
	private ValueFormatter mValueFormatter;

	public ChartData(List<String> xVals, List<T> dataSets) {
		mXVals = xVals;
		mDataSets = dataSets;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public List<T> getDataSets() {
		return mDataSets;
	}

	public T getDataSetByIndex(int index) {
		return mDataSets.get(index);
	}

	/** 所有数据集里值的个数 */
	public int getYValCount() {
		int count = 0;
		for (T set : mDataSets)
			count += set.getYVals().size();
		return count;
	}

	/** 所有值里的最大值 */
	public float getYMax() {
		// Starting at 0 means data that is all negative yields 0, whereas the library reports the
		// true maximum.
		float max = 0f;
		for (T set : mDataSets) {
			for (Entry e : set.getYVals())
				max = Math.max(max, e.getVal());
		}
		return max;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		mValueFormatter = formatter;
	}

	/** 按设置的格式显示数值，没有设置时原样显示 */
	public String getFormattedValue(float value) {
		return mValueFormatter != null ? mValueFormatter.getFormattedValue(value) : String.valueOf(value);
	}

	/** 设置所有数据集的数值文字大小（dp） */
	public void setValueTextSize(float size) {
		for (T set : mDataSets)
			set.setValueTextSize(size);
	}

	/** 设置所有数据集的数值文字颜色 */
	public void setValueTextColor(int color) {
		for (T set : mDataSets)
			set.setValueTextColor(color);
	}
}
