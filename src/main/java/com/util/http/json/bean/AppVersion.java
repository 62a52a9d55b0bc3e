/*
 * Latest-version reply: versionCode is an int that can be compared with the installed build's
 * code, and apkUrl gives the download. For example, info "Fix login|Faster list" splits on | into
 * two lines.
 */
package com.util.http.json.bean;

import com.util.http.json.BaseJson;

/**
 * 服务器上 app 的最新版本信息
 */
public class AppVersion extends BaseJson {

	private int versionCode;//版本号
	private String info;//更新内容，各行以 | 分隔
	private String apkUrl;//安装包下载地址

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

}
