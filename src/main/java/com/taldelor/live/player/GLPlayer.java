/*
 * Wraps the native live player with a play/stop lifecycle, automatic reconnection, periodic status
 * reports and a socket login to a statistics server. play() starts an asynchronous auth check but
 * streams at once: startPlayer sets the data source, the native layer answers through
 * onTaldelorLiveDataSourceLoaded, and on success playback, the status timer and a stall watchdog
 * start. On load errors or stalls, tryReconnect sends a delayed message to a main-looper handler
 * whose doReconnect calls startPlayer again. state holds what the caller asked for, while isPlay
 * holds whether the stream is actually running, and a reconnect is only scheduled when state is
 * PLAYING and isPlay is false. Separately, trySendStatistic fetches the statistics address,
 * refreshes the room token if needed and connects a SocketIOClient, and onConnected then sends the
 * login.
 */
package com.taldelor.live.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.ServerUrl;
import com.taldelor.live.core.socketIO.SocketIOClient;
import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;
import com.taldelor.live.core.socketIO.packet.LoginAck;
import com.taldelor.live.core.socketIO.packet.LoginReq;
import com.taldelor.live.core.utils.LogUtil;
import com.taldelor.live.core.utils.StatisticManager;
import com.taldelor.live.player.nativelib.TaldelorLivePlayerSDK;
import com.taldelor.live.player.nativelib.TaldelorNotLivePlayingException;
import com.taldelor.live.player.nativelib.listener.DataSourceError;
import com.taldelor.live.player.nativelib.listener.TaldelorLiveListener;

import java.util.Timer;
import java.util.TimerTask;

public class GLPlayer implements SocketIOClient.Listener, TaldelorLiveListener {

    private static final String TAG = GLPlayer.class.getName();
    private static final int MESSAGE_RECONNECT_PLAYER = 0x10;
    private static final int MESSAGE_ERROR = 0x11;
    private static final int RECONNECT_TIME = 300;
    private static final int RECONNECT_TOTAL = 10;

    /**
     * Native player; release destroys it and sets this to null.
     */
    private TaldelorLivePlayerSDK player;
    private boolean isMute = false;

    protected String playUrl;
    protected GLRoomSession roomSession;
    private GLPlayerSurfaceView surfaceView;
    /**
     * Last size from onGetVideoSize, replayed to any surface view attached later.
     */
    private int videoWidth;
    private int videoHeight;
    private Handler handler;
    /**
     * mCounter and mSumOfBps accumulate one kbps sample per StatusTask tick over a 60-sample
     * window.
     */
    private int mCounter;
    private Timer mStatusTimer;
    private Timer mBitrateTimer;
    private int mBitrateCounter;
    private int mSumOfBps;
    /**
     * Stream byte total seen on the previous watchdog tick.
     */
    private long lastTotalSize;
    /**
     * Load duration returned by endLoadTimeStatistic, reset to 0 on each startPlayer.
     */
    private long connectionTime;

    private Listener playerListener;

    public interface Listener {
        void onPlayerConnected(GLPlayer player);

        void onPlayerDisconnected(GLPlayer player);

        void onPlayerReconnecting(GLPlayer player);

        void onPlayerStatusUpdate(GLPlayer player);

        void onPlayerError(GLPlayer player, int errorCode);
    }

    enum PlayState {
        PLAYING,
        STOPPED
    }

    protected SocketIOClient mSocket;
    /**
     * True only after a login acknowledgement; trySendStatistic skips all work while it is true.
     */
    protected boolean socketAvailable;
    protected String mAccessToken;
    protected String mAccount;
    public String getAccount() { return mAccount; }
    protected StatisticManager mStatisticManager;

    /**
     * Does nothing if already running; otherwise it runs StatusTask at once and then every 1000 ms
     * on the Timer's own thread.
     */
    private void startStatusTimer() {
        if (mStatusTimer != null) {
            return;
        }

        mStatusTimer = new Timer();
        mStatusTimer.schedule(new StatusTask(), 0, 1000);
    }

    /**
     * The field is nulled because a cancelled java.util.Timer cannot schedule again, so the next
     * start must build a new one.
     */
    private void stopStatusTimer() {
        if (mStatusTimer == null) {
            return;
        }
        mStatusTimer.cancel();
        mStatusTimer.purge();
        mStatusTimer = null;
    }

    /**
     * Resets the watchdog state so a byte total or stall count from an earlier stream cannot
     * trigger a reconnect for the new one.
     */
    private void startBitrateTimer() {
        if (mBitrateTimer != null) {
            return;
        }
        lastTotalSize = 0;
        mBitrateCounter = 0;
        mBitrateTimer = new Timer();
        mBitrateTimer.schedule(new BitrateTask(), 0, 300);
    }

    private void stopBitrateTimer() {
        if (mBitrateTimer == null) {
            return;
        }
        mBitrateTimer.cancel();
        mBitrateTimer.purge();
        mBitrateTimer = null;
    }

    /**
     * Each second while playing, adds the current kbps to the window and posts a status update to
     * the main looper.
     */
    private class StatusTask extends TimerTask {

        @Override
        public void run() {
            if (!isPlay) {
                return;
            }
            int statisticsTime = 60;
            if (mCounter == statisticsTime) {
                // Example: 60 samples summing 30000 give 500 by integer division; the counter then
                // restarts and this tick's sample becomes sample 1.
                int avgBps = mSumOfBps / mCounter;
                mCounter = 0;
                mSumOfBps = 0;
            }
            mCounter++;
            mSumOfBps += getBps();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getListener() != null) {
                        getListener().onPlayerStatusUpdate(GLPlayer.this);
                    }
                }
            });
        }
    }

    private class BitrateTask extends TimerTask {
        @Override
        public void run() {
            if (!isPlay) return;
            // This runs every 300 ms. Ten ticks in a row with an unchanged total size, about 3 s,
            // count as an interruption. onTaldelorLiveInterruptDone stops this timer and reconnects
            // at once.
            if (mBitrateCounter == 10) {
                onTaldelorLiveInterruptDone();
                return;
            }

            // check total size last
            long totalSize = player.GetStreamTotalSize();
            if (lastTotalSize == totalSize) {
                mBitrateCounter++;
            } else {
                mBitrateCounter = 0;
            }
            lastTotalSize = totalSize;
        }
    }

    protected Listener getListener() {
        return playerListener;
    }

    /**
     * Requested state; compare isPlay below, which tracks whether playback actually started.
     */
    protected PlayState state = PlayState.STOPPED;
    protected boolean isPlay = false;

    /**
     * The handler is bound to the main looper, so error messages, reconnects and posted listener
     * calls run on the UI thread.
     */
    public GLPlayer(String url) {
        handler = new MessageHandler(Looper.getMainLooper());
        player = new TaldelorLivePlayerSDK(null);
        player.TaldelorLiveInit();
        mStatisticManager = new StatisticManager();
        playUrl = url;
    }

    public void setUrl(String url) {
        playUrl = url;
    }

    public String getUrl() {
        return playUrl;
    }

    public void setRoomSession(GLRoomSession roomSession) {
        this.roomSession = roomSession;
    }

    public GLRoomSession getRoomSession() {
        return roomSession;
    }

    /**
     * Unbinds the previous view from this player before binding the new one, then pushes the known
     * video size, which is 0x0 before the first onGetVideoSize.
     */
    public void setSurfaceView(GLPlayerSurfaceView view) {
        if (surfaceView != null) {
            surfaceView.setLivePlayer(null);
        }

        surfaceView = view;

        if (surfaceView != null) {
            surfaceView.setLivePlayer(this);
            surfaceView.setVideoSize(videoWidth, videoHeight);
        }
    }

    public GLPlayerSurfaceView getSurfaceView() {
        return surfaceView;
    }
    
    /**
     * The flag is stored even without a player so onDataSourceLoaded can reapply it once playback
     * starts.
     */
    public void setMute(boolean isMute) {
        this.isMute = isMute;
        if (player == null) {
            return;
        }

        if (isMute) {
            player.mute();
        } else {
            player.unmute();
        }
    }

    public boolean isMute() {
        return isMute;
    }

    /**
     * Returns false when already PLAYING. The token check is asynchronous and _play does not wait
     * for it, so an unauthorized user is stopped with error 401 only once the check returns,
     * except when its status code is -102.
     */
    public boolean play() {
        if (state == PlayState.PLAYING) {
            // 已经是播放状态，不用再调用player.play()
            return false;
        }

        // check auth
        GLConfig.getAppToken(new GLConfig.Callback() {
            @Override
            public void onCallback(Object result, int statusCode) {
                onAuthToken((AuthToken) result, statusCode);
            }

            private void onAuthToken(AuthToken authToken, int statusCode) {
                if (authToken == null || authToken.getUserStatus() == 0) {
                    if (statusCode != -102) {
                        stop();
                        postError(401);
                    }
                }
            }
        });
        _play();

        return true;
    }

    /**
     * state must be PLAYING before startPlayer, which only sets the data source in that state.
     */
    protected void _play() {
        if (roomSession != null && roomSession.getAuthToken() != null) {
            mAccessToken = roomSession.getAuthToken().getAccessToken();
        }

        // play
        state = PlayState.PLAYING;
        startPlayer();

        // login stat server
        trySendStatistic();
    }

    /**
     * Same as stop but leaves the statistics socket connected.
     */
    public void stop_keepalive() {
        isPlay = false;
        state = PlayState.STOPPED;
        stopPlayer();
        stopReconnect();
    }


    /**
     * Full stop: clears both flags, cancels reconnects and logs out of the statistics server.
     */
    public void stop() {
        isPlay = false;
        state = PlayState.STOPPED;
        stopPlayer();
        stopReconnect();
        logoutStatiServer();
    }

    /**
     * Stops, drops the listener and destroys the native player; afterwards player, surfaceView and
     * handler are null.
     */
    public void release() {
        stop();
        setListener(null);
        if (player != null) {
            player.destroy();
            player = null;
        }
        surfaceView = null;
        handler = null;
    }

    /**
     * Reconnects at once only if the caller had been playing and the stream is not running; after
     * stop() state is STOPPED and this does nothing.
     */
    public void onResume() {
        tryReconnect(true);
    }

    /**
     * Leaves state untouched, so a later onResume restarts playback if the caller was playing.
     */
    public void onStop() {
        stopPlayer();
        stopReconnect();
        isPlay = false;
    }

    public void onDestroy() {
        stop();
    }

    public void setListener(Listener listener) {
        playerListener = listener;
    }

    /// basic
    public int getBps() {
        // Example: a native bitrate of 1,234,567 gives 1234, truncated.
        return player == null ? 0 : (int) (player.GetStreamBitrate() / 1000);
    }

    public int getConnectionTime() {
        return (int) connectionTime;
    }

    public int getNumOfVideoBuffer() {
        return player == null ? 0 : (int) player.GetVideoBufferCount();
    }

    public int getNumOfAudioBuffer() {
        return player == null ? 0 : (int) player.GetAudioBufferCount();
    }

    public int getDelay() {
        return player == null ? 0 : (int) player.GetStreamDelayTime();
    }

    /// internal
    private class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // MESSAGE_RECONNECT_PLAYER comes from tryReconnect and MESSAGE_ERROR from postError,
            // with the error code in arg1.
            switch (msg.what) {
                case MESSAGE_RECONNECT_PLAYER:
                    doReconnect();
                    break;
                case MESSAGE_ERROR:
                    if (getListener() != null) {
                        getListener().onPlayerError(GLPlayer.this, msg.arg1);
                    }
                    break;
                default:
            }
        }
    }

    /**
     * An empty URL is logged and nothing else changes. Otherwise the load timer starts and the
     * current stream is stopped before the listener is registered and the source set.
     */
    protected void startPlayer() {
        if (TextUtils.isEmpty(playUrl)) {
            LogUtil.error(TAG, "playUrl is empty!");
            return;
        }

        mStatisticManager.beginLoadTimeStatistic(0, playUrl);

        LogUtil.info(TAG, "opening " + playUrl);
        connectionTime = 0;

        player.stop();
        player.setListener(this);
        if (state == PlayState.PLAYING && player != null) {
            // The load result arrives in onTaldelorLiveDataSourceLoaded.
            player.setDataSource(playUrl);
        }
    }

    /**
     * Halts the stream, both timers and the load statistic but keeps state, which tryReconnect
     * relies on.
     */
    protected void stopPlayer() {
        isPlay = false;
        player.stop();

        stopStatusTimer();
        stopBitrateTimer();

        mStatisticManager.cancelLoadTimeStatistic(0, playUrl);
    }

    protected void doReconnect() {
        if (getListener() != null) {
            getListener().onPlayerReconnecting(this);
        }

        startPlayer();
    }

    /**
     * Skips when a reconnect is already queued, the caller stopped, or playback is running; the
     * delay is 0 or 5000 ms.
     */
    protected void tryReconnect(boolean immediately) {

        if (handler.hasMessages(MESSAGE_RECONNECT_PLAYER)) {
            return;
        }

        if (state == PlayState.STOPPED) {
            return;
        }

        if (isPlay) {
            return;
        }

        state = PlayState.PLAYING;
        Message message = new Message();
        message.what = MESSAGE_RECONNECT_PLAYER;
        handler.sendMessageDelayed(message, immediately ? 0 : 5000);
    }

    protected void stopReconnect() {
        handler.removeMessages(MESSAGE_RECONNECT_PLAYER);
    }

    /**
     * Delivered on the main looper as onPlayerError(this, errorCode).
     */
    protected void postError(int errorCode) {
        Message msg = Message.obtain();
        msg.what = MESSAGE_ERROR;
        msg.arg1 = errorCode;
        handler.sendMessage(msg);
    }

    /**
     * Cancels any queued reconnect. If the caller still wants playback it plays, reapplies mute,
     * starts both timers and notifies onPlayerConnected; if stop arrived during the load, it stops
     * instead.
     */
    protected void onDataSourceLoaded() {
        stopReconnect();
        if (state == PlayState.PLAYING) {
            isPlay = true;
            player.play();
            setMute(isMute);
            startStatusTimer();
            startBitrateTimer();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getListener() != null) {
                        getListener().onPlayerConnected(GLPlayer.this);
                    }
                }
            });
        } else {
            isPlay = false;
            stop();
        }
    }

    /**
     * get statiservers from config then login stat server
     */
    protected void trySendStatistic() {
        if (socketAvailable) {
            return;
        }
        GLConfig.getServerUrl(roomSession, new GLConfig.Callback() {
            @Override
            public void onCallback(Object result, int statusCode) {
                handleServerUrl((ServerUrl) result, statusCode);
            }

            private void handleServerUrl(ServerUrl serverUrl, int statusCode) {
                AuthToken authToken = GLConfig.getAuthToken();
                // A token whose user status is 0 counts as unauthorized: playback stops and 401 is
                // reported.
                if (authToken != null && authToken.getUserStatus() == 0) {
                    stop();
                    postError(401);
                    return;
                }

                // A null result or empty address is logged, and no connection is attempted.
                final String statiWebServer = serverUrl == null ? null : serverUrl.getStatiWebServer();
                if (TextUtils.isEmpty(statiWebServer)) {
                    LogUtil.error(TAG, "get statiServers failed");
                    return;
                }
                // 还没有连接stat server
                // 需要重新设置auth token
                if (roomSession != null && (roomSession.getAuthToken() == null || roomSession.getAuthToken().isExpired())) {
                    // Refreshes the room token first; on 200 the new access token is used for the
                    // login, and other codes are only logged.
                    roomSession.auth(new GLRoomSession.Callback() {
                        @Override
                        public void onFinish(int statusCode, Object result) {
                            handleAuth(statusCode, (AuthToken) result);
                        }

                        private void handleAuth(int statusCode, AuthToken authToken) {
                            if (statusCode == 200) {
                                mAccessToken = authToken.getAccessToken();
                                try {
                                    connectToStatisticServer(statiWebServer);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                LogUtil.error(TAG, "auth failed. " + statusCode);
                            }
                        }
                    });
                } else {
                    // login directly: no room session, or the room's auth token has not expired
                    if (mAccessToken == null && authToken != null) {
                        // Falls back to the global token only when no room token was picked up by
                        // _play.
                        mAccessToken = authToken.getAccessToken();
                    }
                    try {
                        connectToStatisticServer(statiWebServer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Disconnects any earlier socket so at most one client exists; the login is sent later from
     * onConnected.
     */
    private void connectToStatisticServer(String url) {
        socketAvailable = false;
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket = null;
        }

        LogUtil.info(TAG, "connecting to statistic server: " + url);

        mSocket = new SocketIOClient(url);
        mSocket.setListener(this);
        mSocket.connect();
    }

    protected void logoutStatiServer() {
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket = null;
        }
        socketAvailable = false;
    }

    protected void attachSurface(Surface surface) {
        if (player == null) {
            return;
        }
        player.attachTaldelorLiveSurface(surface);
    }
    protected void detachSurface() {
        if (player == null) {
            return;
        }
        player.stopTaldelorLiveRenderFrame();
    }
    /// TaldelorLiveListener
    @Override
    public void onTaldelorLiveDataSourceLoaded(DataSourceError error) {
        // Records the load time with a success flag. A failed load reports -102 and retries after
        // 5 s; a successful one starts playback.
        connectionTime = mStatisticManager.endLoadTimeStatistic(0, playUrl, error == null);

        if (error != null) {
            postError(-102);
            tryReconnect(false);
        } else {
            onDataSourceLoaded();
        }
    }

    @Override
    public void onTaldelorLivePlay(TaldelorNotLivePlayingException e) {

    }

    @Override
    public void onTaldelorLiveStop() {

    }

    public void onTaldelorLivePause(TaldelorNotLivePlayingException e) {

    }

    @Override
    public void onTaldelorLiveInterruptDone() {
        stopPlayer();
        postError(-102);
        tryReconnect(true);
    }

    @Override
    public void onGetVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if (surfaceView != null) {
            surfaceView.setVideoSize(width, height);
        }
    }

    /// SocketIOClient.Listener
    @Override
    public void onConnected(SocketIOClient socket) {
        // Logs in with whichever access token trySendStatistic left; success marks the socket
        // available and stores the account name.
        LoginReq req = new LoginReq();
        req.token = mAccessToken;
        mSocket.emitPacket(req, new SocketIOClient.SocketClientCallback() {

            @Override
            public void onFailure(SocketIOClient socket, final int statusCode, String message) {
                socketAvailable = false;
                LogUtil.error(TAG, "failed to login in stat server");
            }

            @Override
            public void onSuccess(SocketIOClient socket, final Object response) {
                handleLogin(socket, (LoginAck) response);
            }

            private void handleLogin(SocketIOClient socket, LoginAck packet) {
                socketAvailable = true;
                mAccount = packet.getAccount();

                LogUtil.info(TAG, "login in stat server: account " + mAccount);
            }
        });
    }

    @Override
    public void onConnectFailed(SocketIOClient socket) {
        // Clearing the flag lets the next trySendStatistic try again.
        socketAvailable = false;
    }

    @Override
    public void onDisconnected(SocketIOClient socket, String reason) {
        socketAvailable = false;
        LogUtil.info(TAG, "disconnect");
    }

    @Override
    public void onForceLogout(SocketIOClient socket) {
    }

    @Override
    public void onReceiveNotify(SocketIOClient socket, BaseSocketNotify notify) {
        onReceiveNotifyInternal(socket, notify);
    }

    @Override
    public void onReconnectError(SocketIOClient client, String error) {
    }

    @Override
    public void onReconnecting(SocketIOClient client) {
    }

    /**
     * Empty here; onReceiveNotify forwards every notify to it, and being public and non-final it
     * can be overridden.
     */
    public void onReceiveNotifyInternal(SocketIOClient socket, BaseSocketNotify notify) {
    }
}
