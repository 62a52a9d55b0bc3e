/*
 * Runs a live stream that is tied to a room session and to a socket.io status server. login finds
 * the status server URL through GLConfig, caches it, and opens the socket; onConnected then sends
 * a login packet and hands the stored login callback one result. publish checks the session's live
 * context and video URL before it sets the upload URL and starts the base stream. A main-looper
 * handler drives a repeating status report, which sends heartbeats while logged in and otherwise
 * writes the live status to the session. Peer connection events travel as socket messages with a
 * JSON extra, and stop, release and a forced logout tear this state down.
 */
package com.taldelor.live.publisher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.model.LiveContext;
import com.taldelor.live.core.model.LiveStatus;
import com.taldelor.live.core.model.LiveStopType;
import com.taldelor.live.core.model.ServerUrl;
import com.taldelor.live.core.model.VideoQualityUrl;
import com.taldelor.live.core.socketIO.SocketIOClient;
import com.taldelor.live.core.socketIO.packet.BaseSocketACK;
import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;
import com.taldelor.live.core.socketIO.packet.LoginAck;
import com.taldelor.live.core.socketIO.packet.PacketFactory;
import com.taldelor.live.core.socketIO.packet.ReceiveMsgNotify;
import com.taldelor.live.core.socketIO.packet.SendMsgACK;
import com.taldelor.live.core.socketIO.packet.SendMsgReq;
import com.taldelor.live.core.utils.TaldelorLog;
import com.taldelor.live.core.utils.LogUtil;
import com.taldelor.live.publisher.packet.AckCallback;
import com.taldelor.live.publisher.packet.HeartbeatPacket;
import com.taldelor.live.publisher.packet.LoginPacket;
import com.taldelor.live.publisher.packet.PeerEventResult;
import com.taldelor.live.publisher.packet.UserListAck;
import com.taldelor.live.publisher.packet.UserListPacket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GLRoomPublisher extends GLPublisher implements SocketIOClient.Listener {

    static {
        // Runs once at class load, before any instance connects, and maps notify id 2002 to
        // ReceiveMsgNotify, the type that onReceiveNotify parses for peer events.
        PacketFactory.addNotifyPacketMapping(2002, ReceiveMsgNotify.class);
    }

    private static final String TAG = "GLRoomPublisher";

    /**
     * 120 * 1000 = 120000 ms, two minutes. A recording or publish span shorter than this is not
     * saved: endRecording answers -109 and reportPlayRecord skips it.
     */
    private static final int RECORD_MIN_DURATION_MS = 120 * 1000;
    /**
     * Type value written into every HeartbeatPacket sent by sendHeartbeat.
     */
    private static final int HEARTBEAT_TYPE = 30;

    private GLRoomSession session;
    private SocketIOClient socketClient;
    private Handler roomHandler;
    /**
     * Set to true only by a login ack, and cleared by disconnectSocket, onConnectFailed and
     * onDisconnected. It gates heartbeats and queryUserList.
     */
    private boolean loggedIn;
    /**
     * Set by login once the session is valid and cleared by logout. publish refuses with -107
     * while it is false.
     */
    private boolean loginRequested;
    private int retryCount;
    /**
     * Copied into the login packet's force flag in onConnected.
     */
    private boolean forceLogin;
    /**
     * Guarded by synchronized(this). finishLogin takes it and clears it, so each stored callback
     * gets at most one result.
     */
    private Callback<Void> loginCallback;
    /**
     * Cached after the first successful lookup, so later logins skip GLConfig.getServerUrl and
     * connect at once.
     */
    private String statusServerUrl;
    private String account;

    private static final int MSG_REPORT_STATUS = 0x20;
    private static final int MSG_FORCE_LOGOUT = 0x21;
    private static final int MSG_CALLBACK = 0x22;

    private Listener roomListener;

    /**
     * Null before the first publish, Checking while the live context and URL are fetched, Checked
     * once the URL is set, Stopped after unpublish, and Error after postError.
     */
    private PublishState publishState;
    /**
     * Zero means no publish has connected yet. The first postConnect sets it, and stop reports the
     * span and resets it.
     */
    private long publishStartTime;
    /**
     * reportStatus clears this before each heartbeat and only a heartbeat ack sets it back to
     * true. While it is false, reports go to the session instead.
     */
    private boolean heartbeatOk = true;
    private boolean recording;
    private long recordingStartTime;

    /**
     * Peer that has been invited or is connected, or null for none. inviteUser sets it, and deny,
     * end or endPeerConnection clear it.
     */
    private String remoteUser = null;
    /**
     * Codes carried in the "event" field of the JSON extra in peer messages, sent by sendPeerEvent
     * and read by onReceiveNotify.
     */
    final int EVENT_INVITE = 101;
    final int EVENT_ACCEPT = 102;
    final int EVENT_DENY = 103;
    final int EVENT_END = 104;

    /**
     * Publish lifecycle read by isClientIdle: only null or Stopped count as idle.
     */
    enum PublishState {
        Checking,
        Checked,
        Stopped,
        Error
    }

    /**
     * Result callback whose code is 200 on success, a negative local error, or a code passed
     * through from the session or the socket.
     */
    public interface Callback<T> {
        void onCallback(int code, T t);
    }

    /**
     * Adds force-logout and peer connection events to the base listener. setListener casts to this
     * type, so the listener passed in must implement it.
     */
    public interface Listener extends GLPublisher.Listener {
        void onPublisherForcelogout(GLPublisher pub);
        void onPConnectEventAcceptCallback(String sendName);
        void onPConnectEventDenyCallback(String sendName);
        void onPConnectEventEndCallback();
    }


    public String getAccount() {
        return account;
    }

    /**
     * Bound to the main looper, so status reports, force-logout notices and login results posted
     * here run on the main thread.
     */
    private class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reports, then re-posts itself with a 10-second delay. This makes a repeating
                // status loop that runs until pending MSG_REPORT_STATUS messages are removed.
                case MSG_REPORT_STATUS:
                    // arg2 holds the stop type, which scheduleStatusReport always sets to 1.
                    reportStatus(msg.arg1, msg.arg2);
                    scheduleStatusReport(msg.arg1, false);
                    break;
                case MSG_FORCE_LOGOUT:
                    if (roomListener != null) {
                        roomListener.onPublisherForcelogout(GLRoomPublisher.this);
                    }
                    break;
                case MSG_CALLBACK:
                    // Only the code in arg1 is passed on, and the payload is always null.
                    if (msg.obj != null) {
                        ((Callback)msg.obj).onCallback(msg.arg1, null);
                    }
                    break;
                default:
            }
        }
    }


    public GLRoomPublisher(GLRoomSession session) {
        // The base class gets no URL. publish sets it later through super.setUrl, because this
        // class's setUrl throws.
        super(null);
        this.session = session;
        this.roomHandler = new MessageHandler(Looper.getMainLooper());
    }

    /**
     * Cancels any queued report first, so at most one is pending. now=true posts with no delay and
     * otherwise waits 10000 ms. For example, postConnect calls (1, true), so a report runs at once
     * and the handler then re-posts (1, false) every 10 s.
     */
    private void scheduleStatusReport(int status, boolean now) {
        cancelStatusReports();
        Message msg = new Message();
        msg.what = MSG_REPORT_STATUS;
        msg.arg1 = status;
        msg.arg2 = 1;
        roomHandler.sendMessageDelayed(msg, now ? 0L : 10000L);
    }

    /**
     * Only removes queued MSG_REPORT_STATUS messages. It stops the status loop and sends nothing.
     */
    private void cancelStatusReports() {
        roomHandler.removeMessages(MSG_REPORT_STATUS);
    }

    @Override
    public void setListener(GLPublisher.Listener listener) {
        // A listener that is not a GLRoomPublisher.Listener throws ClassCastException here; null
        // passes.
        this.roomListener = (Listener) listener;
    }

    @Override
    protected GLRoomPublisher.Listener getListener() {
        return roomListener;
    }

    @Override
    public void setUrl(String url) {
        // The URL comes only from the session's video URL inside publish.
        throw new UnsupportedOperationException("不能设置url");
    }

    /**
     * Stores the callback, replacing any earlier one, which then never fires. An invalid session
     * gives 401. Without a cached status server URL it fetches one asynchronously and re-enters
     * with the same arguments; a missing URL or an empty status server gives -108. The final
     * result comes from onConnected, onConnectFailed or onDisconnected.
     */
    public void login(final boolean force, final Callback<Void> callback) {
        this.forceLogin = force;
        synchronized (this) {
            loginCallback = callback;
        }
        if (session == null || !session.isValid()) {
            finishLogin(401);
            return;
        }
        // Set before the connection exists, so publish can go ahead while the login is still
        // pending.
        loginRequested = true;
        if (TextUtils.isEmpty(statusServerUrl)) {
            GLConfig.getServerUrl(session, new GLConfig.Callback() {
                @Override
                public void onCallback(Object o, int code) {
                    onServerUrl((ServerUrl) o, code);
                }

                public void onServerUrl(ServerUrl url, int code) {
                    if (url != null) {
                        statusServerUrl = url.getStatusWebServer();
                        if (TextUtils.isEmpty(statusServerUrl)) {
                            finishLogin(-108);
                        } else {
                            // statusServerUrl is now non-empty, so this call takes the connect
                            // branch.
                            login(force, callback);
                        }
                    } else {
                        finishLogin(-108);
                    }
                }
            });
            return;
        }
        // Drops any previous socket and clears loggedIn before a new client is created, so only
        // one client reports to this listener.
        disconnectSocket();
        LogUtil.info(TAG, "connecting to status server: " + statusServerUrl);
        socketClient = new SocketIOClient(statusServerUrl);
        socketClient.setListener(this);
        socketClient.connect();
    }

    /**
     * After this, publish fails with -107 until login is called again.
     */
    public void logout() {
        loginRequested = false;
        disconnectSocket();
    }

    private void disconnectSocket() {
        if (socketClient != null) {
            socketClient.disconnect();
            socketClient = null;
        }
        loggedIn = false;
    }

    /**
     * Takes and clears the callback under the lock. Ack, failure and disconnect paths can all
     * reach here, and only the first one delivers its code, on the main thread.
     */
    private void finishLogin(int code) {
        Callback<Void> callback;
        synchronized (this) {
            if (loginCallback == null) {
                return;
            }
            callback = loginCallback;
            loginCallback = null;
        }
        postCallback(callback, code);
    }

    /**
     * Does nothing without a socket. An ack sets heartbeatOk back to true, while a failure leaves
     * it false.
     */
    private void sendHeartbeat(int status) {
        if (socketClient == null) {
            return;
        }
        HeartbeatPacket packet = new HeartbeatPacket();
        packet.status = status;
        packet.type = HEARTBEAT_TYPE;
        socketClient.emitPacket(packet, new SocketIOClient.SocketClientCallback() {
            @Override
            public void onSuccess(SocketIOClient client, Object o) {
                onHeartbeatAck(client, (BaseSocketACK) o);
            }

            public void onHeartbeatAck(SocketIOClient client, BaseSocketACK baseSocketACK) {
                heartbeatOk = true;
            }

            @Override
            public void onFailure(SocketIOClient client, int code, String msg) {
                heartbeatOk = false;
            }
        });
    }

    private void updateLiveStatus(int status, int stopType) {
        if (session == null) {
            return;
        }
        // Maps the int codes to LiveStatus and LiveStopType and passes no callback.
        session.setLiveStatus(LiveStatus.getLiveStatus(status), LiveStopType.getLiveStopType(stopType), null);
    }

    /**
     * Sends a heartbeat only when logged in, when the previous heartbeat was acked, and when
     * status > 0; otherwise it writes to the session. For example, unpublish calls (0, 1): status
     * 0 fails the test, so the session gets status 0 with stop type 1.
     */
    private void reportStatus(int status, int stopType) {
        if(loggedIn && heartbeatOk && status > 0) {
            // Cleared before sending, so a report that fires before this heartbeat's ack falls
            // back to the session.
            heartbeatOk = false;
            sendHeartbeat(status);
        } else {
            updateLiveStatus(status, stopType);
        }
    }

    private void sendForceLogoutMessage() {
        roomHandler.sendEmptyMessage(MSG_FORCE_LOGOUT);
    }

    private void postCallback(Callback<Void> callback, int code) {
        // Delivered through MSG_CALLBACK on the main thread, carrying only the code.
        Message msg = Message.obtain();
        msg.what = MSG_CALLBACK;
        msg.obj = callback;
        msg.arg1 = code;
        roomHandler.sendMessage(msg);
    }

    @Override
    protected void postError(int code) {
        // Error is not an idle state, so publish keeps refusing with -106 until unpublish sets
        // Stopped.
        publishState = PublishState.Error;
        super.postError(code);
    }

    @Override
    protected boolean isClientIdle() {
        // Idle needs both this class's state, null or Stopped, and the base client to be idle.
        return (publishState == null || publishState == PublishState.Stopped) && super.isClientIdle();
    }

    @Override
    protected void postConnect() {
        super.postConnect();
        // Starts the status loop at once with status 1. publishStartTime is set only when it is
        // zero, so reconnects keep the first start time.
        scheduleStatusReport(1, true);
        if (publishStartTime == 0) {
            publishStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void publish() {
        // Guards run in this order: busy (-106), invalid session (401), no login requested (-107).
        if (!isClientIdle()) {
            postError(-106);
            return;
        }
        if (session == null || !session.isValid()) {
            postError(401);
            return;
        }
        if (!loginRequested) {
            postError(-107);
            return;
        }
        publishState = PublishState.Checking;
        cancelStatusReports();
        // Pending status reports and base reconnects are stopped before the asynchronous checks
        // begin.
        stopReconnect();
        session.getLiveContext(new GLRoomSession.Callback() {
            @Override
            public void onFinish(int code, Object o) {
                onLiveContext(code, (LiveContext) o);
            }

            public void onLiveContext(int code, LiveContext liveContext) {
                // A failed or empty live context gives -103, and a recording status of 1 gives
                // -101.
                if (liveContext == null || code != 200) {
                    postError(-103);
                    return;
                }
                if (liveContext.getRecordingStatus() == 1) {
                    postError(-101);
                    return;
                }
                session.getVideoUrl(false, new GLRoomSession.Callback() {
                    @Override
                    public void onFinish(int code, Object o) {
                        onVideoUrl(code, (VideoQualityUrl) o);
                    }

                    public void onVideoUrl(int code, VideoQualityUrl videoQualityUrl) {
                        // If unpublish ran while the requests were in flight, the state is Stopped
                        // and the URL result is dropped.
                        if (!isClientIdle()) {
                            if (code == 200) {
                                publishState = PublishState.Checked;
                                // Uses the original-quality upload URL through the base setUrl,
                                // which skips this class's throwing override.
                                GLRoomPublisher.super.setUrl(videoQualityUrl.getOriginal().getUploadUrl());
                                scheduleStatusReport(1, true);
                                initPublisher();
                                doPublish(false);
                            } else {
                                postError(-105);
                            }
                        }
                    }
                });
            }
        });
        // Runs as soon as the request chain has started, before the live context and URL checks
        // finish.
        updateStreamState(1);
    }

    @Override
    public void unpublish() {
        // The final reportStatus(0, 1) goes to the session because status 0 never takes the
        // heartbeat path.
        super.unpublish();
        publishState = PublishState.Stopped;
        cancelStatusReports();
        reportStatus(0, 1);
        updateStreamState(0);
    }

    /**
     * Allowed only while a publish is active. The start time comes from the GLConfig clock, which
     * endRecording also uses.
     */
    public boolean beginRecording() {
        if (isClientIdle()) {
            return false;
        }
        recording = true;
        recordingStartTime = GLConfig.getCurrentTImeMills();
        return true;
    }

    /**
     * Forwards to the session. The optional callback is called directly from the session callback,
     * not through roomHandler.
     */
    public void setLiveStatus(LiveStatus liveStatus, LiveStopType liveStopType, final Callback<Void> callback) {
        this.session.setLiveStatus(liveStatus, liveStopType, new GLRoomSession.Callback() {
            @Override
            public void onFinish(int code, Object o) {
                onLiveStatusSet(code, (Void) o);
            }

            public void onLiveStatusSet(int code, Void aVoid) {
                if(callback != null) {
                    callback.onCallback(code, null);
                }
            }
        });
    }

    /**
     * When not recording, answers 200 on the main thread. Otherwise it saves the span through the
     * session, and the callback gets the session's code directly.
     */
    public void endRecording(final Callback<Void> callback) {
        if (!recording) {
            if (callback != null && roomHandler != null) {
                roomHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCallback(200, null);
                    }
                });
            }
            return;
        }
        // Cleared before the duration check, so a span that is too short is thrown away rather
        // than kept open.
        recording = false;
        long endTime = GLConfig.getCurrentTImeMills();
        // Example: start 1000 ms and end 90000 ms give 89000 < 120000, so the answer is -109 and
        // nothing is saved.
        if (endTime - recordingStartTime < RECORD_MIN_DURATION_MS) {
            if (callback != null && roomHandler != null) {
                roomHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCallback(-109, null);
                    }
                });
            }
            return;
        }
        session.setRecordingTime(recordingStartTime, endTime, new GLRoomSession.Callback() {
            @Override
            public void onFinish(int code, Object o) {
                onRecordingTimeSet(code, (Void) o);
            }

            public void onRecordingTimeSet(int code, Void aVoid) {
                if (callback != null) {
                    callback.onCallback(code, null);
                }
            }
        });
    }

    /**
     * Uses System.currentTimeMillis, the same clock postConnect used for publishStartTime. The
     * result is only logged.
     */
    private void reportPlayRecord() {
        if (publishStartTime == 0) {
            return;
        }
        long endTime = System.currentTimeMillis();
        if (endTime - publishStartTime < RECORD_MIN_DURATION_MS) {
            TaldelorLog.d(TAG, "ignore current publish record");
            return;
        }
        session.addPlayRecord(publishStartTime, endTime, new GLRoomSession.Callback() {
            @Override
            public void onFinish(int code, Object o) {
                onPlayRecordAdded(code, (Void) o);
            }

            public void onPlayRecordAdded(int code, Void aVoid) {
                TaldelorLog.d(TAG, "addPlayRecord " + code);
            }
        });
    }

    private void updateStreamState(int status) {
        // The session's answer is only logged.
        session.setPubStreamState(status, new GLRoomSession.Callback() {
            @Override
            public void onFinish(int code, Object o) {
                onPubStreamStateSet(code, (Void) o);
            }

            public void onPubStreamStateSet(int code, Void aVoid) {
                TaldelorLog.d(TAG, "setPubStreamState " + code);
            }
        });
    }

    @Override
    public void stop() {
        super.stop();
        // Reports the span and then zeroes the start time, so a second stop does not report it
        // again. logout then drops the socket.
        if (publishStartTime > 0) {
            reportPlayRecord();
            publishStartTime = 0;
        }
        logout();
    }

    @Override
    public void release() {
        super.release();
        session = null;
        if (roomHandler != null) {
            // Removes every pending message and runnable, including the status loop and
            // undelivered callbacks. Later callbacks that check roomHandler for null are then
            // skipped.
            roomHandler.removeCallbacksAndMessages(null);
            roomHandler = null;
        }
        loginCallback = null;
    }

    /**
     * 获取用户列表
     *
     * @param sortType  排序方法
     * @param pageSize  每页的列表大小
     * @param pageIndex 页码
     * @param callback  结果回调
     */
    public void queryUserList(int sortType, int pageSize, int pageIndex, final Callback<List<Object>> callback) {
        // Not logged in gives -107. Success, failure and the -107 case are all delivered on the
        // main thread through roomHandler.
        if (!loggedIn) {
            if (callback != null && roomHandler != null) {
                roomHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCallback(-107, null);
                    }
                });
            }
        } else {
            UserListPacket packet = new UserListPacket();
            packet.sortType = sortType;
            packet.pageSize = pageSize;
            packet.pageIndex = pageIndex;
            socketClient.emitPacket(packet, new SocketIOClient.SocketClientCallback() {
                @Override
                public void onSuccess(SocketIOClient client, Object o) {
                    onUserListAck(client, (UserListAck) o);
                }

                public void onUserListAck(SocketIOClient client, final UserListAck ack) {
                    if (callback != null && roomHandler != null) {
                        roomHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Index 0 holds the total count and index 1 holds the user list.
                                List<Object> data = new ArrayList<>();
                                data.add(ack.getCount());
                                data.add(ack.getUserList());
                                callback.onCallback(200, data);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(SocketIOClient client, final int code, String msg) {
                    if (callback != null && roomHandler != null) {
                        roomHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCallback(code, null);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onConnected(SocketIOClient client) {
        LogUtil.info(TAG, "onConnected");
        LoginPacket loginPacket = new LoginPacket();
        // The access token comes from the session's auth token.
        loginPacket.token = session.getAuthToken().getAccessToken();
        // Force is true when the caller asked for it, or when no login callback is pending. For
        // example, a reconnect after the first login result was delivered sends force=true.
        loginPacket.force = loginCallback == null || forceLogin;
        socketClient.emitPacket(loginPacket, new SocketIOClient.SocketClientCallback() {
            @Override
            public void onSuccess(SocketIOClient client, Object o) {
                onLoginAck(client, (LoginAck) o);
            }

            public void onLoginAck(SocketIOClient client, LoginAck loginAck) {
                loggedIn = true;
                account = loginAck.getAccount();
                finishLogin(200);
            }

            @Override
            public void onFailure(SocketIOClient client, int code, String msg) {
                // A rejected login drops the socket and clears loggedIn before the failure code is
                // reported.
                disconnectSocket();
                finishLogin(code);
            }
        });
    }

    @Override
    public void onConnectFailed(SocketIOClient client) {
        LogUtil.error(TAG, "onConnectFailed");
        loggedIn = false;
        // finishLogin does nothing if the login result was already delivered.
        finishLogin(-102);
    }

    @Override
    public void onReconnecting(SocketIOClient client) {
        LogUtil.info(TAG, "onReconnecting");
    }

    @Override
    public void onReconnectError(SocketIOClient client, String msg) {
        LogUtil.error(TAG, "onReconnectError: " + msg);
    }

    @Override
    public void onDisconnected(SocketIOClient client, String reason) {
        LogUtil.info(TAG, "onDisconnected: " + reason);
        loggedIn = false;
        // After a successful login the callback is already null, so this only clears loggedIn.
        finishLogin(-102);
    }

    @Override
    public void onForceLogout(SocketIOClient client) {
        LogUtil.warn(TAG, "onForceLogout");
        logout();
        unpublish();
        sendForceLogoutMessage();
    }

    @Override
    public void onReceiveNotify(SocketIOClient client, BaseSocketNotify packet) {
        // Only ReceiveMsgNotify packets with a non-empty extra are handled. A missing or non-int
        // "event" throws JSONException, which is logged.
        if (packet != null && packet instanceof ReceiveMsgNotify) {
            ReceiveMsgNotify msgNotify = (ReceiveMsgNotify)packet;
            String extra = msgNotify.getExtra();
            if (!TextUtils.isEmpty(extra)) {
                try {
                    JSONObject extraJO = new JSONObject(extra);
                    int event = extraJO.getInt("event");
                    // With no listener, no event is handled and remoteUser stays as it is. These
                    // listener calls run on the socket's callback thread, not through roomHandler.
                    if(roomListener != null) {
                        switch (event) {
                            case EVENT_ACCEPT:
                                LogUtil.info(TAG, "GLRoomPublisherPCEventAccept");
                                roomListener.onPConnectEventAcceptCallback(msgNotify.getSendName());
                                break;
                            case EVENT_DENY:
                                LogUtil.info(TAG, "GLRoomPublisherPCEventDeny");
                                roomListener.onPConnectEventDenyCallback(msgNotify.getSendName());
                                remoteUser = null;
                                break;
                            case EVENT_END:
                                LogUtil.info(TAG, "GLRoomPublisherPCEventEnd");
                                // The end event reaches the listener only while a peer is set.
                                if (remoteUser != null) {
                                    roomListener.onPConnectEventEndCallback();
                                    remoteUser = null;
                                }
                                break;
                            case EVENT_INVITE:
                                LogUtil.info(TAG, "GLRoomPublisherPCEventInvite");
                                break;
                            default:
                                LogUtil.warn(TAG, "unknown event: " + event);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.error(TAG, "JSONException: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Handles one peer at a time. remoteUser is set before sending, so a second invite is ignored
     * until deny or end clears it. The ack is only logged.
     */
    public void inviteUser(final String userId) {
        if (this.remoteUser != null) {
            LogUtil.info(TAG, "had a remoteUser");
            return;
        }
        this.remoteUser = userId;
        sendPeerEvent(EVENT_INVITE, userId, new AckCallback<PeerEventResult>() {
            @Override
            public void onAck(PeerEventResult peerEventResult) {
                LogUtil.info(TAG, "send PCEventInvite ack, code:" + peerEventResult.getCode());
            }
        });
    }

    /**
     * Clears remoteUser right away without waiting for the ack.
     */
    public void endPeerConnection() {
        if (this.remoteUser == null) {
            return;
        }
        sendPeerEvent(EVENT_END, remoteUser, new AckCallback<PeerEventResult>() {
            @Override
            public void onAck(PeerEventResult peerEventResult) {
                LogUtil.info(TAG, "send PCEventEnd ack, code:" + peerEventResult.getCode());
            }
        });
        remoteUser = null;
    }

    /**
     * Sends a type-3 message with empty text to the peer, with the extra set to {"event": code}.
     * For example, inviteUser("u1") sends {"event":101}. An ack gives code 200 and a failure
     * passes the socket's code on. The parameter shadows the remoteUser field.
     */
    private void sendPeerEvent(final int event, String remoteUser, final AckCallback<PeerEventResult> callback) {
        if (socketClient == null) {
            return;
        }
        try {
            JSONObject extra = new JSONObject();
            extra.put("event", event);

            SendMsgReq packet = new SendMsgReq();
            packet.setExtra(extra.toString());
            packet.setRecvId(remoteUser);
            packet.setText("");
            packet.setType(3);
            socketClient.emitPacket(packet, new SocketIOClient.SocketClientCallback() {
                @Override
                public void onSuccess(SocketIOClient client, Object o) {
                    onSendMsgAck(client, (SendMsgACK) o);
                }

                public void onSendMsgAck(SocketIOClient client, SendMsgACK sendMsgACK) {
                    if (callback == null) {
                        return;
                    }
                    PeerEventResult result = new PeerEventResult();
                    result.setCode(200);
                    callback.onAck(result);
                }

                @Override
                public void onFailure(SocketIOClient client, int code, String msg) {
                    if (callback == null) {
                        return;
                    }
                    PeerEventResult result = new PeerEventResult();
                    result.setCode(code);
                    callback.onAck(result);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
