/*
 * Saturation adjustment filter: it switches to the saturation fragment shader and uploads one
 * float, uSaturation, on each draw, on top of the standard drawing that BaseFilter does.
 */
package com.taldelor.live.publisher.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.taldelor.live.publisher.gles.GlUtil;

import java.nio.FloatBuffer;

/**
 * a filter to adjust saturation
 *
 */

public class SaturationFilter2 extends BaseFilter {

    /**
     * Value sent as uSaturation; FilterFactory builds this filter with 1.1.
     */
    private float saturation = 1;

    private int saturationLocation;

    public SaturationFilter2(Context context, float saturation) {
        super(context);
        this.saturation = saturation;
    }

    @Override
    protected int createProgram(Context context) {
        return GlUtil.createProgramFromFile("vertex_shader", "fragment_shader_ext_saturation");
    }

    @Override
    protected void onInit() {
        super.onInit();
        // The uniform location is looked up once, when the program is initialised, so each draw
        // only has to upload the value.
        saturationLocation = GLES20.glGetUniformLocation(program, "uSaturation");
        GlUtil.checkLocation(saturationLocation, "uSaturation");
    }

    @Override
    protected void onDraw(final float[] mvpMatrix, final FloatBuffer vertexBuffer, final int coordsPerVertex, final int vertexStride,
                          final float[] texMatrix, final FloatBuffer texBuffer, final int texStride) {
        super.onDraw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, texStride);

        GLES20.glUniform1f(saturationLocation, saturation);
    }
}
