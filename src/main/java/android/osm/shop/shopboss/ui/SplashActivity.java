/*
 * Runs a three-page intro pager in which each page animates its text in when selected. The
 * page-change listener marks the dot for the new page, hides the children of the page being left,
 * cancels all eight animator sets and then starts the chain for the new page. The fields as1 to
 * as8 hold those sets so that any of them can be cancelled on the next page change. Pages 0 and 2
 * chain their sets through end listeners, while page 1 starts two sets side by side. The btnGo
 * button on the last page stores a flag and closes the screen, and the back key is ignored.
 */
package android.osm.shop.shopboss.ui;

import android.annotation.SuppressLint;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.adapter.AbViewPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SplashActivity extends OSMBaseActivity {
	private ViewPager viewPager;
	private List<View> views;
	private AdvAdapter adapter;
	private LinearLayout layoutNums;
	/**
	 * Index of the page selected before the current one. selectDotsView and the hiding step read
	 * it before it is updated.
	 */
	private int lastpos;
	private TextView btnGo;
	/**
	 * Page 0 uses as1 to as3, page 1 uses as4 and as5, and page 2 uses as6 to as8.
	 */
	private AnimatorSet as1,as2,as3;
	private AnimatorSet as4,as5;
	private AnimatorSet as6,as7,as8;

	@Override
	protected void onLoadRes() {
		setContentView(R.layout.a_splash);
		isSwipeBack = false;
		viewPager = (ViewPager) find(R.id.viewPager);
		layoutNums = (LinearLayout) find(R.id.layout_nums);
	}

    /**
     * Null-safe, because a set stays null until its page has been shown.
     */
    private void cancelAnimation(AnimatorSet as){
        if (as != null) {
            as.cancel();
        }
    }
	@Override
	protected void onLoadData() {
		views = new ArrayList<View>();
		// 初始化view
		View v = inflate(R.layout.item_splash_one);
		views.add(v);
		v = inflate(R.layout.item_splash_two);
		views.add(v);
		v = inflate(R.layout.item_splash_there);
		views.add(v);
		
		adapter = new AdvAdapter(views);
		// With three pages, a limit of 3 keeps every page instantiated, so the views in views are
		// each added once and stay attached.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				// Called before lastpos is updated, so it still resets the previous page's dot.
				selectDotsView(position);
				// 控制动画
				ViewGroup lastview = (ViewGroup) views.get(lastpos);
				// Every child of the page being left is passed GONE, so its text is hidden again
				// before the next visit replays the entrance.
				for (int i = 0; i < lastview.getChildCount(); i++) {
					changeSomeViewVisible(View.GONE, lastview.getChildAt(i));
				}
                // 取消动画
                View view = views.get(position);
                view.setVisibility(View.VISIBLE);
                // Stops whatever chain is still running from any page, so only the new page's sets
                // run.
                cancelAnimation(as1);
                cancelAnimation(as2);
                cancelAnimation(as3);
                cancelAnimation(as4);
                cancelAnimation(as5);
                cancelAnimation(as6);
                cancelAnimation(as7);
                cancelAnimation(as8);
                lastpos = position;
				switch (position) {
				case 0:
					// Page 0 runs three sets in a row. Top waits 250 ms and shrinks from 4x width
					// while fading in over 1000 ms. When it ends, center spins 360° on Y while
					// fading in over 500 ms. When that ends, bottom shrinks from 4x on both axes
					// while fading in over 1000 ms, about 2750 ms in all.
					final TextView splashTop1 = (TextView) find(R.id.splashTop1, view);
                   	final TextView splashCenter1 = (TextView) find(R.id.splashCenter1, view);
                    final TextView splashBottom1 = (TextView) find(R.id.splashBottom1, view);
                    // Alpha 0 before VISIBLE keeps the view from flashing at full opacity during
                    // the 250 ms start delay.
                    splashTop1.setAlpha(0);
                    splashTop1.setVisibility(View.VISIBLE);

                    as1 = new AnimatorSet();
                    as1.setDuration(1000);
                    as1.playTogether(
                            ObjectAnimator.ofFloat(splashTop1, "scaleX", new float[]{4, 1}),
                            ObjectAnimator.ofFloat(splashTop1, "alpha", new float[]{0, 1})
                    );
                    as1.setStartDelay(250);
                    as1.start();
                    as1.setInterpolator(new AccelerateDecelerateInterpolator());
                    as1.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            // center and bottom are not set to VISIBLE until their turn in the
                            // chain, after the previous set has ended.
                            splashCenter1.setVisibility(View.VISIBLE);
                            as2 = new AnimatorSet();
                            as2.setDuration(500);
                            as2.playTogether(
                                    ObjectAnimator.ofFloat(splashCenter1, "rotationY", new float[]{0 ,360}),
                                    ObjectAnimator.ofFloat(splashCenter1, "alpha", new float[]{0 ,1})
                            );
                            as2.start();
                            as2.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    splashBottom1.setVisibility(View.VISIBLE);
                                    as3 = new AnimatorSet();
                                    as3.setDuration(1000);
                                    as3.playTogether(
                                            ObjectAnimator.ofFloat(splashBottom1, "scaleX", new float[]{4, 1}),
                                            ObjectAnimator.ofFloat(splashBottom1, "scaleY", new float[]{4, 1}),
                                            ObjectAnimator.ofFloat(splashBottom1, "alpha", new float[]{0, 1})
                                    );
                                    as3.start();
                                }
                            });
                        }
                    });
					break;
				case 1:
                    // Page 1 starts both sets at once after the same 250 ms delay. Top slides in
                    // from 720 px left over 1000 ms and center from 720 px right over 500 ms, so
                    // center settles first.
                    final TextView splashTop2 = (TextView) find(R.id.splashTop2, view);
                    final TextView splashCenter2 = (TextView) find(R.id.splashCenter2, view);
                    splashTop2.setAlpha(0);
					splashCenter2.setAlpha(0);
                    splashTop2.setVisibility(View.VISIBLE);
                    splashCenter2.setVisibility(View.VISIBLE);
                    // 平移
                    as4 = new AnimatorSet();
                    as4.setDuration(1000);
                    as4.playTogether(
                            ObjectAnimator.ofFloat(splashTop2, "translationX", new float[]{-720, 0}),
                            ObjectAnimator.ofFloat(splashTop2, "alpha", new float[]{0, 1})
                            );
                    as4.setStartDelay(250);
                    as4.start();
                    as4.setInterpolator(new AccelerateDecelerateInterpolator());

                      as5 = new AnimatorSet();
                    as5.setDuration(500);
                    as5.playTogether(
                            ObjectAnimator.ofFloat(splashCenter2, "translationX", new float[]{720, 0}),
                            ObjectAnimator.ofFloat(splashCenter2, "alpha", new float[]{0, 1})
                    );
                    as5.setStartDelay(250);
                    as5.start();
                    as5.setInterpolator(new AccelerateDecelerateInterpolator());

					break;
				case 2:
                    // Page 2 runs top, then center, then btnGo. btnGo is forced GONE first so the
                    // button cannot be tapped until its own slide begins.
                    final TextView splashTop3 = (TextView) find(R.id.splashTop3, view);
                    final TextView splashCenter3 = (TextView) find(R.id.splashCenter3, view);
                    final TextView btnGo = (TextView) find(R.id.btnGo, view);
                    splashTop3.setAlpha(0);
                    splashTop3.setVisibility(View.VISIBLE);
                    btnGo.setVisibility(View.GONE);
                    as6 = new AnimatorSet();
                    as6.setDuration(500);
                    as6.playTogether(
                            ObjectAnimator.ofFloat(splashTop3, "translationY", new float[]{-360, 0}),
                            ObjectAnimator.ofFloat(splashTop3, "alpha", new float[]{0, 1})
                    );
                    as6.setStartDelay(250);
                    as6.start();
                    as6.setInterpolator(new AccelerateDecelerateInterpolator());
                    as6.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            splashCenter3.setVisibility(View.VISIBLE);
                            as7 = new AnimatorSet();
                            as7.setDuration(500);
                            as7.playTogether(
                                    ObjectAnimator.ofFloat(splashCenter3, "scaleX", new float[]{0, 1}),
                                    ObjectAnimator.ofFloat(splashCenter3, "scaleY", new float[]{0, 1})
                            );
                            as7.start();
                            as7.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    btnGo.setVisibility(View.VISIBLE);
                                    as8 = new AnimatorSet();
                                    as8.setDuration(500);
                                    as8.playTogether(
                                            ObjectAnimator.ofFloat(btnGo, "translationY", new float[]{btnGo.getBottom(), 0})
                                    );
                                    as8.start();
                                }
                            });

                        }
                    });
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			
			}
		});
		// The dots must exist before the page changes below, because selectDotsView reads children
		// by index.
		createDotsByGallery();
		// Going to page 2 and back to 0 fires onPageSelected for page 0, which setCurrentItem(0)
		// alone would not do since 0 is already current. On the way, page 2's children are hidden
		// and its chain is cancelled.
		viewPager.setCurrentItem(2);
		viewPager.setCurrentItem(0);
	}

	@Override
	public void onVClick(View v) {
		super.onVClick(v);
		switch (v.getId()) {
		case R.id.btnGo:
			// Stores false under isFrist before the splash closes.
			SPUtils.put("isFrist", false);
			finish();
			break;
		default:
			break;
		}
	}

	private void selectDotsView(int pos) {
		((ImageView)layoutNums.getChildAt(lastpos)).setImageResource(R.drawable.ic_indicator_nor);
		((ImageView)layoutNums.getChildAt(pos)).setImageResource(R.drawable.ic_indicator_sec);	
	}
	
	/**
	 * Builds one dot per page. nums is fixed at 3 to match the three views, every dot except the
	 * last gets a right margin (two gaps for three dots), and dot 0 starts selected because page 0
	 * is shown first.
	 */
	private void createDotsByGallery() {
		int marginOffset = getDimenPixel(R.dimen.dimen_10dp);
		layoutNums.removeAllViews();
		int nums = 3;
		for (int i = 0; i < nums; i++) {
			ImageView dot = new ImageView(ME);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i != nums - 1) {
				params.rightMargin = marginOffset;
			}
			dot.setLayoutParams(params);
			dot.setImageResource(i == 0?R.drawable.ic_indicator_sec:R.drawable.ic_indicator_nor);
			layoutNums.addView(dot);
		}
	}
	
	private class AdvAdapter extends AbViewPagerAdapter {

		List<View> views;

		public AdvAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			// A null or empty list gives 0 pages instead of throwing.
			return views == null || views.isEmpty() ? 0 : views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the page view itself as the item object after adding it to the container.
			View v = views.get(position);
			container.addView(v);
			return v;
		}
	}

	@Override
	public void onBackPressed() {
		
	}

}
