/*
 * ListView that measures every row so it can sit inside a ScrollView. Under an AT_MOST height,
 * ListView measures all of its rows instead of just one.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的 ListView：高度按全部行量出，每一行都显示，由外面的 ScrollView 滚动
 */
public class ScrollListView extends ListView {

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by 2 because MeasureSpec keeps the mode in the top two bits,
		// and Integer.MAX_VALUE itself would spill into them.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
