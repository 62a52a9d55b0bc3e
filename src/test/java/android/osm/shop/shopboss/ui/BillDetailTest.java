/*
 * Drives the bill detail screen for one retail order. It checks the product rows, the collapsible
 * operation log, the money and receiver fields and the parcel list. Every read of a row goes
 * through waitFor and then layout from RetailBillListTest, so the ListView has child views before
 * getChildAt is called. The track button and a product tap are judged by the intent the screen
 * starts. A second test stops the server before opening the screen, so the log toggle runs with no
 * entries at all.
 */
package android.osm.shop.shopboss.ui;

import static android.osm.shop.shopboss.ui.RetailBillListTest.layout;
import static android.osm.shop.shopboss.ui.RetailBillListTest.rowText;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.ShopTestBase;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

/** The bill detail from smcadmin.orderdetail. */
public class BillDetailTest extends ShopTestBase {

	@Test
	public void detailShowsProductsLogParcelsAndMoney() throws Exception {
		// The detail comes from an admin query, so the admin session is set up before the screen
		// opens.
		loginAdmin();
		// order 10241 as a row of the retail list opens it: three products, six log entries, one parcel
		Intent it = new Intent(app, BillDetailActivity.class);
		it.putExtra("orderid", "10241");
		final BillDetailActivity a = open(BillDetailActivity.class, it);
		final ListView goods = (ListView) a.findViewById(R.id.lsvGoodsOrder);
		final ListView log = (ListView) a.findViewById(R.id.lsvLog);
		final ListView parcels = (ListView) a.findViewById(R.id.lsvExpress);
		// The wait needs both conditions: three product rows and a parcel list that already has an
		// adapter.
		waitFor(() -> goods.getCount() == 3 && parcels.getAdapter() != null);
		// Without a fresh measure and layout the ListView has built no child views yet, so
		// getChildAt would return null.
		layout(goods);

		// the screen opens at its top, with every product row on it
		assertEquals(0, a.findViewById(R.id.slvBillDetdil).getScrollY());
		// The child count equals the item count only when all three product rows fit on the screen
		// at once.
		assertEquals(3, goods.getChildCount());
		String[] names = { "新疆阿克苏冰糖心苹果 5kg", "老干妈风味豆豉油辣椒 280g", "阳澄湖大闸蟹礼券 8只装" };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], rowText(goods.getChildAt(i), R.id.txtGoodsName));
		}
		assertEquals("商品编号：DM0015", rowText(goods.getChildAt(0), R.id.txtGoodsID));
		assertEquals("2", rowText(goods.getChildAt(0), R.id.txtQuantity));
		assertEquals("99.80", rowText(goods.getChildAt(0), R.id.txtAllPrice));
		// The commission is 99.80 × 0.08 = 7.984, shown with two decimals as 7.98.
		assertEquals("7.98", rowText(goods.getChildAt(0), R.id.txtZtdRatePrice)); // 2 × 49.9 × 8%

		// the newest log entry, the toggle to all six (newest first) and back
		assertEquals(1, log.getChildCount());
		assertEquals("操作：交易成功", rowText(log.getChildAt(0), R.id.txtOPRemark));
		// The first tap expands the log to all six entries, newest first. Row 0 stays the same and
		// row 5 becomes the oldest entry, the submission.
		click(a, R.id.btnMoreRecord);
		layout(log);
		assertEquals(6, log.getChildCount());
		assertEquals("操作：交易成功", rowText(log.getChildAt(0), R.id.txtOPRemark));
		assertEquals("操作：订单已提交，等待付款", rowText(log.getChildAt(5), R.id.txtOPRemark));
		// A second tap collapses the log to one row again. A layout is needed after each toggle so
		// the child count follows the new item count.
		click(a, R.id.btnMoreRecord);
		layout(log);
		assertEquals(1, log.getChildCount());
		assertEquals("操作：交易成功", rowText(log.getChildAt(0), R.id.txtOPRemark));

		// the money and receiver fields
		assertEquals("交易成功", text(a, R.id.txtStatus));
		// The totals trace as 916.8 + 8.0 − 2.5 = 922.3 paid, and with nothing left owing the
		// remaining amount is 0.0.
		assertEquals("商品总金额：¥916.8", text(a, R.id.txtProductPrice));
		assertEquals("+ 商品运费：¥8.0", text(a, R.id.txtShipPrice));
		assertEquals("- 积分抵扣金额：¥2.5", text(a, R.id.txtScoreAmount));
		assertEquals("订单支付金额：¥922.3", text(a, R.id.txtPayMoney));
		assertEquals("还需支付金额：¥0.0", text(a, R.id.txtNeedPayMoney));
		assertEquals("收货人：唐明", text(a, R.id.txtReceiverName));
		assertEquals("手机号码：13887368986", text(a, R.id.txtReceiverMobile));
		assertEquals("支付类型：在线支付", text(a, R.id.txtPaymentType));
		assertEquals("配送方式：快递配送", text(a, R.id.txtShippingType));

		// the parcel and its track button
		View parcel = parcels.getChildAt(0);
		assertEquals("快递单号：1900585545244", rowText(parcel, R.id.txtExpressCode));
		assertEquals("快递公司：韵达快递", rowText(parcel, R.id.txtExpressName));
		// The track button passes the carrier code and the parcel number on as the com and nu
		// extras that the tracking screen reads.
		parcel.findViewById(R.id.btnExpressTrack).performClick();
		Intent track = waitForStarted(a);
		assertEquals(ExpressTrackingActivity.class.getName(), track.getComponent().getClassName());
		assertEquals("yunda", track.getStringExtra("com"));
		assertEquals("1900585545244", track.getStringExtra("nu"));

		// a product tap opens its page
		goods.performItemClick(goods.getChildAt(2), 2, goods.getItemIdAtPosition(2));
		Intent web = waitForStarted(a);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://o2o.shop.example/products/product-1014.html", web.getStringExtra("URL"));
	}

	@Test
	public void logToggleWithoutEntriesShowsNone() throws Exception {
		loginAdmin();
		// the detail cannot be had: no log entries to show
		server.stop();
		Intent it = new Intent(app, BillDetailActivity.class);
		it.putExtra("orderid", "10241");
		BillDetailActivity a = open(BillDetailActivity.class, it);
		// Expanding and then collapsing an empty log must not throw, and the list still reports
		// zero items afterwards.
		click(a, R.id.btnMoreRecord);
		click(a, R.id.btnMoreRecord);
		assertEquals(0, ((ListView) a.findViewById(R.id.lsvLog)).getCount());
	}
}
