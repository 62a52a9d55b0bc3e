/*
 * Checks what the app does when it starts with no network and the network later returns. Saved
 * credentials with auto-login, plus a null active network, leave a freshly bound MainService
 * logged out. The login screen then forwards to home, which shows the offline banner and answers
 * the member button with an error toast. Setting a Wi-Fi NetworkInfo and then sending the
 * connectivity broadcast makes the test wait for two things: the banner to hide and the service to
 * log in. After that the same button opens VipManageActivity.
 */
package android.osm.shop.shopboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.osm.shop.shopboss.service.MainService;
import android.osm.shop.shopboss.ui.LoginActivity;
import android.osm.shop.shopboss.ui.MainActivity;
import android.view.View;

import com.util.MD5Util;
import com.util.SPUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The banner without a network, and the saved login tried again when it returns. */
public class NetStateTest extends ShopTestBase {

	@Test
	public void offlineBannerAndLoginRetriedWhenNetworkReturns() throws Exception {
		// the app starts without a network, with the login that an earlier run saved
		SPUtils.put("isFrist", false);
		SPUtils.put("isAutoLogin", true);
		SPUtils.put("uname", ADMIN);
		// The stored password is the MD5Util.MD516 form of PASSWORD, not the plain text.
		SPUtils.put("pwd", MD5Util.MD516(PASSWORD));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means the app sees no connection from its first check.
		shadowOf(cm).setActiveNetworkInfo(null);
		// The base class already bound a service; this binding replaces it, so the service App
		// gets is created after the network was cleared.
		MainService service = Robolectric.setupService(MainService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MainService.class), service.onBind(new Intent(app, MainService.class)));
		waitForService();
		// Auto-login is on, but without a network the service is not logged in.
		assertFalse(app.getService().isLogin());

		LoginActivity login = open(LoginActivity.class);
		// Since isFrist is false, no intro opens and the login screen goes straight to home.
		Intent next = waitForStarted(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		final MainActivity home = open(MainActivity.class, next);
		assertEquals(View.VISIBLE, home.findViewById(R.id.lloNetState).getVisibility());
		click(home, R.id.btnVipManager);
		waitForToast(R.string.net_error_txt);
		// The refused button starts no screen at all.
		assertNull(shadowOf(home).getNextStartedActivity());

		// the network returns: Android updates the active network and broadcasts the change
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The active network is set before the broadcast, so anything that reads
		// ConnectivityManager when the broadcast arrives sees the connection.
		shadowOf(cm).setActiveNetworkInfo(wifi);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.lloNetState).getVisibility() == View.GONE;
			}
		});
		// The saved login is tried again after the network returns; this waits for it to succeed.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.mService.isLogin();
			}
		});
		click(home, R.id.btnVipManager);
		assertEquals(android.osm.shop.shopboss.ui.VipManageActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
