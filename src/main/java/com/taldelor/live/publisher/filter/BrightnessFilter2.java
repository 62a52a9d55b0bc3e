/*
 * Brightness adjustment filter: it switches to the brightness fragment shader and uploads one
 * float, uBrightness, on each draw, on top of the standard drawing that BaseFilter does.
 */
package com.taldelor.live.publisher.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.taldelor.live.publisher.gles.GlUtil;

import java.nio.FloatBuffer;

/**
 * a filter to adjust brightness
 *
 */

public class BrightnessFilter2 extends BaseFilter {

    /**
     * Value sent as uBrightness; FilterFactory builds this filter with 0.1.
     */
    private float brightness = 1.0f;

    private int brightnessLocation;

    public BrightnessFilter2(Context context, float brightness) {
        super(context);
        this.brightness = brightness;
    }

    @Override
    protected int createProgram(Context context) {
        return GlUtil.createProgramFromFile("vertex_shader", "fragment_shader_ext_brightness");
    }

    @Override
    protected void onInit() {
        super.onInit();
        // The uniform location is looked up once, when the program is initialised, so each draw
        // only has to upload the value.
        brightnessLocation = GLES20.glGetUniformLocation(program, "uBrightness");
        GlUtil.checkLocation(brightnessLocation, "uBrightness");
    }

    @Override
    protected void onDraw(final float[] mvpMatrix, final FloatBuffer vertexBuffer, final int coordsPerVertex, final int vertexStride,
                          final float[] texMatrix, final FloatBuffer texBuffer, final int texStride) {
        super.onDraw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, texStride);

        GLES20.glUniform1f(brightnessLocation, brightness);
    }
}
