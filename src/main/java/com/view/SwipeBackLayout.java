/*
 * Back-swipe container. attachToActivity moves the activity's content into this layout. From then
 * on, any press that starts at the left edge and moves right, past the touch slop and more than it
 * moves vertically, is taken from the children. While the finger drags, the content follows it
 * through a negative scrollX. On release a Scroller slides the content out or back. computeScroll
 * steps that animation and finishes the activity when a slide-out ends.
 */
package com.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 滑动返回布局。attachToActivity 把界面的内容从 DecorView 移到本布局里；从屏幕左边缘向右拖动，
 * 超过宽度的三分之一或快速滑动时，内容滑出屏幕并关闭界面，否则弹回。其他触摸照常交给子控件。
 */
public class SwipeBackLayout extends FrameLayout {
	/** 从左边缘起多宽的范围内按下才可能开始拖动(dp) */
	private static final int EDGE_SIZE_DP = 24;
	/** 判定为快速滑动的速度(dp/秒) */
	private static final int FLING_VELOCITY_DP = 600;

	private Activity mActivity;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mEdgeSize;
	private int mFlingVelocity;

	private float mDownX;
	private float mDownY;
	private float mLastX;
	/** 按下的位置在左边缘内 */
	private boolean mEdgeTouched;
	private boolean mDragging;
	/** 内容正在滑出，滑完后关闭界面 */
	private boolean mFinishing;

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = context.getResources().getDisplayMetrics().density;
		// Converts dp to px, rounded to the nearest pixel: at density 2.75, 24dp gives 66.5, which
		// becomes 66, and 600dp/s gives 1650.
		mEdgeSize = (int) (EDGE_SIZE_DP * density + 0.5f);
		mFlingVelocity = (int) (FLING_VELOCITY_DP * density + 0.5f);
	}

	/**
	 * 把界面 DecorView 的内容移入本布局，再把本布局放回 DecorView
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		// Reads the resource id of the theme's window background; getResourceId returns 0 when the
		// theme gives none.
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();

		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// Only the first child of the DecorView is moved; any other children stay where they are.
		View decorChild = decor.getChildAt(0);
		// 内容带上窗口背景，窗口本身透明，滑动时露出下面的界面
		if (background != 0) {
			decorChild.setBackgroundResource(background);
		}
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A view that still has a parent cannot be added elsewhere (addView throws
		// IllegalStateException), so it is removed first.
		decor.removeView(decorChild);
		addView(decorChild);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			// A press counts only inside the edge and only while no slide animation is running, so
			// a new touch cannot start a drag in the middle of one.
			mEdgeTouched = mDownX <= mEdgeSize && mScroller.isFinished();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mEdgeTouched && isHorizontalDrag(ev)) {
				startDrag(ev);
				// Returning true takes the gesture: the child receives ACTION_CANCEL and later
				// events go to onTouchEvent.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mEdgeTouched = false;
			break;
		}
		// In every other case the children keep receiving the events.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The tracker is created when first needed and released on up or cancel.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子控件接收的按下：只有在左边缘内才继续接收后面的事件
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mEdgeTouched = mDownX <= mEdgeSize && mScroller.isFinished();
			mDragging = false;
			// Returning false outside the edge means this view receives no more events for this
			// gesture.
			return mEdgeTouched;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				if (mEdgeTouched && isHorizontalDrag(ev)) {
					startDrag(ev);
				} else {
					return mEdgeTouched;
				}
			}
			float x = ev.getX();
			// A finger moving right makes scrollX more negative, which moves the content right.
			// Example: scrollX −100 with the finger 30 px further right gives −130.
			int scrollX = getScrollX() - (int) (x - mLastX);
			// 只能向右拖，不能拖过左边界
			if (scrollX > 0) {
				// Clamps at 0, so pulling back past the start cannot move the content left.
				scrollX = 0;
			}
			scrollTo(scrollX, 0);
			mLastX = x;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocityX = mVelocityTracker.getXVelocity();
				// computeCurrentVelocity(1000) gives pixels per second. Only a rightward ACTION_UP
				// can count as a fling, and a cancel never does.
				boolean fling = ev.getActionMasked() == MotionEvent.ACTION_UP && velocityX > mFlingVelocity;
				// Example: width 1080 and scrollX −400 give 400 > 360, so the content slides out
				// even without a fling.
				if (-getScrollX() > getWidth() / 3 || fling) {
					scrollOut();
				} else {
					scrollBack();
				}
			}
			mDragging = false;
			mEdgeTouched = false;
			// The tracker is released here, so the next event to arrive starts a new one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			return true;
		}
		// Any other action, such as a second finger going down, is consumed only while dragging.
		return mDragging;
	}

	private boolean isHorizontalDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = Math.abs(ev.getY() - mDownY);
		// Only rightward motion qualifies: dx must be positive, larger than the slop and larger
		// than the vertical distance.
		return dx > mTouchSlop && dx > dy;
	}

	private void startDrag(MotionEvent ev) {
		mDragging = true;
		mLastX = ev.getX();
		// Stops ancestors from intercepting the rest of this drag.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/** 内容滑出屏幕，完成后关闭界面 */
	private void scrollOut() {
		// Distance left to push the content fully off screen. Width 1080 at scrollX −400 gives
		// delta 680, so the slide ends at −1080 and takes 680 ms, one millisecond per pixel.
		int delta = getWidth() + getScrollX();
		mFinishing = true;
		mScroller.startScroll(getScrollX(), 0, -delta, 0, Math.abs(delta));
		postInvalidate();
	}

	/** 内容弹回原位 */
	private void scrollBack() {
		// scrollX is negative here, so −delta moves back to 0. For example, −200 animates +200
		// over 200 ms.
		int delta = getScrollX();
		mFinishing = false;
		mScroller.startScroll(getScrollX(), 0, -delta, 0, Math.abs(delta));
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		// The call that reaches the end still returns true and marks the Scroller finished, so the
		// check below sees the final frame once.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
			// mFinishing is cleared before finish(), so the activity is finished once for each
			// slide-out.
			if (mScroller.isFinished() && mFinishing) {
				mFinishing = false;
				if (mActivity != null) {
					mActivity.finish();
				}
			}
		}
	}
}
