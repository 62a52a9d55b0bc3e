/*
 * Static factory that turns a FilterType, plus optional float parameters, into a Filter.
 * createFilter builds single-input filters, while createBlendFilter builds filters that mix in
 * another source; types with no case fall back to BaseFilter or PassThroughFilter. The only shared
 * state is the blend texture id. It is read when a Blend filter is constructed, so
 * setBlendTextureId has to come first.
 */
package com.taldelor.live.publisher.filter;

import android.content.Context;

public class FilterFactory {

    private FilterFactory() {
    }

    /**
     * Texture handed to BlendWithTextureFilter; it stays 0 until setBlendTextureId is called.
     */
    private static int blendTextureId;

    public static void setBlendTextureId(int blendTextureId) {
        FilterFactory.blendTextureId = blendTextureId;
    }

    public static Filter createFilter(FilterType type, final Context context,
                                      float... parameters) {
        switch (type) {
            case GrayScale:
                return new ColorFilter(context);
            case BilateralBlur:
                // Both parameters are used only when at least two are given; otherwise the
                // defaults apply.
                if (parameters != null && parameters.length > 1) {
                    return new BilateralBlurFilter(context, parameters[0], parameters[1]);
                } else {
                    return new BilateralBlurFilter(context, 6.0f, 3f);
                }
            // Same two-parameter rule as BilateralBlur, with defaults of 6.0 and 3.0.
            case BeautyFace:
                if (parameters != null && parameters.length > 1) {
                    return new BeautyFaceFilter(context, parameters[0], parameters[1]);
                } else {
                    return new BeautyFaceFilter(context, 6.0f, 3.0f);
                }
            // With fewer than two parameters, the filter's own no-argument defaults apply.
            case BeautyFaceWu:
                if (parameters != null && parameters.length > 1) {
                    return new BeautyFaceWuFilter(context, parameters[0], parameters[1]);
                } else {
                    return new BeautyFaceWuFilter(context);
                }
            // Brightness and Saturation ignore any parameters and use the fixed values 0.1 and
            // 1.1.
            case Brightness:
                return new BrightnessFilter2(context, 0.1f);
            case Saturation:
                return new SaturationFilter2(context, 1.1f);
            case FaceUnity:
                return new PassThroughFilter(context);
            // Types with no case here, such as Normal or Sharpen, get a plain BaseFilter.
            default:
                return new BaseFilter(context);
        }
    }

    /**
     * GrayScale maps to GrayscaleFilter here but to ColorFilter in createFilter, and any type with
     * no case passes its input through.
     */
    public static Filter createBlendFilter(FilterType type, final Context context,
                                           float... parameters) {
        switch (type) {
            case GrayScale:
                return new GrayscaleFilter(context);
            case BeautyFaceWu:
                if (parameters != null && parameters.length > 1) {
                    return new BeautyFaceWuBlendFilter(context, parameters[0], parameters[1]);
                } else {
                    return new BeautyFaceWuBlendFilter(context);
                }
            case FaceUnity:
                return new FaceUnityFilter(context);
            case Blend:
                // blendTextureId is read now, so later calls to setBlendTextureId do not change
                // filters already built.
                return new BlendWithTextureFilter(context, blendTextureId);
            default:
                return new PassThroughFilter(context);
        }
    }

    public enum FilterType {
        Normal, Blend, SoftLight, GaussianBlur, GrayScale, MosaicBLur, BilateralBlur, BeautyFace, BeautyFaceWu, Brightness, Saturation, Sharpen, FaceUnity;

        public String toLowerCaseName() {
            return name().toLowerCase();
        }

        /**
         * Enum.valueOf needs the exact constant name, such as "BeautyFace". It throws
         * IllegalArgumentException for anything else, including the lower-case form from
         * toLowerCaseName, and throws NullPointerException for null.
         */
        public static FilterType fromName(String name) {
            return Enum.valueOf(FilterType.class, name);
        }

        /**
         * Names are compared as strings. Among this enum's constants only Normal, BeautyFaceWu and
         * FaceUnity can match, because the other strings name no constant; "MosaicBlur" differs in
         * case from MosaicBLur.
         */
        public boolean isLegacyFilter() {
            return name().equals(Normal.name())
                    || name().equals("Gray")
                    || name().equals(BeautyFaceWu.name())
                    || name().equals(FaceUnity.name())
                    || name().equals("White")
                    || name().equals("Cartoon")
                    || name().equals("Toon")
                    || name().equals("MosaicBlur")
                    || name().equals("FaceColor");
        }
    }
}
