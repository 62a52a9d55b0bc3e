/*
 * Wraps a received byte array unchanged and reads its ID from its first four bytes; the superclass
 * is built from a separate 13-byte array, so getArray and getID use only data.
 */
package com.renvatec.udp;

import com.renvatec.util.ByteConvert;

public class CommonProtocol extends NetProtocol
{

	private static final long serialVersionUID = 7646852777239650442L;
	private byte[] data;


	public CommonProtocol(byte[] array){
		super(new byte[13]);
		data =array;
	}

	public byte[] getArray()
	{
		return data;
	}

	public int getID() {
		return ByteConvert.getInt(data);
	}
}
