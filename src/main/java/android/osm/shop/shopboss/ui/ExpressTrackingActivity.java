/*
 * Shows a parcel's tracking history as a vertical timeline. The carrier code and tracking number
 * arrive as the "com" and "nu" extras and are sent with getKD100. The reply is an HTML string that
 * handleMessage parses with Jsoup, turning each table row after the first into a KuaiDi entry
 * added to the adapter. If the reply holds no table, the reply itself is rendered as HTML in the
 * empty view.
 */
package android.osm.shop.shopboss.ui;

import android.os.Message;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.adapter.base.BaseAdapterHelper;
import android.osm.shop.shopboss.adapter.base.EnhancedQuickAdapter;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.util.http.json.bean.KuaiDi;
import com.util.http.json.bean.KuaiDiRequst;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 快递跟踪
 */
public class ExpressTrackingActivity extends OSMBaseActivity {
	private ListView lsvExpressTracking;
	private TextView txtEmpty;
	private EnhancedQuickAdapter<KuaiDi> adapter;
	private KuaiDiRequst kuaiDiRequst;
	private ArrayList<KuaiDi> kuaiDis;

	@Override
	protected void onLoadRes() {
		setContentView(R.layout.a_express_tracking);
		initActivityHead(R.string.kuai_di_gen_zong);
		lsvExpressTracking = (ListView) find(R.id.lsvExpressTracking);
		txtEmpty = (TextView) find(R.id.txtEmpty);

	}

	@Override
	protected void onLoadData() {
		showLoadingDialog();
		adapter = new EnhancedQuickAdapter<KuaiDi>(this, R.layout.item_express_tracking, kuaiDis) {

			@Override
			protected void convert(BaseAdapterHelper helper, KuaiDi item, boolean itemChanged) {
				// Every view is first reset to the look of a middle entry because rows are
				// recycled. Position 0 then gets the lit circle, red text, the "new" marker and no
				// top line, and the last row loses its bottom line so the timeline ends there.
				// With a single entry only the first-row branch runs, so its bottom line stays
				// visible.
				int position = helper.getPosition();
				helper.getView(R.id.ivTopLine).setVisibility(View.VISIBLE);
				helper.getView(R.id.ivBottomLine).setVisibility(View.VISIBLE);
				helper.setImageResource(R.id.ivCircle, R.drawable.ic_circle_off);
				helper.getView(R.id.txtShowNew).setVisibility(View.INVISIBLE);
				helper.setText(R.id.txtExpressTime, item.getTime());
				helper.setText(R.id.txtExpressContent, item.getContext());
				// 第一条
				if (position == 0) {
					helper.setImageResource(R.id.ivCircle, R.drawable.ic_circle_on);
					helper.getView(R.id.ivTopLine).setVisibility(View.INVISIBLE);
					helper.getView(R.id.txtShowNew).setVisibility(View.VISIBLE);
					helper.setTextColor(R.id.txtExpressTime, getResColor(R.color.txt_red));
					helper.setTextColor(R.id.txtExpressContent, getResColor(R.color.txt_red));
				} else // 最后一条
				if (position == getCount() - 1) {
					helper.getView(R.id.ivBottomLine).setVisibility(View.INVISIBLE);
				}
			}
		};
		// With no divider, the top and bottom line images of neighbouring rows join into one
		// continuous line.
		lsvExpressTracking.setDivider(null);
		lsvExpressTracking.setAdapter(adapter);
		// The empty view shows until rows arrive and is also where a reply without a table is
		// rendered.
		lsvExpressTracking.setEmptyView(txtEmpty);
		kuaiDiRequst = new KuaiDiRequst(getIntent().getStringExtra("com"), getIntent().getStringExtra("nu"));
		mService.getKD100(kuaiDiRequst, mHandler);

	}

	@Override
	public void onVClick(View v) {
		super.onVClick(v);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 16773140:
			String response = (String) msg.obj;
			Document doc = Jsoup.parse(response);
			Elements elements = doc.getElementsByTag("table");
			if (elements != null && elements.size() > 0) {
				// All tables found are re-parsed together, so rows from every table are collected.
				Document tableDoc = Jsoup.parse(elements.toString());
				Elements trs = tableDoc.getElementsByTag("tr");
				kuaiDis = new ArrayList<KuaiDi>();
				if (trs != null && trs.size() > 0) {
					// Starts at 1 to skip the first row as a header. Each later row must have at
					// least two cells, time then content, or tds.get throws.
					for (int i = 1; i < trs.size(); i++) {
						Elements tds = trs.get(i).getElementsByTag("td");
						adapter.add(new KuaiDi(tds.get(0).text(), tds.get(1).text()));
					}
				}
			} else {
				txtEmpty.setText(Html.fromHtml(response));
			}
			break;
		}
	}

}
