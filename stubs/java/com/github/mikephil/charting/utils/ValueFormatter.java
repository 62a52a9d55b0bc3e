// Stand-in for the outside chart library (com.github.mikephil.charting), written for this app:
// only the members that the app's screens call.
package com.github.mikephil.charting.utils;

/**
 * 把数值格式化为图表上显示的文字（柱上/饼块上的数值，y 轴标签）。
 */
public interface ValueFormatter {

	String getFormattedValue(float value);
}
