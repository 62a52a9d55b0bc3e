/*
 * Exposes a live room player to the JavaScript layer. Each jsmethod_ entry point reads its
 * arguments from a UZModuleContext and drives the single GLRoomPlayer held in mPlayer. Player
 * callbacks arrive through the Listener methods and are forwarded to the JavaScript listeners
 * registered for each event. init must run first, because it creates mPlayer and the other methods
 * dereference it. init and onClean both go through clean(), which releases the player and drops
 * every listener. Quality strings and VideoQuality values are translated through one two-way
 * table.
 */
package apicloud.live.gotye.com.gotyeliveplayer;

import android.text.TextUtils;
import android.view.ViewGroup;

import apicloud.live.gotye.com.gotyelivecore.GotyeLiveCore;

import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.player.GLPlayer;
import com.taldelor.live.player.GLPlayerSurfaceView;
import com.taldelor.live.player.GLRoomPlayer;
import com.taldelor.live.player.VideoQuality;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class TaldelorLivePlayer extends UZModule implements GLRoomPlayer.Listener {
    /**
     * The one player this module drives; null until init receives a session, and null again after
     * clean().
     */
    private GLRoomPlayer mPlayer;
    /**
     * Event name to the contexts that asked for it, in registration order, with one entry per
     * addEventListener call.
     */
    private Map<String, List<UZModuleContext>> mEventMap = new HashMap<String, List<UZModuleContext>>();
    /**
     * Two-way lookup in one map: lower-case strings map to VideoQuality values and each value maps
     * back to its string, so 'high' gives VideoQuality.High and VideoQuality.High gives 'high'.
     * The keys are typed Object so both directions can share the map, and the map is wrapped
     * unmodifiable.
     */
    private static final Map<Object, Object> QUALITY_MAP = Collections.unmodifiableMap(new HashMap<Object, Object>() {{
        put("original", VideoQuality.Original);
        put("high", VideoQuality.High);
        put("medium", VideoQuality.Medium);
        put("low", VideoQuality.Low);
        put(VideoQuality.Original, "original");
        put(VideoQuality.High, "high");
        put(VideoQuality.Medium, "medium");
        put(VideoQuality.Low, "low");
    }});

    public TaldelorLivePlayer(UZWebView webView) {
        super(webView);
    }

    /**
     * Releases any earlier player and clears all listeners first, so listeners must be added after
     * init, not before. Only a non-null session object creates a player; without one, mPlayer
     * stays null after the clean.
     */
    public void jsmethod_init(UZModuleContext moduleContext) {
        clean();
        JSONObject sessionJson = moduleContext.optJSONObject("session");
        String url = moduleContext.optString("url");
        if (sessionJson != null) {
            GLRoomSession session = GotyeLiveCore.findSession(sessionJson);
            mPlayer = new GLRoomPlayer(session);
            mPlayer.setListener(this);
        }
    }

    public void jsmethod_play(UZModuleContext moduleContext) {
        String playView = moduleContext.optString("playView");
        String qualityString = moduleContext.optString("quality");
        JSONObject rectJson = moduleContext.optJSONObject("rect");
        boolean fixed = moduleContext.optBoolean("fixed", false);
        // Without a rect the view fills its parent at margin 0,0. With rect
        // {x:10,y:20,w:300,h:200} it is 300 by 200, placed by left and top margins of 10 and 20. A
        // missing field reads as 0 through optInt.
        int x = 0;
        int y = 0;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (rectJson != null) {
            x = rectJson.optInt("x");
            y = rectJson.optInt("y");
            width = rectJson.optInt("w");
            height = rectJson.optInt("h");
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(width, height);
        marginLayoutParams.setMargins(x, y, 0, 0);
        VideoQuality quality = null;
        // An unknown or empty quality string leaves quality null.
        if (QUALITY_MAP.containsKey(qualityString)) {
            quality = (VideoQuality) QUALITY_MAP.get(qualityString);
        }
        boolean result = false;
        // mPlayer is declared as GLRoomPlayer, so the instanceof test only checks that it is
        // non-null. A recognized quality selects play(quality); otherwise plain play() is called.
        if (quality != null && mPlayer instanceof GLRoomPlayer) {
            result = mPlayer.play(quality);
        } else {
            result = mPlayer.play();
        }
        // The surface view is created and inserted only after play reports success, so a failed
        // play leaves the window unchanged. It starts in SCREEN_FIT, the same mode setDisplayMode
        // uses for an empty or 'aspectFit' mode.
        if (result) {
            GLPlayerSurfaceView playerSurfaceView = new GLPlayerSurfaceView(moduleContext.getContext());
            playerSurfaceView.setDisplayMode(GLPlayerSurfaceView.SCREEN_FIT);
            insertViewToCurWindow(playerSurfaceView, marginLayoutParams, playView, fixed);
            mPlayer.setSurfaceView(playerSurfaceView);
        }
    }

    public void jsmethod_acceptInvitation(UZModuleContext moduleContext) {
        mPlayer.acceptInvitation();
    }

    public void jsmethod_denyInvitation(UZModuleContext moduleContext) {
        mPlayer.denyInvitation();
    }

    public void jsmethod_endPeerConnection(UZModuleContext moduleContext) {
        mPlayer.endPeerConnection();
    }

    public void jsmethod_stop(UZModuleContext moduleContext) {
        mPlayer.stop();
    }

    public void jsmethod_setMute(UZModuleContext moduleContext) {
        boolean mute = moduleContext.optBoolean("mute", false);
        mPlayer.setMute(mute);
    }

    /**
     * Replies once with {mute: true|false}, read from the player rather than taken from the last
     * setMute argument.
     */
    public void jsmethod_getMuteStatus(UZModuleContext moduleContext) {
        boolean mute = mPlayer.isMute();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mute", mute);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCallback(moduleContext, 200, jsonObject, true);
    }

    /**
     * Snapshot of player statistics in one object; each value comes straight from the player's
     * getter with no conversion.
     */
    public void jsmethod_getInfo(UZModuleContext moduleContext) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("connectionTime", mPlayer.getConnectionTime());
            jsonObject.put("bps", mPlayer.getBps());
            jsonObject.put("videoBuffer", mPlayer.getNumOfVideoBuffer());
            jsonObject.put("audioBuffer", mPlayer.getNumOfAudioBuffer());
            jsonObject.put("delay", mPlayer.getDelay());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCallback(moduleContext, 200, jsonObject, true);
    }

    /**
     * Returns with no effect when no player exists or when the quality string is not in
     * QUALITY_MAP.
     */
    public void jsmethod_switchToQuality(UZModuleContext moduleContext) {
        if (!(mPlayer instanceof GLRoomPlayer)) {
            return;
        }
        String qualityString = moduleContext.optString("quality");
        if (QUALITY_MAP.containsKey(qualityString)) {
            VideoQuality quality = (VideoQuality) QUALITY_MAP.get(qualityString);
            mPlayer.setVideoQuality(quality);
        }
    }

    /**
     * Replies with an object such as {quality: 'high'}. When the player's quality has no string in
     * QUALITY_MAP, the callback carries a null result instead of an object. With no player, no
     * callback is sent at all.
     */
    public void jsmethod_getVideoQuality(UZModuleContext moduleContext) {
        if (!(mPlayer instanceof GLRoomPlayer)) {
            return;
        }
        VideoQuality videoQuality = mPlayer.getVideoQuality();
        JSONObject jsonObject = null;
        if (QUALITY_MAP.containsKey(videoQuality)) {
            String qualityString = (String) QUALITY_MAP.get(videoQuality);
            jsonObject = new JSONObject();
            try {
                jsonObject.put("quality", qualityString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sendCallback(moduleContext, 200, jsonObject, true);
    }

    /**
     * Only qualities that have a string form are listed, in the player's order. A null list, or
     * one with no mapped entries, gives a null result rather than an empty array.
     */
    public void jsmethod_getAvailableQualities(UZModuleContext moduleContext) {
        if (!(mPlayer instanceof GLRoomPlayer)) {
            return;
        }
        List<VideoQuality> videoQualities = mPlayer.getAvailableVideoQualities();
        JSONObject jsonObject = null;
        if (videoQualities != null) {
            JSONArray array = new JSONArray();
            for (VideoQuality videoQuality : videoQualities) {
                if (QUALITY_MAP.containsKey(videoQuality)) {
                    array.put(QUALITY_MAP.get(videoQuality));
                }
            }
            if (array.length() > 0) {
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("qualities", array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        sendCallback(moduleContext, 200, jsonObject, true);
    }

    /**
     * Each call appends its own context, so two calls for 'error' make every error event reach
     * both. An empty name is ignored.
     */
    public void jsmethod_addEventListener(UZModuleContext moduleContext) {
        String eventName = moduleContext.optString("name");
        if (TextUtils.isEmpty(eventName)) return;
        List<UZModuleContext> contextList = mEventMap.get(eventName);
        if (contextList == null) {
            contextList = new ArrayList<UZModuleContext>();
            mEventMap.put(eventName, contextList);
        }
        contextList.add(moduleContext);
    }

    /**
     * Drops every listener for the name at once; a single registration cannot be removed on its
     * own.
     */
    public void jsmethod_removeEventListener(UZModuleContext moduleContext) {
        String eventName = moduleContext.optString("name");
        if (TextUtils.isEmpty(eventName)) return;
        mEventMap.remove(eventName);
    }

    public void jsmethod_removeAllEventListeners(UZModuleContext moduleContext) {
        mEventMap.clear();
    }

    /**
     * Works only after a successful play has attached a surface view. An empty mode means
     * aspectFit, and an unrecognized mode leaves the current display mode as it is.
     */
    public void jsmethod_setDisplayMode(UZModuleContext moduleContext) {
        GLPlayerSurfaceView playerSurfaceView = mPlayer.getSurfaceView();
        if (playerSurfaceView == null) return;
        String mode = moduleContext.optString("mode");
        if (TextUtils.isEmpty(mode)) {
            mode = "aspectFit";
        }
        if (mode.equals("aspectFit")) {
            playerSurfaceView.setDisplayMode(GLPlayerSurfaceView.SCREEN_FIT);
        } else if (mode.equals("aspectFill")) {
            playerSurfaceView.setDisplayMode(GLPlayerSurfaceView.SCREEN_FILL);
        } else if (mode.equals("stretch")) {
            playerSurfaceView.setDisplayMode(GLPlayerSurfaceView.SCREEN_STRETCH);
        } else if (mode.equals("center")) {
            playerSurfaceView.setDisplayMode(GLPlayerSurfaceView.SCREEN_CENTER);
        }
    }

    /**
     * Host cleanup hook: releases the player and listeners the same way init does before it
     * creates a new player.
     */
    @Override
    protected void onClean() {
        super.onClean();
        clean();
    }

    /**
     * Nulls mPlayer after release so a later init starts from nothing.
     */
    private void clean() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mEventMap.clear();
    }

    /**
     * Code 200 reports success with the payload. Any other code reports an error whose second
     * object holds the code and its message, built by getError.
     */
    private static void sendCallback(UZModuleContext moduleContext, int code, Object result, boolean consecutive) {
        JSONObject jsonObject = convertToJson(result);
        if (code == 200) {
            moduleContext.success(jsonObject, consecutive);
        } else {
            moduleContext.error(jsonObject, getError(code), consecutive);
        }
    }

    private static JSONObject getError(int code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("description", getErrorDescription(code));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns a fixed message for each listed code. Any other code falls back to a generic prefix
     * followed by the number, so 500 gives a message ending in '500'.
     */
    private static String getErrorDescription(int code) {
        switch (code) {
            case -104:
                return "直播还未开始";
            case -103:
                return "获取直播URL出错";
            case -102:
                return "网络连接异常";
            case -101:
                return "获取直播状态出错";
            case 401:
                return "验证失败";
        }
        return "未知错误: " + code;
    }

    /**
     * Only a JSONObject passes through unchanged; null or any other type becomes null. This is how
     * events such as 'connected' reach listeners with no payload.
     */
    private static JSONObject convertToJson(Object result) {
        if (result == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            if (result instanceof JSONObject) {
                return ((JSONObject) result);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Events with no listeners are dropped silently. Each registered context gets the same payload
     * object, sent with the flag false rather than the true used by one-shot replies.
     */
    private void dispatchEvent(String eventName, Object extra) {
        List<UZModuleContext> contextList = mEventMap.get(eventName);
        if (contextList == null) return;
        for (UZModuleContext moduleContext : contextList) {
            sendCallback(moduleContext, 200, extra, false);
        }
    }

    // -------------------- Listener --------------------
    @Override
    public void onLiveStateChanged(GLRoomPlayer glRoomPlayer, GLRoomPlayer.LiveState liveState) {
        // STARTING is reported as liveStart, and every other state as liveStop.
        String eventName = "";
        if (liveState == GLRoomPlayer.LiveState.STARTING) {
            eventName = "liveStart";
        } else {
            eventName = "liveStop";
        }
        dispatchEvent(eventName, null);
    }

    @Override
    public void onPConnectEventInviteCallback(GLPlayer glPlayer, String sendId, String sendName) {
        // Forwards the inviting side's id and name as {sendId, sendName} to 'inviteCall'
        // listeners.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sendId", sendId);
            jsonObject.put("sendName", sendName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchEvent("inviteCall", jsonObject);
    }

    @Override
    public void onPConnectSentAcceptEventCallback(int code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchEvent("sentAcceptCall", jsonObject);
    }

    @Override
    public void onPConnectEventEndCallback() {
        dispatchEvent("endCall", null);
    }

    @Override
    public void onPlayerDisconnected(GLPlayer glPlayer) {
        dispatchEvent("disconnected", null);
    }

    @Override
    public void onPlayerReconnecting(GLPlayer glPlayer) {
        dispatchEvent("reconnecting", null);
    }

    @Override
    public void onPlayerConnected(GLPlayer glPlayer) {
        dispatchEvent("connected", null);
    }

    @Override
    public void onPlayerError(GLPlayer glPlayer, int code) {
        // Errors carry the same {code, description} object that getError builds for error
        // callbacks.
        dispatchEvent("error", getError(code));
    }

    @Override
    public void onPlayerStatusUpdate(GLPlayer glPlayer) {
        dispatchEvent("statusUpdate", null);
    }
}
