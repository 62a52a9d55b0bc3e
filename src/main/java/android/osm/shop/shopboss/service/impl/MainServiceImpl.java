/*
 * Runs the app's background service: it sets up local files, network monitoring, login state and
 * the app updater, and forwards server requests for the UI. Its creation callback fixes the file
 * paths, starts the net monitor, replays a saved login and starts the updater thread, then marks
 * itself initialized. Each request method queues an Invoker on the MainProcess worker, calls
 * HttpCommon, and posts the reply to the caller's Handler with a fixed `what` code. Dispatchers
 * bound by tag receive messages through dispatchMsg and every network-state change. Login state
 * and saved credentials are shared between login, autoLogin, loginout and the network callback.
 */
package android.osm.shop.shopboss.service.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.osm.shop.shopboss.App;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.config.APIState;
import android.osm.shop.shopboss.config.DefaultConfig;
import android.osm.shop.shopboss.core.NetStateMonitor;
import android.osm.shop.shopboss.http.HttpCommon;
import android.osm.shop.shopboss.service.AppUpdater;
import android.osm.shop.shopboss.service.Dispatcher;
import android.osm.shop.shopboss.service.MainProcess;
import android.osm.shop.shopboss.service.MainService;
import android.osm.shop.shopboss.service.MainServiceI;

import com.lidroid.xutils.BitmapUtils;
import com.util.LogUtil;
import com.util.MD5Util;
import com.util.PromptTool;
import com.util.QRCodeUtil;
import com.util.SPUtils;
import com.util.http.json.BaseJson;
import com.util.http.json.bean.AD;
import com.util.http.json.bean.Article;
import com.util.http.json.bean.FinanceCount;
import com.util.http.json.bean.FinanceList;
import com.util.http.json.bean.FinanceOrderDetail;
import com.util.http.json.bean.KuaiDiRequst;
import com.util.http.json.bean.LinkUrl;
import com.util.http.json.bean.MemberConsume;
import com.util.http.json.bean.MemberStore;
import com.util.http.json.bean.OrderDetail;
import com.util.http.json.bean.OrderListReq;
import com.util.http.json.bean.Profits;
import com.util.http.json.bean.RetailConsume;
import com.util.http.json.bean.RetailOrder;
import com.util.http.json.bean.ShoBossDetail;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A Binder built by MainService; it acts as the MainProcess creation callback, as the service
 * interface and as a network-state listener.
 */
public class MainServiceImpl extends Binder implements
		MainProcess.CreatedCallback, MainServiceI, NetStateMonitor.NetStateNotice {

	/**
	 * Alias for this, used by the anonymous Invokers and as the lock object in onCreated.
	 */
	private final MainServiceImpl ME = this;
	private final String TAG = MainServiceImpl.class.getSimpleName();

	private MainService mMainSer;
	private App mApp;
	private MainProcess mProcess;
	private BitmapUtils mBitmapUitls;
	private ShoBossDetail mShoBossDetail;
	private NetStateMonitor mNetMonitor;
	private AppUpdater mAppUpdater;

	/**
	 * Keyed by the tag given to bind; dispatchMsg looks up the target class's simple name, so a
	 * dispatcher is only reachable if it was bound under that name.
	 */
	private final Map<String, Dispatcher> mDispatchers = new HashMap<String, Dispatcher>();

	/**
	 * Becomes true only after onCreated finishes without an exception; onNetStateChange will not
	 * retry a login until then.
	 */
	private boolean isInitialized;

	/**
	 * Login moves from READY to LOGGING in userLogin, then to SUCCESS or FAILED; loginout returns
	 * it to READY.
	 */
	private final int LOGIN_STATE_READY = 0;
	private final int LOGIN_STATE_SUCCESS = 1;
	private final int LOGIN_STATE_LOGGING = 2;
	private final int LOGIN_STATE_FAILED = -1;

	private int mLoginState = LOGIN_STATE_READY;

	/**
	 * Passes itself to MainProcess as the CreatedCallback before starting it, so the setup in
	 * onCreated is tied to that process.
	 */
	public MainServiceImpl(MainService main) {
		mMainSer = main;
		mApp = (App) mMainSer.getApplicationContext();
		mProcess = new MainProcess(ME);
		mProcess.start();
	}

	@Override
	public void onCreated() {

		// Order matters: the QR code path must be set before any login, because loginSuccess
		// writes the QR image there; the net monitor must exist before autoLogin, which calls
		// isNetAvailable on it.
		try {
			File dataDir = mMainSer.getExternalFilesDir(null);
			File userFolder = new File(dataDir, "user");
			if (!userFolder.exists()) {
				userFolder.mkdirs();
			}

			File userQRCodeFile = new File(userFolder, "qrcode.jpg");
			DefaultConfig.userQRCodePath = userQRCodeFile.getAbsolutePath();

			File updateAppFile = new File(dataDir, "update.apk");
			DefaultConfig.appUpdateFilePath = updateAppFile.getAbsolutePath();

			// The QR image written after login is 512 by 512 pixels.
			DefaultConfig.userQRCodeWidth = 512;
			DefaultConfig.userQRCodeHeight = 512;

			if (mBitmapUitls == null) {
				mBitmapUitls = new BitmapUtils(mMainSer);
			}

			mNetMonitor = new NetStateMonitor(mMainSer);
			mNetMonitor.registerNetStateNotice(ME);

			// autoLogin calls userLogin directly, so a saved login runs to completion before the
			// updater starts and before isInitialized is set.
			if (isAutoLogin()) {
				autoLogin(null);
			}
			// The updater is registered for network notices and runs on its own thread; the null
			// check keeps a second call from starting another one.
			if (mAppUpdater == null) {
				mAppUpdater = new AppUpdater(mMainSer, ME);
				mNetMonitor.registerNetStateNotice(mAppUpdater);
				new Thread(mAppUpdater).start();
			}

			LogUtil.d(TAG, "main service inited...");
			// Set under the ME lock so the flag is published only once setup has finished.
			synchronized (ME) {
				isInitialized = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			try {
				stopService();
			} catch (Exception nextEx) {
				nextEx.printStackTrace();
			}
		}
	}

	@Override
	public void stopService() {
		if (mNetMonitor != null) {
			mNetMonitor.release();
		}
	}

	@Override
	public void stopConnect() {
	}

	@Override
	public boolean isInitialized() {
		return isInitialized;
	}

	/**
	 * Builds a Message from flag (what), result (arg1) and obj; the shorter overloads below leave
	 * the fields they do not take at 0 or null.
	 */
	public boolean dispatchMsg(Class<?> target, int flag, int result, Object obj) {
		Message msg = new Message();
		msg.what = flag;
		msg.arg1 = result;
		msg.obj = obj;
		return dispatchMsg(target, msg);
	}

	@Override
	public boolean dispatchMsg(Class<?> targetClass, int flag, int result) {
		Message msg = new Message();
		msg.what = flag;
		msg.arg1 = result;
		return dispatchMsg(targetClass, msg);
	}

	public boolean dispatchMsg(Class<?> targetClass, int flag) {
		Message msg = new Message();
		msg.what = flag;
		return dispatchMsg(targetClass, msg);
	}

	@Override
	public boolean dispatchMsg(Class<?> targetClass, int flag, Object obj) {
		Message msg = new Message();
		msg.what = flag;
		msg.obj = obj;
		return dispatchMsg(targetClass, msg);
	}

	@Override
	public boolean dispatchMsg(Class<?> targetClass, Message msg) {
		Dispatcher dis = mDispatchers.get(targetClass.getSimpleName());
		if (dis != null) {
			dis.onDispatch(msg);
			return true;
		}
		return false;
	}

	@Override
	public synchronized void bind(String tag, Dispatcher dis) {
		if (dis != null && tag != null) {
			mDispatchers.put(tag, dis);
		}
	}

	@Override
	public synchronized void unbind(String tag) {
		if (tag != null) {
			mDispatchers.remove(tag);
		}
	}

	@Override
	public boolean isNetAvailable() {
		// Depends on mNetMonitor, which exists only after onCreated has created it.
		return mNetMonitor.isNetAvailable();
	}

	/**
	 * Synchronized, so only one login request runs at a time; the HTTP call runs on the caller's
	 * thread. For example, a STATE_PASSWD_ERROR reply shows the wrong-password toast, sets FAILED
	 * and still returns the response to the caller.
	 */
	public synchronized ShoBossDetail.LoginResponse userLogin(final String uname,
			final String pwdMd5) {
		mLoginState = LOGIN_STATE_LOGGING;
		ShoBossDetail.LoginResponse result = HttpCommon.login(uname, pwdMd5);
		switch (result.state) {
		case APIState.STATE_SUCCESS:
			loginSuccess(uname, pwdMd5, result.info);
			break;
		case APIState.STATE_VIP_NOT_EXISTS:
			PromptTool.showToast(R.string.yong_hu_bu_cun_zai_g);
			mLoginState = LOGIN_STATE_FAILED;
			break;
		case APIState.STATE_PASSWD_ERROR:
			PromptTool.showToast(R.string.mi_ma_cuo_wu);
			mLoginState = LOGIN_STATE_FAILED;
			break;
		default:
			PromptTool.showToast(R.string.deng_lu_shi_bai);
			mLoginState = LOGIN_STATE_FAILED;
			break;
		}
		return result;
	}

	/**
	 * Stores the name and already-hashed password in DefaultConfig.DEFAULT_HTTP_PARAMS (loginout
	 * removes them) and in SPUtils, so autoLogin can replay the stored hash without hashing it
	 * again.
	 */
	private void loginSuccess(String uname, String pwdMd5, ShoBossDetail info) {
		mLoginState = LOGIN_STATE_SUCCESS;
		DefaultConfig.DEFAULT_HTTP_PARAMS.put("adminname", uname);
		DefaultConfig.DEFAULT_HTTP_PARAMS.put("password", pwdMd5);
		mShoBossDetail = info;
		// The QR content is built from the shop's ztdno, so it is only created after the login
		// details have arrived.
		createUserQRCode("http://api.shop-service.example/download.aspx?appType=OSMFisherman&ztdno="
				+ mShoBossDetail.getZtdno());
		SPUtils.put("isAutoLogin", true);
		SPUtils.put("uname", uname);
		SPUtils.put("pwd", pwdMd5);
	}

	/**
	 * Runs on the worker: decodes the launcher icon with inSampleSize 3 to get a smaller logo,
	 * then writes the QR image to userQRCodePath, where getUserQRCode reads it.
	 */
	private void createUserQRCode(final String content) {
		mProcess.invokeAsync(new MainProcess.Invoker() {

			@Override
			public void onInvoke(int taskID, int taskTag) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 3;
				Bitmap logoBm = BitmapFactory.decodeResource(
						mMainSer.getResources(), R.drawable.ic_launcher,
						options);
				QRCodeUtil.createQRImage(content,
						DefaultConfig.userQRCodeWidth,
						DefaultConfig.userQRCodeHeight, logoBm,
						DefaultConfig.userQRCodePath);
			}
		});
	}

	/**
	 * The password is hashed with MD5Util.MD516 on the caller's thread. Returning true only means
	 * the request was queued; the outcome arrives as what 16711681, with arg1 set to the response
	 * state and obj to the response.
	 */
	@Override
	public boolean login(final String uname, final String pwd,
			final Handler handler) {
		final String pwdMd5 = MD5Util.MD516(pwd);
		mProcess.invoke(new MainProcess.Invoker() {

			@Override
			public void onInvoke(int taskID, int taskTag) {
				// Drops a login while another one is still running; in that case the handler
				// receives no message.
				if (mLoginState == LOGIN_STATE_LOGGING) {
					return;
				}
				ShoBossDetail.LoginResponse result = userLogin(uname, pwdMd5);
				if (handler != null) {
					handler.obtainMessage(16711681,
							result.state, 0, result).sendToTarget();
				}
			}
		});
		return true;
	}

	@Override
	public boolean loginout() {
		PromptTool.showToast(R.string.qing_chong_xin_deng_lu);
		DefaultConfig.DEFAULT_HTTP_PARAMS.remove("adminname");
		DefaultConfig.DEFAULT_HTTP_PARAMS.remove("password");
		SPUtils.remove("uname");
		SPUtils.remove("pwd");
		SPUtils.put("isAutoLogin", false);
		mLoginState = LOGIN_STATE_READY;
		return false;
	}

	@Override
	public boolean isLogin() {
		return mLoginState == LOGIN_STATE_SUCCESS;
	}

	@Override
	public void getFlashadList(final Handler hdl) {
		mProcess.invokeAsync(new MainProcess.Invoker() {

			@Override
			public void onInvoke(int taskID, int taskTag) {
				AD.ADResponse result = HttpCommon.adList(237);
				if (result.state == APIState.STATE_SUCCESS) {
					hdl.obtainMessage(16773121, 1, 1,
							result.getAd()).sendToTarget();
				}
			}
		});
	}

	@Override
	public void getAdlist(final Handler hdl) {
		mProcess.invokeAsync(new MainProcess.Invoker() {

			@Override
			public void onInvoke(int taskID, int taskTag) {
				AD.ADResponse result = HttpCommon.adList(238);
				if (result.state == APIState.STATE_SUCCESS) {
					hdl.obtainMessage(16773122, 1, 1,
							result.getAd()).sendToTarget();
				}
			}
		});

		mProcess.invokeAsync(new MainProcess.Invoker() {

			@Override
			public void onInvoke(int taskID, int taskTag) {
				AD.ADResponse result = HttpCommon.adList(239);
				if (result.state == APIState.STATE_SUCCESS) {
					hdl.obtainMessage(16773122, 2, 2,
							result.getAd()).sendToTarget();
				}
			}
		});

		mProcess.invokeAsync(new MainProcess.Invoker() {

			@Override
			public void onInvoke(int taskID, int taskTag) {
				AD.ADResponse result = HttpCommon.adList(240);
				if (result.state == APIState.STATE_SUCCESS) {
					hdl.obtainMessage(16773122, 3, 3,
							result.getAd()).sendToTarget();
				}
			}
		});

	}

	@Override
	public void editAddress(final String newAddr, final Handler hdl) {
		mProcess.invoke(new MainProcess.Invoker() {

			@Override
			public void onInvoke(int taskID, int taskTag) {
				BaseJson result = HttpCommon.modifyAddress(newAddr);
				if (result != null) {
					hdl.obtainMessage(268369936,
							result.state, R.string.net_error_txt, result)
							.sendToTarget();
				} else {
					hdl.obtainMessage(268369936,
							-1, R.string.net_error_txt, "").sendToTarget();
				}
			}
		});
	}

	@Override
	public void editPwd(final String oldPwd, final String newPwd,
			final Handler hdl) {
		mProcess.invoke(new MainProcess.Invoker() {
			@Override
			public void onInvoke(int taskID, int taskTag) {
				BaseJson result = HttpCommon.modifyPassword(oldPwd, newPwd);
				if (result != null) {
					hdl.obtainMessage(16773137,
							result.state, R.string.net_error_txt, result)
							.sendToTarget();
				} else {
					hdl.obtainMessage(16773137, -1,
							R.string.net_error_txt, "").sendToTarget();
				}
			}
		});
	}

	@Override
	public void getOrderList(final OrderListReq orderListReq, final Handler hdl) {
		mProcess.invoke(new MainProcess.Invoker() {

			@Override
			public void onInvoke(int taskID, int taskTag) {
				RetailOrder.RetailOrderResponse result = HttpCommon.orderList(orderListReq);
				if (result != null) {
					hdl.obtainMessage(16773128,
							result.state, R.string.net_error_txt, result)
							.sendToTarget();
				} else {
					hdl.obtainMessage(16773128, -1,
							R.string.net_error_txt, "").sendToTarget();
				}
			}
		});

	}

	@Override
	public void getOrderDetail(final String orderid, final Handler hdl) {
		mProcess.invoke(new MainProcess.Invoker() {
			@Override
			public void onInvoke(int taskID, int taskTag) {
				OrderDetail.OrderDetailResponse result = HttpCommon.orderDetail(orderid);
				if (result != null) {
					hdl.obtainMessage(16773138,
							result.state, R.string.net_error_txt, result)
							.sendToTarget();
				} else {
					hdl.obtainMessage(16773138, -1,
							R.string.net_error_txt, "").sendToTarget();
				}
			}
		});
	}

	@Override
	public void cancelorder(final String orderid, final Handler hdl) {
	}

	@Override
	public void getArticleList(final Handler hdl) {
		mProcess.invoke(new MainProcess.Invoker() {

			@Override
			public void onInvoke(int taskID, int taskTag) {
				Article.ArticleResponse result = HttpCommon.getArticleList();
				if (result != null) {
					hdl.obtainMessage(16773139,
							result.state, R.string.net_error_txt, result)
							.sendToTarget();
				} else {
					hdl.obtainMessage(16773139, -1,
							R.string.net_error_txt, "").sendToTarget();
				}
			}
		});
	}

	@Override
	public void getArticleById(final String articleId, final Handler hdl) {
	}

	@Override
	public void getMemberList(final String likeName, final int pageno,
			final int pagesize, final Handler hdl) {
		mProcess.invoke(new MainProcess.Invoker() {

			@Override
			public void onInvoke(int taskID, int taskTag) {
				MemberStore.MemberStoresListResponse result = HttpCommon.memberStoresList(
						likeName, pageno, pagesize);
				if (result != null) {
					hdl.obtainMessage(16773123,
							result.state, R.string.net_error_txt, result)
							.sendToTarget();
				} else {
					hdl.obtainMessage(16773123,
							-1, R.string.net_error_txt, "").sendToTarget();
				}
			}
		});
	}

	@Override
	public void getFinanceCount(final Handler hdl) {
		mProcess.invoke(new MainProcess.Invoker() {

			@Override
			public void onInvoke(int taskID, int taskTag) {
				FinanceCount.FinanceCountResponse result = HttpCommon.financeCount();
				if (result != null) {
					hdl.obtainMessage(16773124,
							result.state, R.string.net_error_txt, result)
							.sendToTarget();
				} else {
					hdl.obtainMessage(16773124, -1,
							R.string.net_error_txt, "").sendToTarget();
				}
			}
		});
	}

	@Override
	public void getFinanceList(final int status, final Handler hdl) {
		mProcess.invoke(new MainProcess.Invoker() {

			@Override
			public void onInvoke(int taskID, int taskTag) {
				FinanceList.FinanceListResponse result = HttpCommon.financeList(status);
				if (result != null) {
					hdl.obtainMessage(16773125,
							result.state, R.string.net_error_txt, result)
							.sendToTarget();
				} else {
					hdl.obtainMessage(16773125, -1,
							R.string.net_error_txt, "").sendToTarget();
				}
			}
		});
	}

	@Override
	public void getFinanceOrderDetail(final int Issue, final String orderno,
			final Handler hdl) {
		mProcess.invoke(new MainProcess.Invoker() {

			@Override
			public void onInvoke(int taskID, int taskTag) {
				FinanceOrderDetail.FinanceOrderDetailResponse result = HttpCommon
						.financeOrderDetail(Issue, orderno);
				if (result != null) {
					hdl.obtainMessage(16773126,
							result.state, R.string.net_error_txt, result)
							.sendToTarget();
				} else {
					hdl.obtainMessage(16773126, -1,
							R.string.net_error_txt, "").sendToTarget();
				}
			}
		});
	}

	@Override
	public void getMemberConsume(final String year, final Handler hdl) {
		mProcess.invoke(new MainProcess.Invoker() {
			@Override
			public void onInvoke(int taskID, int taskTag) {
				MemberConsume.MemberConsumeResponse result = HttpCommon.memberConsume(year);
				if (result != null) {
					hdl.obtainMessage(16773122,
							result.state, R.string.net_error_txt, result)
							.sendToTarget();
				} else {
					hdl.obtainMessage(16773122, -1,
							R.string.net_error_txt, "").sendToTarget();
				}
			}
		});
	}

	@Override
	public void getRetailConsume(final String orderdate, final Handler hdl) {
		mProcess.invoke(new MainProcess.Invoker() {

			@Override
			public void onInvoke(int taskID, int taskTag) {
				RetailConsume.RetailConsumeResponse result = HttpCommon
						.retailConsume(orderdate);
				if (result != null) {
					hdl.obtainMessage(16773127,
							result.state, R.string.net_error_txt, result)
							.sendToTarget();
				} else {
					hdl.obtainMessage(16773127,
							-1, R.string.net_error_txt, "").sendToTarget();
				}
			}
		});
	}

	@Override
	public void getProfits(final String orderdateyear,
			final String orderdatemonth, final Handler hdl) {
		mProcess.invoke(new MainProcess.Invoker() {

			@Override
			public void onInvoke(int taskID, int taskTag) {
				Profits.ProfitsResponse result = HttpCommon.profits(orderdateyear,
						orderdatemonth);
				if (result != null) {
					hdl.obtainMessage(16773129,
							result.state, R.string.net_error_txt, result)
							.sendToTarget();
				} else {
					hdl.obtainMessage(16773129, -1,
							R.string.net_error_txt, "").sendToTarget();
				}
			}
		});
	}

	@Override
	public void getAppVersionInfo(Handler handler) {
		if (mAppUpdater != null) {
			mAppUpdater.getNewAppVersionInfo(handler);
		}
	}

	@Override
	public ShoBossDetail getmShoBossDetail() {
		return mShoBossDetail;
	}

	@Override
	public boolean isAutoLogin() {
		return (Boolean) SPUtils.get("isAutoLogin", false);
	}

	@Override
	public boolean autoLogin(Handler hdl) {
		if (isNetAvailable()) {
			String uname = (String) SPUtils.get("uname", "");
			String pwd = (String) SPUtils.get("pwd", "");
			ShoBossDetail.LoginResponse result = userLogin(uname, pwd);
			if (result.state == APIState.STATE_SUCCESS) {
				return true;
			}
		} else {
			mLoginState = LOGIN_STATE_FAILED;
		}

		return false;
	}

	private void showApiResponseMsg(int state) {
		switch (state) {
		case APIState.STATE_NET_ERROR1:
			break;
		case APIState.STATE_NET_ERROR:
			break;

		default:
			break;
		}
	}

	@Override
	public void updateApp(Handler handler) {
		if (mAppUpdater != null) {
			mAppUpdater.startDownloadUpdateFile();
		}
	}

	@Override
	public void onNetStateChange(int netType, boolean isAvailable) {
		// retry a previously failed login once the network comes back
		if (isInitialized && isAvailable && !isLogin()
				&& mLoginState == LOGIN_STATE_FAILED) {
			autoLogin(null);
		}

		// Every bound dispatcher gets MSG_NET_STATE_CHANGE with the availability as a Boolean in
		// obj, on the thread that delivered the network notice.
		Iterator<Map.Entry<String, Dispatcher>> it = mDispatchers.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, Dispatcher> entry = it.next();
			Message msg = new Message();
			msg.what = Dispatcher.MSG_NET_STATE_CHANGE;
			msg.obj = isAvailable;
			entry.getValue().onDispatch(msg);
		}
	}

	@Override
	public void getKD100(final KuaiDiRequst kuaiDiRequst, final Handler handler) {
		mProcess.invoke(new MainProcess.Invoker() {

			@Override
			public void onInvoke(int taskID, int taskTag) {
				String response = HttpCommon.getKD100(kuaiDiRequst);
				handler.obtainMessage(16773140, 0, 0,
						response).sendToTarget();
			}
		});
	}

	@Override
	public void getLinkUrl(final String jumpurl, final Handler handler) {
		mProcess.invoke(new MainProcess.Invoker() {

			@Override
			public void onInvoke(int taskID, int taskTag) {
				LinkUrl.LinkUrlResponse result = HttpCommon.getLinkUrl(jumpurl);
				if (result != null) {
					handler.obtainMessage(16773141,
							result.state, R.string.net_error_txt, result)
							.sendToTarget();
				} else {
					handler.obtainMessage(16773141, -1,
							R.string.net_error_txt, "").sendToTarget();
				}
			}
		});
	}

	@Override
	public void getUserQRCode(Handler handler) {
		File userQRCodeFile = new File(DefaultConfig.userQRCodePath);
		if (userQRCodeFile.exists()) {
			Bitmap qrcodeBmp = BitmapFactory.decodeFile(userQRCodeFile.getAbsolutePath());
			handler.obtainMessage(16773123, 1, 0, qrcodeBmp).sendToTarget();
		}
	}

	@Override
	public void cancelUpdateApp() {
		if (mAppUpdater != null) {
			mAppUpdater.cancelDownloadUpdateFile();
		}
	}

	@Override
	public void downloadInBackground(Handler handler) {
		if (mAppUpdater != null) {
			mAppUpdater.setDownloadInBackground(true);
		}
	}
}
