/*
 * Entry screen that skips login, shows a splash first, or shows the login form. With auto login
 * on, it goes straight to MainActivity. On a first run (the "isFrist" preference, true when unset)
 * it starts SplashActivity and builds the form three seconds later through a delayed
 * MSG_LOGIN_INIT message. Otherwise it builds the form at once, and a successful login reply opens
 * MainActivity and closes this screen.
 */
package android.osm.shop.shopboss.ui;

import android.content.Intent;
import android.os.Message;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.config.APIState;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.util.SPUtils;

public class LoginActivity extends OSMBaseActivity {
	/**
	 * The screen's own message code for the delayed form setup, handled in handleMessage next to
	 * the service's login reply.
	 */
	private final int MSG_LOGIN_INIT = 0xA0001;

	private Button btnLogin;

	private EditText edtUserName;
	private EditText edtPwd;
	private String loginUname;
	private String loginPwd;

	@Override
	protected void onLoadRes() {
		isSwipeBack = false;
		// 是否自动登录
		if (mService.isAutoLogin()) {
			startActivity(MainActivity.class);
			finish();
		} else {
			boolean isFirstRun = (boolean) SPUtils.get("isFrist", true);
			if (isFirstRun) {
				Intent intent = new Intent(ME, SplashActivity.class);
				startActivity(intent);
				mHandler.sendEmptyMessageDelayed(MSG_LOGIN_INIT, 3000);
			} else {
				initLogin();
			}
		}
	}

	/**
	 * Sets the content view and binds the widgets, so until it runs btnLogin and the edit texts
	 * are null.
	 */
	private void initLogin() {
		setContentView(R.layout.a_login);
		initActivityHead(R.string.deng_lu);
		mHeadField.lloTitleBack.setVisibility(View.GONE);
		btnLogin = (Button) find(R.id.btnLogin);
		edtUserName = (EditText) find(R.id.edtUserName);
		edtPwd = (EditText) find(R.id.edtPwd);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onLoadData() {
	}

	@Override
	public void onVClick(View view) {
		switch (view.getId()) {
		case R.id.btnLogin:
			showLoadingDialog();
			String uname = edtUserName.getText().toString().trim();
			String pwd = edtPwd.getText().toString().trim();
			if ("".equals(uname)) {
				showToast(R.string.qing_shu_ru_yong_hu_ming);
				return;
			}

			if ("".endsWith(pwd)) {
				showToast(R.string.qing_shu_ru_mi_ma);
				return;
			}
			this.loginUname = uname;
			this.loginPwd = pwd;
			mService.login(uname, pwd, mHandler);
			// The button stays disabled while the request runs so it cannot be sent twice;
			// handleMessage enables it again after any login reply.
			btnLogin.setEnabled(false);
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

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case MSG_LOGIN_INIT:
			initLogin();
			break;
		case 16711681:
			switch (msg.arg1) {
			case APIState.STATE_SUCCESS:
				startActivity(MainActivity.class);
				finish();
				break;
			}
			// btnLogin is still null if a reply arrives before initLogin has run, hence the check.
			// It is re-enabled whatever the result, so a failed login can be retried.
			if (btnLogin!=null) {
				btnLogin.setEnabled(true);
			}
			break;
		}
	}

}
