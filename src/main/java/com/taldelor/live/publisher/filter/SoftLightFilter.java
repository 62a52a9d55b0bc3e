/*
 * Soft-light blend of the input with a second image, given as a texture id or a Bitmap passed to
 * ImageFilter. It uses the two-input vertex shader and the soft-light fragment shader.
 */
package com.taldelor.live.publisher.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.taldelor.live.publisher.gles.GlUtil;

public class SoftLightFilter extends ImageFilter {

    public SoftLightFilter(Context context, int textureId) {
        super(context, textureId);
    }

    public SoftLightFilter(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    protected int createProgram(Context context) {
        return GlUtil.createProgramFromFile("vertex_shader_two_input", "fragment_shader_ext_blend_soft_light");
    }
}
