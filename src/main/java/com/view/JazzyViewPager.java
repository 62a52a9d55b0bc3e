/*
 * ViewPager subclass that holds a chosen transition effect and a map from page position to the
 * page object its adapter reports. Standard is the only effect, and it leaves paging as the plain
 * ViewPager slide.
 */
package com.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.HashMap;

/**
 * 带切换效果的 ViewPager。记录每一页对应的对象(Fragment 或 View)，供切换效果查找页面。
 */
public class JazzyViewPager extends ViewPager {

	/**
	 * 页面切换效果。Standard 是 ViewPager 本来的平移，不做额外变换。
	 */
	public enum TransitionEffect {
		Standard
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	/** 位置 -> 该位置的页面对象 */
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置页面切换效果
	 */
	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	/**
	 * 记录某个位置的页面对象
	 */
	public void setObjectForPosition(Object obj, int position) {
		// Reporting a position again replaces the earlier object, so a page that is created again
		// overwrites its entry.
		mObjs.put(Integer.valueOf(position), obj);
	}
}
