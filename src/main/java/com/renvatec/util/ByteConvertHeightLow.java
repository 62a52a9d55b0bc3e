/*
 * Converts a long to eight bytes, most significant byte first.
 */
package com.renvatec.util;

/**
 * Byte conversions in high-to-low (big-endian) order, the counterpart of ByteConvert's low-to-high
 * order.
 */
public class ByteConvertHeightLow {

	/**
	 * For example, 0x0102030405060708L gives {0x01, 0x02, ..., 0x08}.
	 */
	public static byte[] longToByte(long value) {
		byte[] data = new byte[8];
		for (int i = 0; i < data.length; i++) {
			// Byte i takes the value shifted right by 8*(7-i): i=0 shifts by 56, i=7 by 0, and the
			// cast keeps the low 8 bits.
			data[i] = (byte) (value >> (8 * (data.length - 1 - i)));
		}
		return data;
	}
}
