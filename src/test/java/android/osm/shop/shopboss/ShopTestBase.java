/*
 * Shared setup and polling helpers for the screen tests. Before each test a shop server starts
 * from its data file, the static login pair is cleared, and bindService for MainService is mapped
 * to a service built here. After each test the server stops. Every wait runs through waitFor,
 * which drains the main looper each pass and polls a condition against a 15-second wall-clock
 * deadline. Helpers that depend on App's 50 ms service rechecks also move the looper clock.
 */
package android.osm.shop.shopboss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.osm.shop.shopboss.config.DefaultConfig;
import android.osm.shop.shopboss.service.MainService;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/**
 * What every screen test shares: a fresh shop server on port 80 (the code's host names point at
 * 127.0.0.1 through stubs/hosts), MainService bound as Android would bind it, and waiting while
 * the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
	public static final String ADMIN = "md0571001";
	public static final String PASSWORD = "shop8888";

	protected ShopServer server;
	protected App app;

	@Before
	public void startServerAndService() throws Exception {
		startServer();
		// a new process holds no login pair: statics outlive one test in this JVM
		DefaultConfig.DEFAULT_HTTP_PARAMS.remove("adminname");
		DefaultConfig.DEFAULT_HTTP_PARAMS.remove("password");
		app = (App) RuntimeEnvironment.getApplication();
		MainService service = Robolectric.setupService(MainService.class);
		Intent bind = new Intent(app, MainService.class);
		// Any bindService for this component now gets this service's binder, so App binds it as it
		// would on a device.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MainService.class), service.onBind(bind));
	}

	/** Starts the shop server afresh from its data, as after a stop. */
	protected void startServer() throws Exception {
		// Each start reloads the JSON data, so changes made through the server last only until it
		// is stopped and started again.
		server = ShopServer.start(80, "stubs/server/shop-data.json");
	}

	@After
	public void stopServer() {
		// Stopping frees port 80 for the next test's server.
		server.stop();
	}

	/** Runs the main looper until the condition holds, for at most 15 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is real time, not looper time.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// idle runs only tasks that are already due; it does not move the clock.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The condition is checked before the deadline, so a condition that first holds at the
			// deadline still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The short sleep gives background threads, such as network requests, time to post
			// their results.
			Thread.sleep(20);
		}
	}

	/**
	 * Binds MainService as the first screen does (App.init) and lets the clock run until it has
	 * started. While the service is still starting, App looks again every 50 ms; waitFor leaves
	 * the clock stopped, so after a look that came too early open() would wait in vain.
	 */
	public void waitForService() throws Exception {
		app.init(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each pass moves the clock 50 ms, so App's next recheck falls due.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				return app.isInitialized();
			}
		});
	}

	/** Starts a screen as Android would and waits until it has loaded (its service is set). */
	public static <T extends BaseActivity> T open(Class<T> cls, Intent intent) throws Exception {
		// setup runs create, start, resume and the later lifecycle steps before the wait begins.
		final T activity = Robolectric.buildActivity(cls, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// App checks the service again after 50 ms, so the clock must move
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				return activity.mService != null;
			}
		});
		return activity;
	}

	public static <T extends BaseActivity> T open(Class<T> cls) throws Exception {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Waits until the latest toast shows the given text. */
	public static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so a toast that a later one replaced fails
				// the wait.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	public static void waitForToast(int resId) throws Exception {
		waitForToast(RuntimeEnvironment.getApplication().getString(resId));
	}

	/** Waits until the screen starts another one, and returns its intent. */
	public static Intent waitForStarted(final Activity activity) throws Exception {
		// A one-element array lets the anonymous Callable hand the intent out.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so each started screen is
				// returned once.
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Binds the service, logs the admin in through it and waits until the login holds. */
	protected void loginAdmin() throws Exception {
		waitForService();
		app.getService().login(ADMIN, PASSWORD, null);
		waitFor(() -> app.getService().isLogin());
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		// Runs the work the click posted before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
