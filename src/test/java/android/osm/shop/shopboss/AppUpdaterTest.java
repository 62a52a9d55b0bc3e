/*
 * Drives the in-app update from two places, the home screen's automatic check and the shop
 * details' version row, using Robolectric shadows of dialogs, notifications and the main looper.
 * Each flow accepts the offer, lets the download run, then reads the outcome from the package file
 * on disk, the progress dialog, the two notification ids and the activities started. The download
 * posts its progress to the main queue, so the tests either wait on that queue or hold it to fix
 * the order of a cancel.
 */
package android.osm.shop.shopboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.MessageQueue;
import android.osm.shop.shopboss.config.DefaultConfig;
import android.osm.shop.shopboss.ui.MainActivity;
import android.osm.shop.shopboss.ui.ShopInfomationActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * AppUpdater asks API.AppVersionByAppname for 门店APP; the server offers version 3 against
 * the installed 1, and its package is not signed, so the signature check refuses it.
 */
public class AppUpdaterTest extends ShopTestBase {
	/**
	 * Notification ids the updater is expected to post under, one for the offer and one for
	 * download progress; they only have to match what the app posts.
	 */
	private static final int NOTICE_UPDATE = 1045142;
	private static final int NOTICE_PROGRESS = 1045141;

	/**
	 * A phone with its storage mounted (Robolectric's default says "removed"); the home screen
	 * asks once per process (a static flag), and a new process starts without it.
	 */
	@Before
	public void newProcess() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Field isInit = MainActivity.class.getDeclaredField("isInit");
		isInit.setAccessible(true);
		isInit.setBoolean(null, false);
	}

	private ShadowNotificationManager notices() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Polls until the newest dialog is showing and holds viewId, so an older dialog still on
	 * screen is not mistaken for the awaited one; returns that dialog.
	 */
	private static Dialog waitForDialog(final int viewId) throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(viewId) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static File updateFile() {
		return new File(DefaultConfig.appUpdateFilePath);
	}

	@Test
	public void homeOffersUpdateAndRefusesUnsignedPackage() throws Exception {
		loginAdmin();
		MainActivity home = open(MainActivity.class);

		// the notice, and the dialog with the server's lines split at "|"
		Dialog notice = waitForDialog(R.id.btnDialogPositive);
		assertEquals("本次更新内容：\n新增佣金报表与热销商品统计\n新增快递跟踪\n修复部分机型登录后闪退的问题",
				((TextView) notice.findViewById(R.id.dialog_body)).getText().toString());
		Notification n = notices().getNotification(NOTICE_UPDATE);
		assertNotNull(n);
		assertEquals(ShopInfomationActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// accept: a package left from an earlier run is not taken for the update (its version is
		// read with Util.getAppInfoByAPKFile), the package downloads with progress in the dialog
		while (shadowOf(home).getNextStartedActivity() != null) {
		}
		// The empty loop above drains every activity started so far, so the null check after the
		// refusal only sees a start caused by the download. The leftover bytes then sit at the
		// update path before the tap.
		FileOutputStream left = new FileOutputStream(updateFile());
		left.write("left over".getBytes("UTF-8"));
		left.close();
		notice.findViewById(R.id.btnDialogPositive).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing() && progress.findViewById(R.id.pbUpdateProgress) != null);
		// Waiting for the failure toast lets the download and the package check run to their end
		// before anything below is read.
		waitForToast(R.string.xia_zai_shi_bai_g);
		assertEquals("正在下载：100%", ((TextView) progress.findViewById(R.id.dialog_body)).getText().toString());
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.pbUpdateProgress)).getProgress());
		// the whole package arrived, and the check refused it: deleted, no installer, notices gone
		assertFalse(progress.isShowing());
		assertFalse(updateFile().exists());
		assertNull(shadowOf(home).getNextStartedActivity());
		assertNull(notices().getNotification(NOTICE_UPDATE));
		assertNull(notices().getNotification(NOTICE_PROGRESS));
	}

	@Test
	public void backgroundMovesProgressToNotificationAndCancelStops() throws Exception {
		loginAdmin();
		ShopInfomationActivity shop = open(ShopInfomationActivity.class);
		// The version query must have answered before the row can offer the dialog.
		waitFor(() -> shop.getString(R.string._fa_xian_xin_ban_ben_).equals(text(shop, R.id.txtShowVersion)));

		// the version row shows the dialog; accept, then "background" before any progress arrives
		click(shop, R.id.lloUpdate);
		waitForDialog(R.id.btnDialogPositive).findViewById(R.id.btnDialogPositive).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Here the negative button is the background choice, tapped right after accepting, before
		// any progress message has been handled.
		progress.findViewById(R.id.btnDialogNegative).performClick();
		assertFalse(progress.isShowing());
		// one message at a time, until the progress shows in the notification
		long end = System.currentTimeMillis() + 15000;
		// runOneTask handles one message and then re-checks, so the progress notification is seen
		// before a later message can cancel it. While the queue is empty, a short sleep lets the
		// download thread post more. The loop fails after 15 seconds.
		while (notices().getNotification(NOTICE_PROGRESS) == null) {
			assertTrue("no progress notification", System.currentTimeMillis() < end);
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		Notification n = notices().getNotification(NOTICE_PROGRESS);
		TextView tvProcess = (TextView) n.contentView.apply(shop, null).findViewById(R.id.tvProcess);
		assertTrue(tvProcess.getText().toString().matches("正在下载：\\d+%"));
		assertEquals(shop.getString(R.string.zheng_zai_xia_zai),
				((TextView) progress.findViewById(R.id.dialog_body)).getText().toString());
		waitForToast(R.string.xia_zai_shi_bai_g);
		assertNull(notices().getNotification(NOTICE_PROGRESS));

		// accept again and cancel: the main queue is held, so the download cannot finish before
		// the cancel (its first progress message waits for the queue)
		ShadowToast.reset();
		// Threads alive before the accept are recorded, so the difference taken after it names the
		// threads the download started; these are joined below.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		Set<Thread> started = new HashSet<Thread>();
		MessageQueue queue = Looper.getMainLooper().getQueue();
		// Android's MessageQueue enqueues under its own monitor, so holding it blocks other
		// threads from posting until the block ends.
		synchronized (queue) {
			click(shop, R.id.lloUpdate);
			waitForDialog(R.id.btnDialogPositive).findViewById(R.id.btnDialogPositive).performClick();
			progress = ShadowDialog.getLatestDialog();
			started.addAll(Thread.getAllStackTraces().keySet());
			started.removeAll(before);
			progress.findViewById(R.id.btnDialogPositive).performClick();
		}
		assertFalse(progress.isShowing());
		assertFalse(started.isEmpty());
		for (Thread t : started) {
			// Each started thread gets up to 15 seconds to end; idling the main looper afterwards
			// runs whatever they posted once the lock was released.
			t.join(15000);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Progress below 100, with no package, no tmp.dat and no toast, shows that the cancel
		// stopped the download rather than letting it finish or fail.
		assertTrue(((ProgressBar) progress.findViewById(R.id.pbUpdateProgress)).getProgress() < 100);
		assertFalse(updateFile().exists());
		assertFalse(new File(updateFile().getParentFile(), "tmp.dat").exists());
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(shadowOf(shop).getNextStartedActivity());

		// accept once more with the server gone: the download fails before any file is made
		server.stop();
		click(shop, R.id.lloUpdate);
		waitForDialog(R.id.btnDialogPositive).findViewById(R.id.btnDialogPositive).performClick();
		progress = ShadowDialog.getLatestDialog();
		waitForToast(R.string.xia_zai_shi_bai_g);
		assertFalse(progress.isShowing());
		assertFalse(updateFile().exists());
	}
}
