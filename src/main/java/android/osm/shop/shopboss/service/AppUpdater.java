/*
 * Checks a server for a newer build of the app, downloads its package and starts the system
 * installer. A background thread runs run(), which polls through checkAppUpdate() and sleeps while
 * onNetStateChange() reports no network. A found version is either downloaded at once over Wi-Fi
 * or offered to the UI. FileDownloader streams the package on its own thread into a temp file, and
 * its progress, finish and failure events go as messages to UpdateHandler on the main looper,
 * which drives the dialogs and notifications. Fields such as mNewAppVersion, isAutoDownload and
 * mFileDownloader are shared between these threads.
 */
package android.osm.shop.shopboss.service;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.config.APIState;
import android.osm.shop.shopboss.config.AppConfig;
import android.osm.shop.shopboss.config.DefaultConfig;
import android.osm.shop.shopboss.core.NetStateMonitor;
import android.osm.shop.shopboss.entity.AppInfo;
import android.osm.shop.shopboss.http.HttpCommon;
import android.osm.shop.shopboss.ui.ShopInfomationActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.util.LogUtil;
import com.util.PromptTool;
import com.util.Util;
import com.util.http.json.bean.AppVersion;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AppUpdater implements Runnable, NetStateMonitor.NetStateNotice {
	private final String	TAG					= getClass().getSimpleName();
	private long			lastUpdateTime;
	private AppVersion		mNewAppVersion;
	private Handler			mHandler;
	private AppInfo			mAppinfo;
	private String			downPath			= DefaultConfig.appUpdateFilePath;
	private Context			mContext;
	private boolean			isRunning;
	private MainServiceI	mService;
	/**
	 * Starts true so the first loop checks at once; written by onNetStateChange() and read by
	 * run() and checkAppUpdate().
	 */
	private boolean			mNetAvailable;
	private boolean			hasNewVersion;
	/**
	 * When true, download progress goes to the status bar notification instead of the dialog;
	 * startDownloadUpdateFile() resets it to false.
	 */
	private boolean			isDownloadInBackground;
	private int				mNetType;
	/**
	 * Set for a download started by the Wi-Fi check, which stops FileDownloader from posting
	 * progress messages.
	 */
	private boolean			isAutoDownload;
	/**
	 * Weak, so holding the updater does not keep the UI handler reachable; filled by
	 * getNewAppVersionInfo(Handler).
	 */
	private WeakReference<Handler> mUIHandler;
	private Dialog			mDialog;
	private NotificationManager mNotificationManager;
	private RemoteViews		views;
	/**
	 * Separate IDs let the progress notice and the update notice be cancelled independently.
	 */
	private final int NOTIFICATION_ID_PROGRESS=1045141;
	private final int NOTIFICATION_ID_UPDATE	=1045142;
	/**
	 * Set by showUpdateDialog() so UpdateHandler can write progress into the open dialog.
	 */
	private TextView		dialog_body;
	private ProgressBar		pbUpdateProgress;
	/**
	 * Non-null only while a download runs; it blocks a second download and is cleared at the end
	 * of FileDownloader.run().
	 */
	private FileDownloader			mFileDownloader;
	private Notification.Builder mProgressNotification;

	/**
	 * The handler uses the main looper, so messages from worker threads reach the views on the UI
	 * thread; the installed AppInfo is read once here and later compared with the server version.
	 */
	public AppUpdater(Context context, MainServiceI service) {
		this.mService = service;
		this.mContext = context;
		isRunning = true;
		mNetAvailable=true;
		mHandler = new UpdateHandler(Looper.getMainLooper());
		mAppinfo = Util.getAppInfo(mContext);
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Posts a tappable notice that opens ShopInfomationActivity with isRunnableUpdate 1; reusing
	 * NOTIFICATION_ID_UPDATE replaces an earlier notice rather than stacking a new one.
	 */
	private void noticeAppUpdate(){
		Notification.Builder nb=new Notification.Builder(mContext);
		nb.setAutoCancel(true);
		nb.setSmallIcon(android.R.drawable.stat_sys_download);
		nb.setTicker(mContext.getString(R.string.app_name)+mContext.getString(R.string.geng_xin));
		nb.setWhen(System.currentTimeMillis());
		nb.setDefaults(Notification.DEFAULT_LIGHTS);
		Intent intent=new Intent(mContext, ShopInfomationActivity.class);
		intent.putExtra("isRunnableUpdate", 1);
		// Each notice has its own request code, so each keeps its own isRunnableUpdate extra.
		PendingIntent contentIntent=PendingIntent.getActivity(mContext, 1, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		nb.setContentIntent(contentIntent);
		RemoteViews vs=new RemoteViews(mContext.getPackageName(), R.layout.l_update_notice);
		nb.setContent(vs);
		Notification n=nb.getNotification();
		mNotificationManager.notify(NOTIFICATION_ID_UPDATE,n);
	}
	/**
	 * 安装包须与当前应用包名一致且签名相同
	 */
	private boolean isSignedAsThisApp(File file) {
		// Any missing package info, empty signature array or exception yields false. Signatures
		// are compared as sets, so their order in either package does not matter.
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed == null || installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// A package with another name is refused even when its signatures match.
			if (!mContext.getPackageName().equals(archive.packageName)) return false;
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			LogUtil.e(TAG, "signature check error!  ", e);
			return false;
		}
	}
	/**
	 * A missing file gives false; a file failing the signature check is deleted first so
	 * appExists() cannot pick it up again. NEW_TASK is set because the activity is started from a
	 * context that need not be an activity.
	 */
	private boolean instanll(File file){
		boolean isok=false;
		if (file != null && file.exists()) {
			if (!isSignedAsThisApp(file)) {
				file.delete();
				return false;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			mContext.startActivity(intent);
			isok=true;
		}
		return isok;
	}
	/**
	 * 从服务器获取最新app新包信息
	 */
	private AppVersion getAppVersionInfo() {
		// A response whose state is not STATE_SUCCESS becomes null, which checkAppUpdate() treats
		// as a failed check.
		AppVersion response = HttpCommon.getVersionByAppName("门店APP");
		return (response.state != APIState.STATE_SUCCESS) ? null : response;
	}

	/**
	 * Remembers the handler for later update notices and posts this updater to it at once; the
	 * returned version is null until a check has succeeded.
	 */
	public AppVersion getNewAppVersionInfo(Handler handler) {
		mUIHandler = new WeakReference<>(handler);
		handler.obtainMessage(16773124, this).sendToTarget();
		return mNewAppVersion;
	}

	public boolean hasNewVersion() {
		return hasNewVersion;
	}

	public AppVersion getNewAppVersionInfo() {
		return mNewAppVersion;
	}
	public void setDownloadInBackground(boolean downloadInBackground) {
		this.isDownloadInBackground = downloadInBackground;
	}

	@Override
	public synchronized void onNetStateChange(int netType, boolean isAvailable) {
		// Synchronized because notify() needs the monitor; it wakes run() when that thread waits
		// for the network.
		mNetAvailable=isAvailable;
		mNetType=netType;
		notify();
	}
	
	/**
	 * Builds the progress notice once and reuses its RemoteViews; each call rewrites the text and
	 * bar and posts again under the same ID. For 42, the text ends in 42% and the bar shows 42 of
	 * 100.
	 */
	private void updateProgressNotice(int downloadPrecent){
		if(mProgressNotification==null){
			mProgressNotification=new Notification.Builder(mContext);
			mProgressNotification.setSmallIcon(android.R.drawable.stat_sys_download);
			mProgressNotification.setTicker(mContext.getString(R.string.app_name)+mContext.getString(R.string.geng_xin));
			mProgressNotification.setWhen(System.currentTimeMillis());
			mProgressNotification.setDefaults(Notification.DEFAULT_LIGHTS);
			views=new RemoteViews(mContext.getPackageName(), R.layout.l_update_notice_progress);
			mProgressNotification.setContent(views);
			Intent intent=new Intent(mContext, ShopInfomationActivity.class);
			intent.putExtra("isRunnableUpdate", 2);
			PendingIntent contentIntent=PendingIntent.getActivity(mContext, 2, intent,PendingIntent.FLAG_UPDATE_CURRENT);
			mProgressNotification.setContentIntent(contentIntent);
		}
		views.setTextViewText(R.id.tvProcess,mContext.getString(R.string.zheng_zai_xia_zai)+downloadPrecent+"%");
		views.setProgressBar(R.id.pbDownload, 100, downloadPrecent, false);
		mNotificationManager.notify(NOTIFICATION_ID_PROGRESS, mProgressNotification.getNotification());
	}
	public void startDownloadUpdateFile() {
		// Needs mounted external storage. A cached package with the new version code and a
		// matching signature is installed at once; otherwise the update notice is removed and a
		// download starts unless one is already running.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			PromptTool.showToast(R.string.sdcard);
			return;
		}
		if (appExists()) {
			//安装程序
			mHandler.obtainMessage(16773126).sendToTarget();
		} else {
			mHandler.obtainMessage(5).sendToTarget();
			if(mFileDownloader==null) {
				mFileDownloader = new FileDownloader(mNewAppVersion.getApkUrl(), downPath);
				new Thread(mFileDownloader).start();
			}
			// Progress goes to the dialog from here on; for Wi-Fi downloads checkAppUpdate() sets
			// isAutoDownload back to true after this call returns.
			isDownloadInBackground = false;
			isAutoDownload = false;
		}
	}

	/**
	 * 判断本地是否存在最新安装包
	 */
	private boolean appExists() {
		// Dereferences mNewAppVersion, so a check must have succeeded before this runs.
		File file = new File(downPath);
		if (file.exists()) {
			AppInfo appInfo = Util.getAppInfoByAPKFile(mContext, downPath);
			if (appInfo != null && appInfo.getVersionCode() == mNewAppVersion.getVersionCode()
					&& isSignedAsThisApp(file)) {
				return true;
			}
		}
		return false;
	}
	public void cancelDownloadUpdateFile() {
			// Only sets the flag; the download thread stops before its next read and then reports
			// failure.
			if (mFileDownloader != null)
				mFileDownloader.cancelUpdate();
	}

	/**
	 * 检查APP版本更新
	 */
	private boolean checkAppUpdate() {
		// Returns true whenever the server answered, update or not, which ends run(); false leads
		// to another try after the interval.
		try {
			lastUpdateTime = System.currentTimeMillis();
			AppVersion appVersion = getAppVersionInfo();
			if (appVersion != null) {
				mNewAppVersion = appVersion;
				// Any version code different from the installed one counts as an update.
				if (mNewAppVersion.getVersionCode() != mAppinfo.getVersionCode()) {
					// 有更新
					if (mNetAvailable && mNetType == ConnectivityManager.TYPE_WIFI) {
						startDownloadUpdateFile();
						isAutoDownload = true;
					} else if (mUIHandler != null) {
						Handler h = mUIHandler.get();
						if (h != null) h.obtainMessage(16773124, this).sendToTarget();
					}
					hasNewVersion = true;
					mHandler.sendEmptyMessage(6);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void run() {
		// Polls until a check succeeds; an interrupt during the wait ends the thread, and one
		// during the sleep leaves the loop.
		while (isRunning) {
			if(mNetAvailable){
				try {
					if (checkAppUpdate()) return;
				} catch (Exception e) {
					LogUtil.e(TAG, "update error!  ", e);
				}
			}else{
				synchronized (this) {
					try {
						// Woken by onNetStateChange(), unless the network came back before.
						if (!mNetAvailable) wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
				// Checks at once when the network is back.
				continue;
			}
			// A failed check or a thrown error waits APP_AUTO_UPDATE_INTERVAL before the next try.
			try {
				Thread.sleep(AppConfig.APP_AUTO_UPDATE_INTERVAL);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	/**
	 * Runs on the main looper, so every dialog, toast and notification change happens on the UI
	 * thread; with no NotificationManager, every message is dropped.
	 */
	private class UpdateHandler extends Handler {

		public UpdateHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if(mNotificationManager==null){
				return;
			}
			switch (msg.what) {
			case 6:
				noticeAppUpdate();
				break;
			case 16773125: // 更新界面进度条
				// The downloader sends the percent in arg2; background mode updates the
				// notification, otherwise the dialog is updated if it has been shown.
				if (isDownloadInBackground){
					updateProgressNotice(msg.arg2);
				}else{
					if (dialog_body != null && pbUpdateProgress != null) {
						int downloadPrecent = msg.arg2;
						dialog_body.setText(mContext.getString(R.string.zheng_zai_xia_zai) + downloadPrecent + "%");
						pbUpdateProgress.setProgress(downloadPrecent);
					}
				}
				break;
			case 16773126: // 文件更新下载完成，安装更新
				// Both notices are cleared before installing; an install that fails or a missing
				// file shows the download-failed toast.
				if (mDialog != null) mDialog.dismiss();
				mNotificationManager.cancel(NOTIFICATION_ID_PROGRESS);
				mNotificationManager.cancel(NOTIFICATION_ID_UPDATE);
				File file = new File(downPath);
				if(file.exists()){
					if(!instanll(file)){
						PromptTool.showToast(R.string.xia_zai_shi_bai_g);
					}
				}else{
					PromptTool.showToast(R.string.xia_zai_shi_bai_g);
				}
				break;
			case 16773127:
				//更新失败
				if (mDialog != null) {
					mDialog.dismiss();
					PromptTool.showToast(R.string.xia_zai_shi_bai_g);
				}
				break;
			case 4:
				// The download failed: the progress notice is removed and the failure is forwarded
				// to case 16773127.
				mNotificationManager.cancel(NOTIFICATION_ID_PROGRESS);
				mHandler.obtainMessage(16773127,1,0).sendToTarget();
				break;
			case 5:
				// A download has started, so the new-version notice is no longer needed.
				mNotificationManager.cancel(NOTIFICATION_ID_UPDATE);
				break;
			}
		}

	}

	/**
	 * 显示应用程序更新提醒
	 */
	public void showUpdateNoticeDialog(final Context uiContext) {
		// Works on a snapshot of the version; nothing is shown before a successful check. Each |
		// in the release notes becomes a line break.
		final AppVersion appv = mNewAppVersion;
		if (appv != null) {
			String info = mContext.getString(R.string.ben_ci_geng_xin_nei_rong__, appv.getInfo().replace("|", "\n"));
			LayoutInflater inflater = LayoutInflater.from(mContext);
			final Dialog dialog = new Dialog(uiContext, R.style.DialogStyle);
			View view = inflater.inflate(R.layout.dialogtext, null);
			TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
			TextView dialog_body = (TextView) view.findViewById(R.id.dialog_body);
			Button btnDialogPositive = (Button) view.findViewById(R.id.btnDialogPositive);
			Button btnDialogNegative = (Button) view.findViewById(R.id.btnDialogNegative);
			dialog_body.setSingleLine(false);
			dialog_body.setText(info);
			dialog.setContentView(view);
			dialog.setCancelable(true);
			// Accepting replaces this dialog with the progress dialog and calls the service's
			// updateApp with mHandler, which receives the progress messages.
			btnDialogPositive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					showUpdateDialog(uiContext);
					mService.updateApp(mHandler);
				}
			});
			btnDialogNegative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Keeps the body view and the progress bar in fields for UpdateHandler; the dismiss listener
	 * clears mDialog so later messages leave a closed dialog alone.
	 */
	private void showUpdateDialog(Context uiContext) {
		Dialog dialog = new Dialog(uiContext, R.style.DialogStyle);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mDialog = null;
			}
		});
		mDialog = dialog;
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View view = layoutInflater.inflate(R.layout.d_update_progress, null);
		TextView dialog_titlle = (TextView) view
				.findViewById(R.id.dialog_title);
		dialog_body = (TextView) view.findViewById(R.id.dialog_body);
		dialog_body.setSingleLine(false);
		pbUpdateProgress = (ProgressBar) view.findViewById(R.id.pbUpdateProgress);
		Button btnDialogPositive = (Button) view.findViewById(R.id.btnDialogPositive);
		Button btnDialogNegative = (Button) view.findViewById(R.id.btnDialogNegative);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		// The positive button calls the service's cancelUpdateApp; the negative one closes the
		// dialog and calls downloadInBackground with mHandler.
		btnDialogPositive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDialog != null) mDialog.dismiss();
				mService.cancelUpdateApp();
			}
		});
		btnDialogNegative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDialog != null) mDialog.dismiss();
				mService.downloadInBackground(mHandler);
			}
		});
		dialog.show();
	}

	/**
	 * Downloads into tmp.dat beside downPath and renames it to downPath only when the byte count
	 * equals the Content-Length, so a partial file never sits at the install path.
	 */
	private class FileDownloader implements Runnable {
		private String	downloadUrl;
		private String	downPath;
		private boolean	cancelUpdate;

		private void cancelUpdate() {
			cancelUpdate = true;
		}

		private FileDownloader(String downloadUrl, String downPath) {
			this.downloadUrl = downloadUrl;
			this.downPath = downPath;
		}

		@Override
		public void run() {
			InputStream in = null;
			BufferedInputStream bin = null;
			BufferedOutputStream bout = null;
			HttpClient httpclient = null;
			File desFile = null;
			long count = 0;
			long length = 0;
			int downloadPrecent = 0;
			File outFile = null;
			try {
				httpclient = new DefaultHttpClient();
				HttpParams params = httpclient.getParams();
				//连接超时
				params.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT,1000*20);
				//读取超时
				params.setParameter(HttpConnectionParams.SO_TIMEOUT, 1000*20);
				HttpGet request = new HttpGet(downloadUrl);
				HttpResponse response = httpclient.execute(request);
				HttpEntity rsEntity = response.getEntity();
				length = rsEntity.getContentLength();
				in = rsEntity.getContent();
				if (in != null) {
					desFile = new File(downPath);
					File rootFile = desFile.getParentFile();
					// Creates any missing parent directories before the temp file.
					if (!rootFile.exists()) rootFile.mkdirs();
					outFile = new File(rootFile, "tmp.dat");
					outFile.createNewFile();
					bin = new BufferedInputStream(in);
					bout = new BufferedOutputStream(new FileOutputStream(outFile));
					byte[] buffer = new byte[10240];
					int readCount = 0;
					// Reads up to 10240 bytes at a time and stops on cancel or at end of stream.
					while (!cancelUpdate && (readCount = bin.read(buffer)) != -1) {
						bout.write(buffer, 0, readCount);
						count += readCount;
						// The integer percent is posted only when it changes: with length 20480
						// and two full reads, 50 and then 100 are sent.
						int precent = (int) (count / (double) length * 100);
						if (precent != downloadPrecent) {
							downloadPrecent = precent;
							if (!isAutoDownload) {
								mHandler.obtainMessage(16773125, 1, precent).sendToTarget();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Output is flushed and closed before the size check below, so the rename moves a
				// complete file.
				if (bout != null) {
					try {
						bout.flush();
						bout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (httpclient != null) httpclient.getConnectionManager().shutdown();
				if (bin != null) {
					try {
						bin.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// A cancel, a short body or an exception (before the temp file exists, or with count
			// different from length) ends in the failure branch.
			boolean success = (outFile != null && length == count);
			// Failure deletes both files, so appExists() cannot find a stale package, and message
			// 4 reports it.
			if (cancelUpdate || !success) {
				mHandler.obtainMessage(4).sendToTarget();
				if(outFile != null) outFile.delete();
				if(desFile!=null) desFile.delete();
			} else {
				// Success moves the temp file to downPath and asks the handler to install it.
				outFile.renameTo(desFile);
				if (desFile.exists()) mHandler.obtainMessage(16773126, desFile).sendToTarget();
			}
			// Clearing the reference lets startDownloadUpdateFile() start a new download.
			mFileDownloader = null;
		}
	}
}
