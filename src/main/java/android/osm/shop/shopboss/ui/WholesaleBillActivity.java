/*
 * Shows wholesale bills on six swipeable tabs, each a WholesaleBillFragment whose "billStatu"
 * argument selects which bills it lists, plus a search box that sends a bill ID to the first tab.
 * onLoadRes binds the views and onLoadData fills them, so onLoadRes must run first or
 * jazzyViewPager and pagerSlidingTabStrip are still null. The list of titles, the bfList entries
 * and the pager positions share one index, built together in one loop.
 */
package android.osm.shop.shopboss.ui;

import android.os.Bundle;
import android.osm.shop.shopboss.BaseFragment;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.fragment.WholesaleBillFragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.view.JazzyPagerAdapter;
import com.view.JazzyViewPager;
import com.view.PagerSlidingTabStrip;

import java.util.ArrayList;

public class WholesaleBillActivity extends OSMBaseActivity {
	private EditText edtBID;
	private JazzyViewPager jazzyViewPager;
	private JazzyPagerAdapter jazzyPagerAdapter;
	/**
	 * Position in this list equals the pager position and the title index; onVClick relies on
	 * entry 0 being the "all" tab.
	 */
	private ArrayList<BaseFragment> bfList = new ArrayList<BaseFragment>();
	private PagerSlidingTabStrip pagerSlidingTabStrip;
	ArrayList<String> titles = new ArrayList<String>();

	@Override
	protected void onLoadRes() {
		setContentView(R.layout.a_wholesale_bill);
		isSwipeBack = false;
		initActivityHead(R.string.pi_fa_ding_dan);
		pagerSlidingTabStrip = (PagerSlidingTabStrip) find(R.id.pagerSlidingTabStrip);
		jazzyViewPager = (JazzyViewPager) find(R.id.viewpagerLayout);
		// The limit is far above the six pages, so the pager keeps every page alive.
		jazzyViewPager.setOffscreenPageLimit(100);
		edtBID = (EditText) find(R.id.edtBID);
	}

	@Override
	protected void onLoadData() {
		jazzyPagerAdapter = new JazzyPagerAdapter(getSupportFragmentManager());
		// The adapter attached here has no fragments yet; it is attached again after setFragments
		// fills it.
		setupJazziness(JazzyViewPager.TransitionEffect.Standard);

		titles.add(getString(R.string.quan_bu));
		titles.add(getString(R.string.wei_zhi_fu));
		titles.add(getString(R.string.wei_fa_huo));
		titles.add(getString(R.string.yi_fa_huo));
		titles.add(getString(R.string.yi_song_da));
		titles.add(getString(R.string.jiao_yi_cheng_gong));
		// Tab index i must line up with the titles order above. The switch gives tab i its status
		// filter.
		for (int i = 0; i < titles.size(); i++) {
			WholesaleBillFragment baseFragment = new WholesaleBillFragment();
			Bundle bundle = new Bundle();
			// map each tab to the bill status it filters on (-1 = all)
			switch (i) {
			case 0:
				bundle.putInt("billStatu", -1);
				break;
			case 1:
				bundle.putInt("billStatu", 0);
				break;
			case 2:
				bundle.putInt("billStatu", 2);
				break;
			case 3:
				bundle.putInt("billStatu", 6);
				break;
			case 4:
				bundle.putInt("billStatu", 7);
				break;
			case 5:
				bundle.putInt("billStatu", 12);
				break;
			default:
				bundle.putInt("billStatu", -1);
				break;
			}
			baseFragment.setArguments(bundle);
			bfList.add(baseFragment);
			// Registers the fragment with the pager under the same index it has in bfList.
			jazzyViewPager.setObjectForPosition(baseFragment, i);
		}

		jazzyPagerAdapter.setFragments(bfList);
		jazzyPagerAdapter.setViewPagerTitle(titles);
		jazzyViewPager.setAdapter(jazzyPagerAdapter);
		pagerSlidingTabStrip.setViewPager(jazzyViewPager);

	}

	private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
		jazzyViewPager.setTransitionEffect(effect);
		jazzyViewPager.setAdapter(jazzyPagerAdapter);
		// Converts 10 dp to pixels for the current screen; at density 2.0 this gives 20, and the
		// cast drops any fraction.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
						.getDisplayMetrics());
		jazzyViewPager.setPageMargin(pageMargin);
	}

	@Override
	public void onVClick(View v) {
		super.onVClick(v);
		switch (v.getId()) {
		case R.id.txtSearhWholesaleBill:
			String txt = edtBID.getText().toString();
			// An empty box only shows a toast, and no search runs.
			if (txt == null || txt.length() == 0) {
				showToast(R.string.din_dan_hao_buneng_wei_kong);
			} else {
				// Switches to tab 0, which has status -1, so the search is not narrowed by a
				// status filter, then asks that fragment to reload with the typed ID.
				jazzyViewPager.setCurrentItem(0);
				((WholesaleBillFragment) bfList.get(0)).refresh(edtBID.getText().toString());
			}
			break;
		default:
			break;
		}
	}
}
