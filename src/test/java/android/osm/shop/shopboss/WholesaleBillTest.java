/*
 * Checks the wholesale bill screen: six status tabs, each a fragment whose pull-to-refresh list
 * shows orders of its status, ten per page. The test logs in, waits for all six fragments to have
 * views, and checks row counts and statuses. It then pulls up at the end of the first tab to load
 * page 2 (15 rows) and pulls down to go back to page 1. It also checks tab taps and searches:
 * empty, found and not found.
 */
package android.osm.shop.shopboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.osm.shop.shopboss.ui.WholesaleBillActivity;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.view.JazzyPagerAdapter;
import com.view.JazzyViewPager;
import com.view.PagerSlidingTabStrip;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The wholesale bills, six status tabs of smcadmin.orderlist type 0. */
public class WholesaleBillTest extends ShopTestBase {

	/**
	 * Unlike loginAdmin, this waits for App without moving the looper clock.
	 */
	private void login() throws Exception {
		app.init(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.isInitialized();
			}
		});
		app.getService().login(ADMIN, PASSWORD, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.getService().isLogin();
			}
		});
	}

	/**
	 * getItem returns the tab's fragment; its view is null until it is created, so callers wait
	 * for that first.
	 */
	private static ListView list(JazzyViewPager pager, int tab) {
		Fragment f = ((JazzyPagerAdapter) pager.getAdapter()).getItem(tab);
		return (ListView) f.getView().findViewById(R.id.plv);
	}

	/**
	 * Builds the row with no convertView, so rows not laid out on screen can be read too.
	 */
	private static String row(ListView list, int position, int id) {
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Moves the clock 100 ms per pass so timed list updates can run.
	 */
	private static void waitRows(final ListView list, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				idleFor(100);
				return list.getAdapter().getCount() == rows;
			}
		});
	}

	/** A finger drawn from one height to another over the pull layout. */
	private static void drag(View view, int fromY, int toY) {
		// One finger stroke: down, ten moves in equal steps 10 ms apart, then up at 120 ms. From
		// 600 to 100, each step moves 50 px.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
		idleFor(50);
	}

	@Test
	public void tabsListSearchAndPages() throws Exception {
		login();
		final WholesaleBillActivity a = open(WholesaleBillActivity.class);
		final JazzyViewPager pager = (JazzyViewPager) a.findViewById(R.id.viewpagerLayout);
		ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) a.findViewById(R.id.pagerSlidingTabStrip)).getChildAt(0);
		String[] titles = { "全部", "未支付", "未发货", "已发货", "已送达", "交易成功" };
		assertEquals(6, tabs.getChildCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}
		// list() would fail on a fragment without a view, so every tab must be created before rows
		// are read.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < 6; i++) {
					if (((JazzyPagerAdapter) pager.getAdapter()).getItem(i).getView() == null) {
						return false;
					}
				}
				return true;
			}
		});
		// all 15 wholesale orders, newest first, ten a page; each status tab shows its own
		ListView all = list(pager, 0);
		waitRows(all, 10);
		// Newest first: the top order number ends in 514.
		assertTrue(row(all, 0, R.id.txtBillID), row(all, 0, R.id.txtBillID).matches("订单号：PF\\d{8}514"));
		assertEquals("状态：未支付", row(all, 0, R.id.txtBillStatu));
		// Rows each tab shows first; tabs 0 and 5 hold more than ten orders and show one full
		// page.
		int[] counts = { 10, 1, 1, 1, 2, 10 };
		for (int i = 1; i < 6; i++) {
			waitRows(list(pager, i), counts[i]);
			for (int r = 0; r < counts[i]; r++) {
				assertEquals("状态：" + titles[i], row(list(pager, i), r, R.id.txtBillStatu));
			}
		}

		// a pull up at the end of the list brings the second page; a pull down refreshes page 1
		all.setSelection(9);
		idleFor(100);
		View refresh = (View) all.getParent();
		drag(refresh, 600, 100);
		// Page 2 adds the last five of the 15 orders.
		waitRows(all, 15);
		// The last row holds the oldest order, ending in 500.
		assertTrue(row(all, 14, R.id.txtBillID).matches("订单号：PF\\d{8}500"));
		// Advances 1.5 s so timed work posted by the load runs before the next pull.
		idleFor(1500);
		all.setSelection(0);
		idleFor(100);
		drag(refresh, 100, 600);
		idleFor(600);
		// The refresh reloads only page 1, so the list drops back to ten rows.
		waitRows(all, 10);

		// a tap on a tab selects its page
		tabs.getChildAt(3).performClick();
		assertEquals(3, pager.getCurrentItem());

		// an empty search only toasts
		click(a, R.id.txtSearhWholesaleBill);
		waitForToast(R.string.din_dan_hao_buneng_wei_kong);

		// a search goes to the first tab and lists the order found there
		String orderNo = row(list(pager, 3), 0, R.id.txtBillID).substring("订单号：".length());
		((EditText) a.findViewById(R.id.edtBID)).setText(orderNo);
		click(a, R.id.txtSearhWholesaleBill);
		// A search switches to the first tab, and the result is listed there.
		assertEquals(0, pager.getCurrentItem());
		waitRows(all, 1);
		assertEquals("订单号：" + orderNo, row(all, 0, R.id.txtBillID));
		// a number that no order has leaves the list empty
		((EditText) a.findViewById(R.id.edtBID)).setText("PF00000000000");
		click(a, R.id.txtSearhWholesaleBill);
		// A number no order has empties the list rather than keeping the old rows.
		waitRows(all, 0);
	}
}

