/*
 * Exercises the send-out list: each row's plus and minus buttons keep a count between 1 and 10,
 * and each button is disabled at its end. Tapping the count opens a dialog whose own buttons and
 * OK clamp typed values into the same range, while Cancel leaves the row unchanged. The express
 * row starts ItemActivity for a result. The test delivers that result back by hand and checks the
 * chosen company's name, then confirms the send-out.
 */
package android.osm.shop.shopboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.osm.shop.shopboss.ui.ItemActivity;
import android.osm.shop.shopboss.ui.SendOutActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The send-out screen, its counts, the count dialog and the express company. */
public class SendOutTest extends ShopTestBase {

	/**
	 * Clicks only while the button is enabled, so asking for more taps than the range allows stops
	 * quietly at the limit: 12 minus taps from 7 make six real clicks down to 1, and the rest are
	 * skipped.
	 */
	private static void tap(View row, int id, int times) {
		for (int i = 0; i < times; i++) {
			View button = row.findViewById(id);
			if (button.isEnabled()) {
				button.performClick();
			}
		}
	}

	@Test
	public void countsDialogExpressAndConfirm() throws Exception {
		SendOutActivity a = open(SendOutActivity.class);
		ListView list = (ListView) a.findViewById(R.id.lsvCommoditys);
		// All five rows are laid out as children, so getChildAt(1) is the second data row.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(5, list.getChildCount());
		View row = list.getChildAt(1);
		TextView count = (TextView) row.findViewById(R.id.txtSendNum);
		// The row starts at 10, the maximum, so the next plus tap leaves it unchanged.
		assertEquals("10", count.getText().toString());

		// plus stops at 10, minus at 1, each end disabling its button
		tap(row, R.id.ibtnAdd, 1);
		assertEquals("10", count.getText().toString());
		assertFalse(row.findViewById(R.id.ibtnAdd).isEnabled());
		// 10 minus three taps gives 7, and leaving the maximum enables plus again.
		tap(row, R.id.ibtnReduce, 3);
		assertEquals("7", count.getText().toString());
		assertTrue(row.findViewById(R.id.ibtnAdd).isEnabled());
		tap(row, R.id.ibtnReduce, 12);
		assertEquals("1", count.getText().toString());
		assertFalse(row.findViewById(R.id.ibtnReduce).isEnabled());
		tap(row, R.id.ibtnAdd, 1);
		assertEquals("2", count.getText().toString());

		// the count opens the dialog with it; its buttons keep 1 to 10 and OK sets the row
		count.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		EditText edit = (EditText) dialog.findViewById(R.id.edtSendNum);
		assertEquals("2", edit.getText().toString());
		// The first minus takes 2 to 1; the other two leave it at 1.
		for (int i = 0; i < 3; i++) {
			dialog.findViewById(R.id.btnReduce).performClick();
		}
		assertEquals("1", edit.getText().toString());
		edit.setText("9");
		// 9 plus one gives 10; the second plus stays at 10.
		dialog.findViewById(R.id.btnAdd).performClick();
		dialog.findViewById(R.id.btnAdd).performClick();
		assertEquals("10", edit.getText().toString());
		edit.setText("6");
		dialog.findViewById(R.id.btnOk).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("6", count.getText().toString());
		// cancel leaves the count
		count.performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtSendNum)).setText("3");
		dialog.findViewById(R.id.btnCancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("6", count.getText().toString());
		// an emptied count: minus starts from 1, and OK keeps the row within 1 to 10
		count.performClick();
		dialog = ShadowDialog.getLatestDialog();
		edit = (EditText) dialog.findViewById(R.id.edtSendNum);
		edit.setText("");
		// Minus on an empty field gives 1 rather than failing on the empty text.
		dialog.findViewById(R.id.btnReduce).performClick();
		assertEquals("1", edit.getText().toString());
		edit.setText("");
		// OK on an empty field sets the row to 1, the minimum.
		dialog.findViewById(R.id.btnOk).performClick();
		assertEquals("1", count.getText().toString());
		count.performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtSendNum)).setText("50");
		// A typed 50 is clamped to 10 when OK sets the row.
		dialog.findViewById(R.id.btnOk).performClick();
		assertEquals("10", count.getText().toString());

		// the express row opens the company list; the pick comes back into txtExpress
		click(a, R.id.lloExpress);
		Intent pickIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ItemActivity.class.getName(), pickIntent.getComponent().getClassName());
		ItemActivity pick = open(ItemActivity.class, pickIntent);
		// its screen: the title bar, then the list
		ViewGroup screen = (ViewGroup) ((ViewGroup) pick.findViewById(android.R.id.content)).getChildAt(0);
		ListView companies = (ListView) screen.getChildAt(1);
		assertEquals(4, companies.getAdapter().getCount());
		// Picks the third company; the pick finishes ItemActivity with RESULT_OK.
		companies.performItemClick(companies.getChildAt(2), 2, 2);
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// The test hands the recorded result back to the send-out screen itself, as the launching
		// screen's onActivityResult.
		shadowOf(a).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("速尔快递", text(a, R.id.txtExpress));

		click(a, R.id.btnConfirmSendOut);
		// Confirming the send-out closes the screen.
		assertTrue(a.isFinishing());
	}
}
