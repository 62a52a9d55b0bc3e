/*
 * Builds AppInfo version data from a PackageInfo taken either from this installed package or from
 * an APK file on disk; both methods return null when the package info cannot be read.
 */
package com.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.osm.shop.shopboss.entity.AppInfo;

/**
 * 应用信息
 */
public class Util {
	private static final String TAG = Util.class.getSimpleName();

	/**
	 * 本应用的版本信息
	 */
	public static AppInfo getAppInfo(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return toAppInfo(pi);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(TAG, "get app info error!  ", e);
			// This package's own name was not found; logged and reported as null.
			return null;
		}
	}

	/**
	 * 安装包文件的版本信息
	 * @param apkPath 安装包路径
	 * @return 无法读取时为null
	 */
	public static AppInfo getAppInfoByAPKFile(Context context, String apkPath) {
		// getPackageArchiveInfo returns null for a missing or unreadable file, which is passed on
		// as null.
		PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		if (pi == null) {
			return null;
		}
		return toAppInfo(pi);
	}

	private static AppInfo toAppInfo(PackageInfo pi) {
		AppInfo appInfo = new AppInfo();
		appInfo.setVersionName(pi.versionName);
		appInfo.setVersionCode(pi.versionCode);
		return appInfo;
	}
}
