/*
 * Opens the commission list in its settled state, as the report's settled tab does. It compares
 * the rows with the same periods fetched directly through HttpCommon.financeList(1), so only the
 * label and formatting of each field is fixed by the test. It then checks that a row tap starts
 * the period order list with that period's issue and title. Last, a pull-down gesture on the
 * refresh view must reload the list without changing its size.
 */
package android.osm.shop.shopboss.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.ShopTestBase;
import android.osm.shop.shopboss.http.HttpCommon;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.util.http.json.bean.FinanceList;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The commission list from smcadmin.financelist, as the report's settled tab opens it. */
public class CommissionManageListTest extends ShopTestBase {

	@Test
	public void rowsTapAndRefresh() throws Exception {
		loginAdmin();
		// The periods are fetched before the screen opens so the test has raw values to compare
		// row text with. The argument 1 matches the commissionState extra given to the screen.
		List<FinanceList> settled = HttpCommon.financeList(1).getFinanceList();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommissionManageListActivity.class);
		intent.putExtra("title", "佣金管理-已结算");
		intent.putExtra("commissionState", 1);
		final CommissionManageListActivity a = open(CommissionManageListActivity.class, intent);
		final ListView list = (ListView) a.findViewById(R.id.plv);
		waitFor(() -> list.getCount() > 0);
		// A short idle lets the rows be laid out after the data arrives, so getChildAt(0) returns
		// a view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		assertEquals("佣金管理-已结算", text(a, R.id.txtTitleContent));
		assertEquals(7, list.getCount()); // seven settled periods in shop-data.json
		FinanceList first = settled.get(0);
		View row = list.getChildAt(0);
		assertEquals("期数：" + first.getIssue(), rowText(row, R.id.txtPeriods));
		assertEquals("结款状态：已结算", rowText(row, R.id.txtKnotState));
		assertEquals("总金额：" + first.getLumpSum() + "元", rowText(row, R.id.txtAllMoney));
		assertEquals("总佣金：" + first.getZtdBrokerage() + "元", rowText(row, R.id.txtAllCommission));

		// a tap on a row opens that period's orders
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent period = waitForStarted(a);
		assertEquals(CommissionManagePeriodListActivity.class.getName(), period.getComponent().getClassName());
		assertEquals(settled.get(1).getIssue(), period.getIntExtra("Issue", -1));
		// The title ends with the position plus one, so position 1 gives " 2期".
		assertTrue(period.getStringExtra("title"), period.getStringExtra("title").endsWith(" 2期"));

		// pull down: the list loads again, replacing its rows
		ViewGroup pull = (ViewGroup) a.findViewById(R.id.refreshView);
		// The drag goes from y 50 to 450 in twenty steps of 20 pixels, 16 ms apart. That is far
		// enough past the header for the pull view to start a refresh when the finger lifts.
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
		for (int i = 1; i <= 20; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 50 + 20 * i, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 340, MotionEvent.ACTION_UP, x, 450, 0));
		final TextView head = (TextView) pull.getChildAt(0);
		// Right after release the header already shows the refreshing text, before any answer has
		// arrived.
		assertEquals("正在刷新...", head.getText().toString());
		// The 600 ms idle lets the reload request go out before waitFor starts polling the header
		// text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the screen waits 500 ms
		waitFor(() -> "刷新成功".equals(head.getText().toString()));
		// The count is still seven, which shows the reload replaced the rows rather than appending
		// to them.
		assertEquals(7, list.getCount());
	}

	/**
	 * This throws if the id is missing from the row or is not a TextView.
	 */
	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
