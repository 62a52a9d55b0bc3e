/*
 * Abstract base for local services, giving subclasses a TAG set to their own simple class name and
 * a ME self-reference; onBind stays abstract.
 */
package android.osm.shop.shopboss.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 本地service基类
 * 
 */
public abstract class ServiceBase extends Service {
	
	/** current label */
	protected final String TAG = getClass().getSimpleName();
	/** current access */
	protected final ServiceBase ME = this;
	

	@Override
	abstract public IBinder onBind(Intent intent) ;	
	
}
