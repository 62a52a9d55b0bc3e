/*
 * Performs blocking HTTP requests with HttpURLConnection and reports the outcome through public
 * fields of a new HttpUtil per call rather than through exceptions. Each static entry point builds
 * the body (form text or a MultipartBody) and calls request, which returns the response bytes only
 * for 2xx codes and otherwise fills mErrorFlag, mErrorType and mErrorMsg. The entry points then
 * wrap the bytes in mInStream or, for the Map-based uploads, decode them into mErrorMsg. Callers
 * check mErrorFlag before reading the other fields.
 */
package com.util.http;

import android.content.Context;
import android.text.TextUtils;

import com.util.LogUtil;
import com.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * HTTP请求：GET、表单POST和multipart/form-data文件上传。
 * 请求结果在实例字段中：成功时mErrorFlag为false，get、post和字符串参数的postFiles把返回内容放在mInStream，
 * 其他postFiles把返回文本放在mErrorMsg；失败时mErrorFlag为true，mErrorMsg为出错信息，mErrorType为出错类型。
 */
public class HttpUtil {
	private static final String TAG = HttpUtil.class.getSimpleName();
	/**
	 * Both timeouts are 10 seconds; exceeding either raises SocketTimeoutException, which setError
	 * maps to ERROR_TYPE_TIMEOUT.
	 */
	private static final int CONNECT_TIMEOUT = 10000; // 连接服务器的超时时间
	private static final int READ_TIMEOUT = 10000; // 读取数据的超时时间
	/** 上传文件默认的表单字段名 */
	private static final String DEFAULT_FILE_FIELD = "file";

	/** 出错类型：服务器返回错误状态码 */
	public static final int ERROR_TYPE_HTTP = 1;
	/** 出错类型：连接或读取超时 */
	public static final int ERROR_TYPE_TIMEOUT = 2;
	/** 出错类型：连接失败或读写出错 */
	public static final int ERROR_TYPE_IO = 3;

	/** 请求是否出错 */
	public boolean mErrorFlag;
	/** 请求时是否有网络 */
	public boolean mHaveNet;
	/** 出错信息(上传文件时为返回的文本) */
	public String mErrorMsg;
	/** 出错类型 */
	public int mErrorType;
	/** 返回内容 */
	public InputStream mInStream;

	HttpUtil(Context context) {
		// Network availability is sampled once here and only recorded; request is still attempted
		// when it is false.
		mHaveNet = Common.IsNetworkAvilable(context);
	}

	/**
	 * GET请求
	 * @param url 地址，可已带参数
	 * @param params 已拼接的参数 a=b&c=d
	 */
	public static HttpUtil get(Context context, String url, String params) {
		HttpUtil http = new HttpUtil(context);
		// On failure result is null and mInStream stays null; request has already set the error
		// fields.
		byte[] result = http.request(joinUrl(url, params), "GET", null, null);
		if (result != null) {
			http.mInStream = new ByteArrayInputStream(result);
		}
		return http;
	}

	/**
	 * POST请求，参数以表单(application/x-www-form-urlencoded)提交
	 * @param params 已拼接的参数 a=b&c=d
	 */
	public static HttpUtil post(Context context, String url, String params) {
		HttpUtil http = new HttpUtil(context);
		// Null params send an empty body, still POSTed with Content-Length 0.
		byte[] body = (params == null ? "" : params).getBytes(StandardCharsets.UTF_8);
		byte[] result = http.request(url, "POST", "application/x-www-form-urlencoded; charset=UTF-8", body);
		if (result != null) {
			http.mInStream = new ByteArrayInputStream(result);
		}
		return http;
	}

	/**
	 * 上传文件，返回内容放在mInStream
	 * @param params 已拼接的参数 a=b&c=d，每个作为一个表单字段
	 * @param filePaths 文件路径
	 * @param fieldName 文件的表单字段名，为null时用"file"
	 */
	public static HttpUtil postFiles(Context context, String url, String params, String[] filePaths,
			String fieldName) {
		HttpUtil http = new HttpUtil(context);
		try {
			MultipartBody multipart = new MultipartBody();
			if (!TextUtils.isEmpty(params)) {
				// Splits on & and then at the first =, so "a=b=c" gives field a with value "b=c"
				// and "flag" gives flag with an empty value; values are not URL-decoded.
				for (String pair : params.split("&")) {
					if (pair.length() == 0) {
						continue;
					}
					int index = pair.indexOf('=');
					if (index < 0) {
						multipart.addField(pair, "");
					} else {
						multipart.addField(pair.substring(0, index), pair.substring(index + 1));
					}
				}
			}
			String field = fieldName == null ? DEFAULT_FILE_FIELD : fieldName;
			if (filePaths != null) {
				for (String filePath : filePaths) {
					multipart.addFile(field, new File(filePath));
				}
			}
			byte[] result = http.request(url, "POST", multipart.getContentType(), multipart.build());
			if (result != null) {
				http.mInStream = new ByteArrayInputStream(result);
			}
		} catch (IOException e) {
			// An IOException here comes from reading a file into the body; request handles its own
			// errors.
			http.setError(e);
		}
		return http;
	}

	/**
	 * 上传多个文件，都用同一个表单字段名，返回文本放在mErrorMsg
	 * @param fieldName 文件的表单字段名，为null时用"file"
	 */
	public static HttpUtil postFiles(Context context, String url, Map<String, String> params,
			List<File> files, String fieldName) {
		HttpUtil http = new HttpUtil(context);
		try {
			MultipartBody multipart = new MultipartBody();
			addFields(multipart, params);
			String field = fieldName == null ? DEFAULT_FILE_FIELD : fieldName;
			if (files != null) {
				for (File file : files) {
					multipart.addFile(field, file);
				}
			}
			sendMultipart(http, url, multipart);
		} catch (IOException e) {
			http.setError(e);
		}
		return http;
	}

	/**
	 * 上传多个文件，表单字段名为Map的key，返回文本放在mErrorMsg
	 */
	public static HttpUtil postFiles(Context context, String url, Map<String, String> params,
			Map<String, File> files) {
		HttpUtil http = new HttpUtil(context);
		try {
			MultipartBody multipart = new MultipartBody();
			addFields(multipart, params);
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					multipart.addFile(entry.getKey(), entry.getValue());
				}
			}
			sendMultipart(http, url, multipart);
		} catch (IOException e) {
			http.setError(e);
		}
		return http;
	}

	/**
	 * 发送multipart请求，返回文本放在mErrorMsg
	 */
	private static void sendMultipart(HttpUtil http, String url, MultipartBody multipart) throws IOException {
		byte[] result = http.request(url, "POST", multipart.getContentType(), multipart.build());
		if (result != null) {
			// The response text lands in mErrorMsg even on success, so for these uploads only
			// mErrorFlag tells success from failure.
			http.mErrorMsg = new String(result, StandardCharsets.UTF_8);
		}
	}

	private static void addFields(MultipartBody multipart, Map<String, String> params) {
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Null values are sent as empty fields.
				multipart.addField(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
			}
		}
	}

	/**
	 * 把参数接到地址后：地址已带"?"时用"&"连接；参数开头的"?"和"&"去掉
	 */
	private static String joinUrl(String url, String params) {
		if (TextUtils.isEmpty(params)) {
			return url;
		}
		// Strips leading separators so they are never doubled: "&&a=1" becomes "a=1".
		while (params.startsWith("?") || params.startsWith("&")) {
			params = params.substring(1);
		}
		if (params.length() == 0) {
			return url;
		}
		if (url.indexOf('?') < 0) {
			return url + "?" + params;
		}
		// Examples: ("h/x", "a=1") gives "h/x?a=1"; ("h/x?", "a=1") gives "h/x?a=1"; ("h/x?k=v",
		// "a=1") gives "h/x?k=v&a=1".
		if (url.endsWith("?") || url.endsWith("&")) {
			return url + params;
		}
		return url + "&" + params;
	}

	/**
	 * 执行请求
	 * @param contentType 请求体类型，无请求体时为null
	 * @param body 请求体，无时为null
	 * @return 成功(2xx)时为返回内容，失败时为null并记录出错信息
	 */
	private byte[] request(String url, String method, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			LogUtil.v(TAG, method + " " + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// Fixed-length mode sends Content-Length and streams the body instead of the
				// connection buffering it again.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.flush();
				out.close();
			}
			// Sends the request if not yet sent and waits for the status line; timeouts and
			// connection failures surface here as exceptions.
			int code = conn.getResponseCode();
			// Only 2xx counts as success: 304 or 404 both become ERROR_TYPE_HTTP with the code in
			// mErrorMsg, and the body is not read.
			if (code < 200 || code >= 300) {
				mErrorFlag = true;
				mErrorType = ERROR_TYPE_HTTP;
				mErrorMsg = "服务器错误:" + code + " " + conn.getResponseMessage();
				LogUtil.e(TAG, mErrorMsg + " " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return StreamUtil.InputStreamTOByte(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Every Exception lands here, including a malformed URL, and setError classifies it.
			setError(e);
			LogUtil.e(TAG, "request error! " + url, e);
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, after the response has been read or abandoned.
				conn.disconnect();
			}
		}
	}

	private void setError(Exception e) {
		mErrorFlag = true;
		// A timeout is recognised by exception type; anything else, non-IO exceptions included, is
		// ERROR_TYPE_IO.
		if (e instanceof SocketTimeoutException) {
			mErrorType = ERROR_TYPE_TIMEOUT;
			mErrorMsg = "连接超时";
		} else {
			mErrorType = ERROR_TYPE_IO;
			mErrorMsg = "网络连接失败:" + e.getMessage();
		}
	}

	/**
	 * multipart/form-data请求体
	 */
	private static class MultipartBody {
		/**
		 * The current time makes the boundary differ per body; it must not occur inside any part's
		 * content.
		 */
		private final String boundary = "----HttpUtilBoundary" + System.currentTimeMillis();
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		String getContentType() {
			return "multipart/form-data; boundary=" + boundary;
		}

		void addField(String name, String value) {
			write("--" + boundary + "\r\n");
			write("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
			write(value);
			write("\r\n");
		}

		void addFile(String name, File file) throws IOException {
			write("--" + boundary + "\r\n");
			write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"\r\n");
			write("Content-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					// File bytes go straight into the body buffer, so the whole upload is held in
					// memory before sending.
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			write("\r\n");
		}

		byte[] build() {
			// The closing delimiter ends with "--"; build belongs after all parts and only once,
			// since each call appends another terminator.
			write("--" + boundary + "--\r\n");
			return out.toByteArray();
		}

		private void write(String text) {
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			out.write(bytes, 0, bytes.length);
		}
	}
}
