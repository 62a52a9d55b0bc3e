/*
 * Shows the orders of one commission period, each with a nested list of its goods and their
 * commission amounts, and lets the user filter them by order number. onLoadRes binds the search
 * box and the list, and onLoadData builds the two-level adapter and requests the period's orders.
 * handleMessage then feeds the reply into the outer adapter. The period comes from the "Issue"
 * intent extra and is kept in issue, so each search sends it again together with the typed order
 * number.
 */
package android.osm.shop.shopboss.ui;

import android.content.Intent;
import android.os.Message;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.adapter.base.BaseAdapterHelper;
import android.osm.shop.shopboss.adapter.base.EnhancedQuickAdapter;
import android.osm.shop.shopboss.config.APIState;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.util.http.json.bean.FinanceOrderDetail;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 佣金管理-->期 订单列表
 */
public class CommissionManagePeriodListActivity extends OSMBaseActivity {
	private EditText edtVID;
	private ListView lsvVip;
	/**
	 * Empty on the first load, so the first request asks for the whole period with no order
	 * filter; each search replaces it with the search box text.
	 */
	private String orderno = "";
	private int issue;
	/**
	 * Still null when the adapter is built, so the list starts empty; replies are added to the
	 * adapter itself, and this field only keeps the last reply's list.
	 */
	private List<FinanceOrderDetail.Order> orders;
	private String[] orderStatus;
	private EnhancedQuickAdapter<FinanceOrderDetail.Order> adapter;

	@Override
	protected void onLoadRes() {
		setContentView(R.layout.a_commission_manage_period_list);
		initActivityHead(getIntent().getStringExtra("title"));
		edtVID = (EditText) find(R.id.edtVID);
		lsvVip = (ListView) find(R.id.lsvVip);
	}

	@Override
	protected void onLoadData() {
		showLoadingDialog();
		orderStatus = getResources().getStringArray(R.array.orderStatus);
		// Defaults to 0 when the extra is absent.
		issue = getIntent().getIntExtra("Issue", 0);// 期
		adapter = new EnhancedQuickAdapter<FinanceOrderDetail.Order>(this, R.layout.item_commission_manage_period, orders) {

			@Override
			protected void convert(BaseAdapterHelper helper, FinanceOrderDetail.Order item, boolean itemChanged) {
				helper.setText(R.id.txtBillID, getString(R.string.ding_dan_hao_) + item.getOrderno());
				// The order's status code is used directly as an index into the orderStatus string
				// array, and the text goes through Html.fromHtml so the resource string may carry
				// markup.
				helper.setText(R.id.txtBillStatu, Html.fromHtml(getString(R.string.zhuang_tai_) + orderStatus[item.getStatus()]));
				helper.setText(R.id.txtBillTime, getString(R.string.xia_dan_shi_jian_) + item.getOrderTime());
				final ListView lsvGoodsOrder = (ListView) helper.getView(R.id.lsvGoodsOrder);
				// A new goods adapter is built each time an order row is bound, so the inner list
				// always shows the goods of the order now in that row, even when the row view is
				// recycled.
				final EnhancedQuickAdapter<FinanceOrderDetail.Goods> goodsAdapter = new EnhancedQuickAdapter<FinanceOrderDetail.Goods>(ME,
						R.layout.item_commission_manage_period_cl, item.getGoodsList()) {

					@Override
					protected void convert(BaseAdapterHelper helper, FinanceOrderDetail.Goods item, boolean itemChanged) {
						helper.setText(R.id.txtGoods, getString(R.string.shang_pin_) + item.getProductName());
						helper.setText(R.id.txtPno, getString(R.string.shang_pin_bian_hao_) + item.getProductNo());
						helper.setText(R.id.txtQuantity, item.getQuantity() + "");
						helper.setText(R.id.txtUnitPrice, item.getUnitPrice() + "");
						// The line total is quantity times unit price with two decimals; for
						// example, 3 × 12.5 gives "37.50".
						helper.setText(R.id.txtAllPrice, new DecimalFormat("0.00").format(item.getQuantity() * item.getUnitPrice()));
						helper.setText(R.id.txtZtdRate, item.getZtdRate() + "");
						// The commission is the rate string parsed as a float, times the line
						// total; for example, rate "0.1" with 3 × 12.5 gives "3.75". A rate that
						// cannot be parsed makes parseFloat throw NumberFormatException.
						helper.setText(R.id.txtZtdRatePrice,
								new DecimalFormat("0.00").format(Float.parseFloat(item.getZtdRate()) * item.getQuantity() * item.getUnitPrice()) + "");
					}
				};
				lsvGoodsOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(ME, WebActivity.class);
						intent.putExtra("wvType", 0);
						// Opens the tapped product's web page in WebActivity, with the page
						// address built from the product id.
						intent.putExtra("URL", "http://shop.example/products/product-" + goodsAdapter.getItem(position).getProductid() + ".html");
						startActivity(intent);
					}
				});
				lsvGoodsOrder.setAdapter(goodsAdapter);
			}

		};
		lsvVip.setAdapter(adapter);
		mService.getFinanceOrderDetail(issue, orderno, mHandler);
	}

	@Override
	public void onVClick(View v) {
		super.onVClick(v);
		switch (v.getId()) {
		case R.id.txtSearh:
			showLoadingDialog();
			// Clearing first means rows from the previous search are never mixed with the new
			// results.
			adapter.clear();
			orderno = edtVID.getText() + "";
			mService.getFinanceOrderDetail(issue, orderno, mHandler);
			break;

		default:
			break;
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 16773126:
			switch (msg.arg1) {
			case APIState.STATE_NET_ERROR:
				showToast(msg.arg2);
				break;
			case APIState.STATE_SUCCESS:
				FinanceOrderDetail.FinanceOrderDetailResponse response = (FinanceOrderDetail.FinanceOrderDetailResponse) msg.obj;
				orders = response.getOrderList();
				if (orders != null && orders.size() > 0) {
					// addAll appends the orders; an empty or missing list only refreshes the view,
					// so a cleared list shows as empty.
					adapter.addAll(orders);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			}
			break;
		}
	}
}
