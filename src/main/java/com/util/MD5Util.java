/*
 * Computes the MD5 of a string's UTF-8 bytes as lowercase hex; only the 16-character middle slice
 * is public.
 */
package com.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 */
public class MD5Util {

	/**
	 * 32位小写MD5
	 */
	private static String MD532(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				int v = b & 0xff;
				// Pads one-digit bytes, so 0x0a becomes "0a" and each byte stays two characters,
				// 32 in total.
				if (v < 16) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(v));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 16位小写MD5(32位结果的第9到24位)
	 */
	public static String MD516(String str) {
		// Characters 8 to 23 of the 32-character digest, which are bytes 4 to 11.
		return MD532(str).substring(8, 24);
	}
}
