/*
 * Opens the tracking screen with the com and nu extras and checks what it shows for a known parcel
 * and for an unknown one. For the known parcel the events come newest first, and only the first
 * row is marked as new. For the unknown parcel the server's message fills the empty view and the
 * list stays empty.
 */
package android.osm.shop.shopboss.ui;

import static android.osm.shop.shopboss.ui.RetailBillListTest.layout;
import static android.osm.shop.shopboss.ui.RetailBillListTest.row;
import static android.osm.shop.shopboss.ui.RetailBillListTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.ShopTestBase;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

/** Parcel tracking through the tracking query (Common.getVerify). */
public class ExpressTrackingTest extends ShopTestBase {

	@Test
	public void eventsNewestFirstWithTheFirstMarked() throws Exception {
		loginAdmin();
		final ExpressTrackingActivity a = open(ExpressTrackingActivity.class, track("yunda", "1900585545244"));
		final ListView list = (ListView) a.findViewById(R.id.lsvExpressTracking);
		// The known parcel has seven events, and the wait ends only when all of them are in the
		// adapter.
		waitFor(() -> list.getCount() == 7);
		// The layout creates the row views so that the first rows can be read.
		layout(list);

		View first = list.getChildAt(0);
		assertEquals("【杭州市】快件已签收，签收人：本人，感谢使用韵达快递，期待再次为您服务", rowText(first, R.id.txtExpressContent));
		assertEquals(View.VISIBLE, first.findViewById(R.id.txtShowNew).getVisibility());
		View second = list.getChildAt(1);
		assertEquals("【杭州市】西湖区文三路营业部派件员 小李 13306998623 正在为您派件", rowText(second, R.id.txtExpressContent));
		assertEquals(View.INVISIBLE, second.findViewById(R.id.txtShowNew).getVisibility());
		// The times are compared as strings. A newer event therefore sorts higher only while both
		// share one fixed-width format.
		assertTrue(rowText(first, R.id.txtExpressTime).compareTo(rowText(second, R.id.txtExpressTime)) > 0);
		// row scrolls the list so that the seventh row, the oldest event, has a view.
		assertEquals("【宁波市】韵达快递已揽收", rowText(row(list, 6), R.id.txtExpressContent));
	}

	@Test
	public void unknownParcelShowsTheServersMessage() throws Exception {
		loginAdmin();
		final ExpressTrackingActivity a = open(ExpressTrackingActivity.class, track("yunda", "123"));
		// The wait matches only the start of the message, because the full text is compared after
		// a trim below.
		waitFor(() -> text(a, R.id.txtEmpty).startsWith("没有查到"));
		// The message repeats the carrier code and the number that were sent, so it must match the
		// extras passed to track.
		assertEquals("没有查到快递公司 yunda 单号 123 的物流信息，请核对快递公司和单号后再查询。", text(a, R.id.txtEmpty).trim());
		assertEquals(View.VISIBLE, a.findViewById(R.id.txtEmpty).getVisibility());
		assertEquals(0, ((ListView) a.findViewById(R.id.lsvExpressTracking)).getCount());
	}

	/** The intent that the bill detail's track button and the retail list's express link put. */
	private Intent track(String com, String nu) {
		Intent it = new Intent(app, ExpressTrackingActivity.class);
		it.putExtra("com", com);
		it.putExtra("nu", nu);
		return it;
	}
}
