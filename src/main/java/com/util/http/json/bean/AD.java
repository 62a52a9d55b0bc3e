/*
 * JSON bean for one ad slot. ADResponse adds a single AD to BaseJson's common reply fields, and
 * the AD holds a list of ADContent entries.
 */
package com.util.http.json.bean;

import com.util.http.json.BaseJson;

import java.util.List;

/**
 * 广告位：一个广告位(adid)下的广告列表
 */
public class AD {

	private List<ADContent> adList;//广告列表

	public List<ADContent> getAdList() {
		return adList;
	}

	public void setAdList(List<ADContent> adList) {
		this.adList = adList;
	}

	/**
	 * 一条广告。imgResId 大于 0 时显示本地图片，否则加载 img 地址。
	 */
	public static class ADContent {
		public String img;//图片地址
		public String url;//链接地址
		/**
		 * Left at the -1 default, the entry fails the "greater than 0" test and loads img instead
		 * of a local image.
		 */
		public int imgResId = -1;//本地资源 ID

		public ADContent() {

		}

		/**
		 * img and url stay null for entries built this way.
		 */
		public ADContent(int imgResId) {
			this.imgResId = imgResId;
		}
	}

	public static class ADResponse extends BaseJson {

		private AD ad;

		public AD getAd() {
			return ad;
		}

		public void setAd(AD ad) {
			this.ad = ad;
		}

	}
}
