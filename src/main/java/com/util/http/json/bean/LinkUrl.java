/*
 * Reply for an ad link lookup: BaseJson's common fields plus one linkUrl string. The outer class
 * only groups it.
 */
package com.util.http.json.bean;

import com.util.http.json.BaseJson;

/**
 * 零售链接
 */
public class LinkUrl {

	public static class LinkUrlResponse extends BaseJson {

		private String linkUrl;//链接地址

		public String getLinkUrl() {
			return linkUrl;
		}

		public void setLinkUrl(String linkUrl) {
			this.linkUrl = linkUrl;
		}

	}
}
