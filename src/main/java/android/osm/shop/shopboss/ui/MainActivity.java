/*
 * Home screen that shows an ad carousel, three ad image slots and a scrolling notice list, and
 * routes button taps to the other screens. onLoadRes binds the views and the title bar. onLoadData
 * shows a default carousel, then after a 500 ms delay asks mService for flash ads, ad images and
 * articles. Each reply comes back as a Message on mHandler and is applied to its view in
 * handleMessage. A version check runs only the first time, and Back must be pressed twice within
 * one second to leave, with run clearing the first press.
 */
package android.osm.shop.shopboss.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.osm.shop.shopboss.App;
import android.osm.shop.shopboss.BaseActivity;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.config.APIState;
import android.osm.shop.shopboss.config.AppConfig;
import android.osm.shop.shopboss.config.DefaultConfig;
import android.osm.shop.shopboss.service.AppUpdater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.util.http.json.bean.AD;
import com.util.http.json.bean.Article;
import com.util.http.json.bean.LinkUrl;
import com.view.AdvView;
import com.view.AfficheView;

import java.util.List;

public class MainActivity extends OSMBaseActivity implements Runnable {

	private ImageView imgAdv1;
	private ImageView imgAdv2;
	private ImageView imgAdv3;
	
	private AdvView advView;

	private AfficheView afficheView;

	/**
	 * Static, so it outlives this activity instance and the version check in onLoadData runs at
	 * most once while the class stays loaded.
	 */
	private static boolean isInit = false;

	private LinearLayout lloNoticeContainer;

	@Override
	protected void onLoadRes() {
		setContentView(R.layout.a_main);

		lloNoticeContainer = (LinearLayout) find(R.id.lloNoticeContainer);

		afficheView = (AfficheView) find(R.id.afficheView);
		
		BaseActivity.HeadField field = initActivityHead();
		// The title text view shows the logo drawable as its background, sized to 122dp by 23dp,
		// instead of a text title.
		field.txtTitleContent.setBackgroundResource(R.drawable.ic_title_logo);
		field.txtTitleContent.setLayoutParams(new LinearLayout.LayoutParams(
				getDimenPixel(R.dimen.dimen_122dp),
				getDimenPixel(R.dimen.dimen_23dp)));
		field.lloTitleBack.setVisibility(View.GONE);
		field.ibtnTitleRight.setVisibility(View.VISIBLE);

		isSwipeBack = false;
		
		advView = (AdvView) find(R.id.advView);
		imgAdv1 = (ImageView) find(R.id.imgAdv1);
		imgAdv2 = (ImageView) find(R.id.imgAdv2);
		imgAdv3 = (ImageView) find(R.id.imgAdv3);
	}

	@Override
	protected void onLoadData() {
		// The default ad fills the carousel until the flash-ad reply with code 16773121 replaces
		// it in handleMessage.
		advView.setAdvData(DefaultConfig.DEFAULT_MAIN_TOP_ADV);
		
		afficheView.setSwitchInterval(AppConfig.AFFICHE_SWITCH_INTERVAL);
		// Each tapped notice opens AnnouncementDetailsActivity with its title, time and HTML
		// content, and wvType 1.
		afficheView.setOnAdvClickListener(new AfficheView.OnAdvClickListener() {
			
			@Override
			public void onAdvClick(Article adv) {
				 Intent ints=new Intent(ME,AnnouncementDetailsActivity.class);
		                ints.putExtra("title", adv.getTitle());
		                ints.putExtra("time", adv.getAddtime());
						ints.putExtra("wvHtml", adv.getContent());
						 ints.putExtra("wvType", 1);
		                startActivity(ints);
			}
		});
		// The callback runs once, 500 ms after this call, on this thread's looper. Returning false
		// passes the message on to the Handler's own handleMessage, which does nothing here.
		new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				mService.getFlashadList(mHandler);
				mService.getAdlist(mHandler);
				// 调用获取公告列表接口	getArticleList
				mService.getArticleList(mHandler);
				
				return false;
			}
		}).sendEmptyMessageDelayed(-1, 500);
		if (!isInit) {
			isInit = true;
			mService.getAppVersionInfo(mHandler);
		}
	}
	
	@Override
	public void onVClick(View v) {
		super.onVClick(v);
		switch (v.getId()) {
		case R.id.btnRetail:
			showLoadingDialog();
			// The loading dialog shows before the request, and the link reply comes back to
			// handleMessage under code 16773141.
			mService.getLinkUrl("", mHandler);
			break;
		case R.id.btnWholesale:
			showToast(R.string.chi_gong_neng);
			break;
		case R.id.btnVipManager:
			startActivity(VipManageActivity.class);
			break;
		case R.id.btnCommissionManager:
			startActivity(CommissionManageActivity.class);
			break;
		case R.id.btnRetailBill:
			startActivity(RetailBillActivity.class);
			break;
		case R.id.btnWholesaleBill:
			showToast(R.string.chi_gong_neng);
			break;
		case R.id.btnProfitReport:
			startActivity(ProfitReportActivity.class);
			break;
		case R.id.btnMore:
			showToast(R.string.more_txt);
			break;
			
			case R.id.imgAdv1:
				// The tag holds the ad URL set in handleMessage, so a tap before that ad arrives,
				// or on an empty URL, does nothing.
				if(v.getTag() != null && v.getTag().toString().length() > 0)
				{
					Intent intent = new Intent(ME, WebActivity.class);
					intent.putExtra("URL", v.getTag().toString());
					startActivity(intent);
				}
				break;
			case R.id.imgAdv2:
				if(v.getTag() != null && v.getTag().toString().length() > 0)
				{
					Intent intent = new Intent(ME, WebActivity.class);
					intent.putExtra("URL", v.getTag().toString());
					startActivity(intent);
				}
				break;	
			case R.id.imgAdv3:
				if(v.getTag() != null && v.getTag().toString().length() > 0)
				{
					Intent intent = new Intent(ME, WebActivity.class);
					intent.putExtra("URL", v.getTag().toString());
					startActivity(intent);
				}
				break;		
			case R.id.ibtnTitleRight:
				startActivity(ShopInfomationActivity.class);
				break;	
			
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The carousel timer is stopped while the screen is hidden and started again in onRestart
		// when it comes back from the stopped state.
		advView.stopImageTimerTask();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		advView.startImageTimerTask();
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 16773141:
			
			// arg1 carries the API state. On a network error, arg2 goes to the same showToast(int)
			// that takes string resources elsewhere.
			switch (msg.arg1) {
			case APIState.STATE_SUCCESS:
				LinkUrl.LinkUrlResponse response = (LinkUrl.LinkUrlResponse) msg.obj;
				Intent intent = new Intent(ME, WebActivity.class);
				intent.putExtra("wvType", 0);
				intent.putExtra("URL", response.getLinkUrl());
				startActivity(intent);
				break;
			case APIState.STATE_NET_ERROR:
				showToast(msg.arg2);
				break;
			default:
				break;
			}
			break;
		case 16773121:
				AD mAd = (AD) msg.obj;
				advView.setAdvData(mAd);
			break;
		case 16773122:
				AD adv = (AD) msg.obj;
				
				// Only the first entry of the list is used, and arg1 picks the slot: 1, 2 or 3.
				// Other values and empty lists leave the slots unchanged.
				List<AD.ADContent> adlist = adv.getAdList();
				if(adlist != null && !adlist.isEmpty())
				{
					AD.ADContent adContent=adlist.get(0);
					switch (msg.arg1) {
					case 1:
						// The background is cleared so the loaded image replaces the placeholder.
						// The tag stores the click URL that onVClick reads.
						imgAdv1.setBackgroundDrawable(null);
						App.setImage(imgAdv1, adContent.img);
						imgAdv1.setTag(adContent.url);
						break;
					case 2:
						imgAdv2.setBackgroundDrawable(null);
						App.setImage(imgAdv2, adContent.img);
						imgAdv2.setTag(adContent.url);
						break;
					case 3:
						imgAdv3.setBackgroundDrawable(null);
						App.setImage(imgAdv3, adContent.img);
						imgAdv3.setTag(adContent.url);
						break;
					}
				}
			break;
		case 16773139:
			Article.ArticleResponse articleResponse = (Article.ArticleResponse) msg.obj;
			// When the state is not success, null is passed, so afficheView gets no articles.
			List<Article> articles=null;
			if(articleResponse.state==APIState.STATE_SUCCESS){
				articles=articleResponse.getDtorderslist();
			}
			afficheView.setAdvData(articles);
			break;
		case 16773124:
			AppUpdater appUpdater = (AppUpdater) msg.obj;
			if (appUpdater != null && appUpdater.hasNewVersion()) {
				appUpdater.showUpdateNoticeDialog(ME);
			}
			break;	
			
		}
	}

	/**
	 * Set by the first Back press and cleared by run one second later.
	 */
	private boolean mBackPress;

	/**
	 * 双击退出App.
	 * 
	 */
	private void backPressedExit() {
		// For example, presses at 0 ms and 600 ms exit. Presses at 0 ms and 1200 ms do not,
		// because run has already reset the flag, so the second press counts as a new first press.
		if (mBackPress) {
			super.onBackPressed();
		} else {
			mBackPress = true;
			mHandler.postDelayed(this, 1000);
			showToast(R.string.app_name);
		}
	}

	@Override
	public void onBackPressed() {
		backPressedExit();
	}

	@Override
	public void run() {
		mBackPress = false;
	}

}
