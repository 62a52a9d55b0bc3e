/*
 * Checks the commission report against HttpCommon.financeCount(): the four money totals, the
 * six-bar period chart, the hot product chart and the three tabs. Each chart slot is hit by
 * synthetic touches placed by tap. Each tap or tab click is judged by the intent the screen
 * starts. The test waits until both charts have data before any tap, because tap reads the chart's
 * x values and its content area.
 */
package android.osm.shop.shopboss.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.ShopTestBase;
import android.osm.shop.shopboss.http.HttpCommon;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.BarChart;
import com.util.http.json.bean.FinanceCount;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;

import org.junit.Test;

/** The commission report from smcadmin.financecount, its bars, hot products and tabs. */
public class CommissionManageTest extends ShopTestBase {

	@Test
	public void totalsPeriodBarsHotProductsAndTabs() throws Exception {
		loginAdmin();
		// The test fetches the same answer the screen uses, so the expectations follow whatever
		// the test data holds.
		FinanceCount.FinanceCountResponse answer = HttpCommon.financeCount();
		final CommissionManageActivity a = open(CommissionManageActivity.class);
		final BarChart periods = (BarChart) a.findViewById(R.id.barChart);
		final BarChart hot = (BarChart) a.findViewById(R.id.horizontalBarChart);
		waitFor(() -> periods.getData() != null && hot.getData() != null);

		// The totals are shown with two decimals, so for example 1234.5 shows as 1234.50.
		DecimalFormat money = new DecimalFormat("0.00");
		assertEquals(money.format(answer.getZongshouru()), text(a, R.id.txtAllSettlement));
		assertEquals(money.format(answer.getYijiesuan()), text(a, R.id.txtTabSettlemented));
		assertEquals(money.format(answer.getWeijiesuan()), text(a, R.id.txtTabSettlementing));
		assertEquals(money.format(answer.getWeiwancheng()), text(a, R.id.txtTabSettlementNone));

		// five periods and this period's estimate; a tap on a period opens its orders
		List<FinanceCount.yongjingatbycount> six = answer.getSixgat();
		assertEquals(6, six.size());
		// The sixth bar is this period's estimate rather than a closed period, and tapping it
		// starts nothing.
		assertEquals("本期预计", periods.getData().getXVals().get(5));
		for (int i = 0; i < 5; i++) {
			tap(periods, i);
			Intent open = waitForStarted(a);
			// The issue number is turned into text so that its first four digits become the year
			// and the next two the month in the expected title.
			String issue = six.get(i).getQishu() + "";
			assertEquals(CommissionManagePeriodListActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(six.get(i).getQishu(), open.getIntExtra("Issue", -1));
			assertEquals(issue.substring(0, 4) + "年" + issue.substring(4, 6) + "月 第" + (i + 1) + "期",
					open.getStringExtra("title"));
		}
		tap(periods, 5);
		// getNextStartedActivity takes the next queued intent, so null here means the estimate bar
		// started no screen.
		assertNull(shadowOf(a).getNextStartedActivity());

		// hot products: a tap opens the product page
		List<FinanceCount.hotyongjinproduct> products = answer.getHotyongjingbyproduct();
		// There is one label per product, so every product has a slot that tap can hit.
		assertEquals(products.size(), hot.getData().getXVals().size());
		for (int i = 0; i < products.size(); i++) {
			tap(hot, i);
			Intent page = waitForStarted(a);
			assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(0, page.getIntExtra("wvType", -1));
			assertEquals("http://shop.example/products/product-" + products.get(i).getProductid() + ".html",
					page.getStringExtra("URL"));
		}

		// the tabs: settled and unsettled lists, unfinished orders
		click(a, R.id.lloTabSettlemented);
		Intent settled = waitForStarted(a);
		assertEquals(CommissionManageListActivity.class.getName(), settled.getComponent().getClassName());
		// commissionState 1 opens the settled list and 0 the unsettled one, the same extra the
		// list test passes.
		assertEquals(1, settled.getIntExtra("commissionState", -1));
		assertEquals("佣金管理-已结算", settled.getStringExtra("title"));
		click(a, R.id.lloTabSettlementing);
		Intent unsettled = waitForStarted(a);
		assertEquals(0, unsettled.getIntExtra("commissionState", -1));
		assertEquals("佣金管理-未结算", unsettled.getStringExtra("title"));
		click(a, R.id.lloTabSettlementNone);
		Intent unfinished = waitForStarted(a);
		assertEquals(CommissionManagePeriodListActivity.class.getName(), unfinished.getComponent().getClassName());
		// The unfinished tab goes to the period order list with issue 0, not to the commission
		// list.
		assertEquals(0, unfinished.getIntExtra("Issue", -1));
		assertEquals("佣金管理-未完成订单", unfinished.getStringExtra("title"));
	}

	/** A finger tap in the middle of the slot of x index i (bottom up on the horizontal chart). */
	static void tap(BarChart chart, int i) throws Exception {
		// The content rect is the plotting area inside the chart's offsets. setAccessible lets the
		// method be called whatever its visibility.
		Method m = BarChart.class.getDeclaredMethod("getContentRect");
		m.setAccessible(true);
		RectF r = (RectF) m.invoke(chart);
		int n = chart.getData().getXVals().size();
		// Any BarChart subclass is treated as horizontal, and that decides which axis the slots
		// run along.
		boolean horizontal = chart.getClass() != BarChart.class;
		// On the vertical chart the slot centre is r.left + width × (i + 0.5) / n, one pixel above
		// the bottom so the bar itself is hit. For example, six slots on a 600-wide area put index
		// 2 at r.left + 250. The horizontal chart stacks its slots from the bottom, so there y
		// counts up from r.bottom and x sits just inside the left edge.
		float x = horizontal ? r.left + 1 : r.left + r.width() * (i + 0.5f) / n;
		float y = horizontal ? r.bottom - r.height() * (i + 0.5f) / n : r.bottom - 1;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 80 ms apart, are what the chart takes as a single
		// tap.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
	}
}
