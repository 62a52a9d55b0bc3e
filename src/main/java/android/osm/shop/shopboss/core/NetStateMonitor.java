/*
 * Listens for connectivity broadcasts, keeps the latest network type and availability, and passes
 * changes to registered listeners on its own background thread. The constructor reads the current
 * state, starts the thread, and registers itself as a receiver. onReceive updates the fields, then
 * sets a flag and wakes the thread under the thread object's lock. The thread waits until 200 ms
 * pass with no new change, then calls every listener. release() must be called to unregister and
 * to stop the thread.
 */
package android.osm.shop.shopboss.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcelable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetStateMonitor extends BroadcastReceiver
{
	private Context mContext;

	private NetStateManage mNetStateManage;

	/**
	 * Copy-on-write, so the thread can iterate while listeners are added or removed.
	 */
	private List<NetStateNotice> mNetStateNotices;

	private boolean netAvailable;

	private int mNetType;

	private boolean isRunning;

	/**
	 * Set by onReceive and checked by the thread, both under the thread object's lock, so a change
	 * that arrives before wait() is not lost.
	 */
	private boolean isChange;

	public NetStateMonitor(Context context)
	{
		mContext = context;

		mNetStateNotices = new CopyOnWriteArrayList<NetStateNotice>();

		isRunning = true;

		mNetStateManage = new NetStateManage();
		mNetStateManage.start();

		ConnectivityManager connManage = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = connManage.getActiveNetworkInfo();
		// With no active network, netAvailable stays false and mNetType stays 0.
		if (ni != null)
		{
			netAvailable = ni.isAvailable();

			mNetType = ni.getType();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
		{
			Parcelable parcelable = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

			if (parcelable != null)
			{
				NetworkInfo ni = ((NetworkInfo) parcelable);

				netAvailable = ni.isConnected();
				mNetType = ni.getType();
			}
			else
			{
				// A missing extra counts as no network, and mNetType keeps its last value.
				netAvailable = false;
			}

			synchronized (mNetStateManage)
			{
				isChange = true;

				// The flag is set before notify, so a thread that is not yet waiting sees it and
				// skips wait().
				mNetStateManage.notify();
			}
		}
	}

	public void release()
	{
		isRunning = false;

		mContext.unregisterReceiver(this);
		// The interrupt breaks a pending wait or sleep, which ends the loop through the
		// InterruptedException branch.
		mNetStateManage.interrupt();
	}

	public void registerNetStateNotice(NetStateNotice netStateNotice)
	{
		if (netStateNotice != null)
		{
			// A new listener receives the current state immediately, on the caller's thread.
			netStateNotice.onNetStateChange(mNetType, netAvailable);
			mNetStateNotices.add(netStateNotice);
		}
	}

	public void unRegisterNetStateNotice(NetStateNotice netStateNotice)
	{
		mNetStateNotices.remove(netStateNotice);
	}

	public boolean isNetAvailable()
	{
		return netAvailable;
	}

	public int getNetType()
	{
		return mNetType;
	}

	private class NetStateManage extends Thread
	{
		@Override
		public void run()
		{
			while (isRunning)
			{
				try
				{
					synchronized (mNetStateManage)
					{
						// a change that came while the listeners were told is handled at once
						if (!isChange) mNetStateManage.wait();
					}

					// 等待网络状态稳定后再通知
					do
					{
						synchronized (mNetStateManage)
						{
							isChange = false;
						}

						// Each pass clears the flag and sleeps 200 ms. A broadcast during the
						// sleep sets the flag again, so a burst of changes 100 ms apart produces
						// one round of notices, sent 200 ms after the last change.
						sleep(200);
					} while (isChange);

					for (NetStateNotice netStateNotice : mNetStateNotices)
					{
						try
						{
							// Listeners run on this thread, and an exception from one is printed
							// so the others still run.
							netStateNotice.onNetStateChange(mNetType, netAvailable);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				catch (InterruptedException e)
				{
					break;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public interface NetStateNotice
	{
		void onNetStateChange(int netType, boolean netAvailable);
	}
}
