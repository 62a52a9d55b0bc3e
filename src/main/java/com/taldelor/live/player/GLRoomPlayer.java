/*
 * Plays a room's live stream on top of GLPlayer. Playback URLs and the live state come from the
 * room session, not from setUrl. play() resets the player and asks for the live state, over the
 * socket when it is available and over HTTP otherwise. If the live is running, it fetches a URL
 * for the wanted quality and starts the player; if not, it polls the state every 5 seconds on a
 * main-thread handler. setLiveState drives the start and stop transitions, and reconnects switch
 * CDN only when the current URL has not loaded. Peer-connection invite, accept, deny and end
 * events travel as private messages whose extra JSON carries an "event" code.
 */
package com.taldelor.live.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.model.LiveContext;
import com.taldelor.live.core.model.VideoQualityUrl;
import com.taldelor.live.core.model.VideoUrl;
import com.taldelor.live.core.socketIO.SocketIOClient;
import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;
import com.taldelor.live.core.socketIO.packet.PacketFactory;
import com.taldelor.live.core.socketIO.packet.ReceiveMsgNotify;
import com.taldelor.live.core.socketIO.packet.SendMsgACK;
import com.taldelor.live.core.socketIO.packet.SendMsgReq;
import com.taldelor.live.core.utils.LogUtil;
import com.taldelor.live.player.packet.AckCallback;
import com.taldelor.live.player.packet.LiveStateRequest;
import com.taldelor.live.player.packet.LiveStateResponse;
import com.taldelor.live.player.packet.SendResult;
import com.taldelor.live.player.nativelib.TaldelorNotLivePlayingException;
import com.taldelor.live.player.nativelib.model.DataSourceError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GLRoomPlayer extends GLPlayer {

	static {
		//接收私信
		PacketFactory.addNotifyPacketMapping(
				2002,
				ReceiveMsgNotify.class);
	}

	/**
	 * liveState is null until a state request answers, and stop() sets it back to null.
	 */
	public enum LiveState {
		STARTING, STOPPED,
	}

	/**
	 * Handled by PlayerHandler, which re-requests the live state; postRefreshLiveState keeps at
	 * most one pending.
	 */
	private static final int MESSAGE_REFRESH_LIVE_STATE = 32;
	private static final int MESSAGE_TIMEOUT = 33; // 连接推流超时定时器

	private static final String TAG = GLRoomPlayer.class.getName();

	private Listener roomListener;
	private LiveState liveState;
	/**
	 * Number of CDNs reported by the last URL lookup; automatic and manual URL switching both need
	 * more than one. Reset to 0 by stop().
	 */
	private int cdnCount;

	/**
	 * Bound to the main looper, so polling, timeouts and socket results all run on the main
	 * thread.
	 */
	private Handler handler = new PlayerHandler(Looper.getMainLooper());

	private boolean autoSwitchPlayUrl;
	private int connectTimeout;

	/**
	 * URLs whose data source last loaded without error; doReconnect keeps the current URL while it
	 * is in this set.
	 */
	private Set<String> reachableUrls;

	private int index;

	/**
	 * Quality passed to play(); applied after the URL lookup if the server offers it.
	 */
	private VideoQuality presetVideoQuality;
	private VideoQuality videoQuality;
	private List<VideoQuality> availableVideoQualities;
	/**
	 * Rebuilt on each URL lookup; setVideoQuality can only pick qualities present here.
	 */
	private Map<VideoQuality, String> videoQualityStringMap;

	private VideoQualityCallback videoQualityCallback;

	public GLRoomPlayer(GLRoomSession session) {
		// No URL is given to the base player, because URLs come from the room session and setUrl
		// throws.
		super(null);
		setRoomSession(session);
		mStatisticManager.setRoomSession(session);
		autoSwitchPlayUrl = true;
		connectTimeout = 10;
		reachableUrls = new HashSet<>();
		videoQualityStringMap = new HashMap<>();
	}

	@Override
	public void setListener(GLPlayer.Listener listener) {
		// The listener must implement GLRoomPlayer.Listener, or the cast throws
		// ClassCastException.
		roomListener = (Listener) listener;
	}

	@Override
	protected Listener getListener() {
		return roomListener;
	}

	@Override
	public void setUrl(String url) {
		throw new UnsupportedOperationException("不能设置url");
	}

	/**
	 * Returns false if already playing, or if the session is missing or invalid (after posting
	 * 401). Otherwise it returns true right away while the live-state request completes
	 * asynchronously.
	 */
	public boolean play(VideoQuality videoQuality) {
		if (this.state == PlayState.PLAYING) {
			return false;
		}
		if (roomSession == null || !roomSession.isValid()) {
			postError(401);
			return false;
		}

		// Clears liveState, playUrl, CDN data and pending handler messages, so nothing from an
		// earlier run leaks into this one.
		stop(); // resets all the status
		_play();
		// Stored before the asynchronous URL lookup in handleVideoUrl reads it.
		this.presetVideoQuality = videoQuality;

		// request live state
		requestLiveState(new LiveStateCallback() {

			// Captures the session at request time; a reply is ignored if the session has changed
			// since.
			private GLRoomSession startSession = roomSession;

			@Override
			public void onResult(int code, LiveState state) {

				// stop() may have been called while the request was pending.
				if (GLRoomPlayer.this.state == PlayState.STOPPED) {
					return;
				}
				if (code == 200) {
					if (GLRoomPlayer.this.state == PlayState.PLAYING
							&& startSession.equals(roomSession)) {
						LogUtil.error(TAG, "live state is " + state);
						setLiveState(state);
						// liveState was null after stop(), so setLiveState runs no transition
						// here; the player is stopped, -104 is posted and polling is scheduled
						// directly.
						if (state == LiveState.STOPPED) {
							stopPlayer();
							postError(-104);
							postRefreshLiveState(false);
						} else {
							tryToStartPlayer();
						}
					}
				} else {
					LogUtil.error(TAG, "get live state failed");
					stopPlayer();
					postError(-101);
				}
			}
		});

		return true;
	}

	@Override
	public boolean play() {
		return play(VideoQuality.Original);
	}

	@Override
	public void stop() {
		super.stop();
		liveState = null;
		// Drops every pending message, including any timeout and state refresh.
		handler.removeCallbacksAndMessages(null);
		stopRefreshLiveState();
		reachableUrls.clear();
		cdnCount = 0;
		if (availableVideoQualities != null) {
			availableVideoQualities.clear();
			availableVideoQualities = null;
		}

		// Forces tryToStartPlayer to fetch a fresh URL on the next play.
		playUrl = null;
	}

	@Override
	public void release() {
		super.release();
		setVideoQuality(null);
		setRoomSession(null);
		if (reachableUrls != null) {
			reachableUrls.clear();
			reachableUrls = null;
		}
		if (availableVideoQualities != null) {
			availableVideoQualities.clear();
			availableVideoQualities = null;
		}
		if (videoQualityStringMap != null) {
			videoQualityStringMap.clear();
			videoQualityStringMap = null;
		}
		// After release, socket replies see a null handler and are dropped.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@Override
	public void onResume() {
		// Reconnects only when the live is known to be running.
		if (liveState == LiveState.STARTING) {
			tryReconnect(true);
		}
	}

	public LiveState getLiveState() {
		return liveState;
	}

	@Override
	protected void doReconnect() {
		if (getListener() != null) {
			getListener().onPlayerReconnecting(this);
		}
		// Switches CDN only if the current URL has not loaded successfully, auto-switch is on and
		// more than one CDN exists. Example: cdnCount 3 and the last load failed leads to a new
		// session lookup; otherwise the same URL is restarted.
		if (!reachableUrls.contains(playUrl) && autoSwitchPlayUrl
				&& cdnCount > 1) {
			getPlayUrlAndStartPlay(true);
		} else {
			startPlayer();
		}
	}

	/**
	 * Keeps at most one refresh pending and none once stopped; the delay is 0 or 5000 ms.
	 */
	private void postRefreshLiveState(boolean immediately) {

		if (handler.hasMessages(MESSAGE_REFRESH_LIVE_STATE)) {
			return;
		}

		if (state == PlayState.STOPPED) {
			return;
		}

		Message msg = new Message();
		msg.what = MESSAGE_REFRESH_LIVE_STATE;
		long delay = immediately ? 0l : 5000l;
		handler.sendMessageDelayed(msg, delay);
	}

	private void stopRefreshLiveState() {
		handler.removeMessages(MESSAGE_REFRESH_LIVE_STATE);
	}

	/**
	 * Switches to the URL stored for the requested quality in the last lookup. It is a no-op if
	 * that quality is already current or has no URL. The quality is recorded only after the player
	 * restarts.
	 */
	public void setVideoQuality(VideoQuality videoQuality) {
		if (videoQuality == this.videoQuality) {
			return;
		}

		String playUrl = videoQualityStringMap.get(videoQuality);
		if (playUrl == null) {
			LogUtil.error(TAG, "cannot find url for quality " + videoQuality);
			return;
		}

		this.playUrl = playUrl;
		state = PlayState.PLAYING;
		startPlayer();
		this.videoQuality = videoQuality;
	}

	public VideoQuality getVideoQuality() {
		return videoQuality;
	}

	public List<VideoQuality> getAvailableVideoQualities() {
		return availableVideoQualities;
	}

	public void setAutoSwitchPlayUrl(boolean autoSwitchPlayUrl) {
		this.autoSwitchPlayUrl = autoSwitchPlayUrl;
	}

	public boolean isAutoSwitchPlayUrl() {
		return autoSwitchPlayUrl;
	}

	/**
	 * Stops the current stream and forces PLAYING, so handleVideoUrl starts the player on the URL
	 * the session returns. Returns false with one CDN or when stopped.
	 */
	public boolean switchToNextPlayUrl() {
		if (cdnCount > 1 && state != PlayState.STOPPED) {
			stopPlayer();
			state = PlayState.PLAYING;
			getPlayUrlAndStartPlay(true);
			return true;
		}

		return false;
	}

	/**
	 * Reuses a known URL; otherwise it looks one up, letting the session switch CDN only if
	 * auto-switch is on.
	 */
	private void tryToStartPlayer() {
		if (TextUtils.isEmpty(playUrl)) {
			getPlayUrlAndStartPlay(autoSwitchPlayUrl);
		} else {
			startPlayer();
		}
	}

	@Override
	protected void startPlayer() {
		super.startPlayer();
		startTimeout();
	}

	@Override
	protected void stopPlayer() {
		// Also drops any pending MESSAGE_TIMEOUT, so a stopped player gets no later -102 error.
		super.stopPlayer();
		stopTimeout();
	}

	private void startTimeout() {
	}

	private void stopTimeout() {
		handler.removeMessages(MESSAGE_TIMEOUT);
	}

	/**
	 * Only STOPPED to STARTING and STARTING to STOPPED have side effects. A change from null, as
	 * after stop(), is only recorded, so callers handle that first answer themselves.
	 */
	private void setLiveState(LiveState state) {
		if (this.liveState == LiveState.STOPPED
				&& state == LiveState.STARTING) {
			this.liveState = state;
			onLiveStart();
		} else if (this.liveState == LiveState.STARTING
				&& state == LiveState.STOPPED) {
			this.liveState = state;
			onLiveStop(true);
		} else {
			this.liveState = state;
		}
	}

	private class PlayerHandler extends Handler {
		public PlayerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_REFRESH_LIVE_STATE:
				// Polling reply: while the live stays stopped, or the request fails, another poll
				// is scheduled. A switch to STARTING reaches onLiveStart through setLiveState,
				// which stops polling.
				requestLiveState(new LiveStateCallback() {

					private GLRoomSession startSession = roomSession;

					@Override
					public void onResult(int code, LiveState state) {

						if (GLRoomPlayer.this.state == PlayState.STOPPED) {
							return;
						}
						if (code == 200) {
							if (GLRoomPlayer.this.state == PlayState.PLAYING
									&& startSession.equals(roomSession)) {
								setLiveState(state);
								if (state == LiveState.STOPPED) {
									postRefreshLiveState(false);
								}
								LogUtil.debug(TAG, "livestate " + state);
							}
						} else {
							postRefreshLiveState(false);
						}
					}
				});
				break;
			// Treats the timeout as a failed connection: it stops, reports -102 and reconnects.
			case MESSAGE_TIMEOUT:
				LogUtil.error(GLRoomPlayer.TAG, "connect timeout");
				stopPlayer();
				postError(-102);
				tryReconnect(true);
				break;
			}
		}
	}

	private void getPlayUrlAndStartPlay(boolean autoSwitch) {

		// Each successful reply replaces the CDN count, quality list and URL map before a quality
		// is chosen.
		roomSession.getVideoUrl(autoSwitch, new GLRoomSession.Callback() {
			@Override
			public void onFinish(int code, Object result) {
        handleVideoUrl(code, (VideoQualityUrl)result);
      }

      public void handleVideoUrl(int code, VideoQualityUrl videoQualityUrl) {
			  if (state == PlayState.STOPPED) {
          return;
        }

        // Only -103 is posted; no retry is scheduled here.
        if (code != 200) {
          postError(-103);
          return;
        }

        cdnCount = videoQualityUrl.getCdnCount();
        if (availableVideoQualities == null) {
          availableVideoQualities = new ArrayList<>();
        }
        // The list keeps the order Original, High, Medium, Low for the qualities present, so index
        // 0 is the best one offered.
        availableVideoQualities.clear();
        videoQualityStringMap.clear();
        final VideoUrl original = videoQualityUrl.getOriginal();
        VideoQuality quality;
        if (original != null) {
          quality = VideoQuality.Original;
          availableVideoQualities.add(quality);
          videoQualityStringMap.put(quality, original.getPlayUrl());
        }

        final VideoUrl high = videoQualityUrl.getHigh();
        if (high != null) {
          quality = VideoQuality.High;
          availableVideoQualities.add(quality);
          videoQualityStringMap.put(quality, high.getPlayUrl());
        }
        final VideoUrl medium = videoQualityUrl.getMedium();
        if (medium != null) {
          quality = VideoQuality.Medium;
          availableVideoQualities.add(quality);
          videoQualityStringMap.put(quality, medium.getPlayUrl());
        }

        final VideoUrl low = videoQualityUrl.getLow();
        if (low != null) {
          quality = VideoQuality.Low;
          availableVideoQualities.add(quality);
          videoQualityStringMap.put(quality, low.getPlayUrl());
        }

        if (videoQualityCallback != null) {
          videoQualityCallback.onGetVideoQualities(availableVideoQualities);
        }

        if (videoQualityStringMap.containsKey(presetVideoQuality)) {
          videoQuality = presetVideoQuality;
        } else {
          // Example: preset Original is absent but High and Low are offered, so High is chosen.
          videoQuality = availableVideoQualities.get(0);
        }

        // The player starts only while still PLAYING; the list and map are filled either way.
        if (state == PlayState.PLAYING) {
          playUrl = videoQualityStringMap.get(videoQuality);
          startPlayer();
        }
      }
    });
	}

	/**
	 * Adds live-state changes and peer-connection events to the base player callbacks.
	 */
	public interface Listener extends GLPlayer.Listener {
		void onLiveStateChanged(GLRoomPlayer player, LiveState state);
	
		void onPConnectEventInviteCallback(GLPlayer player, String id, String name);

		void onPConnectSentAcceptEventCallback(int resCode);

		void onPConnectEventEndCallback();
	
	}

	public void setVideoQualityCallback(VideoQualityCallback callback) {
		this.videoQualityCallback = callback;
	}

	/**
	 * Prefers the socket and falls back to HTTP if the socket call throws.
	 */
	private void requestLiveState(LiveStateCallback callback) {

		if (socketAvailable) {
			try {
				getLiveStateUsingSocket(callback);
			} catch (Exception e) {
				e.printStackTrace();
				getLiveStateUsingHttp(callback);
			}
		} else {
			getLiveStateUsingHttp(callback);
		}
	}

	/**
	 * 使用http来刷新直播状态
	 */
	private void getLiveStateUsingHttp(final LiveStateCallback callback) {

		roomSession
				.getLiveContext(new com.taldelor.live.core.GLRoomSession.Callback() {
					@Override
					public void onFinish(int code, Object result) {
            handleLiveContext(code, (LiveContext)result);
          }

          // Maps recordingStatus 0 to STOPPED and 1 to STARTING. Any other status, or a null
          // context, gives a null state, and the HTTP code is passed on unchanged.
          public void handleLiveContext(int code, LiveContext context) {
            if (roomSession != roomSession) {
              return;
            }

            if (callback != null) {
              LiveState liveState = null;
              if (context != null) {
                int status = context.getRecordingStatus();
                switch (status) {
                  case 0:
                    liveState = LiveState.STOPPED;
                    break;
                  case 1:
                    liveState = LiveState.STARTING;
                    break;
                }
              }
              callback.onResult(code, liveState);
            }
          }
				});
	}

	/**
	 * 使用socket来刷新直播状态
	 */
	private void getLiveStateUsingSocket(final LiveStateCallback callback) {

		if (mSocket == null) {
			return;
		}

		// Status 0 maps to STOPPED, 1 to STARTING and other values to null. The reply is posted to
		// the main-thread handler and reported as code 200.
		final LiveStateRequest request = new LiveStateRequest();
		mSocket.emitPacket(request, new SocketIOClient.SocketClientCallback() {

			@Override
			public void onSuccess(SocketIOClient socketIOClient, Object packet) {
        handleResponse(socketIOClient, (LiveStateResponse) packet);
      }

      void handleResponse(SocketIOClient socketIOClient, LiveStateResponse res) {
        int status = res.getStatus();
        final LiveState liveState;
        if (status == 0) { // 状态为0，表示录制停止
          liveState = LiveState.STOPPED;
        } else if (status == 1) { // 状态为1，表示录制开始
          liveState = LiveState.STARTING;
        } else {
          liveState = null;
        }

        // A null handler means the player was released, so the result is dropped.
        if (callback != null && handler != null) {

          handler.post(new Runnable() {
            @Override
            public void run() {
              callback.onResult(200, liveState);
            }
          });
        }
      }

			@Override
			public void onFailure(SocketIOClient socketIOClient, int errorCode,
					String message) {
				if (callback != null && handler != null) {

					handler.post(new Runnable() {
						@Override
						public void run() {
							// Callers treat any code other than 200 as a failed request.
							callback.onResult(300,
									null);
						}
					});
				}
			}
		});
	}

	/**
	 * Code 200 means success; liveState may still be null for an unknown status.
	 */
	private interface LiveStateCallback {
		void onResult(int code, LiveState liveState);
	}

	/**
	 * Called on STOPPED to STARTING: polling stops, playback starts, then the listener is told.
	 */
	private void onLiveStart() {
		stopRefreshLiveState();
		tryToStartPlayer();
		if (getListener() != null) {
			getListener().onLiveStateChanged(this, LiveState.STARTING);
		}
	}

	private void onLiveStop(boolean needCallback) {
		// Clears isPlay so onTaldelorLiveInterruptDone ignores interrupts. It also cancels reconnects
		// and starts polling for the live to return.
		isPlay = false;
		stopPlayer();
		stopReconnect();
		postRefreshLiveState(false);
		if (getListener() != null && needCallback) {
			getListener().onLiveStateChanged(this, LiveState.STOPPED);
		}
	}

	@Override
	public void onTaldelorLiveDataSourceLoaded(DataSourceError error) {
		super.onTaldelorLiveDataSourceLoaded(error);
		stopTimeout();
		if (error != null) {
			reachableUrls.remove(playUrl);
		} else {
			reachableUrls.add(playUrl);
		}
	}

	@Override
	public void onTaldelorLivePlay(TaldelorNotLivePlayingException e) {
		// do nothing
	}

	@Override
	public void onTaldelorLivePause(TaldelorNotLivePlayingException e) {
		// do nothing
	}

	@Override
	public void onTaldelorLiveStop() {
		// do nothing
	}

	@Override
	public void onTaldelorLiveInterruptDone() {
		if (!isPlay) {
			return;
		}
		requestLiveState(new LiveStateCallback() {
			@Override
			public void onResult(int code, LiveState state) {
				if (code == 200) {
					setLiveState(state);
				}

				if (code != 200 || state == LiveState.STARTING) {
					stopPlayer();
					postError(-102);
					tryReconnect(false);
				}
			}
		});
	}

	/**
	 * Only ReceiveMsgNotify with non-empty extra JSON is handled. A missing or non-integer "event"
	 * throws JSONException, which is logged.
	 */
	@Override
	public void onReceiveNotifyInternal(SocketIOClient socketIOClient,
			BaseSocketNotify notify) {
		
		if (null == notify) {
			return;
		}
		
		if (notify instanceof ReceiveMsgNotify) {

			ReceiveMsgNotify msg = (ReceiveMsgNotify) notify;
			String extra = msg.getExtra();
			if(!TextUtils.isEmpty(extra)){
				try {
					JSONObject jsonObject = new JSONObject(extra);
					int event = jsonObject.getInt("event");
					
					// With no listener, even an invite is not recorded.
					if(null == roomListener){
						return;
					}
					switch(event){
					case GLRoomPlayerPCEventInvite:{
						LogUtil.info(TAG, "GLRoomPlayerPCEventInvite");
						// Accept, deny and end all target this sender.
						currentInviter = msg.getSendId();
						roomListener.onPConnectEventInviteCallback(this,msg.getSendId(),msg.getSendName());
						break;
					}
					case GLRoomPlayerPCEventAccept:{
						LogUtil.info(TAG, "GLRoomPlayerPCEventAccept");
						break;
					}
					case GLRoomPlayerPCEventDeny:{
						LogUtil.info(TAG, "GLRoomPlayerPCEventDeny");
						break;
					}
					case GLRoomPlayerPCEventEnd:{
						LogUtil.info(TAG, "GLRoomPlayerPCEventEnd");
						// End is forwarded only while an inviter is recorded; currentInviter
						// itself is kept.
						if(null != currentInviter){
							roomListener.onPConnectEventEndCallback();
						}
						break;
					}
					default:{
						LogUtil.warn(TAG,"unknown event: " + event);
						break;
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
	 * Sends Accept to the recorded inviter and passes the ack code to the listener. currentInviter
	 * is kept so endPeerConnection can reach them later.
	 */
	public void acceptInvitation() {
		if(null == currentInviter){
			LogUtil.info(TAG,"empty inviter");
			return;
		}
		
		sendPConnectEvent(GLRoomPlayerPCEventAccept, currentInviter, new AckCallback<SendResult>() {
			@Override
			public void onAck(SendResult sendResult) {
				LogUtil.info(TAG,"send accept invitation event ack, code:" + sendResult.getCode());
				roomListener.onPConnectSentAcceptEventCallback(sendResult.getCode());
			}
		});
	}

	/**
	 * Clears the inviter right after sending, without waiting for the ack.
	 */
	public void denyInvitation() {
		if(null == currentInviter){
			LogUtil.info(TAG,"empty inviter");
			return;
		}

		sendPConnectEvent(GLRoomPlayerPCEventDeny, currentInviter, new AckCallback<SendResult>() {
			@Override
			public void onAck(SendResult sendResult) {
				LogUtil.info(TAG,"send deny invitation event ack, code:" + sendResult.getCode());
			}
		});

		currentInviter = null;
	}

	public void endPeerConnection() {
		if(null == currentInviter){
			return;
		}

		sendPConnectEvent(GLRoomPlayerPCEventEnd, currentInviter, new AckCallback<SendResult>() {
			@Override
			public void onAck(SendResult sendResult) {
				LogUtil.info(TAG,"send PCEventEnd ack, code:" + sendResult.getCode());
			}
		});

		currentInviter = null;
	}


	/**
	 * Sends a type-3 message with empty text whose extra is {"event": n}. Success reaches the
	 * callback as 200, failure as the socket error code.
	 */
	private void sendPConnectEvent(final int event, String to, final AckCallback<SendResult> ackCallback){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("event", event);
			SendMsgReq sendMsgReq = new SendMsgReq();
			sendMsgReq.setExtra(jsonObject.toString());
			sendMsgReq.setRecvId(to);
			sendMsgReq.setText("");
			sendMsgReq.setType(3);

			mSocket.emitPacket(sendMsgReq, new SocketIOClient.SocketClientCallback() {
				@Override
				public void onSuccess(SocketIOClient socketIOClient, Object packet) {
          handleAck(socketIOClient, (SendMsgACK) packet);
        }

        public void handleAck(SocketIOClient socketIOClient, SendMsgACK sendMsgACK) {
          if (null == ackCallback) {
            return;
          }
          SendResult result = new SendResult();
          result.setCode(200);
          ackCallback.onAck(result);
        }

				@Override
				public void onFailure(SocketIOClient socketIOClient, int errorCode, String message) {
					if (null == ackCallback) {
						return;
					}
					SendResult result = new SendResult();
					result.setCode(errorCode);
					ackCallback.onAck(result);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public interface VideoQualityCallback {
		void onGetVideoQualities(List<VideoQuality> videoQualities);
	}
	
	/**
	 * Codes carried in the "event" field, both received in notifications and sent by
	 * sendPConnectEvent.
	 */
	private final int GLRoomPlayerPCEventInvite = 101;
	private final int GLRoomPlayerPCEventAccept = 102;
	private final int GLRoomPlayerPCEventDeny = 103;
	private final int GLRoomPlayerPCEventEnd = 104;
	
	/**
	 * Sender id from the last invite; while null, acceptInvitation, denyInvitation and
	 * endPeerConnection do nothing.
	 */
	private String currentInviter = null;
}
