// Stand-in for the outside chart library (com.github.mikephil.charting), written for this app:
// only the members that the app's screens call.
package com.github.mikephil.charting.animation;

/**
 * 动画的缓动方式。替身图表不做动画，animateX/animateXY 只重画。
 */
public class Easing {

	/**
	 * The library offers many more easing options.
	 */
	public enum EasingOption {
		EaseInCubic, EaseInOutQuad
	}
}
