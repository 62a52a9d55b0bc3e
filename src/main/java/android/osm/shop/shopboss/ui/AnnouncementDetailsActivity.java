/*
 * Shows an announcement's title and time from intent extras, with its body in a WebView. The body
 * is either inline HTML or a page loaded by address. A WebViewClient and a WebChromeClient drive
 * the progress bar, and the back key steps through the WebView's history before it closes the
 * screen.
 */
package android.osm.shop.shopboss.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.osm.shop.shopboss.R;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AnnouncementDetailsActivity extends OSMBaseActivity {
	private WebView webView;
	private String URL, wvHtml,title,time;
	private int wvType = 0;
	private ProgressBar mProgressBar;
	private TextView txtTitle,txtTime;
	@Override
	protected void onLoadRes() {
		setContentView(R.layout.a_announcement_details);
		initActivityHead(R.string.xiang_qing);
		isSwipeBack = false;
		webView = (WebView) find(R.id.webView);
		mProgressBar = (ProgressBar) find(R.id.progressbar);
		txtTitle=(TextView) find(R.id.txtTitle);
		txtTime=(TextView) find(R.id.txtTime);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onLoadData() {
		URL=getIntent().getStringExtra("URL");
		wvType=getIntent().getIntExtra("wvType", 0);
		wvHtml=getIntent().getStringExtra("wvHtml");
		title=getIntent().getStringExtra("title");
		time=getIntent().getStringExtra("time");
		txtTitle.setText(title);
		txtTime.setText(time);
		// wvType 1 renders the wvHtml extra as inline HTML. Any other value, including the default
		// 0 when the extra is absent, loads a page by address.
		if (wvType==1) {
			// HTML that is null or only whitespace is replaced by a placeholder text, so the page
			// never renders blank.
			if (wvHtml==null||wvHtml.trim().length()==0) {
				wvHtml="暂无";
			}
			webView.loadDataWithBaseURL("about:blank", wvHtml, "text/html", "utf-8",null);
		}else {
			// Without a URL extra, a fixed default address is loaded.
			if (URL==null) {
				URL="http://203.0.113.10:8899/";
			}
			webView.loadUrl(URL);
		}

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultTextEncodingName("utf-8");

		// On KitKat and later, pages get a wide viewport scaled to fit the screen, with text
		// autosizing. Older versions use a single-column layout without overview mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			webSettings.setUseWideViewPort(false);
			webSettings.setLoadWithOverviewMode(false);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		}

		webView.setWebViewClient(new WebViewClient() {
			// Loading the URL into the same view and returning true keeps followed links inside
			// this WebView rather than handing them to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			};
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.INVISIBLE);
				// Turns automatic image loading back on if it is off when a page finishes.
				if (!webView.getSettings().getLoadsImagesAutomatically()) {
					webView.getSettings().setLoadsImagesAutomatically(true);
				}
				super.onPageFinished(view, url);
			};
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			// newProgress runs from 0 to 100 and feeds the bar directly.
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			};
		});
	}

	@Override
	public void onVClick(View v) {
		switch (v.getId()) {
		case R.id.lloTitleBack:
			finish();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Back first walks the WebView's own page history, and only closes the screen when there
		// is no earlier page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
