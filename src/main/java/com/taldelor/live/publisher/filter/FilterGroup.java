/*
 * Runs a list of filters one after another on the GPU. prepareFramebuffers gives every filter
 * except the last an offscreen framebuffer backed by a texture. draw then renders filter i into
 * framebuffer i and feeds that texture to filter i+1, and the last filter draws with the caller's
 * matrices. Buffers persist across frames and are rebuilt only when the size or the filter count
 * changes, so the order of calls is: add filters, prepareFramebuffers, draw each frame, release at
 * the end.
 */
package com.taldelor.live.publisher.filter;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.taldelor.live.publisher.gles.Drawable2d;
import com.taldelor.live.publisher.gles.GlUtil;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Resembles a filter that consists of multiple filters applied after each
 * other.
 */
public class FilterGroup<T extends Filter> implements Filter {
    /**
     * The list passed in is kept as is rather than copied, so changes made to it elsewhere change
     * the chain.
     */
    protected List<T> filters;

    protected int framebufferWidth;
    protected int framebufferHeight;

    /**
     * Viewport for the last pass, except when it draws into a non-zero finalFramebuffer without
     * forced size; it defaults to the framebuffer size.
     */
    protected int outputWidth;
    protected int outputHeight;

    /**
     * Each array holds one entry per filter except the last, and index i is where filter i
     * renders.
     */
    protected int[] framebuffers;
    protected int[] renderbuffers;
    protected int[] textures;

    private Drawable2d inputRectangle;
    private Drawable2d outputRectangle;
    /**
     * Target of the last pass, and the framebuffer bound again after each intermediate pass; 0 is
     * the default framebuffer.
     */
    private int finalFramebuffer = 0;

    protected boolean forceFramebufferSize = false;
    /**
     * Identity matrix used as both the vertex and the texture transform for intermediate passes,
     * so the caller's matrices are applied only once, in the last pass.
     */
    public final float[] transformMatrix = new float[16];


    public FilterGroup() {
        this(null);
    }

    public FilterGroup(List<T> filters) {
        if (filters != null) {
            this.filters = filters;
        } else {
            this.filters = new ArrayList<>();
        }

        inputRectangle = new Drawable2d(Drawable2d.Shape.FULL_RECTANGLE);
        outputRectangle = new Drawable2d(Drawable2d.Shape.FULL_RECTANGLE);

        Matrix.setIdentityM(transformMatrix, 0);
    }

    /**
     * Null is ignored. Adding a filter after prepareFramebuffers makes the count check there fail,
     * so the next call rebuilds the buffers.
     */
    public void addFilter(T aFilter) {
        if (aFilter == null) {
            return;
        }
        filters.add(aFilter);
    }

    /**
     * Only records the size; zero values and an unchanged size are ignored, and no GL object is
     * touched.
     */
    @Override
    public void updateOutputSize(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }

        if (width == outputWidth && height == outputHeight) {
            return;
        }

        outputWidth = width;
        outputHeight = height;
    }

    /**
     * Needs at least one filter, because the arrays hold filters.size() - 1 entries. With three
     * filters it builds two framebuffers, two textures and two depth renderbuffers.
     */
    @Override
    public void prepareFramebuffers(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        // Buffers are rebuilt when the size changes, or when filters were added since they were
        // built, so there is always one target per filter except the last.
        if (width == framebufferWidth && height == framebufferHeight
                && framebuffers != null && framebuffers.length == filters.size() - 1) {
            return;
        }
        framebufferWidth = width;
        framebufferHeight = height;

        // Old GL objects are deleted before new ones are created for the new size.
        if (framebuffers != null) {
            releaseFramebuffers();
        }
        // Each child filter prepares its own buffers at the same size.
        for (T filter : filters) {
            filter.prepareFramebuffers(width, height);
        }

        // If updateOutputSize was never called with a real size, the output takes the framebuffer
        // size.
        if (outputHeight == 0 || outputWidth == 0) {
            outputWidth = width;
            outputHeight = height;
        }

        int size = filters.size();
        framebuffers = new int[size - 1];
        renderbuffers = new int[size - 1];
        textures = new int[size - 1];
        for (int i = 0; i < size - 1; i++) {
            // init texture
            GLES20.glGenTextures(1, textures, i);
            GlUtil.checkGlError("glGenTextures");
            GLES20.glBindTexture(getTextureTarget(), textures[i]);
            GlUtil.checkGlError("glBindTexture " + textures[i]);
            // Passing null allocates RGBA storage at the framebuffer size without uploading
            // pixels; the texture becomes the colour attachment below.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, framebufferWidth, framebufferHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(getTextureTarget(), GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(getTextureTarget(), GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(getTextureTarget(), GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(getTextureTarget(), GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GlUtil.checkGlError("glTexParameter");

            // init Framebuffer, associate with texture
            GLES20.glGenFramebuffers(1, framebuffers, i);
            GlUtil.checkGlError("glGenFramebuffers");
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
            GlUtil.checkGlError("glBindFramebuffer " + framebuffers[i]);

            // associate with a renderbuffer
            GLES20.glGenRenderbuffers(1, renderbuffers, i);
            GlUtil.checkGlError("glRenderbuffers");
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbuffers[i]);
            GlUtil.checkGlError("glBindRenderbuffer");
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, framebufferWidth, framebufferHeight);
            GlUtil.checkGlError("glRenderbufferStorage");
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbuffers[i]);
            GlUtil.checkGlError("glFramebufferRenderbuffer");

            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures[i], 0);
            GlUtil.checkGlError("glFramebufferTexture2D");

            int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                throw new RuntimeException("Framebuffer not complete, status=" + status);
            }

            // Unbinding restores texture 0 and the default framebuffer, so later GL calls do not
            // alter these objects.
            GLES20.glBindTexture(getTextureTarget(), 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GlUtil.checkGlError("prepareFramebuffer done");
        }
    }

    @Override
    public void setFinalFramebuffer(int framebuffer) {
        finalFramebuffer = framebuffer;
    }

    @Override
    public void setForceFramebufferSize(boolean force) {
        forceFramebufferSize = force;
    }

    /**
     * With three filters A, B and C, A reads textureId into framebuffers[0], B reads textures[0]
     * into framebuffers[1], and C reads textures[1] into whatever is bound after the rebind below.
     * prepareFramebuffers must have run for the current filter count, or framebuffers is null or
     * too short.
     */
    @Override
    public void draw(final float[] mvpMatrix, final FloatBuffer vertexBuffer,
                     final int coordsPerVertex, final int vertexStride,
                     int firstVertex, int vertexCount, final float[] texMatrix, final FloatBuffer texBuffer,
                     int textureId, final int texStride) {
        int size = filters.size();
        for (int i = 0; i < size; i++) {
            Filter filter = filters.get(i);
            boolean isNotLast = i < size - 1;
            if (isNotLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
                GLES20.glClearColor(0, 0, 0, 1);
            }

            // A single filter is also the last one, so it takes the last-pass branch below with the
            // caller's matrices and the output viewport.
            if (i == 0 && isNotLast) {
                GLES20.glViewport(0, 0, framebufferWidth, framebufferHeight);
                filter.draw(transformMatrix, vertexBuffer, coordsPerVertex, vertexStride, firstVertex, vertexCount,
                        transformMatrix, texBuffer, textureId, texStride);
            } else if (i == size - 1) {
                // A non-zero final target is drawn at framebuffer size unless the size is forced;
                // otherwise the viewport uses the output size.
                if (finalFramebuffer != 0 && !forceFramebufferSize) {
                    GLES20.glViewport(0, 0, framebufferWidth, framebufferHeight);
                } else {
                    GLES20.glViewport(0, 0, outputWidth, outputHeight);
                }
                filter.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, firstVertex, vertexCount,
                        texMatrix, texBuffer, textureId, texStride);
            } else {
                GLES20.glViewport(0, 0, framebufferWidth, framebufferHeight);
                filter.draw(transformMatrix, vertexBuffer, coordsPerVertex, vertexStride, firstVertex, vertexCount,
                        transformMatrix, texBuffer, textureId, texStride);
            }

            // Binding finalFramebuffer after each intermediate pass makes the last pass land
            // there, and textureId then names the texture just rendered.
            if (isNotLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, finalFramebuffer);

                textureId = textures[i];
            }
        }
    }

    /**
     * Ignored by the group and not passed on to the child filters.
     */
    @Override
    public void onFrameChanged(int frameWidth, int frameHeight, int rotation) {

    }

    /**
     * Deletes the group's own buffers first, then releases each child.
     */
    @Override
    public void release() {
        releaseFramebuffers();

        for (T filter : filters) {
            filter.release();
        }
    }

    /**
     * The arrays are set to null after deletion, so a second call deletes nothing and
     * prepareFramebuffers builds afresh.
     */
    private void releaseFramebuffers() {
        if (textures != null) {
            GLES20.glDeleteTextures(textures.length, textures, 0);
            textures = null;
        }

        if (framebuffers != null) {
            GLES20.glDeleteFramebuffers(framebuffers.length, framebuffers, 0);
            framebuffers = null;
        }
        if (renderbuffers != null) {
            GLES20.glDeleteRenderbuffers(renderbuffers.length, renderbuffers, 0);
            renderbuffers = null;
        }
    }

    @Override
    public int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }
}
