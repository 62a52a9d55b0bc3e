/*
 * Drives the VIP member list screen against the test server through Robolectric. After an admin
 * login it waits for the first page of ten rows and checks the first row's texts. It then sends
 * finger drags to the refresh view to load further pages, to survive a failed load while the
 * server is stopped, and to reach the end. Finally it pulls down to reload page one and runs a
 * name search. Pages hold ten rows, so counts of 10, 20 and 25 mark page boundaries. Between pulls
 * the main looper is idled 1.5 s so the last pull can spring back first.
 */
package android.osm.shop.shopboss.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.ShopTestBase;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;

/** The VIP list from smcadmin.memberstoreslist, with search, pull down and pull up. */
public class VipManageListTest extends ShopTestBase {

	@Test
	public void rowsSearchRefreshAndNextPage() throws Exception {
		loginAdmin();
		final VipManageListActivity a = open(VipManageListActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.plv);
		View pull = a.findViewById(R.id.refreshView);
		// Loading is asynchronous, so the test polls until the whole first page of ten rows is in
		// the adapter.
		waitFor(() -> list.getCount() == 10);
		// newest member first (shop-data.json)
		View row = list.getChildAt(0);
		assertEquals("会员账号：tangming48", rowText(row, R.id.txtVID));
		assertEquals("真实姓名：唐明", rowText(row, R.id.txtVipName));
		assertEquals("联系电话：13887368986", rowText(row, R.id.txtVipPhone));

		// pull up at the end of the list: page 2 is added
		list.setSelection(9);
		// Lets the selection lay out before the drag, so the list is at its end when the pull-up
		// starts.
		settle();
		// Dragging from y 400 up to 50 is a pull-up; the reverse direction would be a pull-down.
		drag(pull, 400, 50);
		waitFor(() -> list.getCount() == 20);
		// Row 10 is the first row of page 2 and is off screen, so it is built straight from the
		// adapter.
		assertEquals("会员账号：huchen91", rowText(list.getAdapter().getView(10, null, list), R.id.txtVID));

		// a pull up that fails leaves page 3 for the next one
		final TextView footer = (TextView) ((ViewGroup) pull).getChildAt(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// With the server stopped the next load fails, yet the footer is expected to show
		// jia_zai_cheng_gong.
		server.stop();
		list.setSelection(19);
		settle();
		drag(pull, 400, 50);
		waitFor(() -> a.getString(R.string.jia_zai_cheng_gong).equals(footer.getText().toString()));
		startServer();

		// page 3 brings the last 5 members; the empty page 4 ends the pulls and leaves them uncovered
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// The failed pull added nothing, so the list still has 20 rows and 19 is still its last.
		list.setSelection(19);
		settle();
		drag(pull, 400, 50);
		// 25 is the 20 rows already shown plus the five from page 3.
		waitFor(() -> list.getCount() == 25);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		list.setSelection(24);
		settle();
		drag(pull, 400, 50);
		waitFor(() -> a.getString(R.string.jia_zai_cheng_gong).equals(footer.getText().toString()));
		// The empty page 4 must add no rows.
		assertEquals(25, list.getCount());
		assertEquals(View.GONE, ((ViewGroup) pull).getChildAt(3).getVisibility());

		// pull down at the top (once the pull-up has sprung back): page 1 again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		list.setSelection(0);
		settle();
		// A drag from 50 down to 450 at the top of the list is a pull-down.
		drag(pull, 50, 450);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the screen waits 500 ms
		// The reload replaces the 25 rows instead of adding to them, which brings the count back
		// to 10.
		waitFor(() -> list.getCount() == 10);
		assertEquals("会员账号：tangming48", rowText(list.getAdapter().getView(0, null, list), R.id.txtVID));

		// search by name, after page 2 again, starts again at page 1
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		list.setSelection(9);
		settle();
		drag(pull, 400, 50);
		waitFor(() -> list.getCount() == 20);
		((EditText) a.findViewById(R.id.edtVID)).setText("王");
		click(a, R.id.txtSearh);
		// The search result replaces the 20 rows of two pages, and one member matches.
		waitFor(() -> list.getCount() == 1);
		assertEquals("真实姓名：王秀英", rowText(list.getAdapter().getView(0, null, list), R.id.txtVipName));
		assertTrue(rowText(list.getAdapter().getView(0, null, list), R.id.txtVipConsumptionMoney).startsWith("消费金额："));
	}

	private static String rowText(View row, int id) {
		// The cast requires that the id names a TextView inside the row.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void settle() {
		// Runs the main-looper work that falls due within 100 ms, such as layout and posted
		// animation steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A finger drag on the view from y1 to y2, in steps, as the touch system delivers it. */
	private static void drag(View v, float y1, float y2) {
		// All events share this down time; moves follow 16 ms apart and the up follows at 340 ms.
		long down = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y1, 0));
		for (int i = 1; i <= 20; i++) {
			// Step i of 20 moves linearly: with y1 400 and y2 50, step 10 is at 400 - 350 * 10 /
			// 20 = 225.
			v.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, x,
					y1 + (y2 - y1) * i / 20, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(down, down + 340, MotionEvent.ACTION_UP, x, y2, 0));
		// Lets the release start its work before the caller polls.
		settle();
	}
}
