/*
 * Keeps one socket.io connection to a room server and, once connected, joins a room with the room
 * id, user id and app key. It then exchanges peer-to-peer messages wrapped in a JSON envelope.
 * Outgoing messages wait in a FIFO queue, and no queued message is emitted until the join is
 * acknowledged; each send callback then emits the next one. Incoming user join, user leave and
 * message notifies are filtered and forwarded to the room listener on the main thread, as are join
 * success and failure. Connect failures, disconnects and reconnect errors are all reported as join
 * failures and close the connection.
 */
package com.taldelor.live.peerconnection.room;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.socketIO.SocketIOClient;
import com.taldelor.live.core.socketIO.packet.BaseSocketACK;
import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;
import com.taldelor.live.core.socketIO.packet.PacketFactory;
import com.taldelor.live.core.utils.LogUtil;
import com.taldelor.live.peerconnection.room.packet.JoinRoomPacket;
import com.taldelor.live.peerconnection.room.packet.ReceiveMsgNotify2;
import com.taldelor.live.peerconnection.room.packet.SendMsgPacket;
import com.taldelor.live.peerconnection.room.packet.UserJoinNotify;
import com.taldelor.live.peerconnection.room.packet.UserLeaveNotify;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers packet ids 2006, 2007 and 2005 with their notify classes so the factory can build
 * them; onReceiveNotify switches on the same ids and casts to these classes.
 */
public class RoomSignalingClient implements SocketIOClient.Listener {
	static {
		// register notify packets
		PacketFactory.addNotifyPacketMapping(2006,
				UserJoinNotify.class);
		PacketFactory.addNotifyPacketMapping(2007,
				UserLeaveNotify.class);
		PacketFactory.addNotifyPacketMapping(2005,
				ReceiveMsgNotify2.class);
	}

	private SocketIOClient socketClient;
	private String serverUrl;
	private String userId;
	private String roomId;
	private Handler mainHandler;
	private boolean joined;
	/**
	 * Created by join and cleared by closeConnection. The head is popped just before it is
	 * emitted, so a message awaiting its acknowledgement is no longer in the list.
	 */
	private LinkedList<SendMsgPacket> pendingMessages;

	private RoomListener listener;

	public RoomSignalingClient(String url) {
		serverUrl = url;
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * The ids are stored first because sendJoinRequest reads them once the socket reports
	 * connected. An existing connection is closed, which clears the queue and the joined flag. A
	 * fresh queue then replaces the old one.
	 */
	public synchronized void join(String roomId, String userId) {
		this.roomId = roomId;
		this.userId = userId;

		if (socketClient != null) {
			closeConnection();
		}
		socketClient = new SocketIOClient(serverUrl);
		socketClient.setListener(this);
		socketClient.connect();
		pendingMessages = new LinkedList<SendMsgPacket>();
	}

	/**
	 * Called from onConnected. An acknowledgement marks the client joined and starts draining
	 * queued messages; a failure closes the connection and reports the error.
	 */
	private void sendJoinRequest() {
		JoinRoomPacket joinRoomPacket = new JoinRoomPacket();
		joinRoomPacket.roomId = (getRoomId());
		joinRoomPacket.userId = (getUserId());
		joinRoomPacket.appKey = GLConfig.appkey;

		socketClient.emitPacket(joinRoomPacket,
				new SocketIOClient.SocketClientCallback() {

					@Override
					public void onSuccess(SocketIOClient client, Object ack) {
						handleSuccess(client, (BaseSocketACK) ack);
					}

					public void handleSuccess(SocketIOClient client,
							BaseSocketACK ack) {
						notifyJoinSucceeded();
					}

					@Override
					public void onFailure(SocketIOClient client, int errorCode,
							final String errorMsg) {
						notifyJoinFailed(errorMsg);
					}
				});
	}

	/**
	 * Listener, room id and client are copied into finals before posting. The main-thread callback
	 * therefore sees the values from the moment of failure, even if leave or join changes them
	 * before it runs.
	 */
	private void notifyJoinFailed(final String errorMsg) {
		joined = false;
		closeConnection();

		if (listener != null) {
			final RoomListener tmpListener = listener;
			final String roomId = this.roomId;
			final RoomSignalingClient tmpClient = this;

			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					tmpListener.onFailedToJoinRoom(tmpClient, roomId, errorMsg);
				}
			});
		}
	}

	/**
	 * Sets joined before flushing, because flushPendingMessages only emits while joined.
	 */
	private synchronized void notifyJoinSucceeded() {
		joined = true;

		flushPendingMessages();

		if (listener != null) {
			final RoomListener tmpListener = listener;
			final String roomId = this.roomId;
			final RoomSignalingClient tmpClient = this;

			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					tmpListener.onJoinRoom(tmpClient, roomId);
				}
			});
		}
	}

	/**
	 * Wraps msg in an envelope such as {"event":100,"p2pRecvId":"b","p2pSendId":"a","data":"hi"},
	 * which handleReceiveMsg on the receiving side checks field by field. Emission starts at once
	 * only if the queue was empty before this message and the client is joined. Otherwise the
	 * message waits for flushPendingMessages, which runs after the join acknowledgement and after
	 * each send callback.
	 */
	public synchronized void sendMessage(final String msg, final int p2pMsgType,
			final String toUserId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("event", 100);
			jsonObject.put("p2pRecvId", toUserId);
			jsonObject.put("p2pSendId", getUserId());
			jsonObject.put("data", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SendMsgPacket sendMsgPacket = new SendMsgPacket();
		sendMsgPacket.type = (p2pMsgType);
		sendMsgPacket.content = (jsonObject.toString());

		pendingMessages.add(sendMsgPacket);
		if (pendingMessages.size() == 1 && isJoined()) {
			sendNextMessage();
		}
	}

	private synchronized void flushPendingMessages() {
		if (pendingMessages.size() > 0 && isJoined()) {
			sendNextMessage();
		}
	}

	/**
	 * Pops the head and emits it. Success and failure both call flushPendingMessages, so a failed
	 * message is dropped rather than retried and the queue keeps draining.
	 */
	private void sendNextMessage() {
		// called only while joined
		SendMsgPacket packet = pendingMessages.pop();
		socketClient.emitPacket(packet, new SocketIOClient.SocketClientCallback() {

			@Override
			public void onSuccess(SocketIOClient client, Object ack) {
				handleSuccess(client, (BaseSocketACK) ack);
			}

			public void handleSuccess(SocketIOClient client, BaseSocketACK ack) {
				flushPendingMessages();
			}

			@Override
			public void onFailure(SocketIOClient client, int errorCode,
					String errorMsg) {
				flushPendingMessages();
			}
		});
	}

	/**
	 * Closing happens before the ids are cleared, so nothing in the teardown sees a null room or
	 * user id.
	 */
	public void leave() {
		closeConnection();

		roomId = null;
		userId = null;

	}

	/**
	 * Detaches this object as the socket listener before disconnecting and drops the client
	 * reference. It also discards queued messages and clears joined, so a later join starts from
	 * an empty queue.
	 */
	private synchronized void closeConnection() {
		if (socketClient != null) {
			socketClient.setListener(null);
			socketClient.disconnect();
			socketClient = null;
		}

		pendingMessages.clear();
		joined = false;
	}

	public String getUserId() {
		return userId;
	}

	public String getRoomId() {
		return roomId;
	}

	public boolean isJoined() {
		return joined;
	}

	public void setListener(RoomListener listener) {
		this.listener = listener;
	}

	@Override
	public void onConnected(SocketIOClient client) {
		sendJoinRequest();
	}

	/**
	 * All connection-level failures here and below become join failures, which also close the
	 * connection; reconnect attempts themselves are ignored.
	 */
	@Override
	public void onConnectFailed(SocketIOClient client) {
		notifyJoinFailed("connect failed");
	}

	@Override
	public void onDisconnected(SocketIOClient client, String reason) {
		notifyJoinFailed("connection lost");
	}

	@Override
	public void onReconnecting(SocketIOClient client) {

	}

	@Override
	public void onReconnectError(SocketIOClient client, String reason) {
		notifyJoinFailed("connect error. " + reason);
	}

	/**
	 * Routes by packet id: 2005 carries a message, 2006 a user joining, 2007 a user leaving; other
	 * ids are ignored. Join and leave notifies go to the listener on the main thread along with
	 * the current room id.
	 */
	@Override
	public void onReceiveNotify(SocketIOClient client, BaseSocketNotify notify) {
		LogUtil.info("SignalingClient", "onReceiveNotify(): " + notify.getPacketID());
		switch (notify.getPacketID()) {
		case 2005:
			handleReceiveMsg((ReceiveMsgNotify2) notify);
			break;

        case 2006:
            if (listener != null) {
                final RoomListener tmpListener = listener;
                final String roomId = this.roomId;
                final RoomSignalingClient tmpClient = this;
                final BaseSocketNotify finalNotify = notify;
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        tmpListener.onUserJoinRoomNotify(tmpClient, roomId,
                                ((UserJoinNotify) finalNotify).getUserId());
                    }
                });
            }
			break;
        case 2007:
            if (listener != null) {
                final RoomListener tmpListener = listener;
                final String roomId = this.roomId;
                final RoomSignalingClient tmpClient = this;
                final BaseSocketNotify finalNotify = notify;
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        tmpListener.onUserLeaveRoomNotify(tmpClient, roomId,
                                ((UserLeaveNotify) finalNotify).getUserId());
                    }
                });
            }
			break;
		default:
			break;
		}
	}

	@Override
	public void onForceLogout(SocketIOClient client) {

	}

	/**
	 * Accepts a message only if its content parses as JSON, p2pRecvId equals this user's id, event
	 * is 100 and data is non-empty. It then posts the data with the notify's type and sender to
	 * the listener. optString returns an empty string for a missing key, so a missing receiver
	 * never matches a real user id.
	 */
	private void handleReceiveMsg(ReceiveMsgNotify2 notify) {
		JSONObject jsonObject;
        String recvId;
		try {
			jsonObject = new JSONObject(notify.getContent());
            recvId = jsonObject.optString("p2pRecvId");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

        if (recvId == null || !recvId.equals(getUserId())) {
            LogUtil.warn("SignalingClient", "ignore recvId " + recvId + ". current user is " + getUserId());
            return;
        }

        final int eventType = jsonObject.optInt("event");

        if (eventType != 100) {
            LogUtil.warn("SignalingClient", "ignore event: " + eventType);
            return;
        }

        final String data = jsonObject.optString("data");
        if (TextUtils.isEmpty(data)) {
            LogUtil.warn("SignalingClient", "ignore empty msg");
            return;
        }

        if (listener != null) {
            final RoomListener tmpListener = listener;
            final RoomSignalingClient tmpClient = this;
            final ReceiveMsgNotify2 finalNotify = notify;
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    tmpListener.onReceiveMsg(tmpClient, data, finalNotify.getType(),
                            finalNotify.getFrom());
                }
            });
        }

	}

	/**
	 * Every callback of this interface that this client makes is posted to the main thread.
	 */
	public interface RoomListener {
		public void onJoinRoom(RoomSignalingClient client, String roomId);

		public void onFailedToJoinRoom(RoomSignalingClient client,
				String roomId, String errorMsg);

		public void onUserJoinRoomNotify(RoomSignalingClient client,
				String roomId, String userId);

		public void onUserLeaveRoomNotify(RoomSignalingClient client,
				String roomId, String userId);

		public void onReceiveMsg(RoomSignalingClient client, String content, int type, String from);
	}

}
