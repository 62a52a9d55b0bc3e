/*
 * Hosts a full-size TextureView whose SurfaceTexture is wrapped in a new Surface and handed to a
 * weakly held GLPlayer, and scales that view's content through a transform matrix chosen by the
 * display mode. Listener callbacks and window visibility changes save the SurfaceTexture and
 * attach it; detaching from the window or switching players detaches the player's surface. The
 * surface size comes from the listener, the video size from setVideoSize, and the transform is
 * computed only once all four values are nonzero.
 */
package com.taldelor.live.player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.taldelor.live.core.utils.TaldelorLog;

import java.lang.ref.WeakReference;

public class GLPlayerSurfaceView extends RelativeLayout {
/**
 * The video resize will fit mode. SCREEN_FIT will mapping video frame to
 * screen frame with ratio locked.
 */
public final static int SCREEN_FIT = 0;
/**
 * The video resize will stretch mode. SCREEN_STRETCH will mapping video
 * frame to screen frame fully.
 */
public final static int SCREEN_STRETCH = 1;
/**
 * The video resize will crop mode. SCREEN_FILL will mapping video frame to
 * screen frame with ratio locked and will crop the video frame, this is the
 * default.
 */
public final static int SCREEN_FILL = 2;

/**
 * The video resize will center mode. SCREEN_CENTER will mapping video frame to
 * screen frame in 1:1 mode.
 */
public final static int SCREEN_CENTER = 3;

private final static String TAG = "GLPlayerSurfaceView";
private TextureView mTextureView;
private TextureSurfaceListener mListener;
private WeakReference<GLPlayer> mLivePlayer = null;
private boolean mRequestNewAttach;
private boolean mLastTextureDestroyed;
private SurfaceTexture mSavedSurfaceTexture;
private int mDisplayMode;
private int mVideoWidth;
private int mVideoHeight;
private int mSurfaceWidth;
private int mSurfaceHeight;
/**
 * Keeps the surface size in step with the TextureView and attaches the player whenever a texture
 * becomes available.
 */
private class TextureSurfaceListener implements TextureView.SurfaceTextureListener{
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        TaldelorLog.d(TAG,"onSurfaceTextureAvailable " + width + " " + height);
        updateTextureViewSize(width, height);
        // Only the first texture is kept here; a later one replaces it only through
        // onWindowVisibilityChanged.
        if(mSavedSurfaceTexture == null) {
            mSavedSurfaceTexture = surfaceTexture;
        }
        attachSurface();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        TaldelorLog.d(TAG,"onSurfaceTextureSizeChanged " + width + " " + height);
        updateTextureViewSize(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        TaldelorLog.d(TAG,"onSurfaceTextureDestroyed");
        mLastTextureDestroyed = true;
        //wait for next attach
        return mSavedSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
public GLPlayerSurfaceView(Context context) {
    super(context);
    commonInit();
}

public GLPlayerSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
    commonInit();
}

public GLPlayerSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    commonInit();
}

public GLPlayerSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    commonInit();
}
private void commonInit() {
    mListener = new TextureSurfaceListener();
    // Runs before mTextureView exists without failing, because all sizes are still zero and
    // updateTextureViewSize returns early.
    setDisplayMode(SCREEN_FILL);
    mTextureView = new TextureView(getContext());
    mTextureView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    mTextureView.setSurfaceTextureListener(mListener);
    this.addView(mTextureView);
}
@Override
protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    // A live texture is taken first; otherwise the kept texture is reinstalled only after the old
    // one was destroyed.
    if(visibility == View.VISIBLE) {
        if(mTextureView.isAvailable()){
            mSavedSurfaceTexture = mTextureView.getSurfaceTexture();
            attachSurface();
        } else if(mSavedSurfaceTexture != null && mLastTextureDestroyed) {
            mTextureView.setSurfaceTexture(mSavedSurfaceTexture);
            attachSurface();
        } else {
            mRequestNewAttach = true;
        }
    }
}

@Override
protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    detachSurface();
}

/**
 * Sets the resize mode of player. please use below mode:
 * SCREEN_STRETCH, SCREEN_FIT, SCREEN_FILL, SCREEN_CENTER
 *
 * @param mode Choose the valid mode.
 */
public void setDisplayMode(int mode) {
    TaldelorLog.d(TAG, "setDisplayMode " + mode);
    mDisplayMode = mode;
    updateTextureViewSize();
}

public int getDisplayMode() {
    return mDisplayMode;
}
protected void setLivePlayer(GLPlayer player) {
    // Passing the same player again does nothing, which avoids a needless detach and reattach.
    if(mLivePlayer != null && mLivePlayer.get() == player) {
        return;
    }
    // The old player loses its surface before the new one is stored, so two players never share
    // the texture through this view.
    detachSurface();
    if(player != null) {
        mLivePlayer = new WeakReference<>(player);
        attachSurface();
    } else {
        mLivePlayer = null;
    }
}
protected void setVideoSize(int width, int height) {
    TaldelorLog.d(TAG, "setVideoSize " + width + " " + height);
    mVideoWidth = width;
    mVideoHeight = height;
    updateTextureViewSize();
}
private void updateTextureViewSize(int width, int height) {
    mSurfaceWidth = width;
    mSurfaceHeight = height;
    updateTextureViewSize();
}

private void updateTextureViewSize() {
    // A zero in any dimension would divide by zero below, so the transform keeps its previous
    // value until both sizes are known.
    if(mSurfaceWidth == 0 || mSurfaceHeight == 0 || mVideoWidth == 0 || mVideoHeight == 0) {
        return;
    }
    float sx, sy;
    // The ratio of the surface aspect to the video aspect; for example, a 1080x1920 surface with
    // 1280x720 video gives 777600/2457600, about 0.316.
    float scale = (float)(mSurfaceWidth * mVideoHeight)
            /(mSurfaceHeight * mVideoWidth);
    switch (mDisplayMode) {
        case SCREEN_STRETCH:
            sx = 1.0f;
            sy = 1.0f;
            break;
        case SCREEN_CENTER:
            // Scales to the video's own pixel size; for example, 640x360 video on a 1920x1080
            // surface gives 0.333 on each axis.
            sx = (float) mVideoWidth / mSurfaceWidth;
            sy = (float) mVideoHeight / mSurfaceHeight;
            break;
        case SCREEN_FILL:
            // With scale 0.316 the else branch widens x by about 3.16, so the frame fills the
            // height and its sides are cropped.
            if(scale > 1.0f) {
                sx = 1.0f;
                sy = scale;
            } else {
                sx = scale < 1.0f? 1.0f/scale : 1.0f;
                sy = 1.0f;
            }
            break;
        case SCREEN_FIT:
            // With scale 0.316 the else branch shrinks y to 0.316, so the whole frame fits the
            // width and is letterboxed.
            if(scale > 1.0f) {
                sx = 1.0f/scale;
                sy = 1.0f;
            } else {
                sx = 1.0f;
                sy = scale < 1.0f? scale : 1.0f;
            }
            break;
        default:
            sx = 1.0f;
            sy = 1.0f;
    }
    TaldelorLog.d(TAG, "updateTextureViewSize: scaleX "+ sx + " scaleY "+ sy);
    Matrix matrix = new Matrix();
    // Scaling about the surface centre keeps the frame centred whether it grows or shrinks.
    matrix.setScale(sx, sy, mSurfaceWidth / 2, mSurfaceHeight / 2);
    mTextureView.setTransform(matrix);
}
private void detachSurface() {
    GLPlayer player;
    if(mLivePlayer == null) {
        return;
    }
    player = mLivePlayer.get();
    // The referent may have been collected, so only a still-reachable player is told to detach.
    if(mLivePlayer != null && player != null) {
        player.detachSurface();
    }
}

private void attachSurface() {
    if(mLivePlayer == null || mSavedSurfaceTexture == null) {
        return;
    }
    GLPlayer player = mLivePlayer.get();
    if(player != null) {
        // Each attach wraps the saved texture in a fresh Surface, so it runs only when both a
        // player reference and a saved texture exist.
        player.attachSurface(new Surface(mSavedSurfaceTexture));
    }
    mRequestNewAttach = false;
    }
}
