/*
 * Lets a script side open and control a peer-to-peer video session through a GLPeerClient.
 * joinRoom discards any earlier session, builds a new client around the current publisher,
 * attaches a GLSurfaceView and then connects. The client reports its state changes through the
 * listener methods, which turn them into JSON events and send them to every context registered
 * under that event name. Failed joins, connection errors and disconnects tear the session down
 * before the event is sent, so the fields are null by the time script code reacts. onClean,
 * leaveRoom and joinRoom all share disposePeerClient for teardown.
 */
package com.taldelor.live.apicloud.gotyelivep2p;

import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.ViewGroup;

import apicloud.live.taldelor.com.gotyelivepublisher.TaldelorLivePublisher;

import com.taldelor.live.peerconnection.GLPeerClient;
import com.taldelor.live.publisher.GLPublisher;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaldelorLiveP2P extends UZModule implements GLPeerClient.OnPConnectionStateListener {

    /**
     * Maps an event name to the contexts registered by addEventListener, kept in registration
     * order; removeEventListener drops every context for a name at once.
     */
    private Map<String, List<UZModuleContext>> mEventMap;

    private GLPeerClient mPeerClient;

    /**
     * Publisher taken at join time; when it is non-null the client shares it and no view is
     * inserted into the window.
     */
    private GLPublisher mPublisher;

    /**
     * Surface that was inserted into the window and that teardown must remove; it stays null when
     * a publisher existed at join and setRendererView was not called.
     */
    private GLSurfaceView mSurfaceView;

    public TaldelorLiveP2P(UZWebView webView) {
        super(webView);
        mEventMap = new HashMap<String, List<UZModuleContext>>();
    }

    @Override
    protected void onClean() {
        super.onClean();
        disposePeerClient();
    }

    /**
     * The ratio is read as a string and parsed, so "1.5" becomes 1.5f and a non-numeric string
     * throws NumberFormatException. Nothing happens before joinRoom or after teardown.
     */
    public void jsmethod_scaleView(UZModuleContext moduleContext){
        boolean isLocal = moduleContext.optBoolean("isLocal");
        int x = moduleContext.optInt("x", 0);
        int y = moduleContext.optInt("y", 0);
        float ratio = Float.valueOf(moduleContext.optString("ratio", "0"));

        if(null != mPeerClient){
            if(isLocal){
                mPeerClient.switchLocalScale(x, y, ratio);
            }else{
                mPeerClient.switchRemoteScale(x, y, ratio);
            }
        }
    }

    public void jsmethod_joinRoom(UZModuleContext moduleContext) {
        String roomId = moduleContext.optString("roomId");
        String localId = moduleContext.optString("localId");
        String remoteId = moduleContext.optString("remoteId");
        // Tearing down first keeps a second join from leaving the old client connected or its view
        // in the window.
        disposePeerClient();
        mPublisher = TaldelorLivePublisher.currentPublisher();
        mPeerClient = new GLPeerClient(moduleContext.getContext(), mPublisher, true);
        mPeerClient.setPeerId(remoteId);
        mPeerClient.setListener(this);
        // Without a publisher, the rendererView object must be present, because its options are
        // read directly to place a full-window surface and set the remote display padding and
        // ratio.
        if (null == mPublisher) {
            JSONObject rendererView = moduleContext.optJSONObject("rendererView");
            String fixedOn = rendererView.optString("fixedOn");
            boolean fixed = rendererView.optBoolean("fixed", true);
            int paddingBottom = rendererView.optInt("paddingBottom", 0);
            int paddingRight = rendererView.optInt("paddingRight", 0);
            float remoteScaleRatio = Float.valueOf(rendererView.optString("ratio", "0"));

            mSurfaceView = new GLSurfaceView(moduleContext.getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            insertViewToCurWindow(mSurfaceView, lp, fixedOn, fixed);
            mPeerClient.setView(mSurfaceView, true);
            mPeerClient.setRemoteDisplay(paddingRight, paddingBottom, remoteScaleRatio);
        } else {
            // With a publisher, the surface goes to the client but is neither inserted nor kept in
            // mSurfaceView, so disposePeerClient has nothing to remove.
            mPeerClient.setView(new GLSurfaceView(moduleContext.getContext()), false);
        }
        // Connecting comes last, after the view and listener are set, so callbacks have both in
        // place.
        mPeerClient.connectToRoom(roomId, localId);
    }

    public void jsmethod_leaveRoom(UZModuleContext moduleContext) {
        disposePeerClient();
    }

    public void jsmethod_setRendererView(UZModuleContext moduleContext) {
        if (null == mPeerClient) {
            return;
        }
        String fixedOn = moduleContext.optString("fixedOn");
        boolean fixed = moduleContext.optBoolean("fixed", true);

        // Any previous surface is removed before its replacement is inserted, so only one surface
        // is ever attached by this module.
        if (null != mSurfaceView) {
            removeViewFromCurWindow(mSurfaceView);
        }
        mSurfaceView = new GLSurfaceView(moduleContext.getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        insertViewToCurWindow(mSurfaceView, lp, fixedOn, fixed);
        mPeerClient.setView(mSurfaceView, null == mPublisher);
    }

    public void jsmethod_addEventListener(UZModuleContext moduleContext) {
        String name = moduleContext.optString("name");
        if (TextUtils.isEmpty(name)) {
            return;
        }
        List<UZModuleContext> moduleContextList = mEventMap.get(name);
        if (null == moduleContextList) {
            moduleContextList = new ArrayList<UZModuleContext>();
            mEventMap.put(name, moduleContextList);
        }
        // The same context registered twice is kept twice and gets each event twice.
        moduleContextList.add(moduleContext);
    }

    public void jsmethod_removeEventListener(UZModuleContext moduleContext) {
        String name = moduleContext.optString("name");
        if (TextUtils.isEmpty(name)) {
            return;
        }
        mEventMap.remove(name);
    }

    public void jsmethod_removeAllEventListeners(UZModuleContext moduleContext) {
        mEventMap.clear();
    }

    /**
     * Disconnects before releasing. The publisher reference is only dropped, not released, because
     * it was obtained from TaldelorLivePublisher.
     */
    private void disposePeerClient() {
        if (null != mPeerClient) {
            mPeerClient.disconnect();
            mPeerClient.release();
            mPeerClient = null;
        }
        if (null != mSurfaceView) {
            removeViewFromCurWindow(mSurfaceView);
            mSurfaceView = null;
        }
        mPublisher = null;
    }

    private void dispatchEvent(String event, JSONObject param) {
        List<UZModuleContext> moduleContextList = mEventMap.get(event);
        if (null == moduleContextList) {
            return;
        }
        for (UZModuleContext moduleContext : moduleContextList) {
            // Every listener receives the same JSONObject, or null for "disconnected".
            moduleContext.success(param, false);
        }
    }

    @Override
    public void onSuccessJoinedPConnectionRoom(final String roomId) {
        JSONObject param = new JSONObject();
        try {
            param.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchEvent("joinedRoom", param);
    }

    @Override
    public void onFailedJoinedPConnectionRoom(final String roomId, final String error) {
        // The session is disposed before listeners are told, so a listener that calls joinRoom
        // starts from clean state.
        disposePeerClient();
        JSONObject param = new JSONObject();
        try {
            // Join failures use code -1 and connection errors use -2, which lets script code tell
            // them apart.
            param.put("code", -1);
            param.put("description", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchEvent("error", param);
    }

    @Override
    public void onPConnectionError(final String error) {
        disposePeerClient();
        JSONObject param = new JSONObject();
        try {
            param.put("code", -2);
            param.put("description", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchEvent("error", param);
    }

    @Override
    public void onP2PConnected(int connectionState) {
        JSONObject param = new JSONObject();
        try {
            // The peer id is the remoteId that joinRoom passed to setPeerId.
            param.put("remoteId", mPeerClient.getPeerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchEvent("connected", param);
    }

    @Override
    public void onP2PDisconnected() {
        disposePeerClient();
        dispatchEvent("disconnected", null);
    }

}
