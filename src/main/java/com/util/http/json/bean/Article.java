/*
 * Announcement bean. Each Article has a title, a publish time kept as plain text and HTML content.
 * ArticleResponse adds a list of articles to BaseJson's common reply fields.
 */
package com.util.http.json.bean;

import com.util.http.json.BaseJson;

import java.util.List;

/**
 * 公告
 */
public class Article {

	private String title;//标题
	private String addtime;//发布时间
	private String content;//内容(HTML)

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public static class ArticleResponse extends BaseJson {

		/**
		 * Null until setDtorderslist is called, so check it before iterating.
		 */
		private List<Article> dtorderslist;

		public List<Article> getDtorderslist() {
			return dtorderslist;
		}

		public void setDtorderslist(List<Article> dtorderslist) {
			this.dtorderslist = dtorderslist;
		}

	}
}
