/*
 * Wraps a native player library for live streams. Init loads the library and starts the native
 * side; setDataSource, play, stop and destroy post their native calls onto one background player
 * thread, so they run one at a time in the order they were posted. Each outcome, and each callback
 * that native code makes into the private methods, reaches the listener as a post to the
 * main-thread handler. Every task reads the listener field once into a local, so clearing it
 * affects only tasks that have not read it yet. The statistics getters call native code directly
 * on the caller's thread.
 */
package com.taldelor.live.player.nativelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import com.taldelor.live.core.utils.TaldelorLog;
import com.taldelor.live.player.nativelib.listener.DataSourceError;
import com.taldelor.live.player.nativelib.listener.TaldelorLiveListener;

import java.util.Map;

public class TaldelorLivePlayerSDK {
    private static final String TAG = "TaldelorLivePlayerSDK";
    private final Context activity;
    private TaldelorLiveListener mTaldelorLiveListener = null;
    /**
     * Passed to initTaldelorLiveNative by Init; it stays 1 unless the int overload of
     * TaldelorLiveInit sets another value, such as NO_VIDEO (0).
     */
    private int mVideoFlag = 1;
    /**
     * Becomes true only after Init returns without throwing. Only mute and unmute check it, and
     * they return -1 while it is false.
     */
    private boolean mInitFlag = false;

    private native int initTaldelorLiveNative(int videoFlag);

    private native void stopTaldelorLiveNative();

    private native void releaseTaldelorLiveNative();

    private native void pauseTaldelorLiveNative();

    private native void resumeTaldelorLiveNative() throws TaldelorNotLivePlayingException;

    private native int muteTaldelorLiveNative(int mute);

    private native int setTaldelorLiveDataNative(String source, Map<String, String> headers, int timeout,
                                              int reconnect);

    public native void stopTaldelorLiveRenderFrame();

    public native void attachTaldelorLiveSurface(Surface surface);

    private native long getStreamDelayTimeInfoNative();

    private native long getStreamLoadingTimeInfoNative();

    private native long getVideoBufferCountNative();

    private native long getAudioBufferCountNative();

    private native long getStreamBitrateNative();

    private native long getStreamTotalSizeNative();


    /**
     * Holds the size of the bitmap most recently made by prepareFrame.
     */
    static class RenderedFrame {
        public int height;
        public int width;
    }

    public static final int NO_VIDEO = 0x00;
    public static final int MUTE_ENABLE = 0x01;
    public static final int MUTE_DISABLE = 0x00;
    public static final int NO_STREAM = -2;
    public static final int UNKNOWN_STREAM = -1;

    private long mNativePlayer;
    private long mVideoDurationUs;
    private long mCurrentTimeUs;
    /**
     * Bound to the main looper, so every listener callback runs on the main thread; destroy sets
     * it to null.
     */
    private Handler mHandler;
    /**
     * Bound to the player thread's looper, which serialises the native calls; destroy sets it to
     * null.
     */
    private Handler mPlayerHandler;
    private String JniPath;

    private RenderedFrame mRenderedFrame = new RenderedFrame();

    /**
     * The player thread starts here and keeps running until the task posted by destroy quits its
     * looper.
     */
    public TaldelorLivePlayerSDK(final Context activity) {
        this.activity = activity;
        this.mVideoFlag = 1;
        this.mInitFlag = false;

        mHandler = new Handler(Looper.getMainLooper());
        HandlerThread thread = new HandlerThread("com.taldelor.live.player");
        thread.start();
        mPlayerHandler = new Handler(thread.getLooper());
    }

    /**
     * Uses the current mVideoFlag. If Init throws, mInitFlag stays false and the exception reaches
     * the caller.
     */
    public void TaldelorLiveInit() {
        Init();
        this.mInitFlag = true;
    }

    public void TaldelorLiveInit(int videoFlag) {
        this.mVideoFlag = videoFlag;
        Init();
        this.mInitFlag = true;
    }

    public int mute() {
        if (!this.mInitFlag) {
            return -1;
        }
        // The native result is returned unchanged; only the not-initialised case is mapped to -1
        // here.
        return muteTaldelorLiveNative(MUTE_ENABLE);
    }

    public int unmute() {
        if (!this.mInitFlag) {
            return -1;
        }
        return muteTaldelorLiveNative(MUTE_DISABLE);
    }

    /**
     * Runs on the caller's thread, not the player thread. Any nonzero native code becomes a
     * RuntimeException that carries that code.
     */
    private void Init() {
        System.loadLibrary("TaldelorLivePlayer");
        int retcode = initTaldelorLiveNative(this.mVideoFlag);
        if (retcode != 0) {
            throw new RuntimeException(String.format("Could not initialize player: %d", retcode));
        }
    }

    /**
     * This getter and the ones below do not check mInitFlag and do not go through the player
     * thread.
     */
    public long GetStreamDelayTime() {
        return getStreamDelayTimeInfoNative();
    }

    public long GetStreamLoadingTime() {
        return getStreamLoadingTimeInfoNative();
    }

    public long GetVideoBufferCount() {
        return getVideoBufferCountNative();
    }

    public long GetAudioBufferCount() {
        return getAudioBufferCountNative();
    }

    public long GetStreamBitrate() {
        return getStreamBitrateNative();
    }

    public long GetStreamTotalSize() {
        return getStreamTotalSizeNative();
    }

    /**
     * This returns at once. The native stop and onTaldelorLiveStop happen later, after any tasks
     * already queued on the player thread.
     */
    public void stop() {
        TaldelorLog.d(TAG, "stopping sdk");
        mPlayerHandler.post(new Runnable() {
            @Override
            public void run() {
                TaldelorLog.d(TAG, "stopTaldelorLiveNative");
                stopTaldelorLiveNative();
                TaldelorLog.d(TAG, "stopTaldelorLiveNative done");
                // Read only after the native stop returns, so a listener cleared during the stop
                // gets no onTaldelorLiveStop.
                final TaldelorLiveListener listener = mTaldelorLiveListener;
                if (listener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTaldelorLiveStop();
                        }
                    });
                }
            }
        });
    }

    // Called from native code.
    private void TaldelorLiveExceptionStop() {
        // Native calls into this can come from any thread; the interrupt reaches the listener as
        // onTaldelorLiveInterruptDone on the main thread.
        final TaldelorLiveListener listener = mTaldelorLiveListener;
        if (listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTaldelorLiveInterruptDone();
                }
            });
        }
    }

    // Called from native code.
    @SuppressWarnings("unused")
    private void TaldelorLiveFindVideoSize(final int videoWidth, final int videoHeight) {
        // Width and height are captured as final values so the main-thread post reports the size
        // native code gave.
        final TaldelorLiveListener listener = mTaldelorLiveListener;
        if (listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onGetVideoSize(videoWidth, videoHeight);
                }
            });
        }
    }

    public void play() {
        mPlayerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Stays null when the resume succeeds, so onTaldelorLivePlay(null) means playback
                // resumed and a non-null value carries the native failure.
                TaldelorNotLivePlayingException e = null;
                try {
                    resumeTaldelorLiveNative();
                } catch (TaldelorNotLivePlayingException ex) {
                    e = ex;
                }
                final TaldelorLiveListener listener = mTaldelorLiveListener;
                if (listener != null) {
                    final TaldelorNotLivePlayingException error = e;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTaldelorLivePlay(error);
                        }
                    });
                }
            }
        });
    }

    // Called from native code.
    @SuppressWarnings("unused")
    private Bitmap prepareFrame(int width, int height) {
        // A new ARGB_8888 bitmap is made on every call and handed to the caller; only its size is
        // kept in mRenderedFrame.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mRenderedFrame.height = height;
        mRenderedFrame.width = width;
        return bitmap;
    }

    // Called from native code; falls back to fewer channels if the configuration is rejected.
    @SuppressWarnings("unused")
    private AudioTrack prepareAudioTrack(int sampleRateInHz, int numChannels) {
        // Any count other than 1 maps to stereo, so 6 channels tries stereo first. If that is
        // rejected, the count drops to 2 and stereo is tried again, then to 1 for mono. If mono is
        // rejected too, the exception is rethrown.
        while (true) {
            int channelConfig = (numChannels == 1)
                    ? AudioFormat.CHANNEL_OUT_MONO
                    : AudioFormat.CHANNEL_OUT_STEREO;
            try {
                int bufferSize =
                        AudioTrack.getMinBufferSize(
                                sampleRateInHz,
                                channelConfig,
                                AudioFormat.ENCODING_PCM_16BIT);
                return new AudioTrack(AudioManager.STREAM_MUSIC,
                        sampleRateInHz, channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize * 2,
                        AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException e) {
                if (numChannels > 2) {
                    numChannels = 2;
                } else if (numChannels > 1) {
                    numChannels = 1;
                } else {
                    throw e;
                }
            }
        }
    }


    public void setDataSource(String path) {
        // Null headers and -1 for timeout and reconnect are passed to native code as given.
        this.setDataSource(path, null, -1, -1);
    }

    public void setDataSource(final String path, final Map<String, String> headers,
                              final int timeout, final int reconnect) {
        mPlayerHandler.post(new Runnable() {
            @Override
            public void run() {
                TaldelorLog.d("TaldelorLivePlayer", "setDataSource " + path);
                int retcode = setTaldelorLiveDataNative(path, headers, timeout, reconnect);
                DataSourceError error = null;
                // Only a negative native result becomes an error. Zero or positive reports null to
                // onTaldelorLiveDataSourceLoaded.
                if (retcode < 0) {
                    error = new DataSourceError(retcode);
                }
                TaldelorLog.d("TaldelorLivePlayer", "setDataSource end");
                final TaldelorLiveListener listener = mTaldelorLiveListener;
                if (listener != null) {
                    final DataSourceError dserror = error;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTaldelorLiveDataSourceLoaded(dserror);
                        }
                    });
                }
            }
        });
    }

    public TaldelorLiveListener getTaldelorLiveListener() {
        return mTaldelorLiveListener;
    }

    /**
     * Takes effect for any queued task that has not yet read the field.
     */
    public void setListener(TaldelorLiveListener mTaldelorLiveListener) {
        this.mTaldelorLiveListener = mTaldelorLiveListener;
    }

    public void cleanListener() {
        mTaldelorLiveListener = null;
    }

    /**
     * The listener is cleared first, so results from tasks still queued are not delivered. Stop
     * and release are posted behind those tasks. After this, stop, play and setDataSource must not
     * be called, because mPlayerHandler is null.
     */
    public void destroy() {
        TaldelorLog.d(TAG,"destroying sdk");
        cleanListener();
        if(null != mPlayerHandler) {
            // A local copy is kept because the field is set to null below, before this task runs.
            final Handler handler = mPlayerHandler;
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    TaldelorLog.d(TAG, "releaseTaldelorLiveNative");
                    stopTaldelorLiveNative();
                    releaseTaldelorLiveNative();
                    mRenderedFrame = null;
                    TaldelorLog.d(TAG,"quit thread");
                    // Quitting from inside the task ends the player thread after this last task
                    // finishes.
                    handler.getLooper().quit();
                }
            });
            mPlayerHandler = null;
        }
        if(null != mHandler) {
            // Drops listener posts not yet delivered on the main thread, such as a pending
            // onTaldelorLiveStop.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
