/*
 * Declares a serializable callback for queued messages, plus the message code for network state
 * changes.
 */
package android.osm.shop.shopboss.service;

import android.os.Message;

import java.io.Serializable;

public interface Dispatcher extends Serializable {
	/**
	 * 网络状态变化
	 */
	public static final int MSG_NET_STATE_CHANGE = 1046339;

	/**
	 * 消息排队
	 * 
	 * @param message
	 */
	void onDispatch(Message message);

}
