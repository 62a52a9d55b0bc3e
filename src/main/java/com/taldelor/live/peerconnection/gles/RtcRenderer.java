/*
 * Renders WebRTC I420 frames into a GLSurfaceView, either by uploading three YUV planes into
 * luminance textures or by sampling the external OES texture id the frame carries. The frame
 * producer calls updatePicture, which copies plane data or records the texture id under a lock. On
 * the GL thread, onDrawFrame takes the same lock and runs program selection, location lookup,
 * texture binding, attribute setup and a four-vertex strip draw. setDisplay places and scales the
 * picture inside the surface through the MVP matrix, keeping the rotated frame's aspect ratio.
 * init, run from onSurfaceCreated, must come before updatePicture or draw, because it also creates
 * the lock.
 */
package com.taldelor.live.peerconnection.gles;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.taldelor.live.core.utils.LogUtil;
import com.taldelor.live.publisher.gles.GlUtil;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;

public class RtcRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "RtcRenderer";

    /**
     * Positions the full-screen quad; it stays identity until setDisplay runs with both frame and
     * display sizes known.
     */
    private float[] mMVPMatrix;
	/**
	 * Frame sampling matrix rotated by the frame's rotation; assigned only in setSize.
	 */
	private float[] mTexMatrix;
	/**
	 * Fraction of the aspect-fitted size the picture occupies, multiplied into both scale factors.
	 */
	private float mRatio = 0.4f;
	private float mMvpScaleX = 1f;
	private float mMvpScaleY = 1f;
	private int mWidth;
	private int mHeight;
	/**
	 * Pixel offsets of the picture from the right and bottom edges of the display area, converted
	 * to normalized units in setRenderMatrix.
	 */
	private int mRight;
	private int mBottom;

	private Context mContext;

	private ReentrantLock mLock;

	/**
	 * Stays false until updatePicture has run once; draw returns early while it is false.
	 */
	private boolean seenFrame = false;

	private static final int TEXTURE_BASE = GLES20.GL_TEXTURE5;
	private int[] yuvTextures;

	private int mIncomingRotate;
	private int mIncomingWidth;
	private int mIncomingHeight;
	private int mRotatedWidth;
	private int mRotatedHeight;
	/**
	 * Tightly packed Y, U and V planes; setSize reallocates them whenever the frame size changes.
	 */
	private ByteBuffer[] yuvBuffer;

	private boolean updateTextureProperties = false;

	/**
	 * -1 means not yet created, which release checks before deleting.
	 */
	private int mYUVProgramHandle = -1;
	private int mOESProgramHandle = -1;

	private int oesTexture = -1;

	private enum RendererType {
		RENDERER_YUV,
		RENDERER_TEXTURE
	}

	// Intializers for YUV-based textures.  These must be kept organized with their respective
	// texture indices defined by yuvTextures.
	private int muTexYHandle;
	private int muTexUHandle;
	private int muTexVHandle;

	// Initializer for pure ST-texture from SurfaceTexture.
	private int muTextureHandle;
	/**
	 * Handles to the GL program and various components of it.
	 */
	private int muTexMatrixLoc;
	private int muMVPMatrixLoc;
	private int mPositionHandle;
	private int mTextureCoordHandle;
	private RendererType rendererType;
	private boolean mStandalone;

	/**
	 * When standalone is true, onDrawFrame clears the surface before drawing; otherwise the
	 * picture is drawn over whatever is already there.
	 */
	public RtcRenderer(Context context, boolean standalone) {
		mMVPMatrix = new float[16];
		mContext = context;
		mStandalone = standalone;
	}

	/**
	 * Needs a current GL context, so it runs from onSurfaceCreated; a zero program handle means
	 * compile or link failed.
	 */
	public void init() {
        createTextures();
        mYUVProgramHandle = createYUVProgram(mContext);
        if (mYUVProgramHandle == 0) {
            throw new RuntimeException("Unable to create yuv program");
        }
        mOESProgramHandle = createOESProgram(mContext);
        if (mOESProgramHandle == 0) {
            throw new RuntimeException("Unable to create oes program");
        }
		Matrix.setIdentityM(mMVPMatrix, 0);
        mLock = new ReentrantLock();
	}

	/**
	 * Deletes GL objects but leaves the handle fields unchanged.
	 */
	public void release() {
		if (yuvTextures != null) {
			GLES20.glDeleteTextures(yuvTextures.length, yuvTextures, 0);
		}
		if (mYUVProgramHandle != -1) {
			GLES20.glDeleteProgram(mYUVProgramHandle);
		}
		if (mOESProgramHandle != -1) {
			GLES20.glDeleteProgram(mOESProgramHandle);
		}
	}

	public int getWidth() {
        return mIncomingWidth;
	}

	public int getHeight() {
        return mIncomingHeight;
	}

    /**
     * Buffer sizes follow 4:2:0 sampling: for 640x480, Y gets 640*480 = 307200 bytes and U and V
     * each get 320*240 = 76800; odd sizes are truncated by integer division.
     */
    public void setSize(VideoRenderer.I420Frame frame) {
        mIncomingWidth = frame.width;
        mIncomingHeight = frame.height;
        mRotatedWidth = frame.rotatedWidth();
        mRotatedHeight = frame.rotatedHeight();
        mIncomingRotate = frame.rotationDegree;
        // Folds the frame's rotation into the texture matrix so the shader samples upright without
        // changing vertex positions.
        mTexMatrix = RendererCommon.rotateTextureMatrix(frame.samplingMatrix, frame.rotationDegree);
        LogUtil.info(TAG, String.format(Locale.US, "YuvImageRenderer.setSize: %d x %d @ rotate %d", frame.width, frame.height, frame.rotationDegree));

        int[] strides = {frame.width,  frame.width / 2, frame.width / 2};

        yuvBuffer = new ByteBuffer[3];
        yuvBuffer[0] = ByteBuffer.allocateDirect(strides[0] * frame.height);
        yuvBuffer[1] = ByteBuffer.allocateDirect(strides[1] * frame.height / 2);
        yuvBuffer[2] = ByteBuffer.allocateDirect(strides[2] * frame.height / 2);

        updateTextureProperties = true;
    }

    private long mTotalFrames;
    private long mStartMsec;
	public void updatePicture(final VideoRenderer.I420Frame frame) {
		mLock.lock();
		// Because && binds tighter than ||, this is true for a YUV frame with no buffers yet, for
		// a YUV frame whose width changed, or for any frame whose height differs from the stored
		// height.
		boolean updateFrameSize = frame.yuvFrame && yuvBuffer == null
                || frame.yuvFrame && frame.width != mIncomingWidth
                || frame.height != mIncomingHeight;


		if (updateFrameSize) {
			setSize(frame);
		}

        if (frame.yuvFrame) {
            for (int i = 0; i < 3; ++i) {
                // Chroma planes are half width and half height; nativeCopyPlane reads rows at the
                // source stride and writes them packed at the plane width.
                int width = i == 0 ? mIncomingWidth : mIncomingWidth / 2;
                int height = i == 0 ? mIncomingHeight : mIncomingHeight / 2;
                VideoRenderer.nativeCopyPlane(frame.yuvPlanes[i], width, height, frame.yuvStrides[i], yuvBuffer[i], width);
            }
            rendererType = RendererType.RENDERER_YUV;
        } else {
            // Texture frames store only the id, so the producer's texture must still be valid when
            // draw runs.
            oesTexture = frame.textureId;
            rendererType = RendererType.RENDERER_TEXTURE;
        }

        // Every 100 frames logs frames*1000 divided by elapsed milliseconds; for example, 300
        // frames over 10000 ms logs 30.00.
        if (mTotalFrames == 0) {
            mStartMsec = System.currentTimeMillis();
        } else {
            if (mTotalFrames % 100 == 0) {
                LogUtil.info(TAG, String.format(Locale.US, "decode fps: %.2f", mTotalFrames * 1000.0f / (System.currentTimeMillis() - mStartMsec)));
            }
        }
        mTotalFrames ++;

		seenFrame = true;
		mLock.unlock();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0.5f, 0.5f, 0.5f, 1.0f);
		init();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (mStandalone) {
			// Clear the buffer
			GLES20.glClearColor(0.5f, 0.5f, 0.5f, 1.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}

		draw();
	}

	/**
	 * setSize does not recompute the matrix, so the aspect fit only applies if this is called once
	 * frame dimensions are known; earlier calls leave the previous matrix.
	 */
	public void setDisplay(int right, int bottom, int width, int height, float ratio,
						   float mvpScaleX, float mvpScaleY) {
		mWidth = width;
		mHeight = height;
		mRight = right;
		mBottom = bottom;
		mRatio = ratio;
		mMvpScaleX = mvpScaleX;
		mMvpScaleY = mvpScaleY;

        setRenderMatrix();
	}

    /**
     * 等比例缩放
     */
    private void setRenderMatrix() {
        if (mRotatedWidth == 0
                || mRotatedHeight == 0
                || mWidth == 0
                || mHeight == 0) {
            return;
        }
        // Display-to-frame aspect ratio: a 1080x1920 display with a 480x640 rotated frame gives
        // (1080*640)/(1920*480) = 0.75, so height shrinks to 0.75 and width stays 1.
        float aspect = (mWidth * mRotatedHeight) / (float) (mHeight * mRotatedWidth);
        float scaleW = 1.0f;
        float scaleH = 1.0f;
        if (aspect < 1.0f) {
            scaleH = aspect;
        } else if (aspect > 1.0f) {
            scaleW = 1.0f / aspect;
        }
        // With ratio 0.4 and unit MVP scales, the example above gives scaleW 0.4 and scaleH 0.3.
        scaleW = scaleW * mRatio * mMvpScaleX;
        scaleH = scaleH * mRatio * mMvpScaleY;

        // 移动距离相当于画布坐标系中心为原点，画布范围是 [-1 , -1 , 1 , 1]
        float startX = mMvpScaleX - scaleW - mRight * 2.0f * mMvpScaleX / mWidth;
        float startY = -(mMvpScaleY - scaleH) + mBottom * 2.0f * mMvpScaleY / mHeight;

        resetMVPMatrix();
        // translateM and scaleM both multiply on the right, giving T*S, so vertices are scaled
        // about the origin first and then moved by the translation in normalized units.
        translateMVPMatrix(startX, startY); //  顺序不可变，要先移动，后缩放，平移是按照缩放的结果来的
        scaleMVPMatrix(scaleW, scaleH);
    }

	private void resetMVPMatrix() {
		Matrix.setIdentityM(mMVPMatrix, 0);
	}

	private void scaleMVPMatrix(float sx, float sy) {
		Matrix.scaleM(mMVPMatrix, 0, sx, sy, 1.0f);
	}

	private void translateMVPMatrix(float tx, float ty) {
		Matrix.translateM(mMVPMatrix, 0, tx, ty, 0);
	}

	/**
	 * Quad corners in normalized device coordinates, ordered so a four-vertex triangle strip
	 * covers the whole rectangle.
	 */
	private static final FloatBuffer FULL_RECTANGLE_BUF =
			GlUtil.createFloatBuffer(new float[] {
					-1.0f, -1.0f,   // 0 bottom left
					1.0f, -1.0f,    // 1 bottom right
					-1.0f, 1.0f,    // 2 top left
					1.0f, 1.0f,     // 3 top right
			});

	/**
	 * Simple vertex & fragment shader to map 2D YUV textures to 2D quad
	 */
	private int createYUVProgram(Context context) {
		// Both programs share one vertex shader and differ only in the fragment shader: three 2D
		// planes here, one external texture in the OES program.
		return GlUtil.createProgramFromFile("vertex_shader", "fragment_shader_2d_yuv");
	}


	private int createOESProgram(Context context) {
		return GlUtil.createProgramFromFile("vertex_shader", "fragment_shader_ext");
	}

	/**
	 * The program follows the type of the most recent frame, so YUV and texture frames can
	 * alternate between draws.
	 */
	protected void useProgram() {
		if (rendererType == RendererType.RENDERER_YUV) {
			GLES20.glUseProgram(mYUVProgramHandle);
		} else {
			GLES20.glUseProgram(mOESProgramHandle);
		}
		GlUtil.checkGlError("glUseProgram");
	}

	protected void bindTexture() {
		if (rendererType == RendererType.RENDERER_YUV) {
            // Re-uploads every plane on each draw with one byte per texel; the block after the
            // loop then binds each plane to units 0, 1 and 2 and points the Y, U and V samplers at
            // them.
            for (int i = 0; i < 3; ++i) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yuvTextures[i]);
                if (yuvBuffer != null) {
                    int w = (i == 0) ? mIncomingWidth : mIncomingWidth / 2;
                    int h = (i == 0) ? mIncomingHeight : mIncomingHeight / 2;
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, yuvBuffer[i]);
                    GLES20.glUniform1i(muTexYHandle, i);
                }
            }

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yuvTextures[0]);
            GLES20.glUniform1i(muTexYHandle, 0);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yuvTextures[1]);
            GLES20.glUniform1i(muTexUHandle, 1);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yuvTextures[2]);
            GLES20.glUniform1i(muTexVHandle, 2);
		} else {
            // External textures need the GL_TEXTURE_EXTERNAL_OES target and a samplerExternalOES
            // in the shader; binding to GL_TEXTURE_2D would not sample them.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
            GLES20.glUniform1i(muTextureHandle, 0);
		}
	}

	protected void unbindTexture() {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	protected void disuseProgram() {
		GLES20.glUseProgram(0);
	}

	/**
	 * Locations are fetched on every draw because the active program can change between frames;
	 * only the YUV branch validates them.
	 */
	protected void getGLSLValues() {
		if (rendererType == RendererType.RENDERER_YUV) {
			mPositionHandle = GLES20.glGetAttribLocation(mYUVProgramHandle, "aPosition");
			GlUtil.checkLocation(mPositionHandle, "aPosition");
			mTextureCoordHandle = GLES20.glGetAttribLocation(mYUVProgramHandle, "aTextureCoord");
			GlUtil.checkLocation(mTextureCoordHandle, "aTextureCoord");
			muTexYHandle = GLES20.glGetUniformLocation(mYUVProgramHandle, "u_tex_y");
			GlUtil.checkLocation(muTexYHandle, "u_tex_y");
			muTexUHandle = GLES20.glGetUniformLocation(mYUVProgramHandle, "u_tex_u");
			GlUtil.checkLocation(muTexUHandle, "u_tex_u");
			muTexVHandle = GLES20.glGetUniformLocation(mYUVProgramHandle, "u_tex_v");
			GlUtil.checkLocation(muTexVHandle, "u_tex_v");
			muMVPMatrixLoc = GLES20.glGetUniformLocation(mYUVProgramHandle, "uMVPMatrix");
			GlUtil.checkLocation(muMVPMatrixLoc, "uMVPMatrix");
			muTexMatrixLoc = GLES20.glGetUniformLocation(mYUVProgramHandle, "uTexMatrix");
			GlUtil.checkLocation(muTexMatrixLoc, "uTexMatrix");
		} else {
			mPositionHandle = GLES20.glGetAttribLocation (mOESProgramHandle, "aPosition");
			mTextureCoordHandle = GLES20.glGetAttribLocation (mOESProgramHandle, "aTextureCoord");
			muTextureHandle = GLES20.glGetUniformLocation(mOESProgramHandle, "u_Texture");
			muMVPMatrixLoc = GLES20.glGetUniformLocation(mOESProgramHandle, "uMVPMatrix");
			muTexMatrixLoc = GLES20.glGetUniformLocation(mOESProgramHandle, "uTexMatrix");
		}
	}

	/**
	 * The vertex and texture-coordinate buffers are shared by both programs; the matrices come
	 * from setRenderMatrix and setSize.
	 */
	protected void bindGLSLValues() {
		int programHandle;
		if (rendererType == RendererType.RENDERER_YUV) {
			programHandle = mYUVProgramHandle;
		} else {
			programHandle = mOESProgramHandle;
		}

		/*
		 * Link position
		 */
		setVertexAttribArray(programHandle, mPositionHandle, 2, FULL_RECTANGLE_BUF);
		setVertexAttribArray(programHandle, mTextureCoordHandle, 2, FULL_RECTANGLE_TEX_BUF);
		GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, mTexMatrix, 0);
	}

	protected void drawArrays() {
		// Four vertices as a triangle strip form two triangles, (0,1,2) and (1,2,3), covering the
		// quad.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	protected void unbindGLSLValues() {
		GLES20.glDisableVertexAttribArray(mPositionHandle);
		GLES20.glDisableVertexAttribArray(mTextureCoordHandle);
	}

	/**
	 * Draw the current frame in the GLSurfaceView frame. 
	 */
	public void draw() {
		// Holding the lock through the whole GL sequence stops updatePicture from reallocating
		// buffers or switching the renderer type during the upload.
		mLock.lock();

		
		if (!seenFrame) {
			LogUtil.warn(TAG, "not seenFrame");
			mLock.unlock();
			return;
		}

		useProgram();

		getGLSLValues();

		bindTexture();

		bindGLSLValues();

		drawArrays();

		unbindGLSLValues();

		unbindTexture();

		disuseProgram();

		mLock.unlock();
	}


	/**
	 * Texture coordinate data.
	 */
	private static final FloatBuffer FULL_RECTANGLE_TEX_BUF =
			GlUtil.createFloatBuffer(new float[] {
					0.0f, 0.0f,     // 0 bottom left
					1.0f, 0.0f,     // 1 bottom right
					0.0f, 1.0f,     // 2 top left
					1.0f, 1.0f,     // 3 top right
			});

	/**
	 * Allocates 640x640 placeholder storage per plane, which bindTexture replaces with frame-sized
	 * images; linear filtering and edge clamping apply to all three.
	 */
	private void createTextures() {
		yuvTextures = new int[3];
		GLES20.glGenTextures(3, yuvTextures, 0);
        for (int i = 0;  i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,  yuvTextures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, 640, 640, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        }
	}

    /**
     * Enables a vertex attribute for rendering and specifies the value of the vertex attribute.
     * @param programHandle the program to bind values to
     * @param location the attribute to enable
     * @param size number of components per vertex
     * @param buffer the (x, y, z, ...) array of data.
     */
    public void setVertexAttribArray(int programHandle, int location, int size, FloatBuffer buffer) {
        // -1 is the handle value before init; init rejects a zero handle, so a failed program
        // never gets this far.
        if (programHandle == -1) {
            throw new RuntimeException("The program has been released");
        }
        GLES20.glEnableVertexAttribArray(location);
        GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, buffer);
    }
}
