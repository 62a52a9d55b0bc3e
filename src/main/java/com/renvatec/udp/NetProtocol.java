/*
 * Adds a 12-byte header of ID, size and type, each a four-byte little-endian int. Packets built
 * for sending take a fresh ID from generateID, while packets built from bytes read the three
 * fields from the first 12 bytes in that order. getArray writes them back in the same order, so
 * parsing its output gives the same header.
 */
package com.renvatec.udp;

public abstract class NetProtocol extends CommunicationProtocol	{

	private static final long serialVersionUID = -7416522436189891785L;

	private int mID;
	protected int mSize;
	private int mType;


	public NetProtocol(int type) {
		mID = generateID();
		mType = type;
	}
	
	public NetProtocol(int type, int time, int timeout) {
		super(time, timeout);
		mID = generateID();
		mType = type;
	}
	
	public NetProtocol(byte[] array) {
		super(array);
		// Runs after super has checked for null; an 11-byte array throws here before any field is
		// read.
		if (array.length<12) {
			throw new RuntimeException("array length < 12!");
		}
		mID = atoc.getInt();
		mSize = atoc.getInt();
		mType = atoc.getInt();
	}

	public byte[] getArray() {
		super.getArray();
		// Starts the writer afresh, so a second call gives the same bytes.
		ctoa.reset();
		ctoa.appendInt(mID);
		ctoa.appendInt(mSize);
		ctoa.appendInt(mType);
		return ctoa.toArray();
	}

	public int getLength(){
		return mSize;
	}

	/**
	 * 打印包中的16进制字符串
	 */
	public String getHexString(){
		// Builds the bytes first so that ctoa exists and holds this packet's current header before
		// it is dumped.
		getArray();
		return ctoa.getHexDump();
	}

	public int getID(){
		return mID;
	}


	public int getSize() {
		return mSize;
	}

	public int getType() {
		return mType;
	}
}
