/*
 * Checks the change-password form: each blank or mismatched field is refused in turn with its own
 * toast, then a valid change closes the screen, and afterwards only the new password logs in. The
 * @After hook, and a call in the middle of the test, clear the login pair kept in DefaultConfig's
 * static request defaults.
 */
package android.osm.shop.shopboss;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.osm.shop.shopboss.config.DefaultConfig;
import android.osm.shop.shopboss.ui.EditPwdActivity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;

/** The password screen, opened by shop details' password link. */
public class EditPwdTest extends ShopTestBase {

	/** The login's pair stays in the static request defaults; the next test's server has the old password. */
	@After
	public void forgetNewPassword() {
		DefaultConfig.DEFAULT_HTTP_PARAMS.remove("adminname");
		DefaultConfig.DEFAULT_HTTP_PARAMS.remove("password");
	}

	/**
	 * Fills all three fields and taps the title's right button, which submits the form.
	 */
	private static void save(EditPwdActivity screen, String oldPwd, String newPwd, String newPwd2) {
		((EditText) screen.findViewById(R.id.edtOldPwd)).setText(oldPwd);
		((EditText) screen.findViewById(R.id.edtNewPwd)).setText(newPwd);
		((EditText) screen.findViewById(R.id.edtNewPwd2)).setText(newPwd2);
		click(screen, R.id.txtTitleRight);
	}

	@Test
	public void checksInputThenChangesPassword() throws Exception {
		loginAdmin();
		EditPwdActivity screen = open(EditPwdActivity.class);

		save(screen, "", "new8888", "new8888");
		waitForToast(R.string.qing_shu_ru_jiu_mi_ma);
		save(screen, "wrong", "new8888", "new8888");
		waitForToast(R.string.jiu_mi_ma_bu_zhneg_que);
		save(screen, PASSWORD, "", "new8888");
		waitForToast(R.string.qing_shu_ru_xin_mi_ma);
		save(screen, PASSWORD, "new8888", "");
		waitForToast(R.string.qing_shu_ru_que_ren_mi_ma);
		save(screen, PASSWORD, "new8888", "new9999");
		waitForToast(R.string.liang_ci_shu_ru_de_xin_mi_ma_bu_yi_zhi);
		// None of the refusals may close the screen.
		assertFalse(screen.isFinishing());

		// smcadmin.modifypassword: the server's message, and the screen closes
		save(screen, PASSWORD, "new8888", "new8888");
		waitForToast("密码修改成功，请牢记新密码");
		assertTrue(screen.isFinishing());
		// the next start holds no login pair in memory; its auto-login takes the saved one
		forgetNewPassword();
		// autoLogin(null) returning true against a server that now holds the new password shows
		// that the saved pair was updated.
		assertTrue(app.getService().autoLogin(null));

		// after re-login's logout the old password no longer logs in, the new one does
		app.getService().loginout();
		app.getService().login(ADMIN, PASSWORD, null);
		// The old password must draw the mi_ma_cuo_wu toast and leave the service logged out.
		waitForToast(R.string.mi_ma_cuo_wu);
		assertFalse(app.getService().isLogin());
		app.getService().login(ADMIN, "new8888", null);
		waitFor(() -> app.getService().isLogin());
	}
}
