/*
 * Exposes one shared room publisher and one background-music player to script callers. Each
 * jsmethod_ entry reads its arguments from the module context, forwards them to the static
 * publisher or to the audio player, and answers through sendCallback. The publisher is created by
 * jsmethod_init and released by clean, so init must run before any method that uses it directly.
 * Publisher and player callbacks come back through the implemented listener interfaces, and
 * dispatchEvent turns them into success calls on every context registered under that event name.
 */
package apicloud.live.gotye.com.gotyelivepublisher;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import apicloud.live.gotye.com.gotyelivecore.GotyeLiveCore;

import com.taldelor.live.audioplayer.EasyAudioPlayer;
import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.publisher.AudioPlayerControlInterface;
import com.taldelor.live.publisher.GLPublisher;
import com.taldelor.live.publisher.GLRoomPublisher;
import com.taldelor.live.publisher.GLVideoView;
import com.taldelor.live.publisher.OnAudioPlayerInterface;
import com.taldelor.live.publisher.VideoPreset;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaldelorLivePublisher extends UZModule implements GLRoomPublisher.Listener,AudioPlayerControlInterface,OnAudioPlayerInterface {
    /**
     * Static, so every instance of this module shares one publisher; currentPublisher hands it to
     * other code and returns null before init or after clean.
     */
    private static GLRoomPublisher singletonPublisher;
    /**
     * Error codes passed to onPlayFailed; getErrorDescription gives each its own text, and they
     * reach "playerError" listeners inside a code/description object.
     */
    private static final int OPEN_FAILED = 216;
    private static final int PLAY_FAILED = 348;
    /**
     * Reused by jsmethod_startVideoMerge, which clears it on each call so paths from an earlier
     * merge never join the next one.
     */
    private List<String> videoFilePaths =new ArrayList<>();
    /**
     * Created together with the publisher in jsmethod_init and null until then, which is why most
     * player helpers check it first.
     */
    private EasyAudioPlayer mAudioPlayer;
    private String mFaceDetectionResPath;
    /**
     * Maps an event name to the contexts registered for it; dispatchEvent walks a name's list in
     * registration order.
     */
    private Map<String, List<UZModuleContext>> mEventMap = new HashMap<String, List<UZModuleContext>>();


    /**
     * Returns the shared publisher typed as its base class, or null when none exists.
     */
    public static GLPublisher currentPublisher() {
        return singletonPublisher;
    }

    public TaldelorLivePublisher(UZWebView webView) {
        super(webView);
    }


    /**
     * Calls clean first, which drops any earlier publisher, player binding and listener
     * registrations, so a second init leaves only the new session live. Without a "session" object
     * nothing is created and the publisher stays null.
     */
    public void jsmethod_init(UZModuleContext moduleContext) {

        clean();
        JSONObject sessionJSON = moduleContext.optJSONObject("session");
        moduleContext.optString("url");

        if (sessionJSON != null) {
            GLRoomSession session = GotyeLiveCore.findSession(sessionJSON);
            singletonPublisher = new GLRoomPublisher(session);
            mAudioPlayer = new EasyAudioPlayer();
            // Registering this module as listener routes every publisher callback below into
            // dispatchEvent.
            singletonPublisher.setListener(this);
        }
    }
    /**
     * Copies "videoFiles" into videoFilePaths and then picks one of the two merge variants.
     */
    public void jsmethod_startVideoMerge(UZModuleContext moduleContext){
        String output = moduleContext.optString("output");
        String musicFile = moduleContext.optString("musicFile");
        int start = moduleContext.optInt("startTime", -1);
        JSONArray videoFiles = moduleContext.optJSONArray("videoFiles");

        videoFilePaths.clear();

        for (int i = 0; i < videoFiles.length(); i++) {
            String path=videoFiles.optString(i);
            videoFilePaths.add(path);
        }


        // An absent startTime reads as -1 and selects the plain merge. Otherwise the music variant
        // runs: with startTime 3000 and a reported duration of 10000, the music is converted from
        // 3000 to 13000.
        if (musicFile==null || start==-1){
            startVideoMerge(moduleContext,videoFilePaths,output);
        }else{
            startVideoMerge(moduleContext,videoFilePaths,musicFile,output,start);
        }

    }
    /**
     * Resolves "path" against the widget, opens and plays it, applies any volumes given in the
     * same call and notifies "playerDidStartPlaying" listeners. An empty path returns silently. On
     * an open or play failure, openPlayer has already fired "playerError", so this method just
     * stops.
     */
    public void jsmethod_startPlayMusic(UZModuleContext moduleContext){
        String musicFile = moduleContext.optString("path");
        if (TextUtils.isEmpty(musicFile)) {

            return;
        }
        boolean suc = this.openPlayer(UZUtility.makeRealPath(musicFile, getWidgetInfo()));
        if (!suc) {

            return;
        }
        // Runs after openPlayer because openPlayer sets the song volume to 0.5; a caller-supplied
        // musicVolume overrides that start value.
        this.setVolume(moduleContext);
        dispatchEvent("playerDidStartPlaying", null);
    }
    /**
     * An empty account is ignored; any other value is passed to the publisher.
     */
    public void jsmethod_inviteUser(UZModuleContext moduleContext){
        String account = moduleContext.optString("account");

        if (TextUtils.isEmpty(account)) {

            return;
        }
        singletonPublisher.inviteUser(account);
    }
    public void jsmethod_endPeerConnection(UZModuleContext moduleContext){
        singletonPublisher.endPeerConnection();
    }

    /**
     * speedLevel defaults to 0 when absent; the call has no effect until init has created the
     * player.
     */
    public void jsmethod_setMusicPlaySpeed(UZModuleContext moduleContext){
        int speedLevel = moduleContext.optInt("speedLevel",0);
        if (mAudioPlayer!=null){
            mAudioPlayer.setSpeedLevel(speedLevel);
        }
    }

    /**
     * Always answers with code 200; reports 0 when no player exists.
     */
    public void jsmethod_getMusicPlaySpeed(UZModuleContext moduleContext){
        int speedLevel=0;
        if (mAudioPlayer!=null){
            speedLevel = mAudioPlayer.getSpeedLevel();
        }
        JSONObject music =new JSONObject();
        try {
            music.put("speedLevel",speedLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendCallback(moduleContext, 200,music, true);
    }

    /**
     * resumePlayer fires "playerError" with PLAY_FAILED if play() fails; the outcome is not sent
     * back to this caller.
     */
    public void jsmethod_resumeMusic(UZModuleContext moduleContext){
        resumePlayer();
    }

    public void jsmethod_pauseMusic(UZModuleContext moduleContext){
        pausePlayer();
    }

    /**
     * seekTo defaults to 0, so a call without it moves playback to the start.
     */
    public void jsmethod_seekMusic(UZModuleContext moduleContext){
        long seekTo = moduleContext.optLong("seekTo", 0);
        seekToPlayer(seekTo);
    }


    public void jsmethod_stopPlayMusic(UZModuleContext moduleContext){
        stopPlayer();
    }

    public void jsmethod_setVolume(UZModuleContext moduleContext){
        this.setVolume(moduleContext);
    }

    /**
     * Without a publisher it still succeeds but with a null result; otherwise both volumes are
     * read from the preview.
     */
    public void jsmethod_getVolume(UZModuleContext moduleContext){
        if (singletonPublisher == null) {
            sendCallback(moduleContext, 200, null, true);
            return;
        }
        double micVolume = singletonPublisher.getPreview().getMicVolume();
        double musicVolume = singletonPublisher.getPreview().getSongVolume();
        JSONObject volume =new JSONObject();
        try {
            volume.put("micVolume",micVolume);
            volume.put("musicVolume",musicVolume);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendCallback(moduleContext, 200,volume, true);
    }

    /**
     * Answers with a null result when no player exists; otherwise reports the duration the player
     * returns.
     */
    public void jsmethod_getMusicDuration(UZModuleContext moduleContext){
        if (mAudioPlayer == null) {
            sendCallback(moduleContext, 200, null, true);
            return;
        }
        int musicDuration = mAudioPlayer.getDuration();
        JSONObject music =new JSONObject();
        try {
            music.put("musicDuration",musicDuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendCallback(moduleContext, 200,music, true);
    }

    /**
     * Same pattern as getMusicDuration, but reports the player's current position.
     */
    public void jsmethod_getMusicPosition(UZModuleContext moduleContext){
        if (mAudioPlayer == null) {
            sendCallback(moduleContext, 200, null, true);
            return;
        }
        int musicPosition = mAudioPlayer.getCurrentPosition();
        JSONObject music =new JSONObject();
        try {
            music.put("musicPosition",musicPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendCallback(moduleContext, 200,music, true);
    }

    /**
     * Registers the files and output path with the publisher, then starts the merge; onCompleted
     * answers the original context with path, thumbnail and duration. With an empty list or no
     * publisher it returns without any callback to the caller.
     */
    private void startVideoMerge(final UZModuleContext moduleContext, final List<String> files, String output){
        if (files.isEmpty()) {

            return;
        }
        if (singletonPublisher!=null){
            singletonPublisher.setMergeVideolist(files, output, new GLPublisher.VideoMergerListener() {
                @Override
                public void onCompleted(String reslutPath, String thumbnail, long duration) {
                    JSONObject out =new JSONObject();
                    try {
                        out.put("path",reslutPath);
                        out.put("thumbnail",thumbnail);
                        out.put("duration",duration);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendCallback(moduleContext, 200, out, true);
                }
            });
            // Runs after setMergeVideolist so the merge uses the list and listener that were just
            // registered.
            singletonPublisher.startMergeVideos();
        }
    }

    /**
     * Uses the value returned by setMergeVideolist as the merged duration and converts the music
     * from start to start + duration, so the audio segment matches the video's length. Without a
     * publisher the duration stays 0 and the range collapses to start..start.
     */
    private void startVideoMerge(final UZModuleContext moduleContext,final List<String> files,String bgm, String output, int start){
        if (files.isEmpty()) {
            return;
        }
        if (bgm.isEmpty()){
            return;
        }
        int duration=0;
        if (singletonPublisher!=null){
            duration = singletonPublisher.setMergeVideolist(files, output, new GLPublisher.VideoMergerListener() {
                @Override
                public void onCompleted(String reslutPath, String thumbnail, long duration) {
                    JSONObject out =new JSONObject();
                    try {
                        out.put("path",reslutPath);
                        out.put("thumbnail",thumbnail);
                        out.put("duration",duration);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendCallback(moduleContext, 200, out, true);
                }
            });
        }
        if (mAudioPlayer!=null){
            mAudioPlayer.startConversion(bgm,start,start+duration);
        }

    }

    /**
     * A negative value, including the -1 read for an absent key, leaves that volume unchanged, so
     * a caller can set one volume without the other. Values are narrowed to float for the preview.
     */
    private void setVolume(final UZModuleContext moduleContext){
        if (singletonPublisher == null) {

            return;
        }

        double micVolume = moduleContext.optDouble("micVolume", -1);
        double musicVolume = moduleContext.optDouble("musicVolume", -1);

        if (micVolume >= 0) {
            singletonPublisher.getPreview().setMicVolume((float) micVolume);
        }

        if (musicVolume >= 0) {
            singletonPublisher.getPreview().setSongVolume((float) musicVolume);
        }

    }


    private void pausePlayer() {
        if (null != mAudioPlayer)
            mAudioPlayer.pause();
    }


    private void seekToPlayer(long progress) {
        if (null != mAudioPlayer) {
            mAudioPlayer.seekTo(progress);
        }
    }

    /**
     * With no player it returns true without doing anything; false only comes from a failed
     * play(), which also fires "playerError".
     */
    private boolean resumePlayer() {
        if (null != mAudioPlayer)
            if (mAudioPlayer.play()) {
            } else {
                onPlayFailed(PLAY_FAILED);
                return false;
            }
        return true;
    }

    /**
     * Binds the player and the preview in both directions: the player feeds the preview, and the
     * preview gets this module as its player control and callback. Opening and then playing must
     * both succeed. Each failure fires "playerError" with its own code and returns false, and on
     * success the song volume starts at 0.5.
     */
    private boolean openPlayer(String path) {

        // Closes any current track and clears the preview's references first, so the new binding
        // always starts from a detached state.
        stopPlayer();
        // 重新开始播放
        mAudioPlayer.setPlayerCallback(singletonPublisher.getPreview());
        singletonPublisher.getPreview().setAudioPlayer(this);
        singletonPublisher.getPreview().setAudioPlayerCallback(this);
        if (mAudioPlayer.open(path, 1)) {
        } else {
            onPlayFailed(OPEN_FAILED);
            return false;
        }
        if (mAudioPlayer.play()) {
        } else {
            onPlayFailed(PLAY_FAILED);
            return false;
        }
        singletonPublisher.getPreview().setSongVolume(0.5f);
        return true;
    }

    /**
     * Sends playback failures to "playerError" listeners as a code/description object built by
     * getError.
     */
    private void onPlayFailed(final int errorCode) {
        dispatchEvent("playerError", getError(errorCode));
    }

    /**
     * Tolerates a missing player or publisher. It clears both preview references so the preview no
     * longer points at this module once the player is closed.
     */
    private void stopPlayer() {
        if (null != mAudioPlayer)
            mAudioPlayer.close();
        if (singletonPublisher != null && singletonPublisher.getPreview() != null) {
            singletonPublisher.getPreview().setAudioPlayer(null);
            singletonPublisher.getPreview().setAudioPlayerCallback(null);
        }
    }

    /**
     * mirrored defaults to false when absent.
     */
    public void jsmethod_setMirrored(UZModuleContext moduleContext){
        boolean mirror=moduleContext.optBoolean("mirrored",false);
        singletonPublisher.enableMirror(mirror);
    }


    public void jsmethod_isMirrored(UZModuleContext moduleContext){
        boolean mirror=singletonPublisher.isMirror();
        JSONObject object = new JSONObject();
        try {
            object.put("mirrored",mirror);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCallback(moduleContext, 200,object, true);
    }


    /**
     * Only paths ending in ".mp4" are accepted; any other path returns with no callback. Mic
     * recording defaults to on and speed level to 0. finishRecording relies on this suffix to
     * derive its output and pcm names.
     */
    public void jsmethod_startRecording(UZModuleContext moduleContext){
        String path = moduleContext.optString("path");
        boolean recordMic=moduleContext.optBoolean("enableMic",true);
        int speedlevel=moduleContext.optInt("speedLevel",0);
        if (!path.endsWith(".mp4")){
            return;
        }
        singletonPublisher.startRecording(path,recordMic,speedlevel);
    }

    /**
     * Builds the string by drawing each of length characters uniformly from the base alphabet with
     * a fresh Random; a length of 8 gives 8 characters.
     */
    public static String getRandomString(int length) { //length表示生成字符串的长度
        String base = "abcdefghigklmnopqrstuvwxyz0123456789ABCDEFGHIGKLMNOPQRSTUVWXYZ";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Stops recording, then runs the recorded file through the merger on its own to produce a new
     * file with 8 random characters before ".mp4". On completion the source file is deleted and
     * the caller receives path, thumbnail and duration. It also starts converting the companion
     * ".pcm" file that shares the recording's base name.
     */
    public void jsmethod_finishRecording(final UZModuleContext moduleContext){
        singletonPublisher.finishRecording();
        List<String> filelist = new ArrayList<>();
        String path =singletonPublisher.getUrl();
        // For example, "/a/clip.mp4" becomes something like "/a/clipXy3k9QpZ.mp4". replace
        // rewrites every ".mp4" in the path, not only the suffix.
        String outpath = path.replace(".mp4",getRandomString(8)+".mp4");
        filelist.add(path);
        if (singletonPublisher!=null){
            singletonPublisher.setMergeVideolist(filelist, outpath, new GLPublisher.VideoMergerListener() {
                @Override
                public void onCompleted(String reslutPath, String thumbnail, long duration) {
                    // Deletes the original recording only once the merged copy has been reported,
                    // so one file remains afterwards.
                    File out=new File(path);
                    if (out.exists()){
                        out.delete();
                    }
                    JSONObject object =new JSONObject();
                    try {
                        object.put("path",reslutPath);
                        object.put("thumbnail",thumbnail);
                        object.put("duration",duration);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendCallback(moduleContext, 200, object, true);
                }
            });
        }
        if (mAudioPlayer!=null){
            String bgm =path.replace(".mp4",".pcm");
            mAudioPlayer.startConversion(bgm);
        }

    }

    /**
     * Builds a preview view and places it at "rect", or fills the window when no rect is given,
     * then opens the camera into it. "front", the default, selects the front camera; any other
     * position value selects the other camera. On failure the view is removed and the code -999
     * makes sendCallback report an error.
     */
    public void jsmethod_startPreview(final UZModuleContext moduleContext){
        String tag = moduleContext.optString("preview");
        String cameraPosition = moduleContext.optString("position", "front");


        JSONObject rectInfo = moduleContext.optJSONObject("rect");
        boolean fixed = moduleContext.optBoolean("fixed", false);

        final boolean usingFrontCamera = cameraPosition.equalsIgnoreCase("front");

        final GLVideoView preview = new GLVideoView(moduleContext.getContext());
        preview.setDisplayMode(2);

        int x = 0, y = 0, w = ViewGroup.LayoutParams.MATCH_PARENT, h = ViewGroup.LayoutParams.MATCH_PARENT;

        // optInt reads a missing key as 0, so a rect that lacks w or h produces a zero-sized view.
        if (rectInfo != null) {
            x = rectInfo.optInt("x");
            y = rectInfo.optInt("y");
            w = rectInfo.optInt("w");
            h = rectInfo.optInt("h");
        }

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(w, h);
        params.setMargins(x, y, 0, 0);

        // The view is inserted before the camera opens, which is why the failure callback must
        // remove it again.
        this.insertViewToCurWindow(preview, params, tag, fixed);

        singletonPublisher.startPreview(preview, usingFrontCamera, new GLPublisher.PreviewCallback() {
            @Override
            public void onCameraOpen(boolean success, boolean canUseFaceDetector) {

                if (!success) {
                    TaldelorLivePublisher.this.removeViewFromCurWindow(preview);
                }
                sendCallback(moduleContext, success ? 200 : -999, null, true);
            }
        });

    }

    public void jsmethod_publish(UZModuleContext moduleContext) {
        singletonPublisher.publish();
    }

    public void jsmethod_unpublish(UZModuleContext moduleContext) {
        singletonPublisher.unpublish();
    }

    /**
     * Stops the music and detaches it from the preview before the publisher itself stops.
     */
    public void jsmethod_stop(UZModuleContext moduleContext){
        stopPlayer();
        singletonPublisher.stop();
    }


    public void jsmethod_switchCamera(UZModuleContext moduleContext) {
        singletonPublisher.switchCamera();
    }


    public void jsmethod_setTorchOn(UZModuleContext moduleContext) {
        boolean torchOn = moduleContext.optBoolean("on", false);
        singletonPublisher.enableTorch(torchOn);
    }

    public void jsmethod_getTorchStatus(UZModuleContext moduleContext) {
        boolean torchOn = singletonPublisher.isTorchOn();
        JSONObject result = new JSONObject();
        try {
            result.put("on", torchOn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendCallback(moduleContext, 200, result, true);
    }


    public void jsmethod_setMute(UZModuleContext moduleContext) {
        boolean mute = moduleContext.optBoolean("mute", false);
        singletonPublisher.setMute(mute);
    }

    public void jsmethod_getMuteStatus(UZModuleContext moduleContext) {
        boolean mute = singletonPublisher.isMute();
        JSONObject result = new JSONObject();
        try {
            result.put("mute", mute);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCallback(moduleContext, 200, result, true);
    }


    /**
     * Modifies the VideoPresetCustom constant itself, so these values stay on it for later calls.
     * A missing key sets that field to 0.
     */
    public void jsmethod_setVideoPreset(UZModuleContext moduleContext) {
        VideoPreset preset = VideoPreset.VideoPresetCustom;

        int bps = moduleContext.optInt("bps");
        int fps = moduleContext.optInt("fps");
        int width = moduleContext.optInt("width");
        int height = moduleContext.optInt("height");

        preset.setBps(bps);
        preset.setFps(fps);
        preset.setVideoWidth(width);
        preset.setVideoHeight(height);

        singletonPublisher.setVideoPreset(preset);
    }


    /**
     * convertToJson turns the preset into width, height, bps and fps.
     */
    public void jsmethod_getVideoPreset(UZModuleContext moduleContext) {
        VideoPreset preset = singletonPublisher.getVideoPreset();
        sendCallback(moduleContext, 200, preset, true);
    }

    /**
     * Only "smoothSkin", in any letter case, turns beautify on. Every other value, including the
     * default "normal", turns it off.
     */
    public void jsmethod_setFilter(UZModuleContext moduleContext) {
        String filter = moduleContext.optString("filter", "normal");

        if (filter.equalsIgnoreCase("smoothSkin")) {
            singletonPublisher.enableBeautify(true, true);
        } else {
            singletonPublisher.enableBeautify(false, false);
        }
    }

    /**
     * Derives the name from the beautify state, so only "smoothSkin" or "normal" can ever be
     * reported.
     */
    public void jsmethod_getFilter(UZModuleContext moduleContext) {
        boolean beautyOn = singletonPublisher.isBeautifyOn();
        String filter = beautyOn ? "smoothSkin" : "normal";

        JSONObject result = new JSONObject();
        try {
            result.put("filter", filter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCallback(moduleContext, 200, result, true);
    }

    /**
     * The factor is ignored unless beautify is on, so setFilter with "smoothSkin" must come first.
     */
    public void jsmethod_setSmoothSkinFactor(UZModuleContext moduleContext) {
        double factor = moduleContext.optDouble("factor");

        if (singletonPublisher.isBeautifyOn()) {
            singletonPublisher.setBeautifyValue(factor);
        }
    }

    public void jsmethod_getSmoothSkinFactor(UZModuleContext moduleContext) {
        double factor = singletonPublisher.getBeautifyValue();
        JSONObject result = new JSONObject();
        try {
            result.put("factor", factor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCallback(moduleContext, 200, result, true);
    }


    /**
     * Collects connection time, bitrate and buffering size from the publisher into one success
     * result.
     */
    public void jsmethod_getInfo(UZModuleContext moduleContext) {
        JSONObject info = new JSONObject();
        try {
            info.put("connectionTime", singletonPublisher.getConnectionTime());
            info.put("bps", singletonPublisher.getBps());
            info.put("bufferSize", singletonPublisher.getBufferingSize());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCallback(moduleContext, 200, info, true);
    }

    /**
     * Because the field is declared as GLRoomPublisher, this instanceof test fails only when it is
     * null, so the call returns silently before init. The login code goes straight to
     * sendCallback: 200 means success, and any other code becomes an error with its description.
     */
    public void jsmethod_login(final UZModuleContext moduleContext) {
        if (!(singletonPublisher instanceof GLRoomPublisher)) {
            return;
        }
        boolean force = moduleContext.optBoolean("force", false);

        singletonPublisher.login(force, new GLRoomPublisher.Callback<Void>() {
            @Override
            public void onCallback(int code, Void result) {
                sendCallback(moduleContext, code, null, true);
            }
        });
    }

    public void jsmethod_logout(UZModuleContext moduleContext) {
        if (!(singletonPublisher instanceof GLRoomPublisher)) {
            return;
        }
        singletonPublisher.logout();
    }

    public void jsmethod_beginRecording(UZModuleContext moduleContext) {
        if (!(singletonPublisher instanceof GLRoomPublisher)) {
            return;
        }
        singletonPublisher.beginRecording();
    }

    /**
     * Same null guard as login; the end-recording code is reported the same way.
     */
    public void jsmethod_endRecording(final UZModuleContext moduleContext) {
        if (!(singletonPublisher instanceof GLRoomPublisher)) {
            return;
        }
        singletonPublisher.endRecording(new GLRoomPublisher.Callback<Void>() {
            @Override
            public void onCallback(int code, Void result) {
                sendCallback(moduleContext, code, null, true);
            }
        });
    }

    /**
     * Keeps the context itself under the event name; registering the same context twice adds it
     * twice, so it is notified twice per event.
     */
    public void jsmethod_addEventListener(final UZModuleContext moduleContext) {
        String eventName = moduleContext.optString("name");

        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        List<UZModuleContext> eventHandlerList = mEventMap.get(eventName);

        if (eventHandlerList == null) {
            eventHandlerList = new ArrayList<>();
            mEventMap.put(eventName, eventHandlerList);
        }
        eventHandlerList.add(moduleContext);
    }

    /**
     * Removes every handler registered under the name, not only this context.
     */
    public void jsmethod_removeEventListener(final UZModuleContext moduleContext) {
        String eventName = moduleContext.optString("name");

        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        mEventMap.remove(eventName);
    }

    public void jsmethod_removeAllEventListeners(final UZModuleContext moduleContext) {
        mEventMap.clear();
    }

    /**
     * Host cleanup hook; reuses clean so the publisher and player are released when the module is
     * torn down.
     */
    @Override
    protected void onClean() {
        super.onClean();
        clean();
    }

    /**
     * Stops the player before releasing the publisher because stopPlayer goes through the
     * publisher's preview. Since the publisher is static, releasing it affects every instance.
     */
    private void clean() {
        stopPlayer();
        if (singletonPublisher != null) {
            singletonPublisher.release();
            singletonPublisher = null;
        }
        mEventMap.clear();
    }

    /**
     * Code 200 calls success with the converted result. Any other code calls error with the
     * converted result plus the code/description object from getError.
     */
    private static void sendCallback(UZModuleContext moduleContext, int code, Object result, boolean keepCallback) {

        JSONObject jsonResult = convertToJson(result);


        if (code == 200) {
            moduleContext.success(jsonResult, keepCallback);
        } else {
            moduleContext.error(jsonResult, getError(code), keepCallback);
        }

    }

    /**
     * Builds the {code, description} object used both for callback errors and for error events.
     */
    private static JSONObject getError(int code) {
        JSONObject error = new JSONObject();

        try {
            error.put("code", code);
            error.put("description", getErrorDescription(code));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return error;
    }

    /**
     * Known publisher and player codes each map to a fixed description; any other code gets a
     * generic prefix followed by the number.
     */
    private static String getErrorDescription(int code) {
        switch (code){
            case PLAY_FAILED:
                return "播放歌曲失败";
            case 401:
                return "无效token";
            case -101:
                return "已经有人在直播了";
            case -109:
                return "录制时间过短";
            case -105:
                return "获取直播URL出错";
            case -103:
                return "获取直播状态出错";
            case -108:
                return "获取登录服务器出错";
            case -106:
                return "当前状态不可直播";
            case -107:
                return "请先登录再进行直播";
            case 1011:
                return "当前已有人登录";
            case -102:
                return "网络连接异常";
            case OPEN_FAILED:
                return "打开歌曲失败";
        }
        return "未知错误: " + code;
    }

    /**
     * Only two types are converted: a VideoPreset becomes a four-field object and a JSONObject is
     * returned as is. null and every other type yield null.
     */
    private static JSONObject convertToJson(Object obj) {
        if (obj == null) {
            return null;
        }
        JSONObject result = new JSONObject();

        try {
            if (obj instanceof VideoPreset) {
                VideoPreset preset = (VideoPreset) obj;

                result.put("width", preset.getVideoWidth());
                result.put("height", preset.getVideoHeight());
                result.put("bps", preset.getBps());
                result.put("fps", preset.getFps());

            } else if (obj instanceof JSONObject) {
                return (JSONObject) obj;
            }
            else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * An event with no registered handlers is dropped. Otherwise each handler receives the
     * converted payload, which is null for events sent without info.
     */
    private void dispatchEvent(String eventName, Object eventInfo) {
        List<UZModuleContext> handlerList = mEventMap.get(eventName);

        if (handlerList == null) {
            return;
        }

        for (UZModuleContext handler : handlerList) {
            handler.success(convertToJson(eventInfo), false);
        }
    }

    @Override
    public void onPublisherForcelogout(GLPublisher publisher) {
        dispatchEvent("forceLogout", null);
    }


    /**
     * Both call-answer events carry a {"sendName": ...} payload naming the peer that answered.
     */
    @Override
    public void onPConnectEventAcceptCallback(String sendName) {
        JSONObject object = new JSONObject();
        try {
            object.put("sendName",sendName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchEvent("acceptCall", object);
    }

    @Override
    public void onPConnectEventDenyCallback(String sendName) {
        JSONObject object = new JSONObject();
        try {
            object.put("sendName",sendName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchEvent("denyCall", object);
    }

    @Override
    public void onPConnectEventEndCallback() {
        dispatchEvent("endCall", null);
    }

    /**
     * Connection state changes map one-to-one to the "disconnected", "reconnecting" and
     * "connected" events, with no payload.
     */
    @Override
    public void onPublisherDisconnected(GLPublisher publisher) {
        dispatchEvent("disconnected", null);

    }

    @Override
    public void onRecorderVideoMergeCompleted(GLPublisher publisher) {
        dispatchEvent("videomergecompleted", null);

    }

    @Override
    public void onPublisherReconnecting(GLPublisher publisher) {
        dispatchEvent("reconnecting", null);
    }

    @Override
    public void onPublisherConnected(GLPublisher publisher) {
        dispatchEvent("connected", null);
    }

    /**
     * Forwards the publisher's error code as a code/description object, using the same
     * descriptions as callback errors.
     */
    @Override
    public void onPublisherError(GLPublisher publisher, int errorCode) {
        dispatchEvent("error", getError(errorCode));
    }

    @Override
    public void onPublisherStatusUpdate(GLPublisher publisher) {
        dispatchEvent("statusUpdate", null);
    }

    /**
     * The player-control methods from here on are called by the preview after openPlayer registers
     * this module. They forward to mAudioPlayer and return 0-style defaults when no player exists.
     */
    @Override
    public boolean start() {
        return true;
    }

    @Override
    public void stop() {

        if (null != mAudioPlayer) {
            mAudioPlayer.close();
        }
    }

    @Override
    public int getDuration() {
        if (null != mAudioPlayer) {
            return mAudioPlayer.getDuration();
        }

        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (null != mAudioPlayer)
            return mAudioPlayer.getCurrentPosition();
        return 0;
    }

    @Override
    public void setVolume(float v) {
        if (null != mAudioPlayer) mAudioPlayer.setVolume(v);
    }

    @Override
    public float getVolume() {
        if (null != mAudioPlayer) return mAudioPlayer.getVolume();
        return 0f;
    }
    /**
     * Reports true whenever a player object exists, whatever its playback state.
     */
    @Override
    public boolean isPlaying() {
        return null != mAudioPlayer;
    }

    @Override
    public void onStart() {
    }

    /**
     * End of a track becomes the "playerDidFinishPlaying" event for script listeners.
     */
    @Override
    public void onComplete() {
        dispatchEvent("playerDidFinishPlaying", null);
    }

    /**
     * Only logs; nothing is sent to script listeners for end of stream.
     */
    @Override
    public void onEndofStream() {
        Log.e("publisher", "onEndofStream==========");
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPublisherLowPerformance(GLPublisher publisher, boolean lowPerformance) {

    }

    @Override
    public void onConversionComplete(String pcmPath, String output) {
    }

    @Override
    public void onPlayerPCM(byte[] data, int offset, int size) {

    }
}
