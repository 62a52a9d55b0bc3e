/*
 * Tests WebActivity and AnnouncementDetailsActivity through ShadowWebView, which records loads
 * instead of fetching. With wvType 0 the screen loads a URL; with wvType 1 it loads HTML, putting
 * a placeholder in for blank input. The web client hands a payment scheme link to an outside app.
 * The chrome client leaves JS confirms to the default handling. The shared assertStepsBack checks
 * that back walks the page history before closing the screen.
 */
package android.osm.shop.shopboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.osm.shop.shopboss.ui.AnnouncementDetailsActivity;
import android.osm.shop.shopboss.ui.WebActivity;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The web page and the announcement page, and back through the page history. */
public class WebPagesTest extends ShopTestBase {

	/**
	 * These URLs are never fetched; ShadowWebView only records them.
	 */
	private static final String AD_URL = "http://shop.example/activity/crab.html";
	private static final String LINK_URL = "http://shop.example/activity/crab-order.html";

	@Test
	public void webPageShowsUrlOrHtmlAndBackStepsBack() throws Exception {
		// a link, as the home screen's ads and retail button open it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
		intent.putExtra("wvType", 0);
		intent.putExtra("URL", AD_URL);
		WebActivity web = open(WebActivity.class, intent);
		WebView view = (WebView) web.findViewById(R.id.webView);
		ShadowWebView page = shadowOf(view);
		assertEquals(AD_URL, page.getLastLoadedUrl());
		// a payment link opens the payment app
		String pay = "alipays://platformapi/startapp?appId=20000067";
		// Returning true keeps the WebView from loading the link; an ACTION_VIEW intent for it is
		// started instead.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, pay));
		Intent payApp = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, payApp.getAction());
		assertEquals(pay, payApp.getDataString());
		// the page's question is left to the user, not answered for them
		final boolean[] answered = new boolean[1];
		// Returning false leaves the dialog to the WebView's default handling, so the result is
		// neither confirmed nor cancelled here.
		assertFalse(page.getWebChromeClient().onJsConfirm(view, AD_URL, "确定取消订单？", new JsResult(r -> answered[0] = true)));
		assertFalse(answered[0]);
		assertStepsBack(web, page);

		// HTML, and its placeholder when blank
		assertEquals("<p>通知</p>", html(WebActivity.class, "<p>通知</p>").data);
		ShadowWebView.LoadDataWithBaseURL blank = html(WebActivity.class, " ");
		// A blank-only " " counts as empty, and the placeholder is loaded as text/html.
		assertEquals("无", blank.data);
		assertEquals("text/html", blank.mimeType);
	}

	@Test
	public void announcementShowsTitleTimeAndHtmlAndBackStepsBack() throws Exception {
		// as the home screen's notice ticker opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnnouncementDetailsActivity.class);
		intent.putExtra("title", "佣金结算时间调整说明");
		intent.putExtra("time", "2015-12-14 15:00:00");
		intent.putExtra("wvHtml", "<p>即日起，佣金改为<strong>每半个月</strong>结算一期。</p>");
		intent.putExtra("wvType", 1);
		AnnouncementDetailsActivity details = open(AnnouncementDetailsActivity.class, intent);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.xiang_qing),
				text(details, R.id.txtTitleContent));
		assertEquals("佣金结算时间调整说明", text(details, R.id.txtTitle));
		assertEquals("2015-12-14 15:00:00", text(details, R.id.txtTime));
		ShadowWebView page = shadowOf((WebView) details.findViewById(R.id.webView));
		assertEquals("<p>即日起，佣金改为<strong>每半个月</strong>结算一期。</p>",
				page.getLastLoadDataWithBaseURL().data);
		assertStepsBack(details, page);

		// The announcement screen uses a different placeholder than WebActivity for empty HTML.
		assertEquals("暂无", html(AnnouncementDetailsActivity.class, "").data);
	}

	/**
	 * The user follows a link in the page: back shows the first page again and keeps the screen;
	 * back on the first page closes it.
	 */
	private static void assertStepsBack(BaseActivity activity, ShadowWebView page) {
		// Two history entries make the first back a real goBack.
		page.pushEntryToHistory(AD_URL);
		page.pushEntryToHistory(LINK_URL);
		activity.onBackPressed();
		assertEquals(1, page.getGoBackInvocations());
		// ShadowWebView's goBack moves its history, so getUrl shows the first page again.
		assertEquals(AD_URL, ((WebView) activity.findViewById(R.id.webView)).getUrl());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		// On the first page back calls goBack no more, so the count stays 1 and the screen
		// finishes.
		assertEquals(1, page.getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	/** Opens the screen with HTML (wvType 1) and returns what its page loaded. */
	private static ShadowWebView.LoadDataWithBaseURL html(Class<? extends BaseActivity> cls, String html)
			throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra("wvType", 1);
		intent.putExtra("wvHtml", html);
		// Each call opens a new screen, so the returned load comes only from this HTML.
		BaseActivity activity = open(cls, intent);
		return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
	}
}
