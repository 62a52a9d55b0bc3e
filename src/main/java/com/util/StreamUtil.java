/*
 * Reads an InputStream to its end in 4 KB chunks, as UTF-8 text or as raw bytes; neither method
 * closes the stream.
 */
package com.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 流读取
 */
public class StreamUtil {

	/**
	 * 读出流中的全部文本(UTF-8)，读取出错时返回已读到的部分
	 */
	public static String getStreamString(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			// On a read error the bytes read so far are still decoded and returned.
			e.printStackTrace();
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * 读出流中的全部字节
	 */
	public static byte[] InputStreamTOByte(InputStream in) throws IOException {
		// Unlike getStreamString, read errors reach the caller.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
