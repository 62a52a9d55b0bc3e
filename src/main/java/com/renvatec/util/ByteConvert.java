/*
 * Converts between primitives and byte arrays in little-endian order, lowest byte at the lowest
 * index, the order ArrayToClass reads and ClassToArray writes. getInt and getLong return 0 when
 * the array is too short from the offset. arryToDouble, arryToFloat and getShort index the array
 * directly and throw ArrayIndexOutOfBoundsException instead.
 */
package com.renvatec.util;

public class ByteConvert {

	public static double arryToDouble(byte[] Array, int Pos) {
		long accum = 0;
		// Masking with 0xff before widening stops sign extension; without it byte 0x80 would fill
		// the high bits with ones.
		accum |= (long) (Array[Pos + 0] & 0xff);
		accum |= (long) (Array[Pos + 1] & 0xff) << 8;
		accum |= (long) (Array[Pos + 2] & 0xff) << 16;
		accum |= (long) (Array[Pos + 3] & 0xff) << 24;
		accum |= (long) (Array[Pos + 4] & 0xff) << 32;
		accum |= (long) (Array[Pos + 5] & 0xff) << 40;
		accum |= (long) (Array[Pos + 6] & 0xff) << 48;
		accum |= (long) (Array[Pos + 7] & 0xff) << 56;
		return Double.longBitsToDouble(accum);
	}

	public static byte[] doubleToArray(double Value) {
		// The raw form keeps a NaN's exact bit pattern instead of folding it into one standard
		// NaN.
		long accum = Double.doubleToRawLongBits(Value);
		byte[] byteRet = new byte[8];
		byteRet[0] = (byte) ((accum) & 0xFF);
		byteRet[1] = (byte) ((accum >> 8) & 0xFF);
		byteRet[2] = (byte) ((accum >> 16) & 0xFF);
		byteRet[3] = (byte) ((accum >> 24) & 0xFF);
		byteRet[4] = (byte) ((accum >> 32) & 0xFF);
		byteRet[5] = (byte) ((accum >> 40) & 0xFF);
		byteRet[6] = (byte) ((accum >> 48) & 0xFF);
		byteRet[7] = (byte) ((accum >> 56) & 0xFF);
		return byteRet;
	}

	public static float arryToFloat(byte[] Array, int Pos) {
		long accum = 0;
		accum |= (long) (Array[Pos + 0] & 0xff);
		accum |= (long) (Array[Pos + 1] & 0xff) << 8;
		accum |= (long) (Array[Pos + 2] & 0xff) << 16;
		accum |= (long) (Array[Pos + 3] & 0xff) << 24;
		// Only the low 32 bits were filled, so the cast to int loses nothing before the bits
		// become a float.
		return Float.intBitsToFloat((int) accum);
	}

	public static byte[] floatToArray(float Value) {
		int accum = Float.floatToRawIntBits(Value);
		byte[] byteRet = new byte[4];
		byteRet[0] = (byte) ((accum) & 0xFF);
		byteRet[1] = (byte) ((accum >> 8) & 0xFF);
		byteRet[2] = (byte) ((accum >> 16) & 0xFF);
		byteRet[3] = (byte) ((accum >> 24) & 0xFF);
		return byteRet;
	}

	public static byte[] intTobyte(int n) {
		byte[] b = new byte[4];
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) (n >> 8 & 0xff);
		b[2] = (byte) (n >> 16 & 0xff);
		b[3] = (byte) (n >> 24 & 0xff);
		return b;
	}

	public static byte[] longToByte(long value) {
		byte[] data = new byte[8];
		for (int i = 0; i < data.length; i++) {
			// The cast keeps the low 8 bits of each shift; 0x0102 gives 02 01 00 00 00 00 00 00.
			data[i] = (byte) (value >> (8 * i));
		}
		return data;
	}

	public static byte[] shortToByte(short n) {
		byte[] b = new byte[2];
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) (n >> 8 & 0xff);
		return b;
	}

	/**
	 * Gives the same bytes as floatToArray, but needs an instance to call.
	 */
	public byte[] floatToByte(float f) {
		return intTobyte(Float.floatToRawIntBits(f));
	}

	public final static int getInt(byte[] n) {
		return getInt(n, 0);
	}
	public final static int getInt(byte[] b, int offset) {
		int n = 0;
		int len = b.length;
		// With offset 2 on a 5-byte array, 5 < 6, so 0 comes back without reading anything.
		if ((len) >= (offset + 4)) {
			for (int i = 0; i < 4; i++) {
				n |= ((b[offset + i] & 0xff) << (i * 8));
			}
			return n;
		}
		return n;
	}

	public final static long getLong(byte[] b, int offset) {
		long n = 0;
		int len = b.length;
		if ((len) >= (offset + 8)) {
			for (int i = 0; i < 8; i++) {
				n |= ((long) (b[offset + i] & 0xff) << (i * 8));
			}
		}
		return n;
	}
	public final static short getShort(byte[] bs) {
		return getShort(bs,0);
	}
	public final static short getShort(byte[] bs,int offset) {
		return getShort(bs[offset], bs[offset+1]);
	}
	
	public final static short getShort(byte a, byte b) {
		// a is the low byte: a = 0x34, b = 0x12 give 0x1234.
		return (short) (((a&0xff)) | (((b&0xff) << 8)));
	}
}
