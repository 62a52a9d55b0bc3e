/*
 * Lets the signed-in user change the password. The save button in the title bar checks the fields
 * in a fixed order, sends the change, and on success stores the new credential. The old password
 * is checked locally by comparing its MD5Util.MD516 hash with the "password" value in
 * DefaultConfig.DEFAULT_HTTP_PARAMS, so a wrong old password never reaches the service.
 */
package android.osm.shop.shopboss.ui;

import android.os.Message;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.config.APIState;
import android.osm.shop.shopboss.config.DefaultConfig;
import android.view.View;
import android.widget.EditText;

import com.util.MD5Util;
import com.util.SPUtils;
import com.util.http.json.BaseJson;

/**
 * 修改密码
 */
public class EditPwdActivity extends OSMBaseActivity {

	private EditText edtOldPwd;
	private EditText edtNewPwd;
	private EditText edtNewPwd2;
	/**
	 * Kept in a field because the success reply arrives later in handleMessage, which needs the
	 * new password to hash and store it.
	 */
	private String newPwd;

	@Override
	protected void onLoadRes() {
		setContentView(R.layout.a_edit_pwd);
		initActivityHead(R.string.xiu_gai_mi_ma);
		mHeadField.txtTitleRight.setText(R.string.bao_cun);
		mHeadField.txtTitleRight.setVisibility(View.VISIBLE);
		edtOldPwd = (EditText) find(R.id.edtOldPwd);
		edtNewPwd = (EditText) find(R.id.edtNewPwd);
		edtNewPwd2 = (EditText) find(R.id.edtNewPwd2);
	}

	@Override
	protected void onLoadData() {
	}

	@Override
	public void onVClick(View view) {
		super.onVClick(view);
		switch (view.getId()) {
		case R.id.txtTitleRight:// 保存
			showLoadingDialog();
			String oldPwd = edtOldPwd.getText() + "";
			newPwd = edtNewPwd.getText() + "";
			String newPwd2 = edtNewPwd2.getText() + "";
			if (oldPwd.length() == 0) {
				showToast(R.string.qing_shu_ru_jiu_mi_ma);
				return;
			}

			if (!MD5Util.MD516(oldPwd).equals(DefaultConfig.DEFAULT_HTTP_PARAMS.get("password") + "")) {
				showToast(R.string.jiu_mi_ma_bu_zhneg_que);
				return;
			}
			if (newPwd.length() == 0) {
				showToast(R.string.qing_shu_ru_xin_mi_ma);
				return;
			}

			if (newPwd2.length() == 0) {
				showToast(R.string.qing_shu_ru_que_ren_mi_ma);
				return;
			}

			// Both new-password fields must match exactly, including case.
			if (!newPwd.equals(newPwd2)) {
				showToast(R.string.liang_ci_shu_ru_de_xin_mi_ma_bu_yi_zhi);
				return;
			}
			mService.editPwd(oldPwd, newPwd, mHandler);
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
		case 16773137:
			switch (msg.arg1) {
			case APIState.STATE_NET_ERROR:
				showToast(msg.arg2);
				break;
			case APIState.STATE_SUCCESS:
				BaseJson response = (BaseJson) msg.obj;
				// The in-memory parameter and the SP_PASSWD preference both get the new hash. This
				// keeps the value that the old-password check compares against in step with the
				// changed password.
				DefaultConfig.DEFAULT_HTTP_PARAMS.put("password", MD5Util.MD516(newPwd));
				SPUtils.put(DefaultConfig.SP_PASSWD, MD5Util.MD516(newPwd));
				showToast(response.errorMsg);
				finish();
				break;
			}
			break;
		}
	}
}
