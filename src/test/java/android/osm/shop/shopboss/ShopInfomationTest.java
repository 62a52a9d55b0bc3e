/*
 * Covers the shop-details screen reached from the home title button after an admin login. It
 * checks the fields filled from the server, the QR image and the update notice. It then runs the
 * address toggle: an empty address is refused, and a save fails while the server is stopped and
 * then succeeds after a restart. It follows the password and re-login links, then logs in again to
 * see the server-saved address. A second test opens the screen with no login and checks that a
 * save is refused.
 */
package android.osm.shop.shopboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.osm.shop.shopboss.config.DefaultConfig;
import android.osm.shop.shopboss.ui.EditPwdActivity;
import android.osm.shop.shopboss.ui.LoginActivity;
import android.osm.shop.shopboss.ui.MainActivity;
import android.osm.shop.shopboss.ui.ShopInfomationActivity;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;

/** Shop details, opened from the home screen's title button after login. */
public class ShopInfomationTest extends ShopTestBase {

	/**
	 * Clears the started-activity queue first, so waitForStarted returns the screen the title
	 * button opened rather than one queued earlier.
	 */
	private ShopInfomationActivity openFromHome() throws Exception {
		MainActivity home = open(MainActivity.class);
		shadowOf(home).clearNextStartedActivities();
		click(home, R.id.ibtnTitleRight);
		Intent intent = waitForStarted(home);
		assertEquals(ShopInfomationActivity.class.getName(), intent.getComponent().getClassName());
		return open(ShopInfomationActivity.class, intent);
	}

	@Test
	public void showsDetailsSavesAddressAndLinks() throws Exception {
		loginAdmin();
		// The QR code file is written after login; waiting for it to be non-empty lets the screen
		// load a bitmap from it.
		waitFor(() -> new File(DefaultConfig.userQRCodePath).length() > 0);
		final ShopInfomationActivity shop = openFromHome();

		assertEquals("门店编号：md0571001", text(shop, R.id.txtShopID));
		assertEquals("门店名称：邻里鲜便利店（文三路店）", text(shop, R.id.txtShopName));
		assertEquals("门店联系人：王建国", text(shop, R.id.txtShoper));
		assertEquals("联系电话：13857112345", text(shop, R.id.txtShopPhone));
		assertEquals("浙江省杭州市西湖区文三路398号东方通信大厦1楼", text(shop, R.id.edtAddress));
		assertEquals(shop.getString(R.string.ban_ben_s, "1.0"), text(shop, R.id.txtVersion));
		// the QR code made after login, and the server's version 3 against the installed 1
		waitFor(() -> ((ImageView) shop.findViewById(R.id.imgUserQRCode)).getDrawable() instanceof BitmapDrawable);
		waitFor(() -> shop.getString(R.string._fa_xian_xin_ban_ben_).equals(text(shop, R.id.txtShowVersion)));

		// the toggle: an empty address is refused and the field stays open
		EditText address = (EditText) shop.findViewById(R.id.edtAddress);
		// The first click makes the address field editable; the next click tries to save.
		click(shop, R.id.ibtnAlterAddress);
		assertTrue(address.isEnabled());
		address.setText("");
		click(shop, R.id.ibtnAlterAddress);
		waitForToast(R.string.men_dian_di_zhi_bu_neng_wei_kong);
		assertTrue(address.isEnabled());
		// a save that fails shows the saved address again, and the same text can be sent again
		server.stop();
		address.setText("浙江省杭州市西湖区文二路100号\"鲜\"店");
		click(shop, R.id.ibtnAlterAddress);
		waitFor(() -> "浙江省杭州市西湖区文三路398号东方通信大厦1楼".equals(address.getText().toString()));
		// The restarted server reloads its data file, so it again holds the original address.
		startServer();
		// a new address is saved through smcadmin.modifyaddress
		click(shop, R.id.ibtnAlterAddress);
		address.setText("浙江省杭州市西湖区文二路100号\"鲜\"店");
		click(shop, R.id.ibtnAlterAddress);
		assertFalse(address.isEnabled());
		// Success is seen in the service's details, which change only after the server accepts the
		// save.
		waitFor(() -> "浙江省杭州市西湖区文二路100号\"鲜\"店".equals(shop.mService.getmShoBossDetail().getAddress()));

		// the password link
		click(shop, R.id.lloEditPwd);
		assertEquals(EditPwdActivity.class.getName(), waitForStarted(shop).getComponent().getClassName());
		// re-login logs out and opens the login form
		click(shop, R.id.lloReLoginn);
		assertEquals(LoginActivity.class.getName(), waitForStarted(shop).getComponent().getClassName());
		waitForToast(R.string.qing_chong_xin_deng_lu);
		assertFalse(shop.mService.isLogin());
		assertTrue(shop.isFinishing());

		// the next login and open show the address that the server saved
		app.getService().login(ADMIN, PASSWORD, null);
		waitFor(() -> app.getService().isLogin());
		ShopInfomationActivity again = openFromHome();
		assertEquals("浙江省杭州市西湖区文二路100号\"鲜\"店", text(again, R.id.edtAddress));
	}

	@Test
	public void addressSaveWithoutLoginIsRefused() throws Exception {
		// opened from the update notice with no login: no details, and a save is refused
		waitForService();
		final ShopInfomationActivity shop = open(ShopInfomationActivity.class);
		final EditText address = (EditText) shop.findViewById(R.id.edtAddress);
		click(shop, R.id.ibtnAlterAddress);
		address.setText("浙江省杭州市西湖区文二路100号");
		click(shop, R.id.ibtnAlterAddress);
		// The refused save clears the field, since there are no details to restore.
		waitFor(() -> address.getText().length() == 0);
		assertNull(shop.mService.getmShoBossDetail());
	}
}
