/*
 * Runs one chat connection for a live room over a Socket.IO client. Login first fetches the chat
 * server URL through GLConfig when none is cached. It then opens the socket, and the socket's
 * connect event sends the login packet with the room's access token. Requests are refused with
 * -103 until the login response sets connected, and their results, like all listener events, are
 * posted to the main thread. A non-null loginCallback marks the first login as still pending; once
 * cleared, later connects and failures reach the ChatObservers as relogin events instead.
 */
package com.taldelor.live.chat;

import android.os.Handler;
import android.os.Looper;

import com.taldelor.live.chat.packet.MemberCountResponse;
import com.taldelor.live.chat.packet.MemberCountRequest;
import com.taldelor.live.chat.packet.UserListResponse;
import com.taldelor.live.chat.packet.UserListRequest;
import com.taldelor.live.chat.packet.KickoutResponse;
import com.taldelor.live.chat.packet.KickoutRequest;
import com.taldelor.live.chat.packet.MuteResponse;
import com.taldelor.live.chat.packet.MuteRequest;
import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.model.ServerUrl;
import com.taldelor.live.core.socketIO.SocketIOClient;
import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;
import com.taldelor.live.core.socketIO.packet.LoginReq;
import com.taldelor.live.core.socketIO.packet.LogoutReq;
import com.taldelor.live.core.socketIO.packet.PacketFactory;
import com.taldelor.live.core.socketIO.packet.ReceiveMsgNotify;
import com.taldelor.live.core.socketIO.packet.SendMsgACK;
import com.taldelor.live.core.socketIO.packet.SendMsgReq;
import com.taldelor.live.core.utils.LogUtil;
import com.taldelor.live.core.utils.StatisticManager;
import com.taldelor.live.core.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each instance registers itself as the listener of the SocketIOClient it creates, so the socket
 * events further down arrive here. The instance can go through logout and login again until
 * release drops its room session.
 */
public class GLChatSession implements SocketIOClient.Listener{
    
    /**
     * Used by the user-list, kick and mute calls. The code is 200 on success, -103 when not
     * connected, or otherwise the failure code that the socket client reports.
     */
    public interface Callback<T> {
        void onCallback(int code, T t);
    }

    /*
     ************************************************************************
     * static fields
     ************************************************************************
     */
    static {
        // 2002: incoming chat message notification
        PacketFactory.addNotifyPacketMapping(2002, ReceiveMsgNotify.class);
    }

    /**
     * The full class name is used as the tag for every log line from this class.
     */
    private static final String logTag = GLChatSession.class.getName();
    /**
     * Every user-visible callback and observer event is posted through this handler, so it runs on
     * the main thread whatever thread the socket client calls back on.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /*
     ************************************************************************
     * members
     ************************************************************************
     */
    private GLRoomSession roomSession;
    /**
     * Replaced on each connect attempt and set to null by logout. The listener methods treat null
     * as "session ended" and drop late events.
     */
    private SocketIOClient socketClient;
    /**
     * Guarded by its own monitor, both when observers are added or removed and while main-thread
     * loops notify them.
     */
    private final List<ChatObserver> observers;
    private StatisticManager statistics;
    /**
     * Bumped once per server URL lookup; each lookup captures the value it saw, so only the newest
     * lookup's result can continue the login.
     */
    private int loginSeq = 0;

    /**
     * Set only when the login packet is answered, so the socket being connected is not enough for
     * requests to go out. Cleared by connect failure, disconnect and logout.
     */
    private boolean connected = false;
    /**
     * Set by login and cleared only by logout. A server URL lookup that finishes after logout sees
     * false and stops.
     */
    private boolean loggingIn = false;
    /**
     * Set alongside connected on a login answer. onReconnecting notifies observers only while it
     * is true.
     */
    private boolean loggedIn = false;
    /**
     * Reset to 0 by login and incremented on every socket connect and on each tolerated failure
     * before login. When it reaches 10, a connect failure or disconnect is reported to the pending
     * login callback.
     */
    private int reconnectCount = 0;


    /*
     ************************************************************************
     * properties
     ************************************************************************
     */
    public GLRoomSession getRoomSession() {
        return roomSession;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAccount() {
        return account;
    }
    
  /*
   ************************************************************************
   * internal fields
   ************************************************************************
   */
    private String nickname;
    private String account;
    private String chatServerUrl;
    /**
     * Holds the caller's login callback until the first login finishes either way. Null
     * afterwards, which routes later events to observers.
     */
    private Ack<LoginAck> loginCallback;
    
  /*
   ************************************************************************
   * public methods
   ************************************************************************
   */
    public GLChatSession(GLRoomSession roomSession) {
        this.roomSession = roomSession;
        // Load-time statistics are tied to the room session given here. release sets this to null.
        this.statistics = new StatisticManager(roomSession);
        this.observers = new ArrayList<ChatObserver>();
    }
    
    public void login(final Ack<LoginAck> callback) {

        // Without a valid room session nothing is started and no state changes. The caller gets
        // 401 asynchronously on the main thread, or nothing if it passed null.
        if (roomSession == null || !roomSession.isValid()) {
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoginAck ack = new LoginAck();
                        ack.setCode(401);
                        callback.ack(ack);
                    }
                });
            }
            return;
        }

        try {
            LogUtil.info(logTag, "start login");
            loggingIn = true;
            reconnectCount = 0;
            loginCallback = callback;
            // A do-nothing callback stands in for null, so later code still sees a pending first
            // login and can call ack without a null check.
            if (callback == null) {
                loginCallback = new Ack<LoginAck>() {
                    @Override
                    public void ack(LoginAck data) {
                        handleLogin(data);
                    }
                    public void handleLogin(LoginAck data) {
                    }
                };
            }

            // First pass with no cached URL: look it up, then re-enter login from the lookup
            // result. The socket is not touched on this pass.
            if (StringUtil.isEmpty(chatServerUrl)) {
                loginSeq++;
                GLConfig.getServerUrl(getRoomSession(), new GLConfig.Callback() {

                    // Snapshot of loginSeq at request time. If login runs again before this lookup
                    // answers, the counter moves on and this older result is ignored.
                    int seq = loginSeq;

                    @Override
                    public void onCallback(Object data, int code) {
                        handleServerUrl((ServerUrl)data, code);
                    }
                    public void handleServerUrl(ServerUrl data, int code) {

                        if (!loggingIn) {
                            return;
                        }

                        // ignore results of an outdated login attempt
                        if (seq != loginSeq) {
                            return;
                        }

                        // A missing server URL ends the login with -105. loggingIn stays true
                        // until logout.
                        if (data == null) {
                            LoginAck ack = new LoginAck();
                            ack.setCode(-105);
                            loginCallback.ack(ack);
                            loginCallback = null;
                        } else {
                            // Caches the URL and re-enters login with the same callback. That
                            // second pass takes the connect path and resets reconnectCount to 0
                            // again.
                            chatServerUrl = data.getChatWebServerUrl();
                            login(loginCallback);
                        }                        
                    }
                });
                return;
            }

            // The previous client is detached before it is disconnected, so its disconnect is not
            // delivered to this session as a new event.
            if (socketClient != null) {
                socketClient.setListener(null);
                socketClient.disconnect();
                socketClient = null;
            }
            LogUtil.info(logTag, "connecting to chat server: " + chatServerUrl);

            socketClient = new SocketIOClient(chatServerUrl);
            socketClient.setListener(this);
            // Timing span 3 covers socket connection. onConnected or onConnectFailed ends it.
            statistics.beginLoadTimeStatistic(3, chatServerUrl);
            socketClient.connect();
            LogUtil.info(logTag, "start connect");
        } catch (Exception e) {
            // Exceptions are only printed; the callback is not invoked on this path.
            e.printStackTrace();
        }
    }

    /**
     * Sends LogoutReq without waiting for a reply (null callback), then drops the client. Clearing
     * chatServerUrl makes the next login look the URL up again. loginCallback and reconnectCount
     * are left as they are.
     */
    public void logout() {
        if (socketClient != null) {
            socketClient.setListener(null);
            LogoutReq req = new LogoutReq();
            socketClient.emitPacket(req, null);

            socketClient.disconnect();
            socketClient = null;
        }

        synchronized (this) {
            connected = false;
            loggedIn = false;
            loggingIn = false;

            chatServerUrl = null;

            nickname = null;
            account = null;
        }
    }

    /**
     * After release, roomSession is null, so login answers 401 and onConnected returns early.
     * Pending acks are dropped without being called.
     */
    public void release() {
        logout();

        observers.clear();
        pendingAcks.clear();

        roomSession = null;
        loginCallback = null;
        statistics = null;
    }

    /**
     * Maps each outstanding member-count or send callback to the ack class to build if it has to
     * be failed. Raw types let SendMsgAck callbacks be stored despite the declared key type. Keys
     * follow Ack equality.
     */
    private final Map<Ack<GetMemberCountAck>, Class> pendingAcks = new HashMap<Ack<GetMemberCountAck>, Class>();
    /**
     * Does nothing if the ack is absent, for example after failPendingAcks has already cleared the
     * map.
     */
    private void removePendingAck(Ack ack) {
        synchronized(pendingAcks) {
            if (pendingAcks.containsKey(ack)) {
                pendingAcks.remove(ack);
            }
        }
    }

    /**
     * A null ack is ignored. Registering the same ack twice keeps the first class.
     */
    private void addPendingAck(Ack ack, Class ackClass) {
        synchronized(pendingAcks) {
            if (ack == null) {
                return;
            }

            if (!pendingAcks.containsKey(ack)) {
                pendingAcks.put(ack, ackClass);
            }
        }
    }

    /**
     * Runs on the main thread under the pendingAcks lock. It builds a fresh instance of each
     * stored class, sets code -102, delivers it, and empties the map after the loop.
     */
    private void failPendingAcks() {
         mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized(pendingAcks) {
                    Iterator iter = pendingAcks.keySet().iterator();

                    while(iter.hasNext()){

                        Ack ack = (Ack) iter.next();
                        Data data = null;
                        Class ackClass = pendingAcks.get(ack);
                        try {
                            data = (Data) ackClass.newInstance();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        data.setCode(-102);
                        ack.ack(data);
                    }
                    pendingAcks.clear();
                }      
            }
        });
    }

    /**
     * Not tracked in pendingAcks, so a disconnect does not fail this callback. It completes only
     * through the client's success or failure path.
     */
    public void queryUserList(final int pageIndex, final int pageSize, final Callback<JSONObject> resultCallback) {

        synchronized (this) {
            // connected is read under the session lock. A null callback in the not-connected case
            // returns without posting anything.
            if (!connected) {
                if (resultCallback == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultCallback.onCallback(-103, null);
                    }
                });
                return;
            }
        }

        UserListRequest request = new UserListRequest();
        request.pageIndex = pageIndex;
        request.pageSize = pageSize;
        socketClient.emitPacket(request, new SocketIOClient.SocketClientCallback() {

            @Override
            public void onSuccess(SocketIOClient client, Object data) {
                handleResponse(client, (UserListResponse)data);
            }

            public void handleResponse(SocketIOClient client, final UserListResponse response) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCallback != null) {
                            // Success passes the response's user list as the JSONObject result
                            // with code 200.
                            resultCallback.onCallback(200, response.getUserList());
                        }
                    }
                });
            }

            @Override
            public void onFailure(SocketIOClient client, final int code, String data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCallback != null) {
                            resultCallback.onCallback(code, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same pattern as queryUserList. Success carries no body, only code 200.
     */
    public void kickoutUser(final String userId, final Callback<Void> resultCallback) {

        synchronized (this) {
            if (!connected) {
                if (resultCallback == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultCallback.onCallback(-103, null);
                    }
                });
                return;
            }
        }
        KickoutRequest request = new KickoutRequest();
        request.userId = userId;
        socketClient.emitPacket(request, new SocketIOClient.SocketClientCallback() {

            @Override
            public void onSuccess(SocketIOClient client, Object data) {
                handleResponse(client, (KickoutResponse)data);
            }

            public void handleResponse(SocketIOClient client, final KickoutResponse response) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCallback != null) {
                            resultCallback.onCallback(200, null);
                        }
                    }
                });
            }

            @Override
            public void onFailure(SocketIOClient client, final int code, String data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCallback != null) {
                            resultCallback.onCallback(code, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same pattern as kickoutUser. Not tracked in pendingAcks.
     */
    public void muteUser(final Boolean muted, final String userId, final Callback<Void> resultCallback) {

        synchronized (this) {
            if (!connected) {
                if (resultCallback == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultCallback.onCallback(-103, null);
                    }
                });
                return;
            }
        }
        MuteRequest request = new MuteRequest();
        request.userId = userId;
        // muted true is sent as mute 0 and false as mute 1.
        request.mute = muted ? 0 : 1;
        socketClient.emitPacket(request, new SocketIOClient.SocketClientCallback() {

            @Override
            public void onSuccess(SocketIOClient client, Object data) {
                handleResponse(client, (MuteResponse)data);
            }

            public void handleResponse(SocketIOClient client, final MuteResponse response) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCallback != null) {
                            resultCallback.onCallback(200, null);
                        }
                    }
                });
            }

            @Override
            public void onFailure(SocketIOClient client, final int code, String data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCallback != null) {
                            resultCallback.onCallback(code, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Unlike the Callback-based calls, this one checks for a null callback inside the posted
     * runnable in the not-connected case. When connected, it registers in pendingAcks so a
     * disconnect can fail it with -102.
     */
    public void getRoomMemberCount(final Ack<GetMemberCountAck> callback) {

        synchronized (this) {
            if (!connected) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        GetMemberCountAck ack = new GetMemberCountAck();
                        ack.setCode(-103);
                        callback.ack(ack);
                    }
                });
                return;
            }
        }

        // Registered before the request is emitted, so a disconnect that arrives first still
        // reaches this callback.
        addPendingAck(callback, GetMemberCountAck.class);
        MemberCountRequest request = new MemberCountRequest();
        socketClient.emitPacket(request, new SocketIOClient.SocketClientCallback() {

            @Override
            public void onSuccess(SocketIOClient client, Object data) {
                handleResponse(client, (MemberCountResponse)data);
            }

            public void handleResponse(SocketIOClient client, final MemberCountResponse response) {

                // A null callback was never registered, so there is nothing to remove or deliver.
                if (callback == null) {
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removed on the main thread just before delivery, so a later
                        // failPendingAcks no longer sees it.
                        removePendingAck(callback);
                        GetMemberCountAck ack = new GetMemberCountAck();
                        ack.setCode(200);
                        // Count is copied from the server response into the ack with code 200.
                        ack.setCount(response.getCount());
                        callback.ack(ack);
                    }
                });
            }

            @Override
            public void onFailure(SocketIOClient client, final int code, String data) {

                if (callback == null) {
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        removePendingAck(callback);
                        GetMemberCountAck ack = new GetMemberCountAck();
                        ack.setCode(code);
                        callback.ack(ack);
                    }
                });
            }
        });
    }

    /**
     * Copies extra, receiver id, text and message type from the Message into the request. The
     * callback is tracked in pendingAcks like member-count callbacks.
     */
    public void sendMessage(final Message message, final Ack<SendMsgAck> callback) {

        synchronized (this) {
            if (!connected) {
                 mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        SendMsgAck ack = new SendMsgAck();
                        ack.setCode(-103);
                        callback.ack(ack);
                    }
                });  
                return;
            }
        }

        addPendingAck(callback, SendMsgAck.class);
        SendMsgReq req = new SendMsgReq();
        req.setExtra(message.getExtra());
        req.setRecvId(message.getRecvId());
        req.setText(message.getText());
        req.setType(message.getMessageType());
        socketClient.emitPacket(req, new SocketIOClient.SocketClientCallback() {

            @Override
            public void onSuccess(SocketIOClient client, Object data) {
                handleResponse(client, (SendMsgACK)data);
            }

            public void handleResponse(SocketIOClient client, final SendMsgACK response) {
                if (callback == null) {
                    return;
                }
                
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        removePendingAck(callback);
                        SendMsgAck ack = new SendMsgAck();
                        // Success reports only code 200; nothing from the SendMsgACK response is
                        // passed on.
                        ack.setCode(200);
                        callback.ack(ack);
                    }
                });
            }

            @Override
            public void onFailure(SocketIOClient client, final int code, String data) {
                if (callback == null) {
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        removePendingAck(callback);
                        SendMsgAck ack = new SendMsgAck();
                        ack.setCode(code);
                        callback.ack(ack);
                    }
                });
            }
        });       
    }

    /**
     * Wraps the text in a TextMessage with no receiver or extra set and sends it through
     * sendMessage.
     */
    public void sendText(String text, Ack<SendMsgAck> callback) {
        Message message = new TextMessage();
        message.setText(text);
        sendMessage(message, callback);
    }

    /**
     * Same as sendText but wraps the text in a NotifyMessage.
     */
    public void sendNotify(String text, Ack<SendMsgAck> callback) {
        Message message = new NotifyMessage();
        message.setText(text);
        sendMessage(message, callback);
    }

    /*
     ************************************************************************
     * SocketIOClient.Listener
     ************************************************************************
     */
    @Override
    public void onConnected(SocketIOClient client) {

        // Drops connects that arrive after logout (no client) or release (no room session).
        if (socketClient == null || roomSession == null) {
            return;
        }
        LogUtil.info(logTag, "connect success");

        // Successful connects also count, so every connect adds to the budget that onConnectFailed
        // and onDisconnected compare against 10.
        reconnectCount++;

        LoginReq req = new LoginReq();
        req.token = roomSession.getAuthToken().getAccessToken();
        // Ends span 3 as a success and starts span 4, which times the login request.
        statistics.endLoadTimeStatistic(3, chatServerUrl, true);
        statistics.beginLoadTimeStatistic(4, chatServerUrl);
        socketClient.emitPacket(req, new SocketIOClient.SocketClientCallback() {

            @Override
            public void onSuccess(SocketIOClient client, Object data) {
                handleLogin(client, (com.taldelor.live.core.socketIO.packet.LoginAck) data);
            }

            public void handleLogin(SocketIOClient client, final com.taldelor.live.core.socketIO.packet.LoginAck loginAck) {

                // Checked again because the login answer can arrive after logout or release.
                if(socketClient == null || roomSession == null) {
                    return;
                }

                statistics.endLoadTimeStatistic(4, chatServerUrl, true);
                // Requests are allowed only from here on. nickname and account come from the
                // server's answer and later become the receiver fields of incoming messages.
                connected = true;
                loggedIn = true;
                nickname = loginAck.getNickname();
                account = loginAck.getAccount();

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if(socketClient == null || roomSession == null) {
                            return;
                        }

                        // A pending first login gets 200 with the account and nickname, then the
                        // callback is cleared. With no callback left, the connect was a reconnect
                        // and observers get onReloginSuccess.
                        if (loggedIn && loginCallback != null) {
                            LoginAck ack = new LoginAck();
                            ack.setCode(200);

                            ack.setAccount(account);
                            ack.setNickname(nickname);

                            loginCallback.ack(ack);
                            loginCallback = null;
                        } else {
                            synchronized (observers) {
                                for(ChatObserver observer: observers) {
                                    observer.onReloginSuccess(GLChatSession.this);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(SocketIOClient client, final int code, String data) {

                if(socketClient == null || roomSession == null) {
                    return;
                }

                // Ends span 4 as a failure.
                statistics.endLoadTimeStatistic(4, chatServerUrl, false);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if(socketClient == null || roomSession == null) {
                            return;
                        }
                        // A failed first login passes the server's code to the caller, clears the
                        // callback and logs out. Otherwise the failure counts as a failed relogin
                        // for observers.
                        if (loginCallback != null) {
                            LoginAck ack = new LoginAck();
                            ack.setCode(code);

                            loginCallback.ack(ack);
                            loginCallback = null;
                            logout();
                        } else {
                             synchronized (observers) {
                                for(ChatObserver observer: observers) {
                                    observer.onReloginFailed(GLChatSession.this);
                                }
                            }
                        }
                    }
                });
            }
            
        });
    }

    @Override
    public void onConnectFailed(SocketIOClient client) {
        
        // Cleared on the socket thread before anything is posted.
        connected = false;
        LogUtil.error(logTag, "connect error");
        statistics.endLoadTimeStatistic(3, chatServerUrl, false);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // While a first login is pending and not answered, failures are tolerated. For
                // example, right after login the counter goes 0→1 and the runnable returns with
                // the callback still pending; once the counter has reached 10, the next failure
                // gets -102 and a logout.
                if (loginCallback != null) {
                    synchronized (this) {
                        if(!loggedIn) {
                            if (reconnectCount < 10) {
                                reconnectCount++;
                            return;
                            }
                        }                        
                    }
                    LoginAck ack = new LoginAck();
                    ack.setCode(-102);

                    loginCallback.ack(ack);
                    loginCallback = null;
                    logout();
                } else {
                    // With no pending first login, observers are told the relogin failed.
                    synchronized (observers) {
                        for(ChatObserver observer: observers) {
                            observer.onReloginFailed(GLChatSession.this);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onReconnecting(SocketIOClient client) {
        LogUtil.warn(logTag, "reconnect");
        // Observers hear about reconnect attempts only while loggedIn; after logout the posted
        // runnable does nothing.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (observers) {
                    if(loggedIn) {
                        for(ChatObserver observer: observers) {
                            observer.onRelogining(GLChatSession.this);
                        }
                    }
                } 
            }
        });
    }

    @Override
    public void onReconnectError(SocketIOClient client, String message) {

    }

    @Override
    public void onDisconnected(SocketIOClient client, String message) {
        LogUtil.info(logTag, "disconnect");
        // Pending member-count and send callbacks are failed with -102 before connected is
        // cleared. Their posted failure runs before any runnable posted below.
        failPendingAcks();
        connected = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Same failure budget as onConnectFailed, sharing the same counter. A disconnect
                // before the first login answer is tolerated until the counter reaches 10.
                if (loginCallback != null) {
                    synchronized (this) {
                        if(!loggedIn) {
                            if (reconnectCount < 10) {
                                reconnectCount++;
                            return;
                            }
                        }
                    }
                    LoginAck ack = new LoginAck();
                    ack.setCode(-102);

                    loginCallback.ack(ack);
                    loginCallback = null;
                    logout();
                } else {
                    // Outside of a pending first login, a disconnect is only forwarded to
                    // observers; the session state stays as set above.
                    synchronized (observers) {
                        for(ChatObserver observer: observers) {
                            observer.onDisconnected(GLChatSession.this);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onForceLogout(SocketIOClient client) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (observers) {
                    for(ChatObserver observer: observers) {
                        observer.onForceLogout(GLChatSession.this);
                    }
                }
            }
        });
    }

    @Override
    public void onReceiveNotify(SocketIOClient client, BaseSocketNotify data) {
        LogUtil.debug(logTag, "on new msg");
        // Only ReceiveMsgNotify is handled; the static block maps notify type 2002 to it. Any
        // other notify is dropped.
        if (!(data instanceof ReceiveMsgNotify)) {
            return;
        }

        final Message message = buildMessage((ReceiveMsgNotify)data);
        // buildMessage returns null for unknown message types, and those are dropped without
        // notifying anyone.
        if (message == null) {
            return;
        }
        
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (observers) {
                    for (ChatObserver observer: observers) {
                        observer.onReceiveMessage(GLChatSession.this, message);
                    }
                }
            }
        });
    }

    /*
     ************************************************************************
     * observer
     ************************************************************************
     */
    public void addObserver(ChatObserver observer) {
        // Duplicates are ignored. The same lock is held while the main thread iterates, so adding
        // cannot interleave with a notification loop.
        synchronized(observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void removeObserver(ChatObserver observer) {
        synchronized(observers) {
            // Null is ignored, and removing an observer that is not registered does nothing.
            if (observer == null) {
                return;
            }

            if (observers.contains(observer)) {
                observers.remove(observer);
            } 
        }
    }

    /*
     ************************************************************************
     * internal utility
     ************************************************************************
     */
    private Message buildMessage(ReceiveMsgNotify notify) {
        // The receiver fields come from this session's own login identity. They are null before
        // the first login answer and after logout.
        Message message = null;

        // 1: text message, 3: notify message, anything else is ignored
        switch (notify.getType()) {
            case 1:
                message = new TextMessage();
                break;
            case 3:
                message = new NotifyMessage();
                break;
            default:
                return null;
        }

        message.setText(notify.getText());
        message.setExtra(notify.getExtra());
        // The message is marked as received by this session's account and nickname, not by the
        // receiver id in the notification.
        message.setRecvId(account);
        message.setRecvNickname(nickname);
        // Sender id and name are taken from the notification.
        message.setSenderId(notify.getSendId());
        message.setSenderNickname(notify.getSendName());
        return message;
    }
}
