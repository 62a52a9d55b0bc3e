/*
 * A banner carousel: a RelativeLayout holds a ViewPager of image pages and a row of dot indicators
 * along its bottom edge. setAdvData rebuilds the page views and the dots from an AD's list, and
 * the adapter hands out those prebuilt ImageViews by position. The view is itself the Runnable, so
 * automatic switching is one self-reposting callback that run uses to advance the page. Swipes and
 * timer steps both reach onPageSelected, which keeps mShowPosition and the dots in step. A touch
 * pauses the timer and releasing it resumes it; attaching to the window starts the timer and
 * detaching stops it.
 */
package com.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.osm.shop.shopboss.App;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.adapter.AbViewPagerAdapter;
import android.osm.shop.shopboss.ui.WebActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.util.http.json.bean.AD;

import java.util.ArrayList;
import java.util.List;

public class AdvView extends RelativeLayout implements ViewPager.OnPageChangeListener, Runnable, View.OnTouchListener {

	private ViewPager mViewPager;
	private AdvAdapter mAdapter;
	/**
	 * Delay in milliseconds before each automatic page switch.
	 */
	private int mAdvSwitchInterval = 3000;
	/**
	 * Index of the page shown now, written by switchIndicator and by run.
	 */
	private int mShowPosition;

	private List<AD.ADContent> mAdvs;
	/**
	 * Index i here, in mAdvs and in mIndicators refers to the same ad, so the three lists must be
	 * rebuilt together.
	 */
	private List<ImageView> mAdvViews;

	private List<ImageView> mIndicators;
	
	private Bitmap mIndicatorNor;
	private Bitmap mIndicatorSec;

	private LinearLayout mIndicatorContainer;

	public AdvView(Context context) {
		super(context);
		init();
	}

	public AdvView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AdvView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 设置轮播广告的轮播时间间隔
	 */
	public void setSwitchInterval(int advSwitchInterval) {
		// Only postings made after this call use the new value; a switch already pending keeps its
		// old delay.
		mAdvSwitchInterval = advSwitchInterval;
	}

	private void init() {
		mAdapter = new AdvAdapter();

		mViewPager = new ViewPager(getContext());
		mViewPager.setAdapter(mAdapter);
		addView(mViewPager);
		mViewPager.addOnPageChangeListener(this);
		// onTouch returns false, so the pager still gets every event and swiping keeps working.
		mViewPager.setOnTouchListener(this);

		LayoutParams rloParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rloParam.addRule(CENTER_HORIZONTAL);
		rloParam.addRule(ALIGN_PARENT_BOTTOM);
		rloParam.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dimen_10dp);

		mIndicatorContainer = new LinearLayout(getContext());
		addView(mIndicatorContainer, rloParam);

		mAdvs = new ArrayList<AD.ADContent>();
		mAdvViews = new ArrayList<ImageView>();
		mIndicators = new ArrayList<ImageView>();
		// Both bitmaps are decoded once and shared by every indicator dot.
		mIndicatorNor = BitmapFactory.decodeResource(getResources(), R.drawable.ic_adv_indicator_nor);
		mIndicatorSec = BitmapFactory.decodeResource(getResources(), R.drawable.ic_adv_indicator_sec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// startImageTimerTask first removes any pending switch, so attaching again does not stack
		// callbacks.
		startImageTimerTask();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-posting switch; attaching again starts it.
		stopImageTimerTask();
		super.onDetachedFromWindow();
	}

	/**
	 * 设置广告数据源，当广告数据改变的时候，请调用此方法
	 */
	public void setAdvData(AD adv) {
		mAdvs.clear();
		mIndicatorContainer.removeAllViews();
		mIndicators.clear();
		// Old pages are removed before mAdvViews is cleared and refilled, because the adapter
		// serves pages from that list.
		mViewPager.removeAllViews();
		mAdvViews.clear();
		// Back to the first page, so the next timer step moves to index 1.
		mShowPosition = 0;

		if (adv != null) {
			List<AD.ADContent> adList = adv.getAdList();
			if (adList != null && !adList.isEmpty()) {
				mAdvs.addAll(adList);
			}
		}

		// Equals mAdvs.size(), or 0 for a null AD or an empty list, in which case the loop is
		// skipped and no pages or dots are built.
		int count = mAdapter.getCount();

		int width = getResources().getDimensionPixelSize(R.dimen.dimen_14dp);
		int height = getResources().getDimensionPixelSize(R.dimen.dimen_14dp);
		LinearLayout.LayoutParams lloParam = new LinearLayout.LayoutParams(width, height);
		lloParam.leftMargin = getResources().getDimensionPixelSize(R.dimen.dimen_5dp);
		for (int i = 0; i < count; i++) {
			// Final so that each click listener keeps its own ad.
			final AD.ADContent ad = mAdvs.get(i);

			ImageView indicator = new ImageView(getContext());
			indicator.setLayoutParams(lloParam);
			mIndicators.add(indicator);
			mIndicatorContainer.addView(indicator);

			// The first dot starts selected to match mShowPosition 0.
			if (i == 0) {
				indicator.setImageBitmap(mIndicatorSec);
			} else {
				indicator.setImageBitmap(mIndicatorNor);
			}

			ImageView advView = new ImageView(getContext());
			advView.setScaleType(ImageView.ScaleType.FIT_XY);
			advView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens WebActivity under the "URL" extra only when the ad has a non-empty
					// url; otherwise the click does nothing.
					if (!TextUtils.isEmpty(ad.url)) {
						Intent intent = new Intent(getContext(), WebActivity.class);
						intent.putExtra("URL", ad.url);
						getContext().startActivity(intent);
					}
				}
			});

			// A positive imgResId takes precedence; otherwise the image is loaded from ad.img
			// through App.setImage.
			if (ad.imgResId > 0) {
				advView.setImageResource(ad.imgResId);
			} else {
				App.setImage(advView, ad.img);
			}

			mAdvViews.add(advView);
		}

		mAdapter.notifyDataSetChanged();
		// Schedules the first automatic switch one interval after the new data.
		postDelayed(this, mAdvSwitchInterval);
	}

	/**
	 * 开始轮播广告任务，如果发现广告图片没有轮播，请手动调用此方法
	 */
	public void startImageTimerTask() {
		stopImageTimerTask();
		postDelayed(this, mAdvSwitchInterval);
	}

	/**
	 * 停止播放广告图片的轮播任务
	 */
	public void stopImageTimerTask() {
		removeCallbacks(this);
	}

	/**
	 * Marks only the given index with the selected bitmap; it relies on mIndicators having
	 * getCount() entries.
	 */
	private void switchIndicator(int position) {
		mShowPosition = position;
		int size = mAdapter.getCount();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				ImageView img = mIndicators.get(i);
				if (i == position) {
					img.setImageBitmap(mIndicatorSec);
				} else {
					img.setImageBitmap(mIndicatorNor);
				}
			}
		}
	}

	private Object bindAdapterItemView(ViewGroup container, int position) {
		// Returns the ImageView that setAdvData prebuilt for this position instead of creating
		// one.
		ImageView advView = mAdvViews.get(position);
		container.addView(advView);
		return advView;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		switchIndicator(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void run() {
		// With fewer than two ads nothing advances and nothing is reposted, so the timer stays
		// idle until startImageTimerTask is called again.
		if (mAdapter.getCount() >= 2) {
			mShowPosition++;

			// Wraps to the start; with 3 ads, a step from 2 gives 3, which is at least 3, so it
			// becomes 0.
			if (mShowPosition >= mAdapter.getCount())
				mShowPosition = 0;

			// The page change reaches onPageSelected, which updates the dots.
			mViewPager.setCurrentItem(mShowPosition);
			startImageTimerTask();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// Holding a finger down pauses switching; lifting it or a cancel restarts a full interval.
		case MotionEvent.ACTION_DOWN:
			stopImageTimerTask();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startImageTimerTask();
			break;
		}

		return false;
	}

	private class AdvAdapter extends AbViewPagerAdapter {

		@Override
		public int getCount() {
			return mAdvs == null || mAdvs.isEmpty() ? 0 : mAdvs.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return bindAdapterItemView(container, position);
		}

	}
}
