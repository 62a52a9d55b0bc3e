/*
 * Opens the period order list with issue 0, the unfinished-orders case, and checks it against the
 * orders fetched directly with HttpCommon.financeOrderDetail(0, ""). It checks one order row and
 * the goods list nested inside it. It taps a goods row with a real touch sent to the window, then
 * searches by an order number. The helpers idle the main looper, because rows and clicks only
 * appear after posted work has run.
 */
package android.osm.shop.shopboss.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.ShopTestBase;
import android.osm.shop.shopboss.http.HttpCommon;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.util.http.json.bean.FinanceOrderDetail;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A period's orders from smcadmin.financeorderdetail, as the unfinished-orders tab opens them. */
public class CommissionManagePeriodListTest extends ShopTestBase {

	@Test
	public void ordersGoodsCommissionSearchAndProductPage() throws Exception {
		loginAdmin();
		// Issue 0 and the empty string match what the screen is given, so the list sizes can be
		// compared directly.
		List<FinanceOrderDetail.Order> unfinished = HttpCommon.financeOrderDetail(0, "").getOrderList();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommissionManagePeriodListActivity.class);
		intent.putExtra("title", "佣金管理-未完成订单");
		intent.putExtra("Issue", 0);
		final CommissionManagePeriodListActivity a = open(CommissionManagePeriodListActivity.class, intent);
		final ListView orders = (ListView) a.findViewById(R.id.lsvVip);
		waitFor(() -> orders.getCount() > 0);
		// Idling after the count changes lets the rows be laid out, so getChildAt returns views.
		idle();
		assertEquals(unfinished.size(), orders.getCount());

		// the newest order (shop-data.json: order 129, not yet sent, three goods)
		View row = orders.getChildAt(0);
		assertEquals("订单号：" + unfinished.get(0).getOrderno(), rowText(row, R.id.txtBillID));
		assertEquals("状态：未发货", rowText(row, R.id.txtBillStatu));
		assertEquals("下单时间：" + unfinished.get(0).getOrderTime(), rowText(row, R.id.txtBillTime));
		ListView goods = (ListView) row.findViewById(R.id.lsvGoodsOrder);
		// All three goods rows are children, so the nested list is tall enough to show them at
		// once.
		assertEquals(3, goods.getChildCount()); // every goods row shows
		View tissue = goods.getChildAt(0);
		assertEquals("商品：维达超韧抽纸 3层130抽×12包", rowText(tissue, R.id.txtGoods));
		assertEquals("商品编号：DM0008", rowText(tissue, R.id.txtPno));
		assertEquals("2", rowText(tissue, R.id.txtQuantity));
		assertEquals("39.9", rowText(tissue, R.id.txtUnitPrice));
		assertEquals("79.80", rowText(tissue, R.id.txtAllPrice));
		assertEquals("0.06", rowText(tissue, R.id.txtZtdRate));
		// The commission is 79.80 × 0.06 = 4.788, shown to two places as 4.79.
		assertEquals("4.79", rowText(tissue, R.id.txtZtdRatePrice)); // 2 × 39.9 × 6%

		// a tap on a goods row opens the product page
		tapOn(a, tissue);
		Intent page = waitForStarted(a);
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://shop.example/products/product-1008.html", page.getStringExtra("URL"));

		// search by order number
		String wanted = unfinished.get(3).getOrderno();
		((EditText) a.findViewById(R.id.edtVID)).setText(wanted);
		click(a, R.id.txtSearh);
		// The search narrows the list to the one matching order. waitFor polls until the reload
		// has replaced all the rows.
		waitFor(() -> orders.getCount() == 1);
		idle();
		assertEquals("订单号：" + wanted, rowText(orders.getChildAt(0), R.id.txtBillID));
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// This runs the main looper's tasks that fall due within the next 100 ms of simulated
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A finger tap on the middle of the view, delivered to the screen's window. */
	private static void tapOn(CommissionManagePeriodListActivity a, View v) {
		// The coordinates are the view's centre in window space, because the event goes to the
		// decor view, whose origin is the window's.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		View root = a.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling between the down and the up lets the list register the press before the release
		// arrives.
		idle();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // the list clicks after its pressed state
	}
}
