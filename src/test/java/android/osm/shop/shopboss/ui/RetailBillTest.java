/*
 * Opens the retail summary and checks its counters, the month bar chart, the top-five pie and the
 * tabs. The counters are compared as fixed text and the bars against the months fetched directly
 * with HttpCommon.retailConsume(""). Taps are judged by the intents the screen starts. The slice
 * tap is found by sweeping touches across the pie, because where a slice lies depends on the
 * chart's drawn size.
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

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.util.http.json.bean.RetailConsume;

import java.time.YearMonth;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The retail summary from smcadmin.retailconsume. */
public class RetailBillTest extends ShopTestBase {

	@Test
	public void summaryShowsCountsMonthsTopFiveAndOpensLists() throws Exception {
		loginAdmin();
		List<RetailConsume.YMOrder> months = HttpCommon.retailConsume("").getYMOrder();
		final RetailBillActivity a = open(RetailBillActivity.class);
		final BarChart bars = (BarChart) a.findViewById(R.id.barChart);
		final PieChart pie = (PieChart) a.findViewById(R.id.pieChart);
		waitFor(() -> bars.getData() != null && pie.getData() != null);

		// the 30 retail orders of shop-data.json: 10 by the shop, 20 by members, by status
		int[] ids = { R.id.txtTabOrderTotal, R.id.txtTabOrderAmount, R.id.txtTabOrders2, R.id.txtTabOrdersSelf,
				R.id.txtTabNotPaid, R.id.txtTabDelivering, R.id.txtTabDelivered, R.id.txtTabServed,
				R.id.txtTabTradingSuccess };
		// The first two values are all orders and their amount. The shop-placed and member counts
		// add up to the total, 10 + 20 = 30.
		String[] counts = { "30", "8043.60", "10", "20", "2", "2", "2", "1", "19" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(counts[i], text(a, ids[i]));
		}

		// a bar per month of the last six, this month last
		BarData bd = bars.getData();
		assertEquals(6, bd.getXVals().size());
		for (int i = 0; i < 6; i++) {
			// Each label takes the YM value from its sixth character on, so a value of the form
			// year, dash, 07 gives 07月.
			assertEquals(months.get(i).getYM().substring(5) + "月", bd.getXVals().get(i));
			// The bar values must match the month counts exactly, so the delta is zero.
			assertEquals(months.get(i).getNum(), bd.getDataSetByIndex(0).getYVals().get(i).getVal(), 0f);
		}
		// The last bar is always this month, zero-padded like the other labels.
		assertEquals(String.format("%02d月", YearMonth.now().getMonthValue()), bd.getXVals().get(5));
		assertEquals(YearMonth.now().getYear() + "年订单数量", text(a, R.id.txtBarChartDescription));

		// the five best sellers by quantity, long names cut
		PieData pd = pie.getData();
		// Long product names are cut to seven characters followed by three dots.
		assertEquals(Arrays.asList("五常稻花香大米...", "舟山冷冻带鱼段...", "阳澄湖大闸蟹礼...", "洽洽香瓜子 308g", "三只松鼠每日坚..."),
				pd.getXVals());
		float[] sold = { 10, 9, 9, 8, 8 };
		List<? extends Entry> slices = pd.getDataSet().getYVals();
		for (int i = 0; i < 5; i++) {
			assertEquals(sold[i], slices.get(i).getVal(), 0f);
		}

		// a tap on the first slice (it starts at 3 o'clock) opens the top seller's page
		tapRightOfMiddle(a, pie);
		Intent web = waitForStarted(a);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(0, web.getIntExtra("wvType", -1));
		assertEquals("http://o2o.store.example/products/product-1001.html", web.getStringExtra("URL"));

		// each tab opens the list with its title, source and status
		int[] tabs = { R.id.lloTabOrderTotal, R.id.lloTabOrderAmount, R.id.lloTabOrders2, R.id.lloTabOrdersSelf,
				R.id.lloTabNotPaid, R.id.lloTabDelivering, R.id.lloTabDelivered, R.id.lloTabServed,
				R.id.lloTabTradingSuccess };
		String[] titles = { "全部", "全部", "全部", "全部", "未支付", "未发货", "已发货", "已送达", "交易成功" };
		// -1 means no filter. The two source tabs pass 0 and 1, and the status tabs pass their
		// state codes.
		int[] types = { -1, -1, 0, 1, -1, -1, -1, -1, -1 };
		int[] states = { -1, -1, -1, -1, 0, 2, 6, 7, 12 };
		for (int i = 0; i < tabs.length; i++) {
			click(a, tabs[i]);
			Intent list = waitForStarted(a);
			assertEquals(RetailBillListActivity.class.getName(), list.getComponent().getClassName());
			assertEquals("零售订单-" + titles[i], list.getStringExtra("title"));
			// A default of -9 makes a missing extra fail even where -1 is expected.
			assertEquals(types[i], list.getIntExtra("orderType", -9));
			assertEquals(states[i], list.getIntExtra("orderState", -9));
		}
	}

	/** Taps from the right edge leftwards, just below the middle, until a slice takes the tap. */
	private static void tapRightOfMiddle(RetailBillActivity a, PieChart pie) {
		// The touch goes three pixels below the centre line, so it falls inside a slice that
		// starts at the 3 o'clock edge.
		float y = pie.getHeight() / 2f + 3;
		// The sweep moves 4 pixels left at a time from the right edge and stops once an activity
		// is queued. The peek leaves the intent in place for waitForStarted.
		for (int x = pie.getWidth() - 1; x >= 0 && shadowOf(a).peekNextStartedActivity() == null; x -= 4) {
			long now = SystemClock.uptimeMillis();
			// Only ACTION_UP events are sent, and the sweep relies on that alone being enough for
			// the chart to select a slice.
			MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
			pie.dispatchTouchEvent(up);
			up.recycle();
			// Idling runs the posted click, so a started activity can be seen before the next
			// step.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
