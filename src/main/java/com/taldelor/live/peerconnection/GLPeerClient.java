/*
 * Connects a local camera and the microphone to one remote peer over WebRTC. Offers, answers and
 * ICE candidates travel as JSON through a room signaling client. Callers either construct it with
 * a publisher, which routes preview frames, decoded remote pictures and PCM audio through the
 * publisher's GL view, or call setView, which draws both streams with VideoRendererGui.
 * connectToRoom builds the peer connection and joins the room. Signaling events then drive the
 * offer and answer exchange until ICE connects, and release tears everything down once. Most
 * outcomes reach the app through OnPConnectionStateListener, and its callbacks are always posted
 * to the main thread.
 */
package com.taldelor.live.peerconnection;

import android.content.Context;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.taldelor.live.core.utils.LogUtil;
import com.taldelor.live.peerconnection.room.RoomSignalingClient;
import com.taldelor.live.peerconnection.gles.RtcRenderer;
import com.taldelor.live.publisher.GLPublisher;
import com.taldelor.live.publisher.GLVideoView;
import com.taldelor.live.publisher.OnRtcAudioInterface;
import com.taldelor.live.publisher.OnRtcEventInterface;
import com.taldelor.live.publisher.OnRtcVideoInterface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;
import org.webrtc.voiceengine.WebRtcAudioManager;

public class GLPeerClient implements
        AppRTCClient,
        PeerConnectionClient.PeerConnectionEvents,
        RoomSignalingClient.RoomListener,
        OnRtcVideoInterface,
        VideoRendererGui.OnPictureCallback,
        WebRtcAudioManager.AudioTrackInterface,
        WebRtcAudioManager.RecorderInterface {

    private static final String TAG = "GLPeerClient";

    public interface OnPConnectionStateListener {
        void onSuccessJoinedPConnectionRoom(String roomId);
        void onFailedJoinedPConnectionRoom(String roomId, String reason);
        void onPConnectionError(String error);
        void onP2PConnected(int duration);
        void onP2PDisconnected();
    }

    /**
     * Shared by all instances so listener callbacks from signaling and WebRTC threads are
     * re-posted onto the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private RoomSignalingClient signalingClient;
    private PeerConnectionClient peerConnectionClient;
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParams;
    private SignalingParameters signalingParams;

    private String peerId;
    private Context context;
    private GLSurfaceView glView;
    private GLVideoView videoView;
    private GLPublisher publisher;

    /**
     * Default size and scale handed to RtcRenderer for the remote picture; setRemoteDisplay only
     * replaces them with positive values.
     */
    private int remoteWidth = 20;
    private int remoteHeight = 20;
    private float remoteScale = 0.4f;

    /**
     * offerCreated, remoteCandidateReady and answerPending together decide in onReceiveMsg whether
     * an incoming SDP is answered at once, answered later, or treated as the reply to our own
     * offer.
     */
    private boolean offerCreated = false;
    private boolean remoteCandidateReady = false;
    private boolean answerPending = false;

    /**
     * Static, so the latest camera geometry reported by any instance is what OnTextureFrame
     * forwards with each texture.
     */
    private static int cameraWidth = 0;
    private static int cameraHeight = 0;
    private static int cameraRotation = 0;

    private boolean videoCallEnabled = false;
    private long callStartTime = 0;

    private RtcRenderer rtcRenderer;
    private OnRtcAudioInterface rtcAudioListener;
    private OnRtcEventInterface rtcEventListener;

    private int retryCount = 0;
    private enum ConnectionState { Stopped, Stopping, Error, Inited }
    /**
     * Starts as Inited and becomes Stopped after stopAndDispose; nothing shown sets it back, so
     * teardown runs at most once per instance.
     */
    private ConnectionState state;

    private AppRTCAudioManager audioManager = null;

    private String videoCodec = "VP8";
    private String audioCodec = "ISAC";
    private int videoBandwidth = 300;

    /**
     * Only true when a publisher was given; it makes a newly joined peer trigger an offer from
     * this side.
     */
    private Boolean autoCall = false;
    private VideoRenderer.Callbacks localRenderer = null;
    private VideoRenderer.Callbacks remoteRenderer = null;
    /**
     * Set by enableCallbacks; it makes RtcRenderer get created and makes the camera capturer
     * deliver textures.
     */
    private boolean webrtcEnabled = false;

    private OnPConnectionStateListener listener;

    public GLPeerClient(Context context, GLPublisher publisher, boolean enableVideoCall) {
        this.context = context;
        this.publisher = publisher;
        this.videoCallEnabled = enableVideoCall;

        // Clears the process-wide frame and audio hooks first, so a previous instance no longer
        // receives frames or PCM before this one decides whether to register itself.
        VideoRendererGui.setOnFrameCallback(null);
        WebRtcAudioManager.setRecorderCallback(null);
        WebRtcAudioManager.setAudioTrackCallback(null);

        createSignalingParameters(true);

        state = ConnectionState.Inited;
        if (publisher != null) {
            this.autoCall = true;
            this.enableCallbacks(true);
            this.videoView = publisher.getPreview();
            // The preview view must also implement the audio and event interfaces, or these casts
            // throw ClassCastException.
            this.setRtcAudioListener((OnRtcAudioInterface) videoView);
            this.setRtcEventListener((OnRtcEventInterface) videoView);
            videoView.setEnableWebrtc(true);
            // From here the view pushes camera frames and remote-render calls back into
            // OnPreviewFrame, OnTextureFrame and OnRemoteRendererDraw.
            videoView.setRtcVideoInterface(this);
        }
    }

    /**
     * At most one signaling client exists; a second join is ignored until disconnectSignaling has
     * cleared the field.
     */
    private void joinSignalingRoom(String roomId, String peerId) {
        if (signalingClient != null) {
            return;
        }

        signalingClient = new RoomSignalingClient("http://p2p.signal-host.example:28800");
        signalingClient.setListener(this);
        signalingClient.join(roomId, peerId);
    }

    private void disconnectSignaling() {
        if (signalingClient != null) {
            LogUtil.info(TAG, "disconnectFromRoom");
            // The listener is detached before leaving, so no late room events reach this object
            // after the client is dropped.
            signalingClient.setListener(null);
            signalingClient.leave();
            signalingClient = null;
        }
    }

    @Override
    public void connectToRoom(String roomId, String userId) {
        // The peer connection is built before joining, so an offer can be created as soon as
        // onUserJoinRoomNotify arrives.
        initPeerConnection();
        LogUtil.info(TAG, "join Room, roomId: " + roomId + ", userId: " + userId);
        joinSignalingRoom(roomId, userId);
    }

    @Override
    public void sendOfferSdp(final SessionDescription sdp) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "offer");
            json.put("sdp", sdp.description);
            LogUtil.info(TAG, "sending offer sdp: " + json);
            sendSignalingMessage(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendAnswerSdp(final SessionDescription sdp) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "answer");
            json.put("sdp", sdp.description);
            LogUtil.info(TAG, "sending answer sdp: " + json);
            sendSignalingMessage(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendLocalIceCandidate(final IceCandidate candidate) {
        // The keys written here are the ones onReceiveMsg reads back on the other side: sdpMid,
        // sdpMLineIndex and candidate.
        JSONObject json = new JSONObject();
        try {
            json.put("type", "candidate");
            json.put("sdpMid", candidate.sdpMid);
            json.put("sdpMLineIndex", candidate.sdpMLineIndex);
            json.put("candidate", candidate.sdp);
            LogUtil.info(TAG, "sending candidate: " + json);
            sendSignalingMessage(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendLocalIceCandidateRemovals(IceCandidate[] candidates){}

    @Override
    public void disconnect() {
        closePeerConnection();
        disconnectSignaling();
        if (rtcEventListener != null) {
            rtcEventListener.OnRtcEvent(2, 0);
        }
        // Clearing peerId makes onLocalDescription and onIceCandidate drop anything produced after
        // this point.
        peerId = null;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public String getPeerId() {
        return peerId;
    }

    /**
     * A non-positive argument keeps the old value; for example (0, 480, -1) leaves width 20 and
     * scale 0.4 but sets height to 480.
     */
    public void setRemoteDisplay(int width, int height, float scale) {
        remoteWidth = (width > 0) ? width : remoteWidth;
        remoteHeight = (height > 0) ? height : remoteHeight;
        remoteScale = (scale > 0) ? scale : remoteScale;
    }

    /**
     * Messages go out as type 1, addressed to peerId. They are silently dropped once signaling has
     * been disconnected, which onIceConnected does on purpose.
     */
    private void sendSignalingMessage(String message) {
        if (signalingClient != null) {
            signalingClient.sendMessage(message, 1, peerId);
        }
    }

    @Override
    public void OnPreviewFrame(byte[] frameData, int width, int height, int rotation){
        if (peerConnectionClient != null) {
            peerConnectionClient.OnPreviewFrame(frameData, width, height, rotation);
        }
    }

    @Override
    public void OnTextureFrame(int texture, float[] mtx) {
        if (peerConnectionClient != null) {
            // The texture is sent with the geometry stored by OnCameraParams, so that call must
            // come before the first texture or the sizes passed are zero.
            peerConnectionClient.OnTextureFrame(texture, mtx, cameraWidth, cameraHeight, cameraRotation);
        }
    }

    @Override
    public void OnCameraParams(int width, int height, int rotation) {
        cameraWidth = width;
        cameraHeight = height;
        cameraRotation = rotation;
    }

    @Override
    public void onRemoteRendererInit() {
        if (webrtcEnabled) {
            rtcRenderer = new RtcRenderer(context, false);
            rtcRenderer.init();
        }
    }

    @Override
    public void OnRemoteRendererDraw(int surfaceWidth, int surfaceHeight, float scaleX, float scaleY) {
        if (rtcRenderer != null) {
            // Combines the remote display settings with the current surface size and the view's
            // own scale factors on every frame, so setRemoteDisplay takes effect on the next draw.
            rtcRenderer.setDisplay(remoteWidth, remoteHeight, surfaceWidth, surfaceHeight, remoteScale, scaleX, scaleY);
            rtcRenderer.draw();
        }
    }

    @Override
    public void OnPictureDecoded(VideoRenderer.I420Frame i420Frame) {
        if (rtcRenderer != null) {
            rtcRenderer.updatePicture(i420Frame);
        }
    }

    /**
     * Supplies local PCM to WebRTC's audio path from the view; with no audio listener it returns
     * 0.
     */
    @Override
    public int getPCM(ByteBuffer p, int t) {
        if (rtcAudioListener != null) {
            return rtcAudioListener.onGetLocalPCM(p, t);
        }
        return 0;
    }

    @Override
    public void onPCM(ByteBuffer p, int t) {
        if (rtcAudioListener != null) {
            rtcAudioListener.onPeerPCM(p, t);
        }
    }

    @Override
    public void onJoinRoom(RoomSignalingClient client, String roomId) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccessJoinedPConnectionRoom(roomId);
                }
            });
        }
    }

    @Override
    public void onFailedToJoinRoom(RoomSignalingClient client, String roomId, final String error) {
        // A failed join drops the client, so a later connectToRoom can create a new one.
        disconnectSignaling();
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailedJoinedPConnectionRoom(roomId, error);
                }
            });
        }
    }

    @Override
    public void onUserJoinRoomNotify(RoomSignalingClient client, String roomId, String userId) {
        LogUtil.info(TAG, "onUserJoinRoomNotify: " + userId);
        // The first user to join becomes the peer that all signaling is addressed to; later
        // joiners do not replace it.
        if (TextUtils.isEmpty(peerId)) {
            peerId = userId;
        }

        // Reset so that an SDP arriving after this join is treated as an offer to answer, unless
        // startOffer runs first and sets it again.
        offerCreated = false;
        // The offer only starts when a state listener is registered and autoCall is true;
        // otherwise this side waits to be offered to.
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (autoCall) {
                        startOffer();
                    }
                }
            });
        }
    }

    @Override
    public void onUserLeaveRoomNotify(RoomSignalingClient client, String roomId, String userId) {
        LogUtil.info(TAG, "peer leave Room Notify, id: " + userId);
    }

    @Override
    public void onReceiveMsg(RoomSignalingClient client, String data, int type, String peer) {
        LogUtil.info(TAG, "onMessage(): " + data);

        // Only type 1 messages carry WebRTC signaling; anything else is logged and ignored.
        if (type == 1) {
            JSONObject json = null;
            try {
                json = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.error(TAG, "JSONException: " + e.getMessage());
                return;
            }

            String msgType = json.optString("type");
            if ("candidate".equals(msgType)) {
                String sdpMid = json.optString("sdpMid");
                if (sdpMid == null) {
                    sdpMid = "video";
                }
                // A missing sdpMLineIndex reads as 0 and a missing candidate as an empty string,
                // because of the opt getters.
                IceCandidate candidate = new IceCandidate(sdpMid, json.optInt("sdpMLineIndex"), json.optString("candidate"));
                LogUtil.info(TAG, "addRemoteIceCandidate(): " + candidate);
                if (peerConnectionClient != null) {
                    peerConnectionClient.addRemoteIceCandidate(candidate);
                    // The first remote candidate releases an answer that was held back in the SDP
                    // branch below.
                    remoteCandidateReady = true;
                    if (answerPending) {
                        peerConnectionClient.createAnswer();
                        answerPending = false;
                    }
                }
            } else if ("offer".equals(msgType) || "answer".equals(msgType)) {
                String sdp = json.optString("sdp");
                LogUtil.info(TAG, "Received remote sdp: desc " + sdp);
                // Any SDP is applied as the remote description. An answer is created only when we
                // did not send the offer ourselves, and is deferred until at least one remote
                // candidate has been added.
                SessionDescription.Type sdpType = "offer".equals(msgType) ? SessionDescription.Type.OFFER : SessionDescription.Type.ANSWER;
                SessionDescription rdesc = new SessionDescription(sdpType, sdp);
                peerConnectionClient.setRemoteDescription(rdesc);
                if (!offerCreated) {
                    if (remoteCandidateReady) {
                        LogUtil.info(TAG, "before createAnswer() (in sdp)");
                        peerConnectionClient.createAnswer();
                    } else {
                        answerPending = true;
                        LogUtil.info(TAG, "waiting remote candidate ready to create answer");
                    }
                }
                // Start of the interval that onIceConnected reports as connection delay.
                callStartTime = System.currentTimeMillis();
            }
        } else {
            LogUtil.warn(TAG, "Unsupported type %d" + type);
        }
    }


    /**
     * Tries every front-facing device first and then the rest, returning the first capturer that
     * could be created, or null if none could.
     */
    private VideoCapturer createCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        Logging.d(TAG, "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        Logging.d(TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        return null;
    }

    private VideoCapturer createCameraCapturer() {
        VideoCapturer videoCapturer;
        // Texture capture follows webrtcEnabled, matching the texture path OnTextureFrame uses in
        // publisher mode.
        boolean captureToTexture = webrtcEnabled;
        Logging.d(TAG, "Creating capturer using camera1 API.");
        videoCapturer = createCapturer(new Camera1Enumerator(false, captureToTexture));

        if (videoCapturer == null) {
            Logging.d(TAG, "Failed to open camera");
            return null;
        }
        return videoCapturer;
    }

    private void closePeerConnection() {
        if (peerConnectionClient != null) {
            peerConnectionClient.closePeerConnection();
        }
    }

    /**
     * Unlike disconnect, this closes the client, stops audio routing and disposes
     * VideoRendererGui; repeated calls skip teardown but still raise event 2 again.
     */
    public void release() {
        LogUtil.debug(TAG, "release()");
        stopAndDispose();
        if (rtcEventListener != null) {
            rtcEventListener.OnRtcEvent(2, 0);
        }
    }

    public void switchRemoteScale(int originWidth, int originHeight, float rate) {
        // In publisher mode the rate is the RtcRenderer scale; otherwise it becomes a
        // VideoRendererGui percentage, so a rate of 0.5 gives a 50 by 50 percent box at the given
        // origin.
        if (publisher != null) {
            setRemoteDisplay(originWidth, originHeight, rate);
        } else {
            int rWidth = (int) (rate * 100);
            int rHeight = (int) (rate * 100);
            VideoRendererGui.update(remoteRenderer, originWidth, originHeight, rWidth, rHeight, RendererCommon.ScalingType.SCALE_ASPECT_FILL, false);
        }
    }

    public void switchLocalScale(int originWidth, int originHeight, float rate) {
        int rWidth = (int) (rate * 100);
        int rHeight = (int) (rate * 100);
        VideoRendererGui.update(localRenderer, originWidth, originHeight, rWidth, rHeight, RendererCommon.ScalingType.SCALE_ASPECT_FILL, false);
    }

    public void switchCamera() {
        if (peerConnectionClient != null) {
            peerConnectionClient.switchCamera();
        }
    }

    private void onAudioDevicesChanged(AppRTCAudioManager.AudioDevice audioDevice, Set<AppRTCAudioManager.AudioDevice> availableDevices) {
        Log.d(TAG, "onAudioManagerDevicesChanged: " + availableDevices + ", selected: " + audioDevice);
    }

    /**
     * Must run before connectToRoom when drawing through VideoRendererGui, because
     * initPeerConnection passes whichever renderers exist at that moment, or null.
     */
    public void setView(GLSurfaceView surfaceView, boolean showPreview) {
        this.glView = surfaceView;
        VideoRendererGui.setView(surfaceView, new Runnable() {
            @Override
            public void run() {
                LogUtil.info(TAG, "egl context ready!");
            }
        });

        // The remote renderer covers the whole view. The optional local preview is moved to a box
        // 28 percent wide and high, starting at 70 and 65 percent.
        remoteRenderer = VideoRendererGui.create(0, 0, 100, 100, RendererCommon.ScalingType.SCALE_ASPECT_FILL, false);
        if (showPreview) {
            localRenderer = VideoRendererGui.create(0, 0, 100, 100, RendererCommon.ScalingType.SCALE_ASPECT_FILL, false);
            VideoRendererGui.update(localRenderer, 70, 65, 28, 28, RendererCommon.ScalingType.SCALE_ASPECT_FIT, false);
        }

        // Audio routing starts here and is stopped in stopAndDispose; device changes are only
        // logged.
        audioManager = AppRTCAudioManager.create(context);
        Log.d(TAG, "Starting the audio manager...");
        audioManager.start(new AppRTCAudioManager.AudioManagerEvents() {
            @Override
            public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice audioDevice, Set<AppRTCAudioManager.AudioDevice> availableDevices) {
                onAudioDevicesChanged(audioDevice, availableDevices);
            }
        });
    }

    private void setRtcAudioListener(OnRtcAudioInterface listener) {
        rtcAudioListener = listener;
    }

    private void setRtcEventListener(OnRtcEventInterface listener) {
        rtcEventListener = listener;
    }

    @Override
    public void onLocalDescription(final SessionDescription sdp) {
        LogUtil.info(TAG, String.format("onLocalDescription() sdp: type %s, desc %s", sdp.type, sdp.description));
        // Without a peer to address there is nowhere to send the description, so it is discarded.
        if (peerId == null) {
            return;
        }

        if (sdp.type == SessionDescription.Type.OFFER) {
            sendOfferSdp(sdp);
        } else {
            sendAnswerSdp(sdp);
        }
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        LogUtil.info(TAG, "Sending IceCandidate ...");
        if (peerId == null) {
            return;
        }
        sendLocalIceCandidate(candidate);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        LogUtil.info(TAG, "Sending Local Ice Candidate Removals ...");
        if (peerId == null) {
            return;
        }
        sendLocalIceCandidateRemovals(candidates);
    }

    @Override
    public void onIceConnected() {
        // Signaling is left as soon as media flows. Any SDP or candidate produced afterwards is
        // dropped by sendSignalingMessage.
        disconnectSignaling();
        final long delay = System.currentTimeMillis() - callStartTime;
        LogUtil.info(TAG, "ICE connected, delay= " + delay + " msec");
        // Requests a stats report every 1000 ms; onPeerConnectionStatsReady only logs them.
        peerConnectionClient.enableStatsEvents(true, 1000);
        if (rtcEventListener != null) {
            rtcEventListener.OnRtcEvent(1, 0);
        }

        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onP2PConnected((int) delay);
                }
            });
        }
    }

    @Override
    public void onIceDisconnected(boolean maybeRoomQuit) {
        LogUtil.info(TAG, "onIceDisconnected()");
        // The state listener hears about a disconnect only when the flag says the peer may have
        // left the room.
        if (listener != null && maybeRoomQuit) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onP2PDisconnected();
                }
            });
        }
    }

    @Override
    public void onPeerConnectionClosed(boolean maybeRoomQuit) {
        LogUtil.info(TAG, "onPeerConnectionClosed()");
        // Rebuilds a connection on the same client with a new capturer, so this object can connect
        // again without calling initPeerConnection.
        if(maybeRoomQuit) {
            VideoCapturer videoCapturer = createCameraCapturer();
            peerConnectionClient.createPeerConnection(VideoRendererGui.getEglBaseContext(), localRenderer, remoteRenderer, videoCapturer, signalingParams);
            peerConnectionClient.setVideobandwidth(videoBandwidth);
        }
    }

    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports) {
        for(int i = 0; i < reports.length; i++) {
            LogUtil.debug(TAG, "ICE reports[" + i + "]: " + reports[i].toString());
        }
    }

    @Override
    public void onPeerConnectionError(final String error) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPConnectionError(error);
                }
            });
        }
    }

    /**
     * Setting offerCreated makes the answer that comes back be applied without this side creating
     * an answer of its own.
     */
    private void startOffer() {
        callStartTime = System.currentTimeMillis();
        peerConnectionClient.createOffer();
        offerCreated = true;
    }

    public void startLocalVideo() {
        if (this.peerConnectionClient != null) {
            this.peerConnectionClient.startVideoSource();
        }
    }

    private void enableCallbacks(boolean enable) {
        webrtcEnabled = enable;

        if (enable) {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.isWiredHeadsetOn()) {
                WebRtcAudioManager.setAudioTrackCallback(this);
                LogUtil.info(TAG, "wired headset is ON, setAudioTrackCallback");
            } else {
                WebRtcAudioManager.setAudioTrackCallback(null);
                LogUtil.info(TAG, "wired headset is OFF");
            }

            VideoRendererGui.setOnFrameCallback(this);
            WebRtcAudioManager.setRecorderCallback(this);
            WebRtcAudioManager.setAudioTrackCallback(this);
        } else {
            VideoRendererGui.setOnFrameCallback(null);
            WebRtcAudioManager.setRecorderCallback(null);
            WebRtcAudioManager.setAudioTrackCallback(null);
        }
    }

    public void stopLocalVideo() {
        if (this.peerConnectionClient != null) {
            this.peerConnectionClient.stopVideoSource();
        }
    }

    public void setListener(OnPConnectionStateListener listener) {
        this.listener = listener;
    }

    /**
     * Builds one STUN and one TURN server entry and marks this side as initiator; the values are
     * used each time a peer connection is created.
     */
    private void createSignalingParameters(boolean initiator) {
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        PeerConnection.IceServer stunServer = new PeerConnection.IceServer("stun:stun.rtc-service.example:3478");
        PeerConnection.IceServer turnServer = new PeerConnection.IceServer("turn:stun.rtc-service.example:3478", "TURN_USERNAME", "TURN_PASSWORD");
        iceServers.add(stunServer);
        iceServers.add(turnServer);
        signalingParams = new SignalingParameters(iceServers, initiator, "123456", "","", null, null);
    }

    private void stopAndDispose() {
        // Guards against a second teardown, which would otherwise dispose VideoRendererGui and
        // stop the audio manager twice.
        if (ConnectionState.Stopped == state) {
            return;
        }

        // Signaling is closed before the peer connection, so no remote message reaches a client
        // that is being closed.
        state = ConnectionState.Stopping;
        disconnectSignaling();
        if (peerConnectionClient != null) {
            peerConnectionClient.close();
            peerConnectionClient = null;
        }

        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }

        VideoRendererGui.dispose();
        state = ConnectionState.Stopped;
    }

    private void initPeerConnection() {
        // Idempotent: the shared client from getInstance is created and set up once per instance
        // until stopAndDispose clears it.
        if (peerConnectionClient != null) {
            return;
        }

        // Video is enabled only if this object was built with enableVideoCall; the codec names
        // come from the videoCodec and audioCodec fields.
        peerConnectionParams = new PeerConnectionClient.PeerConnectionParameters(
                videoCallEnabled,
                false,
                false,
                640,
                480,
                15,
                100,
                videoCodec,
                false,
                false,
                32,
                audioCodec,
                false,
                false,
                false,
                false,
                false,
                false,
                false);

        peerConnectionClient = PeerConnectionClient.getInstance();
        peerConnectionClient.createPeerConnectionFactory(context, peerConnectionParams, this);
        VideoCapturer videoCapturer = createCameraCapturer();
        peerConnectionClient.createPeerConnection(VideoRendererGui.getEglBaseContext(), localRenderer, remoteRenderer, videoCapturer, signalingParams);
        // The bandwidth limit is applied after each connection is created, and again in
        // onPeerConnectionClosed when the connection is rebuilt.
        peerConnectionClient.setVideobandwidth(videoBandwidth);
        LogUtil.info(TAG, "peer connection created");
    }
}
