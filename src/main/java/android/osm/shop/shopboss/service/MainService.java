/*
 * Android bound service that builds one MainServiceImpl when created and returns that same object
 * from every onBind; on destroy it stops that binder and drops it, while the other lifecycle
 * callbacks only log.
 */
package android.osm.shop.shopboss.service;

import android.content.Intent;
import android.os.IBinder;
import android.osm.shop.shopboss.service.impl.MainServiceImpl;

import com.util.LogUtil;

/**
 * 主服务
 * 
 */
public class MainService extends ServiceBase {
	public static final String SERVICE_NAME = "android.osm.shop.shopboss.MainService";
	/**
	 * Set in onCreate and cleared in onDestroy, so onBind returns null if called after
	 * destruction.
	 */
	private MainServiceImpl mBinder;
	
	@Override
	public void onCreate() {
		LogUtil.d(TAG, "---main service on create...");		
		mBinder = new MainServiceImpl(this);		
	}
	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.d(TAG, "main service onBind...... intent=" + intent.hashCode());		
		return mBinder;
	}	
	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.d(TAG, "main service onUnbind...... intent=" + intent.hashCode());
		//false的话将不会调用onRebind	
		return true;
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LogUtil.d(TAG, "-------------onLowMemory......");
	}
	@Override
	public void onRebind(Intent intent) {
		LogUtil.d(TAG, "main service onRebind......");
	}
	
	@Override
	public void onDestroy() {
		// Stop the binder's work before releasing the reference and before the base class teardown
		// runs.
		mBinder.stopService();
		mBinder = null;		
		super.onDestroy();		
	}
}
