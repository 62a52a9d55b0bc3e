/*
 * Rotates article titles in a two-line text area. Two stacked TextViews swap roles on each step:
 * the hidden one gets the next title and animates in while the shown one animates out. setAdvData
 * replaces the list and starts at once through startSwitchAffiche. run moves mShowPosition forward
 * with wrapping and, when there is more than one article, reposts itself through switchAffiche
 * after the interval. A click on either text reports the current article to the
 * OnAdvClickListener.
 */
package com.view;

import android.content.Context;
import android.osm.shop.shopboss.R;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.util.http.json.bean.Article;

import java.util.ArrayList;
import java.util.List;

public class AfficheView extends FrameLayout implements Runnable, Animation.AnimationListener, View.OnClickListener {

	/**
	 * -1 means nothing is shown yet; run increments before reading, so the first title is index 0
	 * and onClick ignores -1.
	 */
	private int mShowPosition = -1;
	private int mAdvSwitchInterval = 3000;

	private List<Article> mArticles;
	private TextView mShowText;
	private TextView mHideText;

	private Animation mEnterAnimation;
	private Animation mExitAnimation;
	
	private OnAdvClickListener mOnAdvClickListener;

	public AfficheView(Context context) {
		super(context);
		init();
	}

	public AfficheView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AfficheView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 设置轮播广告的轮播时间间隔
	 */
	public void setSwitchInterval(int advSwitchInterval) {
		mAdvSwitchInterval = advSwitchInterval;
	}

	private void init() {
		mEnterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_bottom_enter);
		mExitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_top_exit);

		int padding = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_5dp);
		setPadding(padding, padding, padding, padding);
		// Only the enter animation is listened to: its start shows the incoming view and its end
		// hides the outgoing one.
		mEnterAnimation.setAnimationListener(this);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mArticles = new ArrayList<Article>();
		// Both views fill the frame, and the one added later draws on top.
		addView(mShowText = createTextView(), layoutParams);
		addView(mHideText = createTextView(), layoutParams);
	}

	private TextView createTextView() {
		int padding = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_5dp);
		int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_14dp);
		int textColor = getContext().getResources().getColor(R.color.txt_black);

		TextView v = new TextView(getContext());
		v.setMaxLines(2);
		v.setPadding(padding, padding, padding, padding);
		v.setTextColor(textColor);
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		v.setEllipsize(TextUtils.TruncateAt.END);

		// Clicks on either view go to onClick, which uses mShowPosition rather than the clicked
		// view.
		v.setOnClickListener(this);
		
		return v;
	}

	/**
	 * 设置广告数据源，当广告数据改变的时候，请调用此方法
	 */
	public void setAdvData(List<Article> advs) {
		mArticles.clear();
		// Reset so that the next run shows the first article.
		mShowPosition = -1;

		if (advs != null) {
			mArticles.addAll(advs);
		}
		
		startSwitchAffiche();
	}

	/**
	 * 开始轮播广告任务，如果发现广告图片没有轮播，请手动调用此方法
	 */
	public void startSwitchAffiche() {
		stopImageTimerTask();
		// Posted with no delay so the first title appears on the next pass of the message loop.
		post(this);
	}

	/**
	 * 开始轮播广告任务，如果发现广告图片没有轮播，请手动调用此方法
	 */
	public void switchAffiche() {
		stopImageTimerTask();
		postDelayed(this, mAdvSwitchInterval);
	}

	/**
	 * 停止播放广告图片的轮播任务
	 */
	public void stopImageTimerTask() {
		removeCallbacks(this);
	}

	@Override
	public void run() {
		int size = mArticles.size();
		if (mArticles != null && !mArticles.isEmpty()) {
			// Wraps around: with 3 articles at position 2, 2+1 is at least 3, so it resets to -1
			// and the increment below gives 0.
			if (mShowPosition + 1 >= size) {
				mShowPosition = -1;
			}

			mShowPosition++;
			Article article = mArticles.get(mShowPosition);

			// The title is parsed as HTML, so markup in it is rendered rather than shown raw.
			mHideText.setText(Html.fromHtml(article.getTitle()));

			mShowText.startAnimation(mExitAnimation);
			mHideText.startAnimation(mEnterAnimation);

			// The references are swapped right after the animations are started; the animation
			// callbacks fire later, so mShowText then names the incoming view and mHideText the
			// outgoing one.
			TextView tmp = mShowText;
			mShowText = mHideText;
			mHideText = tmp;

			// A single article is shown once and not rescheduled.
			if (1 < size) {
				switchAffiche();
			}
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		mShowText.setVisibility(VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		mHideText.setVisibility(GONE);
	}	
	
	public void setOnAdvClickListener(OnAdvClickListener l) {
		mOnAdvClickListener = l;
	}
	
	@Override
	public void onClick(View v) {
		if (mOnAdvClickListener != null && mArticles != null) {
			// The bounds check covers -1 before the first run and a list that setAdvData has
			// replaced.
			if (mShowPosition < mArticles.size() && mShowPosition >= 0) {
				Article article = mArticles.get(mShowPosition);
				mOnAdvClickListener.onAdvClick(article);
			}
		}
	}
	
	public interface OnAdvClickListener {
		void onAdvClick(Article article);
	}
	
}
