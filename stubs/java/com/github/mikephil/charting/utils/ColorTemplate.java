// Stand-in for the outside chart library (com.github.mikephil.charting), written for this app:
// only the members that the app's screens call. The palettes are this stand-in's own choice.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * 几组现成的配色。
 */
public class ColorTemplate {

	/** 柔和的浅色 */
	public static final int[] VORDIPLOM_COLORS = {
			Color.rgb(190, 230, 150), Color.rgb(255, 245, 160), Color.rgb(255, 210, 150),
			Color.rgb(150, 220, 245), Color.rgb(255, 160, 160) };

	/** 明快的颜色 */
	public static final int[] JOYFUL_COLORS = {
			Color.rgb(220, 70, 120), Color.rgb(250, 150, 40), Color.rgb(245, 210, 50),
			Color.rgb(100, 190, 90), Color.rgb(50, 150, 200) };

	/** 鲜艳的颜色 */
	public static final int[] COLORFUL_COLORS = {
			Color.rgb(200, 40, 40), Color.rgb(240, 170, 0), Color.rgb(60, 160, 60),
			Color.rgb(30, 110, 190), Color.rgb(140, 60, 170) };

	/** 清淡的冷色 */
	public static final int[] LIBERTY_COLORS = {
			Color.rgb(210, 240, 240), Color.rgb(150, 210, 210), Color.rgb(110, 180, 190),
			Color.rgb(70, 140, 160), Color.rgb(40, 100, 120) };

	/** 粉彩色 */
	public static final int[] PASTEL_COLORS = {
			Color.rgb(120, 90, 150), Color.rgb(180, 140, 200), Color.rgb(230, 180, 200),
			Color.rgb(170, 200, 230), Color.rgb(200, 220, 180) };

	/** Android 的 holo 蓝 */
	public static int getHoloBlue() {
		return Color.rgb(51, 181, 229);
	}
}
