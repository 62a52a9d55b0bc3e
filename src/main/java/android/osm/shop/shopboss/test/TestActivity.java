/*
 * Test screen that loads a layout and looks up three views. When it is started by a view intent
 * that carries a URI, it writes that URI's name and age query parameters into the text view. Data
 * loading and click handling add nothing to the base class.
 */
package android.osm.shop.shopboss.test;

import android.content.Intent;
import android.net.Uri;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.ui.OSMBaseActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.view.AutoLayout;

public class TestActivity extends OSMBaseActivity {
	protected void onLoadRes() {
		setContentView(R.layout.a_test);
		initActivityHead(R.string.app_name);
		mHeadField.ibtnTitleRight.setVisibility(View.VISIBLE);
		autoLayout=(AutoLayout) find(R.id.autoLayout);
		gv = (GridView) find(R.id.gv);
		txtShow=(TextView) find(R.id.txtShow);
		Intent intent = getIntent();
		String action = intent.getAction();

		// show the query parameters of a link that opened this screen
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			if (uri != null) {
				// Uri.getQueryParameter returns null for a missing key, so the text then reads
				// "null" for that value.
				String name = uri.getQueryParameter("name");
				String age = uri.getQueryParameter("age");
				txtShow.setText("name:"+name+",age:"+age);
			}
		}
	}
	private AutoLayout autoLayout;
	private GridView gv;
	private TextView txtShow;
	protected void onLoadData() {
	}

	@Override
	public void onVClick(View v) {
		super.onVClick(v);
		switch (v.getId()) {
		}
	}
}
