/*
 * Builds a little-endian byte message in a fixed 1024-byte buffer, with mCount counting the bytes
 * written so far. Each append copies only when the whole value fits; otherwise it writes nothing
 * and returns false. toArray copies the first mCount bytes out, reset rewinds mCount so the buffer
 * is reused, and setInt and setByte overwrite bytes that were already written.
 */
package com.renvatec.util;

import java.io.UnsupportedEncodingException;

public class ClassToArray {

	private int bufferSize = 1024;
	private byte[] buffer = new byte[bufferSize];
	private int mCount;
	public static final byte SZ_BYTE = 1;
	public static final byte SZ_INT = 4;
	public static final byte SZ_Long = 8;
	public static final byte SZ_SHORT = 2;
	public static final byte SZ_DOUBLE = 8;

	public ClassToArray() {
	}

	public byte[] toArray() {
		byte[] bs = new byte[mCount];
		System.arraycopy(buffer, 0, bs, 0, mCount);
		return bs;
	}

	/**
	 * Returns the internal array itself, including the bytes past mCount.
	 */
	public byte[] getBuffer() {
		return this.buffer;
	}

	public void reset() {
		mCount = 0;
	}

	public int length() {
		return mCount;
	}

	public boolean appendByte(byte data) {
		byte[] byteBuf = { data };
		return appendBytes0(byteBuf, SZ_BYTE);
	}

	public boolean appendShort(short data) {
		byte[] shortBuf = new byte[2];
		shortBuf[0] = (byte) (data & 0xFF);
		// The mask makes >>> and >> give the same byte here; 0x1234 is stored as 34 12.
		shortBuf[1] = (byte) ((data >>> 8) & 0xFF);
		return appendBytes0(shortBuf, SZ_SHORT);
	}

	public boolean appendInt(int data) {
		byte[] intBuf = new byte[4];
		intBuf[0] = (byte) (data & 0xFF);
		intBuf[1] = (byte) ((data >>> 8) & 0xFF);
		intBuf[2] = (byte) ((data >>> 16) & 0xFF);
		intBuf[3] = (byte) ((data >>> 24) & 0xFF);
		return appendBytes0(intBuf, SZ_INT);
	}

	public boolean appendLong(long data) {
		return appendBytes(ByteConvert.longToByte(data));
	}

	public boolean appendLongHeight(long data) {
		return appendBytes(ByteConvertHeightLow.longToByte(data));
	}

	public boolean appendFloat(float data) {
		byte[] floatBuf = ByteConvert.floatToArray(data);
		// A float takes four bytes, the same as SZ_INT.
		return appendBytes0(floatBuf, SZ_INT);
	}

	public boolean appendDouble(double data) {
		byte[] doubleBuf = ByteConvert.doubleToArray(data);
		return appendBytes0(doubleBuf, SZ_DOUBLE);
	}

	public boolean setInt(int Value, int Start) {
		boolean written;
		// Only bytes already written can be overwritten: with mCount 12, Start 8 succeeds and
		// Start 9 returns false.
		if (Start <= mCount - 4) {
			buffer[Start] = (byte) (Value & 0x00FF);
			buffer[Start + 1] = (byte) ((Value >>> 8) & 0xFF);
			buffer[Start + 2] = (byte) ((Value >>> 16) & 0xFF);
			buffer[Start + 3] = (byte) ((Value >>> 24) & 0xFF);
			written = true;
		} else {
			written = false;
		}
		return written;
	}

	public boolean setByte(byte Value, int Start) {
		boolean written;
		if (Start <= mCount - 1) {
			buffer[Start] = Value;
			written = true;
		} else {
			written = false;
		}
		return written;
	}

	public boolean appendString(String string, int Length) {
		return appendString(string, true, Length);
	}

	public boolean appendString(String string, boolean isCString, int Length) {
		boolean bRet = false;
        // A null or empty string writes nothing and returns false, even when a fixed Length is
        // given.
        if (string != null && string.length() > 0) {
            try {
                byte[] stringBuf =string.getBytes("GBK");
                if (stringBuf != null && stringBuf.length > 0) {
                    byte data = 0;
                    if (Length > 0) {
                        // fixed-size field: truncate to leave room for the terminator, then pad to Length
                        int copyLength = Length - 1;
                        // With Length 8, "abc" copies 3 bytes and a terminator, then skips 4 more
                        // bytes to fill the field to 8; "abcdefghij" copies 7 bytes and a
                        // terminator.
                        if (stringBuf.length < copyLength) {
                            copyLength = stringBuf.length;
                        }
                        if (appendBytes0(stringBuf, copyLength)) {
                            bRet = appendByte(data);
                        }
                        // The skipped bytes are not written, so they keep whatever buffer already
                        // held at those places.
                        mCount = mCount + (Length - (copyLength + SZ_BYTE));
                    } else if (appendBytes0(stringBuf, stringBuf.length)) {
                        bRet = appendByte(data);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return bRet;
	}

	public boolean appendBytes(byte[] bytes, int count) {
		// count must not exceed bytes.length, or System.arraycopy throws.
		return bytes != null ? appendBytes0(bytes, count) : false;
	}

	public boolean appendBytes(byte[] bytes) {
		return bytes != null ? appendBytes0(bytes, bytes.length) : false;
	}

	private boolean appendBytes0(byte[] bytes, int count) {
		int copied = 0;
		// With mCount 1020, an 8-byte value needs 1028 > 1024, so it is refused and mCount stays
		// 1020.
		if ((mCount + count) <= bufferSize) {
			System.arraycopy(bytes, 0, this.buffer, mCount, count);
			copied = 1;
			mCount = mCount + count;
		}
		return copied == 1;
	}

	/**
	 * Gives two lowercase hex digits per written byte with no separator; bytes 0x0A, 0xFF give
	 * "0aff".
	 */
	public String getHexDump() {
	       String dump = "";
	       try {
	           byte tempbyte;
	           int dataLen = length();
	           byte[] data = toArray();
	           for (int i = 0; i < dataLen; i++) {
	               tempbyte = (byte) ((data[i] >> 4) & 0x0F);
	               dump = dump + Character.forDigit(tempbyte, 16);
	               tempbyte = (byte) (data[i] & 0x0F);
	               dump = dump + Character.forDigit(tempbyte, 16);
	           }
	       } catch (Throwable t) {
	           dump = "Throwable caught when dumping = " + t;
	       }
	       return dump;
	   }
	
	/**
	 * Gives uppercase digits and puts the delimiter after every byte, the last one included: 0x0A,
	 * 0xFF with " " give "0A FF ". Null or empty input returns null.
	 */
	public static String byteArrayToHexString(byte[] in,String StrDelimiter) {
	       
		byte ch = 0x00;
		int i;
		if (in == null || in.length <= 0)
			return null;
		
		String[] pseudo = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"A", "B", "C", "D", "E", "F" };
		
		StringBuffer out = new StringBuffer(in.length * 2);
		
		for (i = 0; i < in.length; i++) {
			ch = (byte) (in[i] & 0xF0); // 取出字节的高四位
			ch = (byte) (ch >>> 4); // 将ch向右移4位
			// This mask is needed because >>> works on the sign-extended int: for 0xF0, (byte) -16
			// >>> 4 cast back to byte is -1, and & 0x0F turns it into 15.
			ch = (byte) (ch & 0x0F); // 取值，目的是为了省略byte的高4位

			out.append(pseudo[(int) ch]); // 把当前字节的前4位转换为字符及结果

			ch = (byte) (in[i] & 0x0F); // 取出字节的低四位
			ch = (byte) (ch & 0x0F);
			out.append(pseudo[(int) ch]);
			
			if (StrDelimiter != null && StrDelimiter.length() > 0) {
				out.append(StrDelimiter);
			}

		}
	       
		return out.toString();
	   }

}
