/*
 * Drives a GLVideoView as a live publisher and recorder. The caller attaches a view with
 * startPreview, then publish or startRecording builds a RecordConfig from the current VideoPreset
 * and asks the view to record to the URL. The view reports back through encoderListener and
 * cameraListener. Those callbacks update the shared state field at once and post messages to a
 * Handler on the main looper, which forwards them to the Listener. A one-second Timer, started on
 * connection, samples the bitrate and sends a status report every 120 ticks, and that report can
 * end the session. No recording starts until startPreview has supplied a view, and stop or release
 * detach it and drop pending messages.
 */
package com.taldelor.live.publisher;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.utils.LogUtil;
import com.taldelor.live.core.utils.StatisticManager;
import com.taldelor.live.publisher.filter.FilterFactory;
import com.taldelor.live.publisher.encoder.RecordConfig;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GLPublisher {
    private static final String LOG_TAG = "GLPublisher";

    /**
     * Values of Message.what handled by MessageHandler; all but MSG_RECONNECT only forward to one
     * Listener callback.
     */
    private static final int MSG_LOW_PERFORMANCE = 0x20;
    private static final int MSG_MERGE_COMPLETED = 0x21;
    private static final int MSG_RECONNECT = 0x10;
    private static final int MSG_ERROR = 0x11;
    private static final int MSG_CONNECTED = 0x12;
    private static final int MSG_DISCONNECTED = 0x13;

    private String url;
    private Listener listener;

    private Handler handler;
    private GLVideoView preview;
    private VideoPreset videoPreset;

    /**
     * Non-null only between startStatusTimer and stopStatusTimer; statusTicks and bpsSum collect
     * one getBps sample per tick and are reset after each report.
     */
    private Timer statusTimer;
    private int statusTicks = 0;
    private int bpsSum = 0;

    /**
     * Overwritten by doPublish as the preset's getBps() times 1024, so a preset returning 500
     * gives 512000.
     */
    private int bitrate = 250000;    // default 250kbps
    /**
     * Encoder options stored by initPublisher and copied into every RecordConfig that doPublish
     * builds, including on reconnects.
     */
    private boolean audioEnabled = true;
    private boolean x264Enabled = false;
    private boolean rotateEnabled = true;
    private boolean fdkAacEnabled = false;
    /**
     * Only passed on for non-rtmp URLs; rtmp recordings always get 0.
     */
    private int recordMode = 0;

    /**
     * Kept here so isMute still answers when no preview is attached.
     */
    private boolean muted;

    /**
     * Both null (never published) and Stopped count as idle in isClientIdle; every other value
     * counts as an active session.
     */
    enum PublisherState {
        Stopped,
        Connecting,
        Connected,
        Reconnecting,
        Disconnected,
        Error,
    }

    /**
     * A null previewState means no preview is running, and startPreview only proceeds in that
     * case.
     */
    enum PreviewState {
        StartingPreview,
        StartedPreview,
    }

    /**
     * 说明
     * Publisher 状态变化的处理
     * 始终从主线程（handler）调用
     */
    public interface Listener {
        /**
         * 回调
         * 开始推流的时候回调
         * @param publisher 推流器
         */
        void onPublisherConnected(GLPublisher publisher);

        /**
         * 回调
         * 重新连接的时候调用
         * @param publisher 推流器
         */
        void onPublisherReconnecting(GLPublisher publisher);

        /**
         * 回调
         * 断连的时候回调
         * @param publisher 推流器
         */
        void onPublisherDisconnected(GLPublisher publisher);

        /**
         * 回调
         * 发生错误的时候回调
         * @param publisher 推流器
         * @param error 错误代码
         */
        void onPublisherError(GLPublisher publisher, int error);

        /**
         * 回调
         * 性能降级的时候回调
         * @param publisher 推流器
         * @param lowPerformance 是否降级
         */
        void onPublisherLowPerformance(GLPublisher publisher, boolean lowPerformance);

        /**
         * 回调
         * 推流状态更新的时候回调
         * @param publisher 推流器
         */
        void onPublisherStatusUpdate(GLPublisher publisher);

        /**
         * 回调
         * 推流视频合并的时候回调
         * @param publisher 推流器
         */
        void onRecorderVideoMergeCompleted(GLPublisher publisher);
    }


    /**
     * The handler is bound to the main looper, so Listener callbacks run on the main thread
     * whichever thread the view or timer reports from.
     */
    public GLPublisher(String url) {
        this.url = url;

        this.handler = new MessageHandler(Looper.getMainLooper());
        this.videoPreset = VideoPreset.VideoPreset360x640;
    }

    /**
     * With a null url, publish refuses to start until setUrl or startRecording supplies one.
     */
    public GLPublisher() {
        this(null);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setListener(Listener l) {
        this.listener = l;
    }

    protected Listener getListener() {
        return this.listener;
    }

    /**
     * The preset only changes while idle and is ignored when null. If the attached view's size
     * differs, the preview restarts at the new size with the camera facing last recorded, so
     * camera output matches the encode size.
     */
    public void setVideoPreset(VideoPreset preset) {
        if (isClientIdle() && preset != null) {
            this.videoPreset = preset;

            LogUtil.info(LOG_TAG, "set videoPreset: " + videoPreset.toString());

            if (preview != null) {

                if (videoPreset.getVideoWidth() != preview.getPreviewWidth() ||
                    videoPreset.getVideoHeight() != preview.getPreviewHeight()) {

                    preview.setPreviewSize(videoPreset.getVideoWidth(), videoPreset.getVideoHeight());
                    preview.startPreview(usingFrontCamera);
                }
            }
        }
    }

    public VideoPreset getVideoPreset() {
        return videoPreset;
    }

    /**
     * Reports the view's total kbps figure, or 0 with no preview; the status timer sums this value
     * every tick.
     */
    public int getBps() {
        if (preview != null) {
            return preview.getTotalKbps();
        }
        return 0;
    }

    public GLVideoView getPreview() {
        return this.preview;
    }

    public int getBufferingSize() {
        if (preview != null) {
            return preview.getBufferingSize();
        }
        return 0;
    }

    /**
     * Set from endLoadTimeStatistic when the view connects or errors, and narrowed to int here.
     */
    public int getConnectionTime() {
        return (int) connectionTimeMs;
    }

    /**
     * Forwarded only while a view is attached; calls before startPreview or after stop are
     * dropped.
     */
    public void setWatermark(Bitmap logo, int logoMaxSize, int paddingHorizontal, int paddingVertical, int alpha) {
        if (preview != null) {
            preview.setWatermark(logo, logoMaxSize, paddingHorizontal, paddingVertical, alpha);
        }
    }

    public void setText(String text, int textSizePX, int textColor, int paddingHorizontal, int paddingVertical, int alpha) {
        if (preview != null) {
            preview.setText(text, textSizePX, textColor, paddingHorizontal, paddingVertical, alpha);
        }
    }

    public interface PreviewCallback {
        void onCameraOpen(boolean success, boolean frontFacingCamera);
    }

    private PreviewCallback previewCallback;

    private PreviewState previewState;
    private boolean usingFrontCamera;

    /**
     * Answers false through cb right away if a preview is already starting or started, or if
     * videoView is null. Otherwise it wires both listeners before starting the camera, so open
     * callbacks reach this object, and it keeps cb for the camera result.
     */
    public void startPreview(GLVideoView videoView, boolean frontFacing, PreviewCallback cb) {
        LogUtil.info(LOG_TAG, "publisher_op startPreview()");
        if (previewState != null) {
            if (cb != null) {
                cb.onCameraOpen(false, frontFacing);
            }
            return;
        }

        if (videoView == null) {
            if (cb != null) {
                cb.onCameraOpen(false, frontFacing);
            }
            return;
        }

        previewState = PreviewState.StartingPreview;

        preview = videoView;
        preview.setEncoderListener(encoderListener);
        preview.setCameraListener(cameraListener);
        preview.startPreview(frontFacing);
        // Reads back the facing the view reports instead of trusting the requested flag.
        usingFrontCamera = preview.isUsingFrontCamera();

        previewCallback = cb;
    }

    public long getRecordDuration() {
        if (preview != null) {
            return preview.getRecordDurationMsec();
        }
        return 0;
    }

    public interface VideoMergerListener {
        void onCompleted(String video, String cover, long duration);
    }

    private VideoMergerListener mergerListener;

    /**
     * The merger listener is replaced even when no view is attached; the result is the view's
     * return value, or 0 without a view.
     */
    public int setMergeVideolist(List<String> mergeVideolist, String videoOutputPath, VideoMergerListener videoMergerListener) {
        mergerListener = videoMergerListener;

        if (preview != null) {
            return preview.setMergeVideolist(mergeVideolist, videoOutputPath);
        }
        return 0;
    }

    public void startMergeVideos() {
        if (preview != null) {
            preview.startMergeVideos();
        }
    }

    /**
     * Goes through publish, so the same empty-URL and idle checks apply. The audio flag is passed
     * as both the audio and fdk-aac options, with x264 off and rotate on.
     */
    public void startRecording(String uploadUrl, boolean isAudioEnabled, int recordMode) {
        url = uploadUrl;
        this.recordMode = recordMode;
        publish(isAudioEnabled, isAudioEnabled, false, true);
    }

    /**
     * Does nothing when idle. Otherwise it cancels the open load-time measurement, stops the
     * status timer, stops the view's recording and drops any scheduled reconnect before marking
     * the session Stopped.
     */
    public void finishRecording() {
        LogUtil.info(LOG_TAG, "finishRecording()");

        if (isClientIdle())
            return;

        mStatisticManager.cancelLoadTimeStatistic(1, url);

        stopStatusTimer();

        if (preview != null) {
            preview.stopRecording();
        }

        stopReconnect();
        state = PublisherState.Stopped;
    }

    protected VideoMergerListener getVideoMergerListener() {
        return this.mergerListener;
    }

    /**
     * Runs every queued event on the main thread.
     */
    private class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_RECONNECT:
                    // Checks idle again because unpublish or stop may have run during the
                    // reconnect delay.
                    if (isClientIdle()) {
                        break;
                    }

                    if (getListener() != null) {
                        getListener().onPublisherReconnecting(GLPublisher.this);
                    }

                    // The reconnect reuses the options stored by the last initPublisher call.
                    doPublish(true);
                    break;
                case MSG_CONNECTED:
                    if (getListener() != null) {
                        getListener().onPublisherConnected(GLPublisher.this);
                    }
                    break;
                case MSG_DISCONNECTED:
                    if (getListener() != null) {
                        getListener().onPublisherDisconnected(GLPublisher.this);
                    }
                    break;
                case MSG_ERROR:
                    if (getListener() != null) {
                        getListener().onPublisherError(GLPublisher.this, msg.arg1);
                    }
                    break;
                case MSG_LOW_PERFORMANCE:
                    // Acts only when a beauty filter is on: it drops to the Normal filter and
                    // reports true. If beauty is already off, nothing happens and no callback
                    // fires.
                    if (preview.isBeautify()) {
                        FilterFactory.FilterType filterType = FilterFactory.FilterType.Normal;
                        preview.setFilter(filterType);
                        LogUtil.info(LOG_TAG, "degrade filter to: " + filterType.toLowerCaseName());

                        if (getListener() != null) {
                            getListener().onPublisherLowPerformance(GLPublisher.this, true);
                        }
                    }
                    break;
                case MSG_MERGE_COMPLETED:
                    if (getListener() != null) {
                        getListener().onRecorderVideoMergeCompleted(GLPublisher.this);
                    }
                    break;
                default:
                    LogUtil.warn(LOG_TAG, "unknown msg: " + msg.what);
                    break;
            }
        }
    }

    private long connectionTimeMs;
    /**
     * Callbacks from the view; they change state directly and hand listener work to the handler.
     */
    private GLVideoView.EncoderListener encoderListener = new GLVideoView.EncoderListener() {
        @Override
        public void onError(GLVideoView videoView, int what, int extra) {
            LogUtil.error(LOG_TAG, String.format(Locale.US, "Java: GLVideoView.OnError() what %d, extra %d", what, extra));

            // Only an active session is torn down. unpublish runs first because it sets Stopped
            // and removes pending MSG_RECONNECT messages, which would otherwise cancel the
            // reconnect queued below. The state then goes Error, Disconnected and finally
            // Reconnecting. That last state is not idle, so MSG_RECONNECT passes its check after
            // 2000 ms and calls doPublish.
            if (state == PublisherState.Connected || state == PublisherState.Reconnecting || state == PublisherState.Connecting) {

                unpublish();

                postError(-102);
                postDisconnected();
                postReconnect(false);
            }
            // The measurement is ended as failed even when no session was active.
            connectionTimeMs = mStatisticManager.endLoadTimeStatistic(1, url, false);
        }

        @Override
        public void onInfo(GLVideoView videoView, int what, int extra) {

            // Every info event is treated as a low-performance signal, whatever its what and extra
            // values.
            sendLowPerformanceMessage();
        }

        @Override
        public void onConnected(GLVideoView videoView) {
            // Marks the session Connected, starts the status timer (a no-op if it already runs)
            // and records how long the connection took.
            postConnect();
            startStatusTimer();
            connectionTimeMs = mStatisticManager.endLoadTimeStatistic(1, url, true);
        }

        @Override
        public void onVideoMergeCompleted(GLVideoView videoView) {
            // The Listener hears of the merge later on the main thread, while the merger listener
            // is called directly on the reporting thread with the view's output video, thumbnail
            // and duration.
            handler.sendEmptyMessage(MSG_MERGE_COMPLETED);
            if (getVideoMergerListener() != null) {
                getVideoMergerListener().onCompleted(videoView.outputMergerVideo, videoView.outputMergerThumbnail, videoView.outputMergerDuration);
            }
        }
    };

    /**
     * On success the preview is marked started, and the stored callback fires once and is then
     * cleared.
     */
    private GLVideoView.CameraListener cameraListener = new GLVideoView.CameraListener() {
        @Override
        public void onCameraOpen(GLVideoView videoView, boolean isFrontFacing, boolean supportFlash) {
            previewState = PreviewState.StartedPreview;
            if (previewCallback != null) {
                previewCallback.onCameraOpen(true, isFrontFacing);
                previewCallback = null;
            }
        }

        @Override
        public void onCameraOpenFailed(GLVideoView videoView, boolean isFrontFacing, int code) {
            // On failure previewState returns to null only if the preview was still starting, so
            // startPreview can be called again.
            if (previewState == PreviewState.StartingPreview) {
                previewState = null;
            }

            if (previewCallback != null) {
                previewCallback.onCameraOpen(false, isFrontFacing);
            }
        }
    };

    /**
     * Load-time statistics are keyed by type 1 and the URL. They begin in doPublish, end on
     * connect or error, and are cancelled by unpublish or finishRecording.
     */
    protected StatisticManager mStatisticManager = new StatisticManager();

    /**
     * Idempotent; the first tick runs at once, then one runs every 1000 ms on the Timer's own
     * thread.
     */
    private void startStatusTimer() {

        if (statusTimer != null) {
            return;
        }

        statusTimer = new Timer();
        statusTimer.schedule(new StatusTimerTask(), 0, 1000);
    }

    /**
     * The Timer is dropped after cancel because a cancelled java.util.Timer cannot schedule again,
     * so the next connection needs a fresh one.
     */
    private void stopStatusTimer() {
        if (statusTimer == null)
            return;

        statusTimer.cancel();
        statusTimer.purge();
        statusTimer = null;
    }

    /**
     * Runs on the timer thread and posts listener work back to the main thread.
     */
    private class StatusTimerTask extends TimerTask {
        @Override
        public void run() {

            if (state == PublisherState.Stopped) {
                return;
            }

            // Counters reach 120 after 120 ticks. On the 121st tick, about 120 s after the first,
            // the report is sent and the counters reset. That tick's sample then starts the next
            // window, so each report covers 120 samples.
            if (statusTicks == (2 * 60)) {

                int avgBps = bpsSum / statusTicks;

                String bpsStatus = mStatisticManager.sendPublisherStatus();

                statusTicks = 0;
                bpsSum = 0;

                // The status reply can ask to stop. finishRecording() is posted to the main thread,
                // where publish(), unpublish() and stop() also run.
                if (bpsStatus.contains("stopInfo=1")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finishRecording();
                        }
                    });
                }
            }
            ++statusTicks;
            bpsSum += getBps();

            // The status update is posted on every tick that is not skipped for a Stopped state.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getListener() != null) {
                        getListener().onPublisherStatusUpdate(GLPublisher.this);
                    }
                }
            });
        }
    }

    private void sendLowPerformanceMessage() {
        handler.sendEmptyMessage(MSG_LOW_PERFORMANCE);
    }

    /**
     * Each post helper sets state at once on the calling thread, while the listener only hears of
     * the event later on the main thread.
     */
    private void postDisconnected() {
        state = PublisherState.Disconnected;
        handler.sendEmptyMessage(MSG_DISCONNECTED);
    }

    protected void postError(int error) {
        state = PublisherState.Error;

        Message msg = Message.obtain();
        msg.what = MSG_ERROR;
        msg.arg1 = error;
        handler.sendMessage(msg);
    }

    protected void postConnect() {
        state = PublisherState.Connected;
        handler.sendEmptyMessage(MSG_CONNECTED);
    }

    /**
     * Delay is 0 ms when immediate, else 2000 ms.
     */
    protected void postReconnect(boolean immediate) {
        state = PublisherState.Reconnecting;
        handler.sendEmptyMessageDelayed(MSG_RECONNECT, (immediate ? 0 : 2000));
    }

    /**
     * Removes only queued reconnects; other pending messages still run.
     */
    protected void stopReconnect() {
        handler.removeMessages(MSG_RECONNECT);
    }

    /**
     * Error and Disconnected are not idle, so after a failure publish refuses to start until
     * unpublish or stop sets Stopped.
     */
    protected boolean isClientIdle() {
        return (state == null || state == PublisherState.Stopped);
    }

    private void setState(PublisherState state) {
        this.state = state;
    }

    protected PublisherState getClientState() {
        return this.state;
    }

    private PublisherState state;

    /**
     * Defaults: audio on, fdk-aac off, x264 off, rotate on.
     */
    public void publish() {
        publish(true, false, false, true);
    }

    /**
     * Returns silently when the URL is empty or a session is active.
     */
    public void publish(boolean isAudioEnabled, boolean isFdkAacEnabled, boolean isx264Enabled, boolean isRotateEnabled) {
        LogUtil.info(LOG_TAG, "publisher_op publish()");
        if (TextUtils.isEmpty(url)) {
            LogUtil.error(LOG_TAG, "uploadUrl is empty!");
            return;
        }

        if (!isClientIdle()) {
            LogUtil.warn(LOG_TAG, "already publishing");
            return;
        }

        GLConfig.getAppToken(new GLConfig.Callback() {
            @Override
            public void onCallback(Object o, int code) {
                handleAuthToken((AuthToken) o, code);
            }

            public void handleAuthToken(AuthToken authToken, int code) {
                // Whenever the token check reports a null token or a user status of 0, the session
                // is stopped and error 401 posted, unless the code is -102.
                if ((authToken == null || authToken.getUserStatus() == 0)
                        && code != -102) {
                    unpublish();
                    postError(401);
                }
            }
        });

        // Options are stored and recording starts without waiting for the token result.
        initPublisher(isAudioEnabled, isFdkAacEnabled, isx264Enabled, isRotateEnabled);
        doPublish(false);
    }

    /**
     * Only stores the flags; they take effect at the next doPublish.
     */
    protected void initPublisher(boolean isAudioEnabled, boolean isFdkAacEnabled, boolean isx264Enabled, boolean isRotateEnabled) {
        LogUtil.info(LOG_TAG, String.format("publisher_op initPublisher() audio %s, fdk-aac %s, x264 %s, rotate %s",
                (isAudioEnabled ? "ON" : "OFF"),
                (isFdkAacEnabled ? "ON" : "OFF"),
                (isx264Enabled ? "ON" : "OFF"),
                (isRotateEnabled ? "ON" : "OFF")));

        audioEnabled = isAudioEnabled;
        fdkAacEnabled = isFdkAacEnabled;
        x264Enabled = isx264Enabled;
        rotateEnabled = isRotateEnabled;
    }

    protected void initPublisher() {
        initPublisher(true, false, false, true);
    }

    /**
     * Values outside 0 to 1 are dropped, so 1.2 is ignored while 0.5 is passed to the view as
     * 0.5f.
     */
    public void setBeautifyValue(double value) {
        if (value < 0 || value > 1) {
            return;
        }
        if (preview != null) {
            preview.setBeautify((float) value);
        }
    }

    public double getBeautifyValue() {
        if (preview != null) {
            return preview.getBeautifyValue();
        }
        return 0;
    }

    public boolean isBeautifyOn() {
        return preview != null && preview.isBeautify();
    }

    /**
     * Filter changes need texture encoding and are ignored otherwise; isDefaultValue picks
     * BeautyFaceWu, else BilateralBlur.
     */
    public void enableBeautify(boolean value, boolean isDefaultValue) {
        if (preview != null && preview.isTextureEncode()) {
            if (value) {
                FilterFactory.FilterType filterType = isDefaultValue ?
                        FilterFactory.FilterType.BeautyFaceWu :
                        FilterFactory.FilterType.BilateralBlur;
                preview.setFilter(filterType);
            } else {
                preview.setFilter(FilterFactory.FilterType.Normal);
            }
        }
    }

    public void enableMirror(boolean value) {
        if (preview != null && preview.isTextureEncode()) {
            preview.setMirror(value);
        }
    }

    public boolean isMirror() {
        return preview != null && preview.isMirror();
    }

    /**
     * Turning face detection off also resets the filter to Normal, replacing any beauty filter
     * that was set.
     */
    public void enableFaceDetection(boolean value, String name) {
        if (preview != null && preview.isTextureEncode()) {
            preview.setFaceDetection(value, name);
            if (value) {
                preview.setFilter(FilterFactory.FilterType.FaceUnity);
            } else {
                preview.setFilter(FilterFactory.FilterType.Normal);
            }
        }
    }

    public void setFaceItemName(String name) {
        if (preview != null && preview.isTextureEncode()) {
            preview.setFaceItemName(name);
        }
    }

    public boolean supportFrontFacingCam() {
        if (preview != null) {
            return preview.supportFrontFacingCam();
        }
        return false;
    }

    public void setEyeEnlargingLevel(double value) {
        if (preview != null && preview.isTextureEncode()) {
            preview.setEyeEnlargingLevel(value);
        }
    }

    public void setRedLevel(double value) {
        if (preview != null && preview.isTextureEncode()) {
            preview.setRedLevel(value);
        }
    }

    public void setCheekThinningLevel(double value) {
        if (preview != null && preview.isTextureEncode()) {
            preview.setCheekThinningLevel(value);
        }
    }

    public void setFuColorLevel(double value) {
        if (preview != null && preview.isTextureEncode()) {
            preview.setFuColorLevel(value);
        }
    }

    public void setFuBlurLevel(int value) {
        if (preview != null && preview.isTextureEncode()) {
            preview.setFuBlurLevel(value);
        }
    }

    public void setFilterItem(String name) {
        if (preview != null && preview.isTextureEncode()) {
            preview.setFilterItem(name);
        }
    }

    /**
     * The cached facing is refreshed so setVideoPreset restarts the camera on the side now in use.
     */
    public void switchCamera() {
        LogUtil.info(LOG_TAG, "publisher_op switchCamera()");
        if (preview != null) {
            preview.switchCamera();
            usingFrontCamera = preview.isUsingFrontCamera();
        }
    }

    protected void doPublish(boolean isReconnect) {

        // Prevents a second start when a reconnect arrives while a connection attempt is still
        // under way.
        if (state == PublisherState.Connecting) {
            return;
        }

        // Without a preview (before startPreview() or after stop()) there is nothing to record.
        if (preview == null) {
            return;
        }

        state = PublisherState.Connecting;

        mStatisticManager.beginLoadTimeStatistic(1, url);

        // Example: a 360x640 preset gives a portrait flag of true below, since width 360 is less
        // than height 640.
        bitrate = videoPreset.getBps() * 1024;

        // The scheme comparison is exact and case-sensitive, so any scheme other than lowercase
        // rtmp takes the second branch with recordMode.
        String protocol = Uri.parse(url).getScheme();
        if ("rtmp".equals(protocol)) {
            if (state == PublisherState.Connecting) {
                preview.startRecording(new RecordConfig(url, videoPreset.getVideoWidth(), videoPreset.getVideoHeight(), videoPreset.getFps(), bitrate,
                        audioEnabled, x264Enabled, rotateEnabled, fdkAacEnabled, videoPreset.getVideoWidth() < videoPreset.getVideoHeight(), 0));
            }
        } else {
            preview.startRecording(new RecordConfig(url, videoPreset.getVideoWidth(), videoPreset.getVideoHeight(), videoPreset.getFps(), bitrate,
                    audioEnabled, x264Enabled, rotateEnabled, fdkAacEnabled, videoPreset.getVideoWidth() < videoPreset.getVideoHeight(), recordMode));
        }
    }

    /**
     * Same teardown as finishRecording, and it is also a no-op when idle.
     */
    public void unpublish() {
        LogUtil.info(LOG_TAG, "publisher_op unpublish()");
        if (isClientIdle())
            return;

        mStatisticManager.cancelLoadTimeStatistic(1, url);

        stopStatusTimer();

        if (preview != null) {
            preview.stopRecording();
        }

        stopReconnect();
        state = PublisherState.Stopped;
    }

    /**
     * The flag is stored even with no view attached, so isMute reflects the last request.
     */
    public void setMute(boolean muted) {
        this.muted = muted;
        if (preview != null) {
            preview.setMute(muted);
        }
    }

    public boolean isMute() {
        return muted;
    }

    public void stop() {
        LogUtil.info(LOG_TAG, "publisher_op stop()");
        // Drops queued reconnects, listener events and any posted finishRecording first, so
        // nothing queued restarts or reports on a stopped session.
        handler.removeCallbacksAndMessages(null);

        unpublish();
        stopReconnect();
        // Clearing previewState lets startPreview attach a view again.
        previewState = null;

        if (preview != null) {
            preview.stop();
            preview = null;
        }
    }

    /**
     * The view is destroyed and dropped before stop, so stop skips its view branch. Listener
     * references and the handler are then cleared.
     */
    public void release() {
        if (preview != null) {
            preview.onDestroy();
            preview = null;
        }
        stop();
        setListener(null);
        handler = null;
        preview = null;
        encoderListener = null;
        previewCallback = null;
        cameraListener = null;
    }

    public void enableTorch(boolean value) {
        if (preview != null) {
            preview.enableTorch(value);
        }
    }

    public void enableVoiceDetection(boolean value) {
        if (preview != null) {
            preview.enableVoiceDetection(value);
        }
    }

    public void setSoundEffect(int value) {
        if (preview != null) {
            preview.setSoundEffect(value);
        }
    }

    public boolean isTorchOn() {
        if (preview != null) {
            return preview.isTorchOn();
        }
        return false;
    }

    /**
     * Returns the facing cached by startPreview or switchCamera rather than querying the view.
     */
    public boolean isUsingFrontCamera() {
        return usingFrontCamera;
    }
}
