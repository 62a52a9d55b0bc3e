/*
 * Shows short toasts with the application context from any thread by posting to a main-looper
 * Handler; App.getInstance must already be set when the posted Runnable runs.
 */
package com.util;

import android.os.Handler;
import android.os.Looper;
import android.osm.shop.shopboss.App;
import android.widget.Toast;

/**
 * 消息提示，可在任意线程调用，提示在主线程显示
 */
public class PromptTool {
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	public static void showToast(final int resId) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(App.getInstance(), resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
