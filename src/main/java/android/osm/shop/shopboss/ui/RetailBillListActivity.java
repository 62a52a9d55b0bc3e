/*
 * Shows a pageable list of retail orders fetched through mService.getOrderList. The user can
 * search by key, filter by order source from a drop-down popup, pull down to refresh and pull up
 * to load the next page. One OrderListReq is built in onLoadData and kept for the activity's life;
 * each action edits its key, operate value or page number and sends it again. Replies arrive in
 * handleMessage through mHandler, and the isLoadMore flag set by the sending action decides
 * whether a reply replaces the rows or is appended. Tapping a row opens BillDetailActivity, and
 * tapping the tracking label opens ExpressTrackingActivity for the order's first parcel.
 */
package android.osm.shop.shopboss.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.config.APIState;
import android.osm.shop.shopboss.adapter.base.BaseAdapterHelper;
import android.osm.shop.shopboss.adapter.base.EnhancedQuickAdapter;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.util.http.json.bean.OrderListReq;
import com.util.http.json.bean.RetailOrder;
import com.util.http.json.bean.ShippingInfo;
import com.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

public class RetailBillListActivity extends OSMBaseActivity implements PullToRefreshLayout.OnRefreshListener {
	/**
	 * True only while the pending request is a load-more; onLoadMore sets it, and changeTxt,
	 * search and the delayed refresh clear it.
	 */
	private boolean isLoadMore;
	private TextView txtOrderType;
	private EditText edtBID;
	/**
	 * Holds the page of orders from the last successful reply; the adapter's rows are filled from
	 * it through addAll.
	 */
	private List<RetailOrder> mRetailOrder;

	private PullToRefreshLayout prfLayout;
	private ListView plv;
	private LinearLayout lloOrderType;
	private PopupWindow popupWindow;

	private OrderListReq orderListReq;
	private EnhancedQuickAdapter<RetailOrder> adapter;
	/**
	 * Current source filter, -1 for all or 0 and 1 for the two sources; changeTxt keeps it in step
	 * with the label and the request.
	 */
	private int orderType;

	@Override
	protected void onLoadRes() {
		setContentView(R.layout.a_retail_bill_list);
		initActivityHead(getIntent().getStringExtra("title"));
		isSwipeBack = false;
		edtBID = (EditText) find(R.id.edtBID);
		lloOrderType = (LinearLayout) find(R.id.lloOrderType);
		txtOrderType = (TextView) find(R.id.txtOrderType);
		prfLayout = (PullToRefreshLayout) find(R.id.refreshView);
		plv = (ListView) find(R.id.plv);
	}

	@Override
	protected void onLoadData() {
		// The starting filter and status come from intent extras, and either one is -1 when the
		// extra is absent.
		orderType = getIntent().getIntExtra("orderType", -1);
		orderListReq = new OrderListReq();
		orderListReq.setBegintime("");
		orderListReq.setEndtime("");
		orderListReq.setSprice("");
		orderListReq.setEprice("");
		orderListReq.setType(1);
		orderListReq.setsType(1);
		orderListReq.setKey("");
		orderListReq.setStatus(getIntent().getIntExtra("orderState", -1));

		// Runs before the adapter exists, so it only sets the label and the request fields; the
		// first fetch is sent at the end of this method.
		changeTxt(orderType);

		adapter = new EnhancedQuickAdapter<RetailOrder>(this, R.layout.item_retail_bill, mRetailOrder) {
			protected void convert(BaseAdapterHelper helper, final RetailOrder item, final boolean itemChanged) {
				helper.setText(
						R.id.txtBillID,
						new StringBuilder(getString(R.string.ding_dan_hao_)).append(item.getOrderno())
								.toString());
				// An order whose type is 7 gets the dai_ke_ding_dan label, and any other type gets
				// hui_yuan_ding_dan.
				helper.setText(
						R.id.txtBillFrom,
						new StringBuilder(getString(R.string.lai_yuan_)).append(
								item.getType() == 7 ? getString(R.string.dai_ke_ding_dan) : getString(R.string.hui_yuan_ding_dan))
								.toString());
				// Amount and status are passed through Html.fromHtml so the value shows enlarged
				// and in red after its label.
				helper.setText(R.id.txtBillMoney, Html.fromHtml(new StringBuilder(getString(R.string.ding_dan_jin_e_)).append(
						"<big><font color='red'>").append(item.getTotalPrice()).append(getString(R.string.yuan)).append("</font></big>").toString()));
				helper.setText(R.id.txtBillStatu,
						Html.fromHtml(new StringBuilder(getString(R.string.zhuang_tai_)).append("<big><font color='red'>").append(item.getStatus()).append("</font></big>")
								.toString()));
				helper.setText(R.id.txtBillTime,
						new StringBuilder(getString(R.string.xia_dan_shi_jian_)).append(item.getOrdertime()).toString());
				helper.setText(R.id.txtBillName,
						new StringBuilder(getString(R.string.zhen_shi_xing_ming_)).append(item.getReceiverName()).toString());
				helper.setText(R.id.txtBillPhone,
						new StringBuilder(getString(R.string.lian_xi_dian_hua_)).append(item.getReceiverMobile()).toString());
				helper.setText(R.id.txtBillAddress,
						new StringBuilder(getString(R.string.lian_xi_di_zhi_)).append(item.getReceiverAddress()).toString());
				// The express block is shown only when the order has at least one parcel; hiding
				// it in the else branch keeps a row from showing parcel data set for another
				// order.
				if (item.getShippingInfo() != null && item.getShippingInfo().size() > 0) {
					helper.setVisible(R.id.lloExpress, true);
					helper.setText(R.id.txtExpressID,
							new StringBuilder(getString(R.string.kuai_di_dan_hao_)).append(item.getShippingInfo().get(0).getShippingNo()).toString());
					// The first parcel is stored as the view's tag, so the shared click handler can
					// read which parcel to track.
					helper.getView(R.id.txtExpressTracking).setTag(item.getShippingInfo().get(0));
					helper.getView(R.id.txtExpressTracking).setOnClickListener(ME);
				} else {
					helper.setVisible(R.id.lloExpress, false);
				}
			}
		};
		// Both pull directions are enabled, and this activity receives the onRefresh and
		// onLoadMore callbacks.
		prfLayout.setCanPullDown(true);
		prfLayout.setCanPullUp(true);
		prfLayout.setOnRefreshListener(this);
		plv.setAdapter(adapter);
		plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ME, BillDetailActivity.class);
				// The clicked position indexes the adapter's rows, so that order's id is the one
				// passed on.
				intent.putExtra("orderid", adapter.getItem(position).getOrderid());
				startActivity(intent);
			}
		});
		// This is the first fetch, and its reply is handled as a refresh because isLoadMore starts
		// out false.
		mService.getOrderList(orderListReq, mHandler);
	}

	@Override
	public void onVClick(View view) {
		super.onVClick(view);
		switch (view.getId()) {
		// A search sends the typed key from page 1 and clears the rows first, so old results
		// disappear while the request is loading.
		case R.id.txtSearh:
			showLoadingDialog();
			adapter.clear();
			orderListReq.setKey(edtBID.getText().toString());
			orderListReq.setPageno(1);
			isLoadMore = false;
			mService.getOrderList(orderListReq, mHandler);
			break;
		case R.id.txtExpressTracking:
			// The tag was set in convert to the row's first ShippingInfo; its KDCode and shipping
			// number go out as the com and nu extras.
			ShippingInfo shippingInfo = (ShippingInfo) view.getTag();
			Intent intent = new Intent(ME, ExpressTrackingActivity.class);
			intent.putExtra("com", shippingInfo.getKDCode());
			intent.putExtra("nu", shippingInfo.getShippingNo());
			startActivity(intent);
			break;
		case R.id.lloOrderType:
			// Calling measure(0, 0) uses unspecified specs, so the popup is sized to the width and
			// height its content asks for.
			LinearLayout llo = (LinearLayout) inflate(R.layout.show_popupwindow);
			llo.measure(0, 0);
			showPopAsDropDown(llo, llo.getMeasuredWidth(), llo.getMeasuredHeight(), R.color.whitesmoke, lloOrderType);
			break;

		// The three filter choices txtOrderType0, 1 and 2 map to operate -1, 0 and 1; each one
		// clears the rows, fetches page 1 and then closes the popup.
		case R.id.txtOrderType0:
			showLoadingDialog();
			changeTxt(-1);
			adapter.clear();
			mService.getOrderList(orderListReq, mHandler);
			popupWindow.dismiss();
			break;
		case R.id.txtOrderType1:
			showLoadingDialog();
			changeTxt(0);
			adapter.clear();
			mService.getOrderList(orderListReq, mHandler);
			popupWindow.dismiss();
			break;
		case R.id.txtOrderType2:
			showLoadingDialog();
			changeTxt(1);
			adapter.clear();
			mService.getOrderList(orderListReq, mHandler);
			popupWindow.dismiss();
			break;
		}
	}

	/**
	 * Only -1, 0 and 1 change the label; any other value still goes into the field and the
	 * request.
	 */
	private void changeTxt(int orderType) {
		switch (orderType) {
		case -1:
			txtOrderType.setText(R.string.quan_bu);
			break;
		case 0:
			txtOrderType.setText(R.string.dai_ke_ding_dan);
			break;
		case 1:
			txtOrderType.setText(R.string.hui_yuan_ding_dan);
			break;
		}
		this.orderType = orderType;
		// The chosen filter is sent as the request's operate value: -1 for all, 0 and 1 for the
		// two order sources. A new filter starts from the first page, as a refresh.
		orderListReq.setOperate(orderType);
		orderListReq.setPageno(1);
		isLoadMore = false;
	}

	private void showPopAsDropDown(View contentView, int pwWidth, int pwHeight, int bgDrawable, View showAtView) {
		createPopView(contentView, pwWidth, pwHeight, bgDrawable);
		popupWindow.showAsDropDown(showAtView);
	}

	private PopupWindow createPopView(View contentView, int pwWidth, int pwHeight, int bgDrawable) {

		// A popup is built only when none exists; its dismiss listener sets the field back to
		// null, so the next open builds a new popup from freshly inflated content.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(contentView, pwWidth, pwHeight);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.update();

			// A background is set in both branches; a resource id of zero or less falls back to an
			// empty BitmapDrawable.
			if (bgDrawable <= 0) {
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
			} else {
				popupWindow.setBackgroundDrawable(getResources().getDrawable(bgDrawable));
			}
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					popupWindow = null;
				}
			});
		}
		return popupWindow;
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// isLoadMore is false for an initial, search, filter or pull-down fetch and true for
		// load-more. The matching indicator is stopped before the result is handled, so it stops
		// even when the result is an error.
		if (!isLoadMore) {
			prfLayout.refreshFinish(0);
		} else {
			prfLayout.loadmoreFinish(0);
		}
		switch (msg.what) {
		case 16773128:
			// A failed load-more asks for the same page next time.
			if (msg.arg1 != APIState.STATE_SUCCESS && isLoadMore) {
				// For example, a failed load-more of page 3 sets the page back to 2, so the next
				// pull-up asks for page 3 again.
				orderListReq.setPageno(orderListReq.getPageno() - 1);
			}
			switch (msg.arg1) {
			// A network error shows arg2 as a toast; the other failure states show nothing here.
			case APIState.STATE_NET_ERROR:
				showToast(msg.arg2);
				break;
			case APIState.STATE_SUCCESS:
				RetailOrder.RetailOrderResponse response = (RetailOrder.RetailOrderResponse) msg.obj;
				// Each reply holds one page of orders, which replaces the rows on a refresh and is
				// appended after them on a load-more.
				mRetailOrder = response.getOrderslist();
				if (mRetailOrder != null && mRetailOrder.size() > 0) {
					prfLayout.setLayout(false);
					prfLayout.setLoadmoreView(true);
					prfLayout.setEmtpyData(true);
					if (!isLoadMore) {
						adapter.clear();
					}
					adapter.addAll(mRetailOrder);
				} else {
					prfLayout.setLayout(false);
					prfLayout.setEmtpyData(false);
					prfLayout.setLoadmoreView(false);
					if (!isLoadMore) {
						adapter.clear();
					}
					adapter.notifyDataSetChanged();
				}
				// Reaching the last page hides load-more even when that page has orders; with
				// totalpage 4, page 4 ends paging.
				if (orderListReq.getPageno() == response.totalpage) {
					prfLayout.setLoadmoreView(false);
				}
				break;
			}
		}

	}

	/* 刷新 加载更多 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Without network the refresh ends at once with code 1 and nothing is sent.
		if (isNetAvailable) {
			// The page-1 request is posted with a 500 ms delay instead of being sent at once.
			// isLoadMore and the page number are only changed when it runs.
			new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					isLoadMore = false;
					orderListReq.setPageno(1);
					mService.getOrderList(orderListReq, mHandler);
					return false;
				}
			}).sendEmptyMessageDelayed(-1, 500);
		} else {
			prfLayout.refreshFinish(1);
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		if (isNetAvailable) {
			isLoadMore = true;
			// The page number is advanced before sending, and handleMessage steps it back if this
			// request fails.
			orderListReq.setPageno(orderListReq.getPageno() + 1);
			mService.getOrderList(orderListReq, mHandler);
		} else {
			prfLayout.loadmoreFinish(1);
		}
	}
}
