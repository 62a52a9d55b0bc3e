package com.util.http.json;

/**
 * 一次HTTP请求的结果
 */
public class HttpResult {
	/** 请求是否出错 */
	public boolean mIsError;
	/** 请求时是否有网络 */
	public boolean mHaveNet;
	/** 出错信息 */
	public String mErrorMsg;
	/** 结果提示信息 */
	public String mResultmsg;
	/** 返回的JSON文本 */
	public String mResultJson;
}
