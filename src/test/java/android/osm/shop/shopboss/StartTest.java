/*
 * Checks the start sequence. LoginActivity first shows a welcome layout while the service starts.
 * On a first run it opens SplashActivity with three pages and their dots; the Go button appears on
 * the last page and records that the first run is done. Three seconds later the login form shows.
 * On later runs the form appears at once with no intro. A screen destroyed before the service
 * starts is never loaded.
 */
package android.osm.shop.shopboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.osm.shop.shopboss.ui.LoginActivity;
import android.osm.shop.shopboss.ui.SplashActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.util.SPUtils;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The welcome layout, the intro pages on a first run, then the login form. */
public class StartTest extends ShopTestBase {

	@Test
	public void firstStartShowsSplashThenLoginForm() throws Exception {
		// Built directly rather than with open(), because open() waits for mService, which stays
		// null until waitForService binds the service.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// while the service starts, the welcome layout shows
		assertNull(login.findViewById(R.id.edtUserName));
		// The form's fields are not there yet, so the welcome text is searched through the whole
		// view tree.
		assertTrue(texts(login.getWindow().getDecorView()).contains("正在启动"));
		waitForService();

		// isFrist has not been set in this test, so this counts as a first run and the intro
		// opens.
		Intent next = waitForStarted(login);
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		final SplashActivity splash = open(SplashActivity.class, next);
		ViewPager pager = splash.findViewById(R.id.viewPager);
		ViewGroup dots = splash.findViewById(R.id.layout_nums);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// Dot 0 holds the selected drawable while the first page shows; its constant state is kept
		// to compare later dots against.
		Drawable.ConstantState selected = ((ImageView) dots.getChildAt(0)).getDrawable().getConstantState();

		pager.setCurrentItem(2);
		// After moving to page 2, dot 2 has the selected drawable and dot 0 no longer does.
		assertEquals(selected, ((ImageView) dots.getChildAt(2)).getDrawable().getConstantState());
		assertFalse(selected.equals(((ImageView) dots.getChildAt(0)).getDrawable().getConstantState()));
		// the button shows when the last page's animations end
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Moves the clock 100 ms per pass so the page animations can finish.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return splash.findViewById(R.id.btnGo).getVisibility() == View.VISIBLE;
			}
		});
		click(splash, R.id.btnGo);
		assertTrue(splash.isFinishing());
		// SPUtils.get returns the default true when no value is stored, so false here means the
		// button saved it.
		assertEquals(false, SPUtils.get("isFrist", true));

		// the login screen shows its form three seconds after it opened the intro
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(login.findViewById(R.id.edtUserName).isShown());
		assertTrue(login.findViewById(R.id.edtPwd).isShown());
		assertTrue(login.findViewById(R.id.btnLogin).isShown());
		assertEquals(login.getString(R.string.deng_lu), text(login, R.id.txtTitleContent));
	}

	@Test
	public void laterStartShowsLoginFormAtOnce() throws Exception {
		SPUtils.put("isFrist", false);
		waitForService();
		LoginActivity login = open(LoginActivity.class);
		// No screen is started, so no intro opens.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(login.findViewById(R.id.edtUserName).isShown());
		assertTrue(login.findViewById(R.id.btnLogin).isShown());
	}

	@Test
	public void screenLeftBeforeTheServiceStartsIsNotLoaded() throws Exception {
		// Only created, so the welcome layout shows and the service is not yet bound.
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).create();
		LoginActivity login = controller.get();
		// the user leaves while the welcome layout shows
		controller.destroy();
		waitForService();
		// 200 ms covers several of App's 50 ms rechecks, so a load that was going to happen would
		// have happened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertNull(login.mService);
		assertNull(login.findViewById(R.id.edtUserName));
	}

	/**
	 * Walks the tree depth-first and joins every TextView's text, each followed by a newline.
	 */
	private static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof android.widget.TextView) {
			out.append(((android.widget.TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
