// Stand-in for the outside chart library (com.github.mikephil.charting), written for this app:
// only the members that the app's screens call.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Color;

import com.github.mikephil.charting.utils.ColorTemplate;

/**
 * 一组值：值列表、图例标签、颜色（按索引循环使用）和数值文字的颜色、大小（dp）。
 */
public abstract class DataSet<T extends Entry> {

	private List<T> mYVals;
	private String mLabel;
	private List<Integer> mColors = new ArrayList<Integer>();
	private int mValueTextColor = Color.BLACK;
	private float mValueTextSize = 10f;

	public DataSet(List<T> yVals, String label) {
		mYVals = yVals;
		mLabel = label;
		mColors.add(ColorTemplate.getHoloBlue());
	}

	public List<T> getYVals() {
		return mYVals;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setColors(int[] colors) {
		mColors.clear();
		for (int c : colors)
			mColors.add(c);
	}

	public void setColors(List<Integer> colors) {
		mColors.clear();
		mColors.addAll(colors);
	}

	/** 第 index 个值的颜色，颜色不够时循环使用 */
	public int getColor(int index) {
		return mColors.get(index % mColors.size());
	}

	/** x 索引为 xIndex 的值，没有时为 null */
	public T getEntryForXIndex(int xIndex) {
		for (T e : mYVals) {
			if (e.getXIndex() == xIndex)
				return e;
		}
		return null;
	}

	public void setValueTextColor(int color) {
		mValueTextColor = color;
	}

	public int getValueTextColor() {
		return mValueTextColor;
	}

	public void setValueTextSize(float size) {
		mValueTextSize = size;
	}

	public float getValueTextSize() {
		return mValueTextSize;
	}
}
