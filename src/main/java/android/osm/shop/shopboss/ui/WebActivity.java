/*
 * Shows either a web address or an HTML string passed in the starting intent, chosen by the wvType
 * extra. onLoadData starts the load, then sets up WebView settings and two clients. The
 * WebViewClient hands alipays links to an external activity, turns zoom controls on or off per
 * link, and drives the progress bar and title. The WebChromeClient turns page alerts into toasts
 * and passes confirms and prompts to the default handling. Back steps through page history before
 * closing the screen.
 */
package android.osm.shop.shopboss.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.osm.shop.shopboss.R;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebActivity extends OSMBaseActivity{
	private TextView txtTitleBack;
	private WebView webView;
	private String URL;
	private ProgressBar mProgressBar;
	private String wvHtml;
	private int wvType = 0;	//0 链接地址  1 html内容
	
	@Override
	protected void onLoadRes() {
		setContentView(R.layout.a_webview);
		isSwipeBack = false;
		webView = (WebView)find(R.id.webView);
		mProgressBar = (ProgressBar)find(R.id.progressbar);
		txtTitleBack = (TextView) find(R.id.txtTitleBack);
	}

	@Override
	protected void onLoadData() {
		// Every extra is optional; wvType defaults to 0, which means the URL is loaded.
		URL = getIntent().getStringExtra("URL");
		wvType = getIntent().getIntExtra("wvType", 0);
		wvHtml = getIntent().getStringExtra("wvHtml");
		if (wvType == 1) {
			// Null or whitespace-only HTML is replaced with a placeholder text, so the view is
			// never blank.
			if (wvHtml == null || wvHtml.trim().length() ==0) {
				wvHtml = "无";
			}
			//直接加载html资源
			webView.loadDataWithBaseURL("about:blank", wvHtml, "text/html",  "utf-8", null); 

		} else {
			// A missing URL extra falls back to a fixed address built into the code.
			if (URL == null) {
				URL = "http://203.0.113.10:8899/";
			}
			//加载url网址
			webView.loadUrl(URL);		
		}

		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //根据缓存情况加载
		webSettings.setDomStorageEnabled(true);
		//是否自动加载图片
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
	    	webSettings.setLoadsImagesAutomatically(true);  
	    } else {  
	    	webSettings.setLoadsImagesAutomatically(false);  
	    }
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				WebSettings webSettings = webView.getSettings();
				boolean isHandled=false;
				 // Only URLs containing this scheme are sent to the system as an ACTION_VIEW
				 // intent. The method returns true even if no app handles it and the exception is
				 // only printed, so the WebView never tries to load that link itself.
				 if(url.contains("alipays://")){	//支付宝支付交互处理
					 webSettings.setBuiltInZoomControls(true);
					 try {
						 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					 } catch (ActivityNotFoundException e) {
						 e.printStackTrace();
					 }
					 isHandled=true;
				 }
				else {
					// Other links return false, so the WebView loads them in place with zoom
					// controls turned off.
					webSettings.setBuiltInZoomControls(false);
				}
				return isHandled;
			}

			//网页加载完成
			public void onPageFinished(WebView view, String url) {
					mProgressBar.setVisibility(View.INVISIBLE);
					// The back-title text shows the loaded page's title.
					txtTitleBack.setText(webView.getTitle()); 
					
					// This pairs with the pre-KitKat setting above and turns image loading back on
					// once the page has finished.
					if (!webView.getSettings().getLoadsImagesAutomatically()) {
						webView.getSettings().setLoadsImagesAutomatically(true);
					}
				super.onPageFinished(view, url);
			}
			
			//网页开始加载
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient() {
			//如果从webView的JavaScript中得到数据，则这里要重写三个系统自带的方法
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				 showToast(message);
				// Confirming ends the script's alert call; returning true stops the WebView from
				// showing its own dialog as well.
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,String message, JsResult result) {
				// The WebView's own dialog lets the user answer.
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url,String message, String defaultValue, JsPromptResult result) {
				// The WebView's own dialog lets the user answer.
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			//加载进度
			public void onProgressChanged(WebView view, int newProgress) {
				// The WebView reports progress from 0 to 100, and it is copied straight into the
				// progress bar.
				mProgressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}

		});
	}
	
	@Override
	public void onVClick(View v) {
		switch (v.getId()) {
		// The title back button closes the screen without stepping back through web history,
		// unlike the back key.
		case R.id.lloTitleBack:
			finish();
			break;
		}
	}

	//监听后退键
	@Override
	public void onBackPressed() {
		// Closes the activity when there is no history; otherwise steps back one page.
		if (!webView.canGoBack()) {
			super.onBackPressed();
		} else {
			webView.goBack();
		}
	}
}
