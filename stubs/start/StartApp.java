/*
 * The start: a stand-in for the Android host that launches the app under Robolectric, as a phone
 * would. It starts the shop server from stubs/server (unless one already answers on port 80),
 * lets Robolectric create App from the manifest, binds MainService (the part of the system that
 * Robolectric does not do by itself), opens the LAUNCHER activity, follows the screens it opens
 * until the first screen that asks for input, writes a PNG screenshot of each screen it passes
 * to target/screenshots/ and prints their visible texts.
 * Run: mvn -q test -Dtest=StartApp (see README).
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.osm.shop.shopboss.App;
import android.osm.shop.shopboss.BaseActivity;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.service.MainService;
import android.osm.shop.shopboss.ui.LoginActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import shopserver.ShopServer;

/**
 * Runs the app on a screen fixed at 360 by 640 dp at mdpi, with a main looper whose clock moves
 * only when idle() steps it, unlike a phone, where the device sets the screen and the clock runs
 * in real time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		ShopServer server = null;
		try {
			server = ShopServer.start(80, "stubs/server/shop-data.json");
		} catch (BindException e) {
			System.out.println("shop server: one already answers on port 80");
		}
		App app = (App) RuntimeEnvironment.getApplication();
		MainService service = Robolectric.setupService(MainService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
				service.onBind(new Intent(app, MainService.class)));

		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitLoaded((BaseActivity) login);
		Intent next = shadowOf(login).getNextStartedActivity();
		if (next != null) {
			// the first run opens the intro pages over the login screen
			Activity splash = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			waitLoaded((BaseActivity) splash);
			show(splash, "1-splash");
			View go = splash.findViewById(R.id.btnGo);
			if (go != null) {
				go.performClick();
			}
			// the login screen shows its form three seconds after it opened the intro
			idle(3500);
		}
		show(login, "2-" + login.getClass().getSimpleName());
		if (server != null) {
			server.stop();
		}
	}

	private static void waitLoaded(BaseActivity activity) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (activity.mService == null && System.currentTimeMillis() < end) {
			idle(50);
		}
		idle(300);
	}

	private static void idle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			// Each pass moves the looper clock 50 ms but sleeps only 25 ms, so posted work comes
			// due up to twice as fast as on a phone, and idle(3500) covers more than 3.5 seconds
			// of app time.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(25);
		} while (System.currentTimeMillis() < end);
	}

	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen " + activity.getClass().getSimpleName() + " -> " + file.getPath());
		printTexts(root);
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() == null ? "" : "[" + text.getHint() + "]";
			if (shown.length() > 0) {
				System.out.println("  " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
