/*
 * Drives the home screen after login with native graphics, so downloaded images have real pixels.
 * Each ad image is told apart by the colour at its centre and mapped to the link its tap must
 * open. The test then checks the notice ticker's newest entry and the details it opens, the retail
 * link, the menu's screens and toasts, and finally the three-second ad rotation with its dots.
 * waitDrawn advances the looper clock one frame at a time while real time passes for loads, and
 * assertStarted reads the next started intent.
 */
package android.osm.shop.shopboss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.osm.shop.shopboss.ui.AnnouncementDetailsActivity;
import android.osm.shop.shopboss.ui.CommissionManageActivity;
import android.osm.shop.shopboss.ui.MainActivity;
import android.osm.shop.shopboss.ui.ProfitReportActivity;
import android.osm.shop.shopboss.ui.RetailBillActivity;
import android.osm.shop.shopboss.ui.ShopInfomationActivity;
import android.osm.shop.shopboss.ui.VipManageActivity;
import android.osm.shop.shopboss.ui.WebActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The home screen, opened after login, with its ads, notices and menu. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends ShopTestBase {

	@Test
	public void homeShowsAdsAndNoticesAndOpensItsScreens() throws Exception {
		loginAdmin();
		final MainActivity home = open(MainActivity.class);
		// the three lists are asked for 500 ms after the screen loads
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		// flash ads (adid 237): one page per ad, each with the server's image, a tap opens its link
		ViewGroup advView = (ViewGroup) home.findViewById(R.id.advView);
		// advView holds the ViewPager as child 0 and the dot row as child 1, which is read again
		// below.
		final ViewPager pager = (ViewPager) advView.getChildAt(0);
		waitDrawn(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter's count, three laid-out pages and a decoded image on each must all
				// hold, since color returns 0 for a page without a bitmap.
				return pager.getAdapter().getCount() == 3 && pager.getChildCount() == 3
						&& color(pager.getChildAt(0)) != 0 && color(pager.getChildAt(1)) != 0
						&& color(pager.getChildAt(2)) != 0;
			}
		});
		// Maps colour to link. Each tapped page removes its own entry, so three distinct images,
		// each matched to its link, leave the map empty; a repeated colour would yield a null link
		// and fail.
		Map<Integer, String> flash = new HashMap<Integer, String>();
		flash.put(Color.parseColor("#E8423F"), "http://shop.example/activity/weekend-sale.html");
		flash.put(Color.parseColor("#1F8A70"), "http://shop.example/activity/crab.html");
		flash.put(Color.parseColor("#F2A541"), "http://shop.example/activity/newmember.html");
		for (int i = 0; i < 3; i++) {
			View page = pager.getChildAt(i);
			page.performClick();
			assertStarted(home, WebActivity.class, "URL", flash.remove(color(page)));
		}
		assertEquals(0, flash.size());
		// ad slots 1 to 3 (adid 238, 239, 240): their images, a tap opens the ad's link
		int[] slots = { R.id.imgAdv1, R.id.imgAdv2, R.id.imgAdv3 };
		final int[] colors = { Color.parseColor("#3D7EA6"), Color.parseColor("#8E44AD"),
				Color.parseColor("#27AE60") };
		String[] links = { "http://shop.example/activity/grain-oil.html",
				"http://shop.example/activity/dairy.html", "http://shop.example/activity/fruit.html" };
		for (int i = 0; i < 3; i++) {
			final View slot = home.findViewById(slots[i]);
			final int c = colors[i];
			waitDrawn(new Callable<Boolean>() {
				public Boolean call() {
					return color(slot) == c;
				}
			});
			click(home, slots[i]);
			assertStarted(home, WebActivity.class, "URL", links[i]);
		}

		// the notice ticker shows the newest notice; a tap opens its details as HTML
		final ViewGroup ticker = (ViewGroup) home.findViewById(R.id.afficheView);
		waitDrawn(new Callable<Boolean>() {
			public Boolean call() {
				return visibleText(ticker) != null;
			}
		});
		TextView shown = visibleText(ticker);
		assertEquals("关于节假日期间门店配送安排的通知", shown.getText().toString());
		shown.performClick();
		Intent details = assertStarted(home, AnnouncementDetailsActivity.class, "title",
				"关于节假日期间门店配送安排的通知");
		// the server moves its dates so that its data day (2015-12-20) is today
		long days = ChronoUnit.DAYS.between(LocalDate.of(2015, 12, 20), LocalDate.now());
		// For example, two days after the data day, days is 2 and the expected time is 10:00:00 on
		// yesterday's date, one day before today.
		assertEquals(LocalDate.of(2015, 12, 19).plusDays(days) + " 10:00:00", details.getStringExtra("time"));
		assertEquals(1, details.getIntExtra("wvType", 0));
		assertEquals("<p>各位门店伙伴：</p><p>节假日期间快递配送<strong>正常进行</strong>，门店自提订单请于当日20:00前完成核销。</p>"
				+ "<p>如有疑问请联系区域客服：400-800-1234。</p>", details.getStringExtra("wvHtml"));

		// retail opens the shop's link from smcadmin.linkurl
		click(home, R.id.btnRetail);
		Intent retail = assertStarted(home, WebActivity.class, "URL",
				"http://shop.example/o2o/index.html?ztdno=ZT0571001");
		assertEquals(0, retail.getIntExtra("wvType", -1));

		// the menu and the title button
		click(home, R.id.btnVipManager);
		assertStarted(home, VipManageActivity.class, null, null);
		click(home, R.id.btnCommissionManager);
		assertStarted(home, CommissionManageActivity.class, null, null);
		click(home, R.id.btnRetailBill);
		assertStarted(home, RetailBillActivity.class, null, null);
		click(home, R.id.btnProfitReport);
		assertStarted(home, ProfitReportActivity.class, null, null);
		click(home, R.id.ibtnTitleRight);
		assertStarted(home, ShopInfomationActivity.class, null, null);
		// Each row pairs a button with the toast resource it must show; the recorded toasts are
		// reset before each tap, so only the new one counts.
		int[][] toasts = { { R.id.btnWholesale, R.string.chi_gong_neng },
				{ R.id.btnWholesaleBill, R.string.chi_gong_neng }, { R.id.btnMore, R.string.more_txt } };
		for (int[] t : toasts) {
			ShadowToast.reset();
			click(home, t[0]);
			waitForToast(t[1]);
		}

		// the flash ads cycle, one every 3 seconds, with the dots following
		ViewGroup dots = (ViewGroup) advView.getChildAt(1);
		assertEquals(3, dots.getChildCount());
		int first = pager.getCurrentItem();
		for (int step = 1; step <= 3; step++) {
			// The next page wraps around: with first = 2, step 1 expects 0, and step 3 comes back
			// to 2.
			int expected = (first + step) % 3;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
			assertEquals(expected, pager.getCurrentItem());
			Object selected = ((ImageView) dots.getChildAt(expected)).getDrawable();
			for (int d = 0; d < 3; d++) {
				Object dot = ((ImageView) dots.getChildAt(d)).getDrawable();
				// Only the dot at the current page shares the selected dot's Bitmap object; every
				// other dot must hold a different one.
				assertEquals(d == expected, sameBitmap(dot, selected));
			}
		}
	}

	/** Like waitFor, but lets the clock run on a frame at a time, so that views lay out and draw. */
	private static void waitDrawn(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Each pass advances the looper clock by one 16 ms frame so posted layout and draw
			// work runs, then sleeps 20 ms of real time for work off the main thread; after 15
			// seconds it fails.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(20);
		}
	}

	/** Checks the next screen that home started: its class and, if named, one extra. */
	private static Intent assertStarted(MainActivity home, Class<?> cls, String extra, String value)
			throws Exception {
		// waitForStarted supplies the next started intent. The extra is compared only when a name
		// is given, so the menu checks pass null for both.
		Intent started = waitForStarted(home);
		assertEquals(cls.getName(), started.getComponent().getClassName());
		if (extra != null) {
			assertEquals(value, started.getStringExtra(extra));
		}
		return started;
	}

	/** The colour at the middle of the image that the view shows, 0 while it shows none. */
	private static int color(View view) {
		Object d = ((ImageView) view).getDrawable();
		// Also 0 when the image is a drawable that is not a bitmap; a transparent centre pixel
		// reads as 0 as well, which callers treat as not yet drawn.
		if (!(d instanceof BitmapDrawable)) {
			return 0;
		}
		android.graphics.Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static boolean sameBitmap(Object a, Object b) {
		// Compares Bitmap identity, not pixels, so two dots count as the same only when they hold
		// the same Bitmap object.
		return ((BitmapDrawable) a).getBitmap() == ((BitmapDrawable) b).getBitmap();
	}

	private static TextView visibleText(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			// Every child is cast to TextView; the first that is visible and has text is returned,
			// or null while none is.
			TextView text = (TextView) group.getChildAt(i);
			if (text.getVisibility() == View.VISIBLE && text.getText().length() > 0) {
				return text;
			}
		}
		return null;
	}
}
