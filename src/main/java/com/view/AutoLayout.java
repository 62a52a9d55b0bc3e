/*
 * Flow layout. onMeasure walks the visible children and adds each child's measured width to the
 * current row. When the next child would pass the width left after padding, it starts a new row.
 * The layout then asks for the widest row and the sum of row heights. onLayout applies the same
 * row-breaking rule to the measured sizes, so both passes must change together. Child margins are
 * not counted, and children sit with no gap between them.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行布局。子控件从左到右排成一行，放不下的子控件换到下一行；行高取该行最高的子控件。
 */
public class AutoLayout extends ViewGroup {

	public AutoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// 没有宽度限制时不换行
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int usedHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// lineWidth > 0 keeps a child wider than the whole row on a row of its own instead of
			// first closing an empty row. Example: maxLineWidth 300 and widths 120, 120, 120 give
			// rows [120, 120] and [120], so usedWidth is 240.
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				// 换行
				usedWidth = Math.max(usedWidth, lineWidth);
				usedHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		// The loop never closes the last row, so it is closed here. With no visible children both
		// values stay 0 and only the padding is requested.
		usedWidth = Math.max(usedWidth, lineWidth);
		usedHeight += lineHeight;

		// resolveSize honours the parent's limit: under AT_MOST 500 a need of 620 becomes 500,
		// under EXACTLY the given size wins, and under UNSPECIFIED the need is used as is.
		int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The row limit comes from the final width minus padding. It matches maxLineWidth from
		// onMeasure when that width equals the width spec's size.
		int maxRight = r - l - getPaddingRight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// left > getPaddingLeft() plays the same part as lineWidth > 0 in onMeasure, so rows
			// break at the same children in both passes.
			if (left > getPaddingLeft() && left + childWidth > maxRight) {
				left = getPaddingLeft();
				top += lineHeight;
				lineHeight = 0;
			}
			child.layout(left, top, left + childWidth, top + childHeight);
			left += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}
}
