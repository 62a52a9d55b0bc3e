/*
 * Base PagerAdapter whose page objects are the page Views themselves: they are matched by
 * reference, removed from the container on destroy, and reported as POSITION_NONE so all pages are
 * rebuilt after notifyDataSetChanged.
 */
package android.osm.shop.shopboss.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 以View为页面的ViewPager适配器，子类提供getCount和instantiateItem（instantiateItem须把页面加入container并返回它）
 */
public abstract class AbViewPagerAdapter extends PagerAdapter {

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Reference match only works if instantiateItem returns the very view it added.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * 数据改变(notifyDataSetChanged)后所有页面重新生成，页面视图可能已被整个替换
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
