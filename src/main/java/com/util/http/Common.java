/*
 * Wraps the app's HTTP calls and turns their responses into BaseJson beans. Form-style requests go
 * through HttpUtil: httpGet, httpPost and the file uploads copy its flags, message and response
 * text into an HttpResult. The getJsonBean overloads then either mark the caller's bean as a
 * failure or deserialise the text into a new object of the bean's class. A second path, post and
 * postVerify, merges DefaultConfig.DEFAULT_HTTP_PARAMS into a map and hand-builds a JSON body. It
 * sends that body through one shared Apache client set up in the static block.
 */
package com.util.http;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.osm.shop.shopboss.App;
import android.osm.shop.shopboss.config.APIState;
import android.osm.shop.shopboss.config.DefaultConfig;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.util.LogUtil;
import com.util.StreamUtil;
import com.util.http.json.BaseJson;
import com.util.http.json.HttpResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Common {
	private static final String TAG = Common.class.getSimpleName();
	/**
	 * Both values are milliseconds; they are applied to the shared Apache client in the static
	 * block and to the socket in socketHttpClient.
	 */
	private static final int CONNECT_TIMEOUT = 10000; // 连接服务器的超时时间
	private static final int READ_TIMEOUT = 10000; // 读取数据的超时时间

	/**
	 * 获取密度 <BR>
	 * [功能详细描述]
	 * @param app
	 * @return
	 */
	public static float GetDensity(Application app) {
		// A null application yields a density of 1.0, so callers scaling by it keep pixel values
		// unchanged.
		if (null == app) {
			return 1.0f;
		}
		return app.getResources().getDisplayMetrics().density;
	}

	/**
	 * 当前手机是否有网络 <BR>
	 * [功能详细描述]
	 * @param context
	 * @return
	 */
	public static boolean IsNetworkAvilable(Context context) {
		// Becomes true only when an active network reports both isConnected and the CONNECTED
		// state; a null context, a missing service or any thrown exception leaves it false.
		boolean haveNet = false;
		if (null != context) {
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivityManager != null) {
					NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
					if (netInfo != null && netInfo.isConnected()) {
						NetworkInfo.State netState = netInfo.getState();
						if (NetworkInfo.State.CONNECTED == netState) {
							haveNet = true;
						}
					}
				}
			}
			catch (Exception e) {
			}
		}
		return haveNet;
	}

	/**
	 * GET SIGN<BR>
	 * [功能详细描述]
	 * @param context
	 * @param pageName
	 * @param params
	 * @return
	 */
	public static HttpResult httpGet(Context context, String pageName, String params) {
		HttpResult httpResult = null;
		// An empty pageName skips the request and returns null, which getJsonBean(HttpResult, T)
		// reports as a network error.
		if (!TextUtils.isEmpty(pageName)) {
			// Unlike the POST helpers, pageName is used as the whole URL with no server prefix.
			String url = pageName;
			int isGzip = getGzip();
			String inParams = "";
			if (!TextUtils.isEmpty(params)) {
				// Non-empty params get a trailing '&', e.g. "a=1" is passed as "a=1&"; empty
				// params are passed as "".
				inParams = params + "&";
			}
			// A null HttpUtil also gives a null result; otherwise the error flag, network flag and
			// message are copied whether or not the call succeeded, and mResultJson is set only on
			// success.
			HttpUtil http = HttpUtil.get(context, url, inParams);
			if (null != http) {
				httpResult = new HttpResult();
				httpResult.mIsError = http.mErrorFlag;
				httpResult.mHaveNet = http.mHaveNet;
				httpResult.mErrorMsg = http.mErrorMsg;
				if (!httpResult.mIsError) {// 请求成功
					if (null == http.mInStream) {
						httpResult.mResultJson = "";
					} else {
						String jsonStr = "";
						// getGzip always returns 0, so the else branch, which reads the stream as
						// text, is the one that runs.
						if (isGzip == 1) {
							try {
								StreamUtil.InputStreamTOByte(http.mInStream);
							}
							catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							jsonStr = StreamUtil.getStreamString(http.mInStream);
						}
						try {
							// The stream is closed after reading; a close failure is only printed
							// and does not change the result.
							http.mInStream.close();
						}
						catch (IOException e) {
							e.printStackTrace();
						}
						
						// Normalises a null or empty read to "", so a successful call always
						// leaves a non-null mResultJson.
						if (TextUtils.isEmpty(jsonStr)) {
							jsonStr = "";
						}
						httpResult.mResultJson = jsonStr;
					}
				}
			}
		}
		return httpResult;
	}

	/**
	 * POST SIGN<BR>
	 * [功能详细描述]
	 * @param context
	 * @param pageName
	 * @param params
	 * @return
	 */
	private static final String API_SERVER_URL = "http://api.storeserver.example/AppServer.ashx";
	/**
	 * Same flow as httpGet, except that the URL is API_SERVER_URL followed by pageName, pageName
	 * is not checked for emptiness, and params get no added '&'.
	 */
	public static HttpResult httpPost(Context context, String pageName, String params) {
		HttpResult httpResult = null;
		String url = API_SERVER_URL + pageName;
		int isGzip = getGzip();
		HttpUtil http = HttpUtil.post(context, url, params);
		if (null == http) {
			httpResult = null;
		} else {
			httpResult = new HttpResult();
			httpResult.mIsError = http.mErrorFlag;
			httpResult.mHaveNet = http.mHaveNet;
			httpResult.mErrorMsg = http.mErrorMsg;
			if (!httpResult.mIsError) {// 请求成功
				if (null == http.mInStream) {
					httpResult.mResultJson = "";
				} else {
					String jsonStr = "";
					if (isGzip == 1) {
						try {
							StreamUtil.InputStreamTOByte(http.mInStream);
						}
						catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						jsonStr = StreamUtil.getStreamString(http.mInStream);
					}
					try {
						http.mInStream.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
					if (TextUtils.isEmpty(jsonStr)) {
						jsonStr = "";
					}
					httpResult.mResultJson = jsonStr;
				}
			}
		}
		return httpResult;
	}

	/**
	 * Http Post File<BR>
	 * [功能详细描述]
	 * @param context
	 * @param pageName
	 * @param params
	 * @param filePath
	 * @return
	 */
	public static HttpResult httpPostFile(Context context, String pageName, String params,
	        String filePath) {
		HttpResult httpResult = null;
		if (!TextUtils.isEmpty(pageName)) {
			String url = API_SERVER_URL + pageName;
			int isGzip = getGzip();
			String inParams = "";
			if (!TextUtils.isEmpty(params)) {
				inParams = params + "&";
			}
			// The single path is wrapped in a one-element array with null as the last argument;
			// params follow httpGet's trailing '&' rule.
			HttpUtil http = HttpUtil.postFiles(context, url, inParams, new String[] { filePath }, null);
			if (null != http) {
				httpResult = new HttpResult();
				httpResult.mIsError = http.mErrorFlag;
				httpResult.mHaveNet = http.mHaveNet;
				httpResult.mErrorMsg = http.mErrorMsg;
				if (!httpResult.mIsError) {// 请求成功
					if (null == http.mInStream) {
						httpResult.mResultJson = "";
					} else {
						String jsonStr = "";
						if (isGzip == 1) {
							try {
								StreamUtil.InputStreamTOByte(http.mInStream);
							}
							catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							jsonStr = StreamUtil.getStreamString(http.mInStream);
						}
						try {
							http.mInStream.close();
						}
						catch (IOException e) {
							e.printStackTrace();
						}
						if (TextUtils.isEmpty(jsonStr)) {
							jsonStr = "";
						}
						httpResult.mResultJson = jsonStr;
					}
				}
			}
		}
		return httpResult;
	}

	/**
	 * 通过http上传一个或多个文件data<BR>
	 * [功能详细描述]
	 * @param context
	 * @param pageName
	 * @param params
	 * @param files
	 * @param fileName
	 * @return
	 */
	public static HttpResult httpPostFiles(Context context, String pageName, Map<String, String> params,
	        List<File> files, String fileName) {
		HttpResult httpResult = null;
		if (!TextUtils.isEmpty(pageName)) {
			// access_token is appended with an empty value, so the query is just "access_token=".
			String url = API_SERVER_URL + pageName + "?access_token=";
			HttpUtil http = null;
			httpResult = new HttpResult();
			try {
				http = HttpUtil.postFiles(context, url, params, files, fileName);
			}
			catch (Exception e) {
				e.printStackTrace();
				// An exception becomes a failed HttpUtil with error type 8 and a fixed message, so
				// the caller gets an error result rather than null.
				http = new HttpUtil(context);
				http.mErrorFlag = true;
				http.mErrorType = 8;
				http.mErrorMsg = "提交数据失败";
			}
			if (null == http) {
				httpResult = null;
			} else {
				httpResult.mIsError = http.mErrorFlag;
				httpResult.mHaveNet = http.mHaveNet;
				httpResult.mErrorMsg = http.mErrorMsg;
				if (!httpResult.mIsError) {// 请求成功
					// On success the response text is taken from http.mErrorMsg, not from a
					// stream, and the result's message is then cleared so it does not also read as
					// an error.
					String jsonStr = http.mErrorMsg;
					httpResult.mErrorMsg = "";
					if (TextUtils.isEmpty(jsonStr)) {
						jsonStr = "";
					}
					httpResult.mResultJson = jsonStr;
				}
			}
		}
		return httpResult;
	}

	/**
	 * 通过http上传一个或多个文件data<BR>
	 * [功能详细描述]
	 * @param context
	 * @param pageName
	 * @param params
	 * @param files
	 * @return
	 */
	public static HttpResult httpPostFiles(Context context, String pageName, Map<String, String> params, Map<String, File> files) {
		HttpResult httpResult = null;
		if (!TextUtils.isEmpty(pageName)) {
			String url = API_SERVER_URL + pageName + "?access_token=";
			HttpUtil http = null;
			httpResult = new HttpResult();
			try {
				http = HttpUtil.postFiles(context, url, params, files);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// Unlike the List overload, an exception here leaves http null, so the method returns
			// null and getJsonBean reports a network error.
			if (null == http) {
				httpResult = null;
			} else {
				httpResult.mIsError = http.mErrorFlag;
				httpResult.mHaveNet = http.mHaveNet;
				httpResult.mErrorMsg = http.mErrorMsg;
				if (!httpResult.mIsError) {// 请求成功
					String jsonStr = http.mErrorMsg;
					httpResult.mErrorMsg = "";
					if (TextUtils.isEmpty(jsonStr)) {
						jsonStr = "";
					}
					httpResult.mResultJson = jsonStr;
				}
			}
		}
		return httpResult;
	}

	/**
	 * 把一个bean对象，转换成json对象 <BR>
	 * [功能详细描述]
	 * @param bean
	 * @return
	 */
	public static String bean2Json(Object bean) {
		String json = null;
		if (null != bean) {
			// A null bean gives null rather than Gson's "null" text.
			json = new Gson().toJson(bean);
		}
		return json;
	}

	/**
	 * 转化成bean对象 <BR>
	 * [功能详细描述]
	 * @param json
	 * @param bean
	 * @return
	 */
	public static <T> T json2Bean(String json, T bean) {
		Object jsonBean = null;
		if (TextUtils.isEmpty(json)) {
			jsonBean = null;
		} else {
			// bean supplies only its runtime class and must be non-null whenever json is
			// non-empty; the result is a new object from JsonUtil, and an empty json gives null.
			Class<T> clazz = (Class<T>) bean.getClass();
			jsonBean = JsonUtil.deserialiseFromGson(json, clazz);
		}
		return (T) jsonBean;
	}

	/**
	 * 解析JSON数据<BR>
	 * [功能详细描述]
	 * @param httpResult
	 * @param bean
	 * @return
	 */
	public static <T extends BaseJson> T getJsonBean(HttpResult httpResult, T bean) {
		BaseJson jsonBean = null;
		// The caller's bean is mutated and returned on every failure path, but on success a newly
		// deserialised object of the same class is returned, so callers must use the return value.
		if (null == bean) {
			jsonBean = null;
		} else {
			// A null HttpResult gets STATE_NET_ERROR with a fixed message; an error result gets
			// STATE_NET_ERROR with HttpUtil's own message.
			if (null == httpResult) {
				bean.errorMsg = "抱歉,网络不稳定,暂无数据.";
				bean.state = APIState.STATE_NET_ERROR;
				jsonBean = bean;
			} else {
				if (httpResult.mIsError) {
					bean.errorMsg = httpResult.mErrorMsg;
					bean.state = APIState.STATE_NET_ERROR;
					jsonBean = bean;
				} else {
					String jsonStr = httpResult.mResultJson;
					 LogUtil.d(TAG, "jsonStr" + "--- " + jsonStr);
					jsonBean = getJsonBean(jsonStr, bean);
				}
			}
		}
		return (T) jsonBean;
	}

	/**
	 * 
	 * 解析JSON数据<BR>
	 * [功能详细描述]
	 * @param jsonStr
	 * @param bean
	 * @return
	 */
	public static <T extends BaseJson> T getJsonBean(String jsonStr, T bean) {
		BaseJson jsonBean = null;
		if (null == bean) {
			jsonBean = null;
		} else {
			if (TextUtils.isEmpty(jsonStr)) {
				bean.errorMsg = "抱歉,网络不稳定,暂无数据.";
				// An empty body, including the "" stored for a missing stream, sets state to -103
				// with the same message as a null result.
				bean.state = -103;
				jsonBean = bean;
			} else {
				Class<T> clazz = (Class<T>) bean.getClass();
				// 解析JSON
				jsonBean = JsonUtil.deserialiseFromGson(jsonStr, clazz);
			}
		}
		return (T) jsonBean;
	}

	/**
	 * get请求 <BR>
	 * [功能详细描述]
	 * @param context
	 * @param pageName
	 * @param params
	 * @param bean
	 * @return
	 */
	public static <T extends BaseJson> T getJsonBean(Context context, String pageName,
	        String params, T bean) {
		BaseJson jsonBean = null;
		if (null == bean) {
			jsonBean = null;
		} else {
			// 获取结果
			HttpResult httpResult = httpGet(context, pageName, params);
			// 解析JSON
			jsonBean = getJsonBean(httpResult, bean);
		}
		return (T) jsonBean;
	}
	
	/**
	 * @param params
	 * @return String
	 * @throws
	 */
	public static String getVerify(Map<String, Object> params) {
		// Defaults are merged into the caller's map; when it is null or empty the DefaultConfig
		// map itself is used, so getTime below is written into that shared map and stays there.
		if ((params != null) && !params.isEmpty()) {
			params.putAll(DefaultConfig.DEFAULT_HTTP_PARAMS);
		} else {
			params = DefaultConfig.DEFAULT_HTTP_PARAMS;
		}
		long timestamp = System.currentTimeMillis();
		params.put("getTime", String.valueOf(timestamp));
		Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
		// Builds a query starting "?&", e.g. entries a=1 and getTime=5 give "?&a=1&getTime=5";
		// keys and values are not URL-encoded and follow the map's iteration order.
		StringBuffer paramsJson = new StringBuffer("?");
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			paramsJson.append("&");
			paramsJson.append(entry.getKey());
			paramsJson.append("=");
			paramsJson.append(entry.getValue());
		}
		LogUtil.d(TAG, "http://api.kuaidi100.com/api" + paramsJson.toString());
		// httpGet adds one more '&' to this query; only the raw response text is returned.
		HttpResult hr = Common.httpGet(App.getInstance(),
				"http://api.kuaidi100.com/api", paramsJson.toString());
		return hr.mResultJson;
	}

	/**
	 * 一个参数(不做上传操作) json格式 返回对象 <BR>
	 * [功能详细描述]
	 * @param params
	 * @param clazz
	 * @return
	 */
	public static <T extends BaseJson> T postVerify(Map<String, Object> params, Class<T> clazz) {
		if ((params == null)) {
			params = new HashMap<String, Object>();
		}
		// After these two puts params is never empty, so post merges the defaults into it rather
		// than using the shared map.
		params.put("adminname", DefaultConfig.DEFAULT_HTTP_PARAMS.get("adminname"));
		params.put("password", DefaultConfig.DEFAULT_HTTP_PARAMS.get("password"));
		return post(params, clazz);
	}

	/**
	 * 一个参数(不做上传操作) json格式 返回对象 <BR>
	 * [功能详细描述]
	 * @param params
	 * @param clazz
	 * @return
	 */
	public static <T extends BaseJson> T post(Map<String, Object> params, Class<T> clazz) {
		T instance = null;
		try {
			// Same merge rule as getVerify: a null or empty map is replaced by the shared default
			// map, which then receives postTime.
			if ((params != null) && !params.isEmpty()) {
				params.putAll(DefaultConfig.DEFAULT_HTTP_PARAMS);
			} else {
				params = DefaultConfig.DEFAULT_HTTP_PARAMS;
			}
			long timestamp = System.currentTimeMillis();
			params.put("postTime", String.valueOf(timestamp));

			Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
			StringBuffer paramsJson = new StringBuffer("{");

			for (; iterator.hasNext();) {
				Map.Entry<String, Object> entry = iterator.next();
				// Every value is written as a JSON string; backslashes are doubled before quotes
				// are escaped so the added escapes are not doubled again, e.g. 5 becomes "5" and
				// a"b becomes a\"b; keys are not escaped.
				paramsJson.append("\"");
				paramsJson.append(entry.getKey());
				paramsJson.append("\"");
				paramsJson.append(":");
				paramsJson.append("\"");
				paramsJson.append(String.valueOf(entry.getValue()).replace("\\", "\\\\").replace("\"", "\\\""));
				paramsJson.append("\"");
				paramsJson.append(",");
			}
			// Drops the trailing comma; the map always holds postTime here, so there is always one
			// to drop.
			paramsJson.setLength(paramsJson.length() - 1);
			paramsJson.append("}");
			String jsonParams = paramsJson.toString();
			LogUtil.v(TAG, "start post request... \n" + paramsJson);
			String responseBody = httpClient(jsonParams);
			LogUtil.v(TAG, "start post response... \n" + responseBody);
			// A non-empty body returns the deserialised object at once; an empty or null body, or
			// any exception, falls through to the fallback.
			if (!TextUtils.isEmpty(responseBody)) {
				instance = JsonUtil.deserialiseFromGson(responseBody, clazz);
				return instance;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The fallback is built by reflection with state -1, so T needs an accessible
			// no-argument constructor; if that fails the method returns null.
			instance = clazz.newInstance();
			instance.state = -1;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}

	/**
	 * socket 方式请求 <BR>
	 * [功能详细描述]
	 * @param jsonParams
	 * @return
	 */
	private static String socketHttpClient(String jsonParams) {
		String result = "";
		try {
			Socket socket = new Socket();
			socket.setSoTimeout(READ_TIMEOUT); // 读数据的超时时间
			socket.connect(new InetSocketAddress("api.storeserver.example", 80), CONNECT_TIMEOUT);
			String request = "";
			request = "POST /AppServer.ashx HTTP/1.1\r\nHost: api.storeserver.example:80\r\nContent-Length: "
			        + jsonParams.length() + "\r\n\r\n";
			request += jsonParams + "\r\n\r\n";
			if (null != request) {
				PrintWriter pw = new PrintWriter(socket.getOutputStream());
				pw.print(request);
				pw.flush();
				InputStream is = socket.getInputStream();
				// 读取响应内容
				byte[] buff = new byte[1024];
				int len = 0;
				len = is.read(buff);
				boolean isHttp200 = false;
				String responseBody = "";
				StringBuffer buffer = null;
				if (len > 0) {
					String firstChunk = new String(buff, 0, len, "utf-8");
					if (firstChunk.contains("200 OK")) {
						isHttp200 = true;
						buffer = new StringBuffer();
						if (isHttp200) {
							while ((len = is.read(buff)) != -1) {
								// 将响应内容回显到控制台
								String chunk = new String(buff, 0, len, "utf-8");
								System.out.println(chunk);
								int index = chunk.indexOf("Content-Length:");
								if (index != -1) {
									try {
										int contentLen = Integer.parseInt(chunk.replace("Content-Length:", ""));
									}
									catch (Exception e) {
										e.printStackTrace();
									}
									if (isHttp200) {
									}
									else {
										isHttp200 = true;
									}
								}
								else if (chunk.endsWith("\r\n")) {
									isHttp200 = false;
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static org.apache.http.client.HttpClient mHttpClient = new DefaultHttpClient();
	static {
		mHttpClient = new DefaultHttpClient();
		ClientConnectionManager mgr = mHttpClient.getConnectionManager();
		HttpParams params = mHttpClient.getParams();
		// Rebuilds the client around a ThreadSafeClientConnManager that reuses the default
		// client's params and scheme registry, so concurrent post calls share one connection pool.
		mHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
		        mgr.getSchemeRegistry()), params);
		mHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
		        CONNECT_TIMEOUT);// 连接超时
		mHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, READ_TIMEOUT);
	}

	private static String httpClient(String jsonParams) {
		try {
			HttpPost httpPost = new HttpPost("http://api.storeserver.example/AppServer.ashx");
			StringEntity se = new StringEntity(jsonParams, "UTF-8");// 把数据封装成Entity
			se.setContentType("application/json");
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			httpPost.setEntity(se);
			LogUtil.v(TAG, "httpClient request... http://api.storeserver.example/AppServer.ashx");
			HttpResponse response = mHttpClient.execute(httpPost);
			StatusLine state = response.getStatusLine();
			LogUtil.v(TAG, "httpClient response... state code" + state.getStatusCode());
			// Only status 200 returns the body; any other status consumes the entity to release
			// the pooled connection and returns null, as does any exception.
			if (state.getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity());// 拿到string
			}
			// 释放连接，否则连接池占满后的请求都会失败
			EntityUtils.consume(response.getEntity());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * post请求,动态数据<BR>
	 * [功能详细描述]
	 * @param context
	 * @param pageName
	 * @param params
	 * @return
	 */
	public static <T extends BaseJson> T postJsonBean(Context context, String pageName,
	        String params, T bean) {
		BaseJson jsonBean = null;
		// A null bean skips the request and returns null; otherwise httpPost's result goes through
		// the same failure handling as GET.
		if (null == bean) {
			jsonBean = null;
		} else {
			// 获取结果
			HttpResult httpResult = httpPost(context, pageName, params);
			// 解析JSON
			jsonBean = getJsonBean(httpResult, bean);
		}
		return (T) jsonBean;
	}

	/**
	 * post请求,动态数据 一个文件 <BR>
	 * [功能详细描述]
	 * @param context
	 * @param pageName
	 * @param params
	 * @return
	 */
	public static <T extends BaseJson> T postFileJsonBean(Context context, String pageName,
	        String params, String filePath, T bean) {
		BaseJson jsonBean = null;
		if (null == bean) {
			jsonBean = null;
		} else {
			// 获取结果
			HttpResult httpResult = null;
			// An empty filePath falls back to a plain httpPost with no upload.
			if (TextUtils.isEmpty(filePath)) {
				httpResult = httpPost(context, pageName, params);
			} else {
				httpResult = httpPostFile(context, pageName, params, filePath);
			}
			// 解析JSON
			jsonBean = getJsonBean(httpResult, bean);
		}
		return (T) jsonBean;
	}

	/**
	 * post请求,动态数据 多个文件 <BR>
	 * [功能详细描述]
	 * @param context
	 * @param pageName
	 * @param params
	 * @return
	 */
	public static <T extends BaseJson> T postFileJsonBean(Context context, String pageName,
	        Map<String, String> params, Map<String, File> files, T bean) {
		BaseJson jsonBean = null;
		if (null == bean) {
			jsonBean = null;
		} else {
			// 获取结果
			HttpResult httpResult = null;
			// A null result, which this overload returns after an exception, reaches getJsonBean
			// and is reported as a network error.
			httpResult = httpPostFiles(context, pageName, params, files);
			// 解析JSON
			jsonBean = getJsonBean(httpResult, bean);
		}
		return (T) jsonBean;
	}

	/**
	 * post请求,动态数据 多个文件, <BR>
	 * [功能详细描述]
	 * @param context
	 * @param pageName
	 * @param params
	 * @param files
	 *            文件数组
	 * @param bean
	 *            对象类
	 * @param fileName
	 *            对应文件名称
	 * @return
	 */
	@SuppressWarnings("static-access")
	public static <T extends BaseJson> T postFileJsonBean(Context context, String pageName,
	        Map<String, String> params, List<File> files, T bean, String fileName) {
		BaseJson jsonBean = null;
		if (null == bean) {
			jsonBean = null;
		} else {
			// 获取结果
			HttpResult httpResult = null;
			// Here an upload exception becomes an error result with type 8 rather than null, so
			// the bean carries that fixed message.
			httpResult = httpPostFiles(context, pageName, params, files, fileName);
			// 解析JSON
			jsonBean = getJsonBean(httpResult, bean);
		}
		return (T) jsonBean;
	}

	/**
	 * 获取通用对象 <BR>
	 * [功能详细描述]
	 * @param context
	 * @param pageName
	 * @param params
	 * @return
	 */
	public static BaseJson getResultBean(Context context, String pageName, String params) {
		BaseJson bean = new BaseJson();
		return getJsonBean(context, pageName, params, bean);
	}

	/**
	 * 是否使用gzip压缩 <BR>
	 * [功能详细描述]
	 * @return
	 */
	public static int getGzip() {
		// Fixed at 0, so the gzip branches in httpGet, httpPost and httpPostFile never run.
		return 0;
	}
}
