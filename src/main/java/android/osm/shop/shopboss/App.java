/*
 * Binds the main service once, then polls on the main thread until the service reports it is
 * initialized, and delivers every waiting InitCallback on a main-looper Handler. init queues the
 * callback and starts the bind, onServiceConnected stores the binder and starts the poll, and
 * mCheckInitialized drains the queue once the service is ready. The class also keeps the list of
 * open activities for finishAllActivity and a lazily built BitmapUtils for setImage. onCreate must
 * run before init or setImage, since both use fields it sets.
 */
package android.osm.shop.shopboss;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.osm.shop.shopboss.service.MainService;
import android.osm.shop.shopboss.service.MainServiceI;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.util.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序对象：绑定主服务，服务初始化完成后回调等待的界面，并记录打开的界面。
 */
public class App extends Application {
	private static final String TAG = App.class.getSimpleName();
	/** 服务初始化状态的轮询间隔，毫秒 */
	private static final long INIT_CHECK_INTERVAL = 50;

	/**
	 * Set in onCreate; getInstance, setImage, PromptTool and SPUtils read it, so anything called
	 * before onCreate sees null.
	 */
	private static App mInstance;
	/**
	 * Created on the first setImage call and reused afterwards.
	 */
	private static BitmapUtils mBitmapUtils;

	/** 主服务的binder(MainServiceImpl) */
	private MainServiceI mService;
	/** 是否已发起绑定 */
	private boolean isBinding;
	/** 等待服务初始化完成的回调 */
	private final List<InitCallback> mInitCallbacks = new ArrayList<InitCallback>();
	/** 打开的界面 */
	private final List<Activity> mActivities = new LinkedList<Activity>();
	private Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// Uses the main looper, so posted callbacks and the polling Runnable run on the UI thread
		// whichever thread calls init.
		mHandler = new Handler(Looper.getMainLooper());
	}

	public static App getInstance() {
		return mInstance;
	}

	/**
	 * 绑定主服务，服务初始化完成后在主线程回调callback。
	 * 已初始化时直接（经主线程Handler）回调；初始化中调用的排队等待。
	 */
	public void init(final InitCallback callback) {
		// Even when already initialized the callback is posted rather than called directly, so it
		// always runs on the main thread and after init returns.
		if (isInitialized()) {
			if (callback != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.inited();
					}
				});
			}
			return;
		}
		synchronized (mInitCallbacks) {
			if (callback != null) {
				mInitCallbacks.add(callback);
			}
		}
		// Only the first call binds; later calls just queue their callback for the poll that
		// onServiceConnected starts.
		if (!isBinding) {
			isBinding = true;
			Intent intent = new Intent(this, MainService.class);
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			LogUtil.d(TAG, "main service connected...");
			// A plain cast of the binder, so the service's onBind must return an object
			// implementing MainServiceI.
			mService = (MainServiceI) binder;
			mHandler.post(mCheckInitialized);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtil.d(TAG, "main service disconnected...");
			// Cancels a pending poll; queued callbacks stay in the list and are delivered after a
			// reconnect starts a new poll.
			mHandler.removeCallbacks(mCheckInitialized);
			// 绑定仍然有效，服务重新连接时会再次回调onServiceConnected
			mService = null;
		}
	};

	/** 服务在自己的线程中初始化，这里在主线程轮询直到完成，再回调所有等待者 */
	private final Runnable mCheckInitialized = new Runnable() {

		@Override
		public void run() {
			// The service was disconnected after this was posted, so stop polling and leave the
			// callbacks queued.
			if (mService == null) {
				return;
			}
			if (!mService.isInitialized()) {
				// Not ready yet: check again in 50 ms with the queue left as is.
				mHandler.postDelayed(this, INIT_CHECK_INTERVAL);
				return;
			}
			List<InitCallback> callbacks;
			synchronized (mInitCallbacks) {
				// Copy and clear under the lock, then call outside it, so the lock is not held
				// while callbacks run and a callback that calls init again is posted instead of
				// changing the list being iterated.
				callbacks = new ArrayList<InitCallback>(mInitCallbacks);
				mInitCallbacks.clear();
			}
			for (InitCallback callback : callbacks) {
				callback.inited();
			}
		}
	};

	public boolean isInitialized() {
		return mService != null && mService.isInitialized();
	}

	public MainServiceI getService() {
		return mService;
	}

	/** 记录打开的界面 */
	public void launchActivity(Activity activity) {
		synchronized (mActivities) {
			// Skips duplicates, so the single remove in finishActivity clears the entry.
			if (!mActivities.contains(activity)) {
				mActivities.add(activity);
			}
		}
	}

	/** 界面关闭后移除记录 */
	public void finishActivity(Activity activity) {
		synchronized (mActivities) {
			mActivities.remove(activity);
		}
	}

	/** 关闭所有打开的界面 */
	public void finishAllActivity() {
		List<Activity> activities;
		synchronized (mActivities) {
			// Snapshot and clear before finishing, so a finishActivity call made while activities
			// close finds nothing to remove and cannot disturb the loop.
			activities = new ArrayList<Activity>(mActivities);
			mActivities.clear();
		}
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 加载网络图片 */
	public static void setImage(ImageView imageView, String url) {
		if (mBitmapUtils == null) {
			mBitmapUtils = new BitmapUtils(mInstance);
		}
		mBitmapUtils.display(imageView, url);
	}

	public interface InitCallback {
		void inited();
	}
}
