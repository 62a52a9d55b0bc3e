/*
 * Shows a fixed list of four courier names and returns the one the user taps to the calling
 * activity. The layout is built in code: a title bar inflated from l_title at a fixed height, with
 * a ListView below it. The choice goes back through setResult under the "result" extra, and the
 * activity then closes.
 */
package android.osm.shop.shopboss.ui;

import android.content.Intent;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.adapter.base.BaseAdapterHelper;
import android.osm.shop.shopboss.adapter.base.EnhancedQuickAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ItemActivity extends OSMBaseActivity implements
		AdapterView.OnItemClickListener {
	private LinearLayout mContentView;
	private View mHeadView;
	private ListView mItemList;
	private List<String> mItems;

	@Override
	protected void onLoadRes() {
		mContentView = new LinearLayout(ME);
		mContentView.setOrientation(LinearLayout.VERTICAL);
		mContentView.setBackgroundResource(R.color.white);

		mHeadView = inflate(R.layout.l_title);

		android.widget.LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getDimenPixel(R.dimen.dimen_53dp));
		mContentView.addView(mHeadView, headParams);

		android.widget.LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				0);
		listParams.weight = 1.0F;
		mItemList = new ListView(ME);
		mContentView.addView(mItemList, listParams);

		setContentView(mContentView);

		mItems = new ArrayList<String>();
		mItems.add("顺丰快递");
		mItems.add("申通快递");
		mItems.add("速尔快递");
		mItems.add("联昊通快递");
		mItemList.setOnItemClickListener(this);
		mItemList.setAdapter(new EnhancedQuickAdapter<String>(ME,
				R.layout.list_item, mItems) {

			@Override
			protected void convert(BaseAdapterHelper helper, String item,
					boolean itemChanged) {
				helper.setText(R.id.list_item_textview, item);

			}
		});

	}

	@Override
	protected void onLoadData() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mItems directly because the adapter shows that same list in the
		// same order.
		String selectedItem = mItems.get(position);
		Intent intent = new Intent();
		intent.putExtra("result", selectedItem);
		// Callers that started this screen for a result read the chosen name from the "result"
		// extra with RESULT_OK.
		setResult(RESULT_OK, intent);
		finish();
	}
}
