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
	private List<String> mItms;

	@Override
	protected void onLoadRes() {
		mContentView = new LinearLayout(ME);
		mContentView.setOrientation(LinearLayout.VERTICAL);
		mContentView.setBackgroundResource(R.color.white);

		mHeadView = inflate(R.layout.l_title);

		android.widget.LinearLayout.LayoutParams lloParams0 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) getDimenPixel(R.dimen.dimen_53dp));
		mContentView.addView(mHeadView, lloParams0);

		android.widget.LinearLayout.LayoutParams lloParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				0);
		lloParams.weight = 1.0F;
		mItemList = new ListView(ME);
		mContentView.addView(mItemList, lloParams);

		setContentView(mContentView);

		mItms = new ArrayList<String>();
		mItms.add("顺丰快递");
		mItms.add("申通快递");
		mItms.add("速尔快递");
		mItms.add("联昊通快递");
		mItemList.setOnItemClickListener(this);
		mItemList.setAdapter(new EnhancedQuickAdapter<String>(ME,
				R.layout.list_item, mItms) {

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
		String secResult = mItms.get(position);
		Intent intent = new Intent();
		intent.putExtra("result", secResult);
		setResult(-1, intent);
		finish();
	}
}
