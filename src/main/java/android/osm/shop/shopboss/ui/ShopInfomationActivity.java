/*
 * Shows the logged-in store's details from the detail object cached in mService and lets the user
 * edit the store address, change the password, log out or open the update dialog. onLoadData fills
 * the views from the cache and asks mService for the user QR code and app version info, passing
 * mHandler. The replies come back through handleMessage, which sets the QR image, the version hint
 * and the address result. An address save is sent only from the edit button's second press, and
 * savedAddress decides whether anything changed and what to show again if the save fails.
 */
package android.osm.shop.shopboss.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Message;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.config.APIState;
import android.osm.shop.shopboss.entity.AppInfo;
import android.osm.shop.shopboss.service.AppUpdater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.util.Util;
import com.util.http.json.bean.AppVersion;
import com.util.http.json.bean.ShoBossDetail;

public class ShopInfomationActivity extends OSMBaseActivity {

	private TextView txtShopID;
	private TextView txtShopName;
	private TextView txtShoper;
	private TextView txtVersion;
	private TextView txtShopPhone;
	private EditText edtAddress;
	private ImageView imgUserQRCode;
	/**
	 * The last address loaded or saved. A save is only sent when the edit text differs from it; it
	 * takes the edit text and goes into the cached detail when the edit succeeds.
	 */
	private String savedAddress;
	private int isRunnableUpdate;

	@Override
	protected void onLoadRes() {
		setContentView(R.layout.a_shop_infomation);
		initActivityHead(R.string.men_dian_zi_liao);
		txtShopID = (TextView) find(R.id.txtShopID);
		txtShopName = (TextView) find(R.id.txtShopName);
		txtShoper = (TextView) find(R.id.txtShoper);
		txtVersion = (TextView) find(R.id.txtVersion);
		txtShopPhone = (TextView) find(R.id.txtShopPhone);
		txtShowVersion=(TextView) find(R.id.txtShowVersion);
		edtAddress = (EditText) find(R.id.edtAddress);
		imgUserQRCode = (ImageView) find(R.id.imgUserQRCode);



	}

	@Override
	protected void onLoadData() {
		// When the cached detail is null, every field stays blank and neither the QR code nor the
		// version info is requested.
		ShoBossDetail mShoBossDetail = mService.getmShoBossDetail();
		mAppinfo = Util.getAppInfo(ME);
		if (mShoBossDetail != null) {
			txtShopID.setText(getString(R.string.men_dian_bian_hao_) + mShoBossDetail.getAdminName());
			txtShopName.setText(getString(R.string.men_dian_ming_cheng_) + mShoBossDetail.getZtdName());
			txtShoper.setText(getString(R.string.men_dian_lian_xi_ren_) + mShoBossDetail.getLinkman());
			txtShopPhone.setText(getString(R.string.lian_xi_dian_hua_) + mShoBossDetail.getLinkmobile());
			// The version comes from the installed app's info, not from the server detail.
			txtVersion.setText(String.format(getString(R.string.ban_ben_s), mAppinfo.getVersionName()));
			edtAddress.setText(mShoBossDetail.getAddress());
			savedAddress = mShoBossDetail.getAddress();
            mService.getUserQRCode(mHandler);
			mService.getAppVersionInfo(mHandler);
		}
	}

	@Override
	public void onVClick(View v) {
		switch (v.getId()) {

		case R.id.ibtnAlterAddress:
			ImageButton ibtn = (ImageButton) v;
			// The button toggles on the edit text's enabled state: an enabled field means this
			// press saves, a disabled one means it starts editing.
			if (edtAddress.isEnabled()) {
				// An empty address leaves the field enabled and the icon unchanged, so the user
				// stays in edit mode.
				if (edtAddress.getText().length() == 0) {
					showToast(R.string.men_dian_di_zhi_bu_neng_wei_kong);
					return;
				}
				ibtn.setImageResource(R.drawable.ic_edit);
				edtAddress.setEnabled(false);
				// Unchanged text just locks the field again, with no dialog and no request.
				if (!edtAddress.getText().toString().equals(savedAddress)) {
					showLoadingDialog();
					mService.editAddress(edtAddress.getText() + "", mHandler);
				}
			} else {
				ibtn.setImageResource(R.drawable.ic_edit_ok);
				edtAddress.setEnabled(true);
				// The current address becomes the hint, so clearing the field still shows the old
				// value.
				edtAddress.setHint(edtAddress.getText());
			}
			break;

		case R.id.lloEditPwd:
			startActivity(EditPwdActivity.class);
			break;

		case R.id.lloReLoginn:
			// Logs out, closes every activity in the app's stack, then opens login, so back cannot
			// return to a logged-in screen.
			mService.loginout();
			mApp.finishAllActivity();
			startActivity(LoginActivity.class);
			break;
		case R.id.lloUpdate:
			// Does nothing until the version reply has stored an updater and it reports a newer
			// version.
			if (mAppUpdater != null && mAppUpdater.hasNewVersion()) {
				mAppUpdater.showUpdateNoticeDialog(ME);
			}
			break;
	    case R.id.lloTitleBack:
		      if (mService != null && mService.isLogin() && mService.isLogin()) {
				startActivity(MainActivity.class);
			}
	     	finish();
		break;

		}
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private AppUpdater mAppUpdater;
	private AppInfo mAppinfo;
	private TextView txtShowVersion;
	private Dialog mDialog;
	private ProgressBar pbUpdateProgress;
	private TextView dialog_body;

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// This check runs whatever arg1 holds. Codes are compared with !=, so any difference
		// counts as new: a server code of 12 against an installed 13 still shows the new-version
		// text.
		if (msg.what == 0x00fff004) {
			mAppUpdater = (AppUpdater) msg.obj;
			AppVersion appv = mAppUpdater.getNewAppVersionInfo();
			if (appv != null && appv.getVersionCode() != mAppinfo.getVersionCode()) {
				txtShowVersion.setText(R.string._fa_xian_xin_ban_ben_);
			} else {
				txtShowVersion.setText(R.string._yi_shi_zui_xin_ban_);
			}
		}
		// A failed address edit shows the saved address again.
		if (msg.what == 0x0fff0010 && msg.arg1 != APIState.STATE_SUCCESS) {
			edtAddress.setText(savedAddress);
		}
		switch (msg.arg1) {
		case APIState.STATE_NET_ERROR:
			// arg2 carries the string resource for the network error toast.
			showToast(msg.arg2);
			break;
		case APIState.STATE_SUCCESS:
			switch (msg.what) {
            case 0x00fff003:
                Bitmap qrCodeBitmap = (Bitmap) msg.obj;
                if(qrCodeBitmap!=null){
                    imgUserQRCode.setImageBitmap(qrCodeBitmap);
                }
                    break;


			case 0x0fff0010:
				// Copies the accepted text into savedAddress and the cached detail, so a later
				// unchanged press sends nothing and reopening the screen shows the new address.
				savedAddress = edtAddress.getText() + "";
				mService.getmShoBossDetail().setAddress(savedAddress);
				break;
			}
			break;
		}
	}
}
