/*
 * Applies text styling to Android TextViews: colors, sizes, typefaces, font weight and style, and
 * HTML content. Color and font-padding settings live in one TextTagState object. That object is
 * stored as a view tag under R.color.xn_background_color and is also set as a span over the whole
 * text. setSpannedText creates it on first use, and setStyledText, setTextColorTag and
 * setFontPaddingFlag reuse it, so text set later keeps the same color and padding flag. Font
 * family names are reduced to a fixed list of known system families, and sizes default to 16sp
 * when none is given.
 */
package com.dorrobex.ui.style;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.osm.shop.shopboss.R;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.widget.TextView;

import com.dorrobex.ui.style.model.TextStyleSpec;
import com.dorrobex.ui.style.span.HtmlTagHandler;
import com.dorrobex.ui.style.span.TextTagState;
import com.deepe.base.util.StringChecks;

import java.util.ArrayList;
import java.util.List;

public class TextViewStyler {
    /**
     * System family names accepted by pickFontFamily. Matching is exact, so letter case must
     * agree.
     */
    static final List<String> KNOWN_FAMILIES = new ArrayList<>();

    static {
        KNOWN_FAMILIES.add("casual");
        KNOWN_FAMILIES.add("cursive");
        KNOWN_FAMILIES.add("serif");
        KNOWN_FAMILIES.add("monospace");
        KNOWN_FAMILIES.add("sans");
        KNOWN_FAMILIES.add("sans-serif");
        KNOWN_FAMILIES.add("sans-serif-condensed");
        KNOWN_FAMILIES.add("sans-serif-smallcaps");
        KNOWN_FAMILIES.add("sans-serif-monospace");
        KNOWN_FAMILIES.add("serif-monospace");
    }

    /**
     * Bold and italic together give BOLD | ITALIC, which equals Typeface.BOLD_ITALIC.
     */
    private static int toFontStyleFlags(TextStyleSpec spec) {
        int flags = 0;
        if (spec.isBold()) {
            flags = flags | Typeface.BOLD;
        }
        if (spec.isItalic()) {
            flags = flags | Typeface.ITALIC;
        }
        return flags;
    }

    /**
     * Returns the first entry from splitList that is a known family, so entries ['Arial', 'serif',
     * 'monospace'] give 'serif'. If there is no list or no known entry, the result is sans-serif.
     */
    private static String pickFontFamily(String text) {
        String[] items = StyleStringUtils.splitList(text);
        if (items == null)
            return  "sans-serif";
        for (String item: items) {
            if (KNOWN_FAMILIES.contains(item)) {
                return item;
            }
        }
        return  "sans-serif";
    }

    public static void resetTextStyle(TextView textView) {
        textView.setTextColor(TextStyleSpec.DEFAULT_COLOR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    /**
     * Without a tag, the current text is re-wrapped in a new span carrying the color, with padding
     * flag -1. With a tag, only the tag's colors change; no new text is set, because that same
     * object is already the span on the text.
     */
    public static void setTextColorTag(TextView textView, int textColor) {
        TextTagState tag = (TextTagState) textView.getTag(R.color.xn_background_color);
        if (tag == null) {
            setSpannedText(textView, textView.getText(), textColor, -1);
            return;
        }
        tag.setColors(textColor, 0);
    }

    /**
     * The result always has two entries: the disabled state gets fallbackColor, and the empty
     * state array, which matches any state, gets finalColor. Order matters because ColorStateList
     * uses the first matching entry, so the catch-all must come last.
     */
    public static void setTextColorWithFallback(TextView textView, int finalColor, int fallbackColor) {
        ColorStateList currentColorList = textView.getTextColors();
        if (currentColorList != null) {
            int defaultColor = currentColorList.getDefaultColor();
            final int[] disabledState = new int[]{-android.R.attr.state_enabled};
            int disabledColor = currentColorList.getColorForState(disabledState, defaultColor);
            if (disabledColor != fallbackColor) {
                // use the fallback color when disabled
                disabledColor = fallbackColor;
            }
            textView.setTextColor(new ColorStateList(new int[][]{disabledState, new int[0]},
                    new int[]{disabledColor, finalColor}));
        } else {
            final int[] disabledState = new int[]{-android.R.attr.state_enabled};
            textView.setTextColor(new ColorStateList(new int[][]{disabledState, new int[0]},
                    new int[]{fallbackColor, finalColor}));
        }
    }

    /**
     * A null spec resets to the default typeface at 16sp. Otherwise the family comes from
     * getFontFamily, which returns sans-serif, and the size is applied only when present.
     * intValue() drops any fraction, so a Float or Double of 14.5 becomes 14sp.
     */
    public static void applyTextStyle(TextView textView, TextStyleSpec spec) {
        if (spec == null) {
            textView.setTypeface(Typeface.DEFAULT);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            return;
        }
        int flags = toFontStyleFlags(spec);
        String familyName = getFontFamily(spec);
        Typeface tf = Typeface.create(familyName, flags);
        textView.setTypeface(tf);
        if (spec.getSize() != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, spec.getSize().intValue());
        }
    }

    /**
     * A null size means 16sp, the same default used by resetTextStyle and applyTextStyle.
     */
    public static void setTextSizeValue(TextView textView, FontSize fontSize) {
        float sizeValue = 16;
        if (fontSize != null) {
            sizeValue = fontSize.floatValue();
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeValue);
    }

    /**
     * A view that has a tag keeps its current color and padding flag. A view without one gets
     * color 0 and padding flag -1.
     */
    public static void setStyledText(TextView textView, CharSequence text) {
        TextTagState tag = (TextTagState) textView.getTag(R.color.xn_background_color);
        if (tag == null) {
            setSpannedText(textView, text, 0, -1);
            return;
        }
        setSpannedText(textView, text, tag.getColor(), tag.getPaddingFlag());
    }

    /**
     * Creates and stores the tag on first use, then updates it. Font padding is turned off
     * whenever the flag changes and is never turned back on here. The span is INCLUSIVE_INCLUSIVE
     * over the whole text, so characters inserted at either end also carry the tag's styling.
     */
    public static void setSpannedText(TextView textView, CharSequence text, int textColor, int paddingFlag) {
        SpannableString ss = new SpannableString(text);
        TextTagState tag = (TextTagState) textView.getTag(R.color.xn_background_color);
        if (tag == null) {
            tag = new TextTagState();
            textView.setTag(R.color.xn_background_color, tag);
        }
        tag.setColors(textColor, 0);
        if (paddingFlag != tag.getPaddingFlag()) {
            tag.setPaddingFlag(paddingFlag);
            textView.setIncludeFontPadding(false);
        }

        ss.setSpan(tag, 0, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(ss);
    }

    /**
     * With parseHtml, the string is converted by Html.fromHtml using HtmlTagHandler for extra tags
     * and no image getter. Link clicks are enabled only when supportUrl is also set. Either way
     * the result goes through setStyledText, so the view's tag color and padding flag still apply.
     */
    public static void setHtmlText(TextView textView, CharSequence inputString, boolean parseHtml, boolean supportUrl) {
        Spanned spanned = null;
        if (parseHtml) {
            if (supportUrl) {
                enableLinkMovement(textView);
            }
            HtmlTagHandler tagHandler = new HtmlTagHandler();
            spanned = Html.fromHtml(inputString.toString(), null, tagHandler);
            inputString = spanned;
        }
        setStyledText(textView, inputString);
    }

    /**
     * A numeric weight such as '600' is applied only on API 28 and later, where Typeface.create
     * keeps the current family and italic flag; on older versions it is ignored. For non-numeric
     * input, 'bold' gives bold, and anything else resets to the default typeface, which also
     * clears italic.
     */
    public static void setFontWeight(TextView textView, String weight) {
        if (StringChecks.isNumber(weight)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                boolean italic = false;
                Typeface typeface = textView.getTypeface();
                int style = Typeface.NORMAL;
                if (typeface != null) {
                    style = typeface.getStyle();
                }
                if (style == Typeface.ITALIC || style == Typeface.BOLD_ITALIC) {
                    italic = true;
                }
                textView.setTypeface(Typeface.create(typeface, Integer.parseInt(weight), italic));
            }
            return;
        }
        if ("bold".equals(weight)) {
            textView.setTypeface(null, Typeface.BOLD);
        } else {
            textView.setTypeface(Typeface.DEFAULT);
        }
    }

    private static String getFontFamily(TextStyleSpec spec) {
        return "sans-serif";
    }



    public static void resetSmallTextStyle(TextView textView) {
        textView.setTextColor(TextStyleSpec.DEFAULT_COLOR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.333f);
    }

    /**
     * Does nothing when the flag is unchanged; otherwise it records the flag and turns font
     * padding off. A view without a tag gets its text wrapped with color 0.
     */
    public static void setFontPaddingFlag(TextView textView, int paddingFlag) {
        TextTagState tag = (TextTagState) textView.getTag(R.color.xn_background_color);
        if (tag == null) {
            setSpannedText(textView, textView.getText(), 0, paddingFlag);
            return;
        }
        if (tag.getPaddingFlag() == paddingFlag) {
            return;
        }

        tag.setPaddingFlag(paddingFlag);
        textView.setIncludeFontPadding(false);
    }

    /**
     * Only 'italic' sets italic. Any other value resets to the default typeface, which drops bold
     * as well.
     */
    public static void setFontStyle(TextView textView, String fontStyle) {
        if ("italic".equals(fontStyle)) {
            textView.setTypeface(null, Typeface.ITALIC);
        } else {
            textView.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * When the boolean flag read by isTagTrue is set, the object stored under a second tag id is
     * returned instead of the text. Otherwise the text is returned as a String, or '' when it is
     * null.
     */
    public static <T extends TextView> Object getTextOrTag(T host) {
        CharSequence text = host.getText();
        if (isTagTrue(host)) {
            return host.getTag(android.support.v4.R.color.notification_action_color_filter);
        }
        return (text != null ? text.toString() : "");
    }

    /**
     * Tokens recognized by FontFamilyTokens are handled there. Other names are reduced to a known
     * family, and the current bold or italic style carries over to the new typeface.
     */
    public static void setFontFamily(TextView textView, String familyName) {
        if (FontFamilyTokens.isFamilyToken(familyName)) {
            FontFamilyTokens.applyFamilyToken(textView, familyName);
            return;
        }

        familyName = pickFontFamily(familyName);
        Typeface typeface = Typeface.create(familyName, Typeface.NORMAL);
        int style = Typeface.NORMAL;
        if (textView.getTypeface() != null) {
            style = textView.getTypeface().getStyle();
        }
        textView.setTypeface(typeface, style);
    }

    /**
     * A missing tag counts as false.
     */
    public static <T extends TextView> boolean isTagTrue(T host) {
        Boolean tag = (Boolean)host.getTag(android.support.v4.R.color.notification_icon_bg_color);
        return tag == null ? false : tag.booleanValue();
    }

    /**
     * Leaves an existing movement method in place; only a view with none gets LinkMovementMethod.
     */
    private static void enableLinkMovement(TextView textView) {
        if (textView.getMovementMethod() == null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
