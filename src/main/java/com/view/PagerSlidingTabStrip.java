/*
 * Tab strip for a ViewPager. setViewPager adds a page listener, builds one TextView tab per
 * adapter page and colours the current one. As the pager scrolls, the listener stores the position
 * and offset, scrolls the strip to keep the moving tab in view and asks for a redraw; onDraw then
 * paints the indicator bar, blended toward the next tab. Selecting a page recolours the tabs, and
 * tapping a tab changes the pager's page. All tabs live in one horizontal LinearLayout, the scroll
 * view's only child.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签，文字取适配器的页标题；点标签切到该页；当前页的标签文字变色，
 * 下面画一条随页面滑动的指示线。标签总宽超过屏幕时可横向滚动。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	/**
	 * ARGB colours at full opacity. The selected colour is used for both the tab text and the
	 * indicator bar.
	 */
	private static final int TEXT_COLOR = 0xFF666666;
	private static final int SELECTED_COLOR = 0xFFFF5000;

	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	private Paint mIndicatorPaint;
	private int mIndicatorHeight;
	private int mTabPadding;

	/** 当前页及向下一页滑过的比例，用于画指示线 */
	private int mCurrentPosition;
	private float mCurrentPositionOffset;
	/**
	 * Tab colours follow this value, while the bar follows mCurrentPosition, so during a swipe the
	 * bar moves before the colours change.
	 */
	private int mSelectedPosition;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Filling the viewport lets the weighted tabs stretch across the full width when they all
		// fit on screen.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; clearing this flag lets the indicator be drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Converts 2dp and 12dp to pixels; at density 3 they become 6 and 36 px.
		mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		mTabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		mIndicatorPaint = new Paint();
		mIndicatorPaint.setAntiAlias(true);
		mIndicatorPaint.setColor(SELECTED_COLOR);
	}

	/**
	 * 绑定 ViewPager，按其适配器的页标题建立标签。须在 ViewPager.setAdapter 之后调用
	 */
	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mCurrentPosition = position;
				mCurrentPositionOffset = positionOffset;
				View tab = mTabsContainer.getChildAt(position);
				if (tab != null) {
					// The scroll offset is the swiped fraction of the current tab's width: offset
					// 0.5 on a 200 px tab shifts the strip 100 px toward the next tab.
					scrollToChild(position, (int) (positionOffset * tab.getWidth()));
				}
				// A redraw is needed because the bar moved, even when the strip did not scroll.
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Old tabs are cleared before rebuilding, so child i always belongs to page i.
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// Without an adapter no tabs are built, which is why the adapter must be set first.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			addTab(i, adapter.getPageTitle(i));
		}
		// Places the bar on the current page with no offset before any scroll event arrives.
		mCurrentPosition = pager.getCurrentItem();
		mCurrentPositionOffset = 0;
		selectTab(pager.getCurrentItem());
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tab.setPadding(mTabPadding, 0, mTabPadding, 0);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This only moves the pager; the colour change arrives through onPageSelected.
				mPager.setCurrentItem(position);
			}
		});
		// 标签不满一屏时按权重平分多出的宽度
		mTabsContainer.addView(tab, position, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));
	}

	/** 当前页标签文字变色 */
	private void selectTab(int position) {
		mSelectedPosition = position;
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			// The cast holds because addTab is the only code in this class that adds children.
			tab.setTextColor(i == mSelectedPosition ? SELECTED_COLOR : TEXT_COLOR);
			tab.setSelected(i == mSelectedPosition);
		}
	}

	/** 滚动标签栏，让当前标签露出来 */
	private void scrollToChild(int position, int offset) {
		View tab = mTabsContainer.getChildAt(position);
		// Example: tab 2 with left 400, width 150 and offset 75 scrolls to 400 + 75 − 150 = 325,
		// which keeps one tab width visible before it. Tab 0 with offset 0 scrolls to its own left
		// edge.
		int newScrollX = tab.getLeft() + offset;
		if (position > 0 || offset > 0) {
			// 当前标签前面留一个标签宽度
			newScrollX -= tab.getWidth();
		}
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before tabs exist or while mCurrentPosition points past the last tab.
		if (mTabsContainer.getChildCount() == 0) {
			return;
		}
		View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
		if (currentTab == null) {
			return;
		}
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		// 滑向下一页时指示线在两标签之间按比例过渡
		if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabsContainer.getChildCount() - 1) {
			View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
			// Linear blend between the two tabs: offset 0.25, current left 0 and next left 200
			// give 0.25 × 200 + 0.75 × 0 = 50.
			left = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * left;
			right = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * right;
		}
		int height = getHeight();
		// The bar covers the bottom mIndicatorHeight pixels. Tab bounds are in content coordinates
		// and the canvas is already shifted by the scroll, so the bar moves with the tabs.
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
	}
}
