/*
 * Base of every packet type: holds a retry count and timeout (3 and 500 unless given), a reader
 * over received bytes for the byte-array constructor, and a writer that getArray creates on first
 * use. Subclasses call super.getArray() so that ctoa exists before they write into it and return
 * their own bytes.
 */
package com.renvatec.udp;

import com.renvatec.util.ArrayToClass;
import com.renvatec.util.ClassToArray;

import java.io.Serializable;

public abstract class CommunicationProtocol implements Serializable {

	private static final long serialVersionUID = -5103758484667391142L;
	
	/**
	 * One counter shared by all packet objects, so IDs increase across every packet type.
	 */
	private static int packetID = 1;
	
	protected static int generateID(){
		
		// IDs run 1, 2, 3 and upward; on reaching Integer.MAX_VALUE the counter is reset to 0 and
		// 0 is returned, so MAX_VALUE itself is never handed out.
		if (packetID==Integer.MAX_VALUE) {
			packetID = 0;
		}
		return packetID++;
	}
	
	protected final int DEFAULT_TIME = 3;
	protected final int DEFAULT_TIMEOUT = 500;
	
	private int mTimes	=	DEFAULT_TIME;
	private int mTimeout	= DEFAULT_TIMEOUT;
	
	protected ArrayToClass atoc;
	protected ClassToArray ctoa;
	
	protected CommunicationProtocol(){
		
	}
	protected CommunicationProtocol(int time, int timeout) {
		mTimes = time;
		mTimeout = timeout;
	}
	
	protected CommunicationProtocol(byte[] array) {
		if (array==null||array.length<0) {
			throw new RuntimeException("array is empty!");
		}
		atoc = new ArrayToClass(array);
	}
	
	public byte[] getArray(){
		if (ctoa == null) {
			ctoa = new ClassToArray();
		}
		return null;
	}
	
	public int getTimes(){
		return mTimes;
	}

	public int getTimeout(){
		return mTimeout;
	}
}
