/*
 * One line of a parcel-tracking trace: a time string and its text. The only constructor needs both
 * values, so there is no no-argument constructor.
 */
package com.util.http.json.bean;

/**
 * 快递跟踪的一条记录
 */
public class KuaiDi {

	private String time;//时间
	private String context;//内容

	public KuaiDi(String time, String context) {
		this.time = time;
		this.context = context;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

}
