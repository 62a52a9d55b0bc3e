/*
 * Shows one order's details. onLoadData builds empty adapters for the product list and the
 * operation log, then asks mService for the order named by the orderid extra, passing mHandler.
 * The reply is read in handleMessage. It appends the products, shows the newest log entry, builds
 * the shipment list with tracking buttons and fills the price, receiver and payment text fields.
 * orderOpLogs keeps the full reversed log, which the more-record button uses to switch the log
 * list between the newest entry and all entries.
 */
package android.osm.shop.shopboss.ui;

import android.content.Intent;
import android.os.Message;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.adapter.base.BaseAdapterHelper;
import android.osm.shop.shopboss.adapter.base.EnhancedQuickAdapter;
import android.osm.shop.shopboss.config.APIState;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.util.http.json.bean.OrderDetail;
import com.util.http.json.bean.ShippingInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillDetailActivity extends OSMBaseActivity {
	private ScrollView slvBillDetdil;

	private ListView lsvGoodsOrder, lsvLog, lsvExpress;
	private ImageButton btnMoreRecord;
	private TextView txtStatus, txtOrderNo, txtAdvancePayment,
			txtScoreAmount, txtLessMoney, txtNeedPayMoney, txtShipPrice,
			txtPayMoney, txtProductPrice, txtReceiverName, txtReceiverPhone,
			txtReceiverMobile, txtReceiverEmail, txtReceiverAddress,
			txtReceiverPostalcode, txtPaymentType, txtShippingType,
			txtBuyerAddress, txtOrderTime;
	private EnhancedQuickAdapter<OrderDetail.ProductInOrder> adapter;
	private EnhancedQuickAdapter<OrderDetail.OrderOpLog> logAdapter;
	private EnhancedQuickAdapter<ShippingInfo> expressAdapter;
	private List<OrderDetail.ProductInOrder> productInOrders;
	/**
	 * Starts as the list handed to logAdapter and is replaced by the reversed server log on
	 * success. The toggle button reads the full log from here.
	 */
	private ArrayList<OrderDetail.OrderOpLog> orderOpLogs;
	private List<ShippingInfo> shippingInfos;
	private String orderid;
	/**
	 * orderStatus and payType are indexed directly by the order's status and payment type codes,
	 * so those codes must be valid indexes into the resource arrays.
	 */
	private String[] orderStatus;
	private String[] payType;
	private LinearLayout lloExpress;
	private OrderDetail orderDetail;

	@Override
	protected void onLoadRes() {
		setContentView(R.layout.a_bill_detail);
		initActivityHead(R.string.ding_dan_xiang_qing);
		lsvGoodsOrder = (ListView) find(R.id.lsvGoodsOrder);
		lsvLog = (ListView) find(R.id.lsvLog);
		txtStatus = (TextView) find(R.id.txtStatus);
		txtOrderNo = (TextView) find(R.id.txtOrderNo);
		txtAdvancePayment = (TextView) find(R.id.txtAdvancePayment);
		txtScoreAmount = (TextView) find(R.id.txtScoreAmount);
		txtLessMoney = (TextView) find(R.id.txtLessMoney);
		txtNeedPayMoney = (TextView) find(R.id.txtNeedPayMoney);
		txtShipPrice = (TextView) find(R.id.txtShipPrice);
		txtPayMoney = (TextView) find(R.id.txtPayMoney);
		txtProductPrice = (TextView) find(R.id.txtProductPrice);
		txtReceiverName = (TextView) find(R.id.txtReceiverName);
		txtReceiverPhone = (TextView) find(R.id.txtReceiverPhone);
		txtReceiverMobile = (TextView) find(R.id.txtReceiverMobile);
		txtReceiverEmail = (TextView) find(R.id.txtReceiverEmail);
		txtReceiverAddress = (TextView) find(R.id.txtReceiverAddress);
		txtReceiverPostalcode = (TextView) find(R.id.txtReceiverPostalcode);
		txtPaymentType = (TextView) find(R.id.txtPaymentType);
		txtShippingType = (TextView) find(R.id.txtShippingType);
		txtBuyerAddress = (TextView) find(R.id.txtBuyerAddress);
		txtOrderTime = (TextView) find(R.id.txtOrderTime);
		btnMoreRecord = (ImageButton) find(R.id.btnMoreRecord);
		
		slvBillDetdil = (ScrollView) find(R.id.slvBillDetdil);

		lloExpress=(LinearLayout) find(R.id.lloExpress);
		lsvExpress=(ListView) find(R.id.lsvExpress);
	}

	@Override
	protected void onLoadData() {
		showLoadingDialog();
		orderStatus = getResources().getStringArray(R.array.orderStatus);
		payType = getResources().getStringArray(R.array.payType);
		orderid = getIntent().getStringExtra("orderid");
		productInOrders = new ArrayList<OrderDetail.ProductInOrder>();
		adapter = new EnhancedQuickAdapter<OrderDetail.ProductInOrder>(ME, R.layout.item_bill_detail_goods, productInOrders) {
			@Override
			protected void convert(BaseAdapterHelper helper,
					OrderDetail.ProductInOrder item, boolean itemChanged) {
				helper.setText(R.id.txtGoodsName, item.getProductName());
				helper.setText(R.id.txtGoodsID, getString(R.string.shang_pin_bian_hao_)+item.getProductNo());
				helper.setImageUrl(R.id.imgPimg, item.getThumbnailImg());
				helper.setText(R.id.txtBayPrice, item.getMemberPrice()+"");
				helper.setText(R.id.txtQuantity, item.getQuantity()+"");
				helper.setText(R.id.txtUnitPrice, item.getUnitPrice()+"");
				// The line total is quantity times unit price with two decimals. For example, 3 ×
				// 12.5 shows "37.50", and with a rate of 0.1 the rate price at the next line shows
				// "3.75".
				helper.setText(R.id.txtAllPrice, new DecimalFormat("0.00").format(item.getQuantity()*item.getUnitPrice()));
				helper.setText(R.id.txtZtdRate, item.getRate()+"");
				helper.setText(R.id.txtZtdRatePrice, new DecimalFormat("0.00").format(item.getRate()*item.getQuantity()*item.getUnitPrice()));
			}
		};
		lsvGoodsOrder.setAdapter(adapter);
		lsvGoodsOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// wvType 0 makes WebActivity load by address, here a product page built from the
				// clicked item's product ID.
				Intent intent=new Intent(ME, WebActivity.class);
				intent.putExtra("wvType",0);
				intent.putExtra("URL","http://o2o.shop.example/products/product-"+adapter.getItem(position).getProductID()+".html");
				startActivity(intent);
			}
		});
		orderOpLogs = new ArrayList<OrderDetail.OrderOpLog>();
		logAdapter = new EnhancedQuickAdapter<OrderDetail.OrderOpLog>(
				ME, R.layout.item_bill_detail_log, orderOpLogs) {
			@Override
			protected void convert(BaseAdapterHelper helper,
					OrderDetail.OrderOpLog item, boolean itemChanged) {
				helper.setText(R.id.txtOperator, getString(R.string.cao_zuo_yuan_)+item.getOPName());
				helper.setText(R.id.txtOppRole, getString(R.string.cao_zuo_jue_se_)+item.getOpRule());
				helper.setText(R.id.txtOPRemark, getString(R.string.cao_zuo_)+item.getOPRemark());
				helper.setText(R.id.txtOppDate, getString(R.string.cao_zuo_shi_jian_)+item.getOPTime());
			}
		};
		lsvLog.setAdapter(logAdapter);
		// Only the order ID goes out here. Products, logs and order fields are filled once the
		// reply is handled in handleMessage.
		mService.getOrderDetail(orderid,mHandler);
	}
	@Override
	public void onVClick(View v) {
		super.onVClick(v);
		switch (v.getId()) {
		case R.id.btnMoreRecord:
			// toggle between the latest log entry and the full log; without entries there is nothing to toggle
			if (orderOpLogs == null || orderOpLogs.isEmpty()) break;
			// The tag holds the expanded state. A null tag, from a button never pressed, counts as
			// collapsed, so the first press expands. The stored Boolean is turned into text and
			// parsed back.
			if (btnMoreRecord.getTag()!=null&&Boolean.parseBoolean(""+btnMoreRecord.getTag())) {
				btnMoreRecord.setTag(false);
				// Collapsing leaves only the first entry, which after the reversal in
				// handleMessage is the last entry the server sent.
				logAdapter.clear();
				logAdapter.add(orderOpLogs.get(0));
				btnMoreRecord.setImageResource(R.drawable.ic_item_more);
			}else {
				logAdapter.replaceAll(orderOpLogs);
				btnMoreRecord.setTag(true);
				btnMoreRecord.setImageResource(R.drawable.ic_item_contraction);
			}

			break;
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void handleMessage(Message msg) {
		// The base handling runs first, then only the message whose what is 16773138 is handled
		// here. Its obj is cast to the order detail response.
		super.handleMessage(msg);
		switch (msg.what) {
		case 16773138:
			switch (msg.arg1) {
			case APIState.STATE_NET_ERROR:
				// Network errors pass arg2 to showToast and leave the screen's fields unfilled.
				showToast(msg.arg2);
				break;
			case APIState.STATE_SUCCESS:					
				OrderDetail.OrderDetailResponse orderDetailResponse=(OrderDetail.OrderDetailResponse) msg.obj;
				// These fields are overwritten with the response lists, while the adapters keep
				// the lists they were built with. The products are appended to adapter rather than
				// swapped in.
				productInOrders = orderDetailResponse.getDtProduct();
				orderDetail = orderDetailResponse.getDtOrderInfo();
				orderOpLogs = orderDetailResponse.getDtOpLog();
				if (productInOrders!=null&& productInOrders.size()>0) {
					adapter.addAll(productInOrders);
				}else {
					// With no products, the adapter is only refreshed, so the list stays empty.
					adapter.notifyDataSetChanged();
				}
				if (orderOpLogs!=null&& orderOpLogs.size()>0) {
					// A single log entry leaves nothing to expand, so the toggle button is hidden.
					if (orderOpLogs.size()<2) {
						btnMoreRecord.setVisibility(View.GONE);
					}
					// Reversing puts the server's last entry first. For example, [A, B, C] becomes
					// [C, B, A] and C is shown, while the button can later show all three.
					Collections.reverse(orderOpLogs);
					logAdapter.add(orderOpLogs.get(0));
				}else {
					logAdapter.notifyDataSetChanged();
				}
				if (orderDetail!=null) {
					shippingInfos = orderDetail.getShippingInfo();
					if (shippingInfos!=null&&shippingInfos.size()>0) {
						// The shipment adapter is created only when shipping info exists.
						// Otherwise lsvExpress gets no adapter at all.
						expressAdapter=new EnhancedQuickAdapter<ShippingInfo>(ME, R.layout.item_bill_detail_express, shippingInfos) {
							@Override
							protected void convert(BaseAdapterHelper helper, final ShippingInfo item, boolean itemChanged) {								
								helper.setText(R.id.txtExpressCode, getString(R.string.kuai_di_dan_hao_)+item.getShippingNo());
								helper.setText(R.id.txtExpressName, getString(R.string.kuai_di_gong_si_)+item.getExpressName());
								// The listener is set on every convert call, so a reused row's
								// button always tracks the item it currently shows, captured
								// through the final parameter.
								helper.getView(R.id.btnExpressTrack).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent=new Intent(ME,ExpressTrackingActivity.class);
										// The express company code goes out as "com" and the
										// shipping number as "nu", the two extras
										// ExpressTrackingActivity is started with.
										intent.putExtra("com",item.getKDCode());
										intent.putExtra("nu",item.getShippingNo());
										startActivity(intent);
									}
								});
							}
						};
						lsvExpress.setAdapter(expressAdapter);
					}
					// The status code picks the label by position. For example, status 2 shows the
					// third entry of the orderStatus array.
					txtStatus.setText(orderStatus[orderDetail.getStatus()]);
					txtOrderNo.setText(orderDetail.getOrderNo()+"");
					// Each amount is a label plus "¥" plus the getter's value in Java's default
					// string form, so it is not forced to two decimals as the product rows are.
					txtAdvancePayment.setText(getString(R.string.jian_yu_e_zhi_fu_)+"¥"+orderDetail.getAdvancePayment());
					txtScoreAmount.setText(getString(R.string.jian_ji_fen_di_kou_jin_e_)+"¥"+orderDetail.getScoreAmount());
					txtLessMoney.setText(getString(R.string.jian_you_hui_jin_e_)+"¥"+orderDetail.getLessMoney());
					txtNeedPayMoney.setText(getString(R.string.hai_xu_zhi_fu_jin_e_)+"¥"+orderDetail.getNeedPayMoney());
					txtShipPrice.setText(getString(R.string.jia_shang_pin_yun_fei_)+"¥"+orderDetail.getShipPrice());
					txtPayMoney.setText(getString(R.string.ding_dan_zhi_fu_jin_e_)+"¥"+orderDetail.getPayMoney());
					txtProductPrice.setText(getString(R.string.shang_pin_zong_jin_e_)+"¥"+orderDetail.getProductPrice());
					txtReceiverName.setText(getString(R.string.shou_huo_ren_)+orderDetail.getReceiverName());
					txtReceiverPhone.setText(getString(R.string.gu_ding_dian_hua_));
					txtReceiverMobile.setText(getString(R.string.shou_ji_hao_ma_)+orderDetail.getReceiverMobile());
					txtReceiverEmail.setText(getString(R.string.dian_zi_you_jian)+orderDetail.getReceiverEmail());
					txtReceiverAddress.setText(getString(R.string.shou_huo_di_zhi_)+orderDetail.getReceiverAddress());
					txtReceiverPostalcode.setText(getString(R.string.you_zheng_bian_ma_)+orderDetail.getReceiverPostalcode());
					// The payment type code indexes payType in the same way the status indexes
					// orderStatus.
					txtPaymentType.setText(getString(R.string.zhi_fu_lei_xing_)+payType[orderDetail.getPaymentType()]);
					txtShippingType.setText(getString(R.string.pei_song_fang_shi_)+orderDetail.getShippingTypeName());
					txtBuyerAddress.setText(getString(R.string.ti_huo_di_zhi_)+orderDetail.getBuyerAddress());
					txtOrderTime.setText(getString(R.string.xia_dan_ri_qi_)+orderDetail.getOrderTime());
				}
				// Once everything is filled, the scroll view is moved back to its top.
				slvBillDetdil.fullScroll(ScrollView.FOCUS_UP);
				break;
			// Any other arg1 state is ignored and the screen is left as it is.
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
}
