/*
 * Answers whether a pull may start: down only while the first row sits fully inside the top
 * padding, up only while the last row ends inside the bottom padding, and an empty list returns
 * the caller's force flag.
 */
package com.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView，放在 PullToRefreshLayout 里
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 第一项完全露出时可以下拉
	 *
	 * @param force 列表为空时的结果
	 */
	@Override
	public boolean canPullDown(boolean force) {
		if (getCount() == 0) {
			return force;
		}
		// getChildCount() > 0 is checked before getChildAt(0), which returns null while no rows
		// are laid out.
		return getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= getPaddingTop();
	}

	/**
	 * 最后一项完全露出时可以上拉
	 *
	 * @param force 列表为空时的结果
	 */
	@Override
	public boolean canPullUp(boolean force) {
		if (getCount() == 0) {
			return force;
		}
		return getLastVisiblePosition() == getCount() - 1 && getChildCount() > 0
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
	}
}
