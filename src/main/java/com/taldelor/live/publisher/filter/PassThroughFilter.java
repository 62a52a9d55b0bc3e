/*
 * Draws the source texture unchanged with the plain 2D shader pair; FilterFactory uses it for
 * FaceUnity and as the blend fallback.
 */
package com.taldelor.live.publisher.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.taldelor.live.publisher.gles.GlUtil;

/**
 * do nothing, just pass through source texture to render surface
 *
 */

public class PassThroughFilter extends BaseFilter {

    public PassThroughFilter(Context context) {
        super(context);
    }

    @Override
    protected int createProgram(Context context) {
        return GlUtil.createProgramFromFile("vertex_shader", "fragment_shader_2d");
    }

    /**
     * The input is sampled as an ordinary 2D texture.
     */
    @Override
    public int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }
}
