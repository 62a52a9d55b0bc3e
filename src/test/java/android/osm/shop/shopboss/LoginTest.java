/*
 * Exercises login through the real form and service. A good pair opens home, marks the service
 * logged in and saves the pair, so a newly bound service logs in on its own and the form forwards
 * straight to home. Bad input is checked one case at a time, each with its toast, leaving the form
 * open and no auto-login saved. tryLogin is the shared step: it types the pair, taps the button
 * and waits for the form's answer.
 */
package android.osm.shop.shopboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.osm.shop.shopboss.config.DefaultConfig;
import android.osm.shop.shopboss.service.MainService;
import android.osm.shop.shopboss.service.MainServiceI;
import android.osm.shop.shopboss.ui.LoginActivity;
import android.osm.shop.shopboss.ui.MainActivity;
import android.widget.EditText;

import com.util.MD5Util;
import com.util.SPUtils;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The login form, smcadmin.login, the home screen and the saved login. */
public class LoginTest extends ShopTestBase {

	/** A new process starts logged out: the pair that a login puts in the request defaults is gone. */
	@Before
	public void loggedOut() {
		DefaultConfig.DEFAULT_HTTP_PARAMS.remove("adminname");
		DefaultConfig.DEFAULT_HTTP_PARAMS.remove("password");
	}

	@Test
	public void loginOpensHomeAndIsSavedForNextStart() throws Exception {
		SPUtils.put("isFrist", false);
		waitForService();
		LoginActivity login = open(LoginActivity.class);
		Intent home = tryLogin(login, ADMIN, PASSWORD);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertTrue(login.mService.isLogin());

		// the next start: a new service logs in with the saved pair, and the launcher goes home
		final MainServiceI next = (MainServiceI) Robolectric.setupService(MainService.class)
				.onBind(new Intent(app, MainService.class));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return next.isInitialized();
			}
		});
		assertTrue(next.isLogin());
		// The saved password is the MD516 hash of the typed one, not the plain text.
		assertEquals(MD5Util.MD516(PASSWORD), SPUtils.get("pwd", ""));
		LoginActivity again = open(LoginActivity.class);
		assertEquals(MainActivity.class.getName(), waitForStarted(again).getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void wrongInputGivesToastsAndKeepsForm() throws Exception {
		SPUtils.put("isFrist", false);
		waitForService();
		LoginActivity login = open(LoginActivity.class);
		assertNull(tryLogin(login, "", PASSWORD));
		waitForToast(R.string.qing_shu_ru_yong_hu_ming);
		assertNull(tryLogin(login, ADMIN, ""));
		waitForToast(R.string.qing_shu_ru_mi_ma);
		assertNull(tryLogin(login, "nobody", PASSWORD));
		waitForToast(R.string.yong_hu_bu_cun_zai_g);
		assertNull(tryLogin(login, ADMIN, "wrong"));
		waitForToast(R.string.mi_ma_cuo_wu);
		assertFalse(login.isFinishing());
		assertFalse(login.mService.isLogin());
		// A failed login must not turn on isAutoLogin.
		assertFalse((Boolean) SPUtils.get("isAutoLogin", false));
		assertTrue(login.findViewById(R.id.edtUserName).isShown());
	}

	/** Types the pair, taps the login button; returns the screen started, or null if none. */
	private static Intent tryLogin(final LoginActivity login, String name, String pwd) throws Exception {
		((EditText) login.findViewById(R.id.edtUserName)).setText(name);
		((EditText) login.findViewById(R.id.edtPwd)).setText(pwd);
		click(login, R.id.btnLogin);
		// A one-element array lets the anonymous Callable hand back the intent, since it can only
		// capture final locals. getNextStartedActivity consumes the intent, so it must be kept
		// from the call that found it.
		final Intent[] started = new Intent[1];
		// the form has answered when it opens a screen or enables its button again
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(login).getNextStartedActivity();
				// Stopping on a re-enabled button covers refusals, which start nothing, so the
				// result is then null.
				return started[0] != null || login.findViewById(R.id.btnLogin).isEnabled();
			}
		});
		return started[0];
	}
}
