// Stand-in for the outside chart library (com.github.mikephil.charting), written for this app:
// only the members that the app's screens call.
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

/**
 * 百分比格式：一位小数加 " %"，如 37.5 显示为 "37.5 %"。
 */
public class PercentFormatter implements ValueFormatter {

	private DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");

	@Override
	public String getFormattedValue(float value) {
		return mFormat.format(value) + " %";
	}
}
