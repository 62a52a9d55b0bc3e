/*
 * Opens the retail order list with both type and state set to -1, as the summary's all tab does.
 * It then runs the list through paging, the type popup, a parcel link, a search and a row tap.
 * Pages hold ten orders, so the 30 orders need two pull-ups, and a third pull-up finds nothing
 * more. The static helpers row, rowText and layout are shared with the bill detail and tracking
 * tests. They force the list to lay out so that rows can be read on the test looper.
 */
package android.osm.shop.shopboss.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.ShopTestBase;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The retail list from smcadmin.orderlist. */
public class RetailBillListTest extends ShopTestBase {

	@Test
	public void listPagesFiltersSearchesAndOpensDetailAndTracking() throws Exception {
		loginAdmin();
		// as the summary's "all" tab opens it
		Intent it = new Intent(app, RetailBillListActivity.class);
		it.putExtra("title", "零售订单-全部");
		it.putExtra("orderType", -1);
		it.putExtra("orderState", -1);
		final RetailBillListActivity a = open(RetailBillListActivity.class, it);
		final ListView plv = (ListView) a.findViewById(R.id.plv);
		// The first page holds ten orders, and further orders come only by pulling up.
		waitFor(() -> plv.getCount() == 10);
		assertEquals("零售订单-全部", text(a, R.id.txtTitleContent));
		assertEquals("全部", text(a, R.id.txtOrderType));
		// the newest retail order (10259): by the shop, not yet sent, no parcel
		View row = row(plv, 0);
		assertEquals("来源：代客订单", rowText(row, R.id.txtBillFrom));
		assertEquals("状态：未发货", rowText(row, R.id.txtBillStatu));
		assertEquals("真实姓名：宋慧敏", rowText(row, R.id.txtBillName));
		// A row with no parcel hides its whole express block as GONE.
		assertEquals(View.GONE, row.findViewById(R.id.lloExpress).getVisibility());

		// 30 retail orders: pull up twice for pages 2 and 3, then there is no more
		pullUp(plv);
		waitFor(() -> plv.getCount() == 20);
		pullUp(plv);
		waitFor(() -> plv.getCount() == 30);
		// The third pull-up finds no more orders, so the count stays at 30.
		pullUp(plv);
		assertEquals(30, plv.getCount());

		// the popup's 代客 choice shows the shop's orders from the first page
		click(a, R.id.lloOrderType);
		// The popup is taken from the application shadow, as the latest popup shown anywhere in
		// the app.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.txtOrderType1).performClick();
		// Choosing a type reloads from page one, so the count drops back to ten.
		waitFor(() -> plv.getCount() == 10);
		assertEquals("代客订单", text(a, R.id.txtOrderType));
		assertTrue(!popup.isShowing());
		for (int i = 0; i < 10; i++) {
			assertEquals("来源：代客订单", rowText(row(plv, i), R.id.txtBillFrom));
		}
		// second row: order 10253, sent by 申通 as 220466565047
		row = row(plv, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.lloExpress).getVisibility());
		assertEquals("快递单号：220466565047", rowText(row, R.id.txtExpressID));
		// The number is cut from the row's own label, so the search below uses whatever number the
		// row shows.
		final String orderNo = rowText(row, R.id.txtBillID).substring("订单号：".length());

		// its express link opens tracking for its parcel
		row.findViewById(R.id.txtExpressTracking).performClick();
		Intent track = waitForStarted(a);
		assertEquals(ExpressTrackingActivity.class.getName(), track.getComponent().getClassName());
		assertEquals("shentong", track.getStringExtra("com"));
		assertEquals("220466565047", track.getStringExtra("nu"));

		// search by its order number; a second tap before the answer leaves no loading dialog behind
		((EditText) a.findViewById(R.id.edtBID)).setText(orderNo);
		click(a, R.id.txtSearh);
		click(a, R.id.txtSearh);
		waitFor(() -> plv.getCount() == 1);
		// Idling first runs any pending dismissal before the dialogs are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Every dialog ever shown is checked, so a dialog left open by either search fails the
		// test.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		row = row(plv, 0);
		assertEquals("订单号：" + orderNo, rowText(row, R.id.txtBillID));

		// a row opens the bill detail
		plv.performItemClick(row, 0, plv.getItemIdAtPosition(0));
		Intent detail = waitForStarted(a);
		assertEquals(BillDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("10253", detail.getStringExtra("orderid"));
	}

	/** The row view on the screen for a position, scrolled into view. */
	static View row(ListView list, int position) {
		// setSelection scrolls the position into view, and layout then builds its row view.
		list.setSelection(position);
		layout(list);
		// The child index is the position minus the first visible position. For example, position
		// 25 with rows from 20 onward on screen is child 5.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void layout(View v) {
		// Running 50 ms of queued main-thread work first lets pending adapter updates land before
		// the measure.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// Measuring the root exactly at its current size and laying it out makes the ListView
		// create children for its items without waiting for a real frame.
		v.getRootView().measure(View.MeasureSpec.makeMeasureSpec(v.getRootView().getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(v.getRootView().getHeight(), View.MeasureSpec.EXACTLY));
		v.getRootView().layout(0, 0, v.getRootView().getWidth(), v.getRootView().getHeight());
	}

	/** Scrolls to the end of the list, pulls it up by a finger's drag and waits until it is back at rest. */
	private static void pullUp(ListView list) throws Exception {
		// Scrolling to the last row first puts the list at its end, where a pull-up can take hold.
		row(list, list.getCount() - 1);
		// The events go to the list's parent, the layout that holds the list and its footer.
		ViewGroup layout = (ViewGroup) list.getParent();
		float x = layout.getWidth() / 2f;
		float y = layout.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// The finger moves up 400 pixels in two steps of 200 and lifts where it stopped.
		float[] ys = { y, y - 200, y - 400, y - 400 };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], x, ys[i], 0);
			layout.dispatchTouchEvent(e);
			// Each event is recycled after dispatch, since obtain takes events from a shared pool.
			e.recycle();
		}
		// the answer comes back, the footer shows its result for a second and the list springs back
		final TextView footer = (TextView) layout.getChildAt(2);
		final String atRest = list.getContext().getString(R.string.shang_la_jia_zai_geng_duo);
		waitFor(() -> {
			// Each poll advances the looper by 100 ms, so the footer's timed return to rest can
			// happen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return atRest.equals(footer.getText().toString());
		});
	}
}
