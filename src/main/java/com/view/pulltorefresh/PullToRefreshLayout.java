/*
 * Wraps a scrollable content child between a header and a footer, and moves all three by an offset
 * that follows the finger. Pulling down from the top past the header's height and releasing calls
 * onRefresh; pulling up from the bottom past the footer's height calls onLoadMore.
 * dispatchTouchEvent turns vertical moves into pullDownY or pullUpY, drives changeState and calls
 * requestLayout, and onLayout then places the children at that offset. After the caller reports a
 * result through refreshFinish or loadmoreFinish, mFinishRunnable waits one second, enters DONE
 * and starts mBackRunnable, which steps the offset back every 10 ms and returns to INIT when it
 * arrives. A separate overlay text covers the content with the first-load and empty-data prompts.
 */
package com.view.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.osm.shop.shopboss.R;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载布局。子控件依次是刷新头、可拉动的内容(实现 Pullable)、加载尾；
 * 布局里只放内容时，头和尾在这里用 TextView 生成。
 * 内容到顶时下拉，超过头的高度松手即刷新；内容到底时上拉，超过尾的高度松手即加载。
 * 结果回来后调 refreshFinish / loadmoreFinish(0 表示成功，1 表示失败)，内容弹回原位。
 */
public class PullToRefreshLayout extends RelativeLayout {

	/**
	 * 刷新、加载的回调
	 */
	public interface OnRefreshListener {
		/** 刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 加载更多 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/** 初始状态，或正在拉但还没拉够 */
	private static final int INIT = 0;
	/** 下拉够了，松手即刷新 */
	private static final int RELEASE_TO_REFRESH = 1;
	/** 正在刷新 */
	private static final int REFRESHING = 2;
	/** 上拉够了，松手即加载 */
	private static final int RELEASE_TO_LOAD = 3;
	/** 正在加载 */
	private static final int LOADING = 4;
	/** 刷新或加载完毕，正在弹回 */
	private static final int DONE = 5;

	/** 显示完结果后多久弹回(毫秒) */
	private static final int FINISH_DELAY = 1000;

	/**
	 * Moves change the offset only in INIT and the two RELEASE_TO states. REFRESHING, LOADING and
	 * DONE ignore moves until the content has moved back.
	 */
	private int mState = INIT;
	private OnRefreshListener mListener;

	private View mHeadView;
	/**
	 * Must implement Pullable. Once the empty check in updateStateView runs, it must also be an
	 * AdapterView, because that check reads its row count.
	 */
	private View mPullableView;
	private View mLoadmoreView;
	/** 盖在内容上的提示：首次加载中、暂无数据 */
	private TextView mStateView;

	/** 内容下移的距离 */
	private float pullDownY;
	/** 内容上移的距离(负数) */
	private float pullUpY;
	/**
	 * Y of the previous event. Each move adds only the change since that event, so the pull builds
	 * up step by step rather than being measured from the down position.
	 */
	private float mLastY;

	/**
	 * Switches set by the caller. An upward pull additionally needs mHasMore before it can start.
	 */
	private boolean mCanPullDown = true;
	private boolean mCanPullUp = true;
	/** 还有下一页 */
	private boolean mHasMore = true;
	/** 首次加载中 */
	private boolean mLoading = true;
	/** 没有数据 */
	private boolean mEmpty;
	/** 本次手势已取消了子控件的触摸 */
	private boolean mChildCanceled;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// With only the content in the layout, text views are generated. One is inserted at index
		// 0, so the content becomes index 1, and one is appended at index 2. Any other child count
		// is read as head, content and footer in layout order.
		if (getChildCount() == 1) {
			addView(createTextView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			addView(createTextView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		mHeadView = getChildAt(0);
		mPullableView = getChildAt(1);
		mLoadmoreView = getChildAt(2);
		// The overlay is added last, so it is drawn above the content. onLayout gives it the
		// content's bounds, so it moves with the pull.
		mStateView = createTextView();
		addView(mStateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Texts change only when the head or footer is a TextView, so custom views from the layout
		// keep their own content.
		setHeadText(R.string.xia_la_shua_xin);
		setFootText(R.string.shang_la_jia_zai_geng_duo);
		updateStateView();
	}

	private TextView createTextView() {
		TextView tv = new TextView(getContext());
		// 16 dp converted to pixels, for example 32 px at density 2.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		tv.setPadding(padding, padding, padding, padding);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(Color.GRAY);
		return tv;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setCanPullDown(boolean canPullDown) {
		mCanPullDown = canPullDown;
	}

	/**
	 * 是否允许上拉加载
	 */
	public void setCanPullUp(boolean canPullUp) {
		mCanPullUp = canPullUp;
	}

	/**
	 * 显示或隐藏首次加载中的提示(开始时显示)
	 */
	public void setLayout(boolean loading) {
		// The flag starts true, so the loading prompt covers the content until the caller passes
		// false.
		mLoading = loading;
		updateStateView();
	}

	/**
	 * 是否显示上拉加载更多，即还有没有下一页；没有时不能上拉
	 */
	public void setLoadmoreView(boolean hasMore) {
		// Read only when a new upward pull starts; a pull already under way keeps going.
		mHasMore = hasMore;
	}

	/**
	 * 有没有数据；没有数据且列表里没有行时在内容上显示“暂无数据”
	 */
	public void setEmtpyData(boolean hasData) {
		// The argument is inverted: passing false marks the data as empty.
		mEmpty = !hasData;
		updateStateView();
	}

	private void updateStateView() {
		// Loading takes precedence over empty. The empty prompt also needs the list to have zero
		// rows, so rows still in the adapter keep it hidden.
		if (mLoading) {
			mStateView.setText(R.string.zheng_zai_jia_zai);
			mStateView.setVisibility(VISIBLE);
		} else if (mEmpty && ((AdapterView<?>) mPullableView).getCount() == 0) {
			mStateView.setText(R.string.zan_wu_shu_ju);
			mStateView.setVisibility(VISIBLE);
		} else {
			mStateView.setVisibility(GONE);
		}
	}

	/**
	 * 刷新结束
	 *
	 * @param result 0 成功，1 失败
	 */
	public void refreshFinish(int result) {
		// Ignored unless a refresh is running. A result that arrives after DONE has been entered
		// does nothing.
		if (mState != REFRESHING) {
			return;
		}
		setHeadText(result == 0 ? R.string.shua_xin_cheng_gong : R.string.shua_xin_shi_bai);
		// Removing first means a repeated call within the delay restarts the one-second wait
		// instead of queueing a second run.
		removeCallbacks(mFinishRunnable);
		postDelayed(mFinishRunnable, FINISH_DELAY);
	}

	/**
	 * 加载结束
	 *
	 * @param result 0 成功，1 失败
	 */
	public void loadmoreFinish(int result) {
		if (mState != LOADING) {
			return;
		}
		setFootText(result == 0 ? R.string.jia_zai_cheng_gong : R.string.jia_zai_shi_bai);
		removeCallbacks(mFinishRunnable);
		postDelayed(mFinishRunnable, FINISH_DELAY);
	}

	/**
	 * Shared by refresh and load. DONE makes mBackRunnable aim both offsets at 0, and it blocks
	 * new pulls until the content is back.
	 */
	private final Runnable mFinishRunnable = new Runnable() {
		@Override
		public void run() {
			changeState(DONE);
			startBack();
		}
	};

	/** 内容逐帧移回：刷新中停在头下面，加载中停在尾上面，其余回到原位 */
	private final Runnable mBackRunnable = new Runnable() {
		@Override
		public void run() {
			// Targets are read again on every frame. In REFRESHING the content stops with the
			// header fully shown; in DONE, INIT and the release states it returns to 0.
			float downTarget = mState == REFRESHING ? mHeadView.getMeasuredHeight() : 0;
			float upTarget = mState == LOADING ? -mLoadmoreView.getMeasuredHeight() : 0;
			pullDownY = approach(pullDownY, downTarget);
			pullUpY = approach(pullUpY, upTarget);
			requestLayout();
			// Exact float equality works because approach returns the target itself on the last
			// step. Only DONE moves on to INIT here; a refreshing or loading layout stays in that
			// state once the content is parked.
			if (pullDownY == downTarget && pullUpY == upTarget) {
				if (mState == DONE) {
					changeState(INIT);
				}
			} else {
				postDelayed(this, 10);
			}
		}
	};

	private float approach(float value, float target) {
		float distance = target - value;
		// The step is a quarter of the remaining distance but at least 8 px, so motion slows near
		// the end yet still finishes. Example: from 200 to 0 the values are 150, 112.5, 84.375 and
		// so on, and once 8 px or less remain it snaps to 0.
		float step = Math.max(Math.abs(distance) / 4, 8);
		if (Math.abs(distance) <= step) {
			return target;
		}
		return distance > 0 ? value + step : value - step;
	}

	private void startBack() {
		// Removing before posting keeps a single animation chain even when startBack is called
		// again.
		removeCallbacks(mBackRunnable);
		post(mBackRunnable);
	}

	private void changeState(int state) {
		// Returning early when the state is unchanged keeps each move event from resetting the
		// texts.
		if (mState == state) {
			return;
		}
		mState = state;
		switch (state) {
		// Resets both texts, which also replaces the success or failure message shown during DONE.
		case INIT:
			setHeadText(R.string.xia_la_shua_xin);
			setFootText(R.string.shang_la_jia_zai_geng_duo);
			break;
		case RELEASE_TO_REFRESH:
			setHeadText(R.string.shi_fang_li_ji_shua_xin);
			break;
		case REFRESHING:
			setHeadText(R.string.zheng_zai_shua_xin);
			break;
		case RELEASE_TO_LOAD:
			setFootText(R.string.shi_fang_li_ji_jia_zai);
			break;
		case LOADING:
			setFootText(R.string.zheng_zai_jia_zai);
			break;
		}
	}

	private void setHeadText(int text) {
		if (mHeadView instanceof TextView) {
			((TextView) mHeadView).setText(text);
		}
	}

	private void setFootText(int text) {
		if (mLoadmoreView instanceof TextView) {
			((TextView) mLoadmoreView).setText(text);
		}
	}

	/** 内容能否开始下拉(空列表算能) */
	private boolean contentCanPullDown() {
		return ((Pullable) mPullableView).canPullDown(true);
	}

	/** 内容能否开始上拉(空列表算不能) */
	private boolean contentCanPullUp() {
		return ((Pullable) mPullableView).canPullUp(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Every gesture starts here. mChildCanceled is cleared so the new gesture can reach
			// the children again.
			mLastY = ev.getY();
			mChildCanceled = false;
			// 手指按住正在弹回的内容
			if (mState == INIT) {
				removeCallbacks(mBackRunnable);
			}
			super.dispatchTouchEvent(ev);
			// 总是接收后面的事件，内容不接收按下时也能拉动
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastY;
			mLastY = ev.getY();
			// Resistance: each move is divided by 2 plus three times the current offset over the
			// layout height. Example: a 1000 px layout already pulled 200 px gives a ratio of 2.6,
			// so a 26 px move adds 10 px. Math.max(1, …) avoids dividing by zero before the layout
			// is measured.
			if (mState == INIT || mState == RELEASE_TO_REFRESH || mState == RELEASE_TO_LOAD) {
				// 越拉越难拉
				float ratio = 2 + 3 * (pullDownY - pullUpY) / Math.max(1, getMeasuredHeight());
				// An active down pull keeps priority. A new one starts only on a downward move,
				// with no up pull active, pulling down allowed and the content at its top.
				// pullDownY is clamped at 0, and crossing the header height switches between
				// RELEASE_TO_REFRESH and INIT.
				if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && mCanPullDown && contentCanPullDown())) {
					pullDownY = Math.max(0, pullDownY + dy / ratio);
					changeState(pullDownY >= mHeadView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
				} else if (pullUpY < 0 || (dy < 0 && mCanPullUp && mHasMore && contentCanPullUp())) {
					// The mirror case: pullUpY stays at or below 0, and its magnitude is compared
					// with the footer height.
					pullUpY = Math.min(0, pullUpY + dy / ratio);
					changeState(-pullUpY >= mLoadmoreView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
				}
				if (pullDownY > 0 || pullUpY < 0) {
					requestLayout();
					// 拉动时取消子控件的触摸，列表不再滚动也不触发点击
					if (!mChildCanceled) {
						mChildCanceled = true;
						// The cancel goes through super only once per gesture, so the children get
						// exactly one ACTION_CANCEL. The copy is recycled because obtain takes it
						// from a pool.
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
					return true;
				}
			}
			// After the children were canceled, the rest of the gesture, including the final up,
			// is kept from them.
			if (mChildCanceled) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release decides the outcome, and a cancel counts as a release. The state changes
			// before the callback, so a finish call made inside onRefresh or onLoadMore is
			// accepted.
			if (mState == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (mState == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			}
			// After releasing into REFRESHING or LOADING, the animation parks the header or footer
			// in view; otherwise it returns the content to 0.
			if (pullDownY > 0 || pullUpY < 0) {
				startBack();
			}
			if (mChildCanceled) {
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		// pullDownY is never negative and pullUpY never positive, so their sum is the content's
		// top edge. The head ends exactly at that edge and the footer starts at the content's
		// bottom.
		int offset = (int) (pullDownY + pullUpY);
		int contentHeight = mPullableView.getMeasuredHeight();
		mHeadView.layout(0, offset - mHeadView.getMeasuredHeight(), width, offset);
		mPullableView.layout(0, offset, width, offset + contentHeight);
		mStateView.layout(0, offset, width, offset + contentHeight);
		mLoadmoreView.layout(0, offset + contentHeight, width, offset + contentHeight + mLoadmoreView.getMeasuredHeight());
	}
}
