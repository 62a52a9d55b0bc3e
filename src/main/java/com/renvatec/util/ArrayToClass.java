/*
 * Reads little-endian values one after another from a byte array, moving the cursor mPos past each
 * one. When too few bytes remain, each number getter returns zero (getBytes a zero-filled buffer)
 * and leaves the cursor where it was. getArray and getRemainArray copy bytes without moving the
 * cursor.
 */
package com.renvatec.util;

import java.io.UnsupportedEncodingException;

public class ArrayToClass {
	private byte[] m_Array;
	private int mPos;
	public ArrayToClass(byte[] Array) {
		m_Array = Array;
		mPos = 0;
	}
	public short getShort() {
		short iRet = 0;
		if (mPos <= m_Array.length - 2) {
			// The first byte is the low half: bytes 0x34, 0x12 give 0x1234.
			iRet = (short) ((m_Array[mPos] & 0x00FF) | ((m_Array[mPos + 1] << 8) & 0xFF00));
			mPos += 2;
		}
		return iRet;
	}
	public byte getByte() {
		byte b = 0;
		if (mPos <= m_Array.length - 1) {
			b = m_Array[mPos];
			mPos += 1;
		}
		return b;
	}
	public byte[] getBytes(int len) {
		byte[] buff = new byte[len];
		if (mPos <= m_Array.length - len) {
			System.arraycopy(m_Array, mPos, buff, 0, len);
			mPos += len;
		}
		return buff;
	}
	public int getInt() {
		int iRet = 0;
		if (mPos <= m_Array.length - 4) {

			// The top byte needs no mask because shifting it by 24 pushes any sign bits out; bytes
			// 01 00 00 00 give 1, and FF FF FF FF give -1.
			iRet = (m_Array[mPos] & 0xFF) | ((m_Array[mPos + 1] & 0xFF) << 8) | ((m_Array[mPos + 2] & 0xFF) << 16) | (m_Array[mPos + 3] << 24);
			mPos += 4;
		}
		return iRet;
	}
	public float getFloat() {
		float Value = 0;
		if (mPos <= m_Array.length-4) {
			Value = ByteConvert.arryToFloat(m_Array, mPos);
			mPos += 4;
		}
		return Value;
	}
	public double getDouble() {
		double Value = 0;
		if (mPos<=m_Array.length-8) {
			Value =  ByteConvert.arryToDouble(m_Array, mPos);
			mPos += 8;
		}
		return Value;
	}

	public long getLong(){
		long value = 0;
		if(mPos+8 <= m_Array.length) {
			value = ByteConvert.getLong(m_Array, mPos);
			mPos += 8;
		}
		return value;
	}
	
	/**
	 * SpecSize 0 reads to the end of the array. The scan stops after the first zero byte, which
	 * ends the string and is not decoded.
	 */
	public String getString(int SpecSize) {
		int maxSize = SpecSize;
		if (maxSize==0) {
			// Reading to the end uses only the bytes left after the cursor.
			maxSize = m_Array.length - mPos;
		}
		int Size = 0;
		// scan up to and including the terminating zero byte
		while (true) {
			if (!(mPos + Size < m_Array.length) || !(Size < maxSize)) {
				break;
			}
			if (m_Array[mPos + Size] == 0) {
				Size += 1;
				break;
			}
			Size += 1;
		}
		byte[] bRet = new byte[Size];
		System.arraycopy(m_Array, mPos, bRet, 0, Size);
		String str = "";
		// A fixed-width field always advances by its full width. For example, SpecSize 8 with
		// "ab\0..." decodes 2 bytes but moves 8.
		if (SpecSize>0) {
			mPos += SpecSize;
		}else{
			mPos += Size;
		}
		
		try {
			// Decodes as GBK and leaves out a trailing zero byte, so "ab\0" gives "ab"; if GBK is
			// not available the empty string is returned.
			str =new String(bRet,0,Size>0&&bRet[Size-1]==0?Size-1:Size,"GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Does not move the cursor; asking for more than remains gives an empty array.
	 */
	public byte[] getArray(int Length){
		byte[] bs;
		if (mPos + Length <= m_Array.length) {
			bs = new byte[Length];
			System.arraycopy(m_Array, mPos, bs, 0, Length);
		}else{
			bs = new byte[0];
		}
		
		return bs;
	}
	public byte[] getRemainArray(){
		byte[] bs;
		
		// At or past the end this returns null rather than an empty array.
		if (mPos < m_Array.length) {
			int remainLen = m_Array.length-mPos;
			bs = new byte[remainLen];
			System.arraycopy(m_Array, mPos, bs, 0, remainLen);
		}else{
			bs = null;
		}
		
		return bs;
	}
}
