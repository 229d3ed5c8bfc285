/*
 * Text view that, while the theme's custom style flag is on (missing counts as on), takes its line
 * height from the text appearance style when none is set on the view or its style. At construction
 * the view attributes are checked for a line height first; only if none is found is the text
 * appearance resource id read and its line height applied. Later setTextAppearance calls apply the
 * appearance's line height in the same way.
 */
package app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.resources.ResourceIds;
import app.resources.ThemeAttributes;
import app.theme.ThemeOverlays;
import app.util.ThemeAttributeReader;
import app.util.TypedArrayReader;

/**
 * This view replaces the line height if using a custom
 * {@code android:textAppearance} attribute.
 */
public class LineHeightTextView extends AppCompatTextView {

    /**
     * Uses the platform text view style as the default style attribute.
     */
    public LineHeightTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.textViewStyle);
    }

    /**
     * Reads the line height from the given appearance style, trying the main index before the
     * fallback, and sets it only when one of them gives a non-negative size.
     */
    private void applyLineHeight(Resources.Theme theme, int styleResId) {
        TypedArray taAppearance =
            theme.obtainStyledAttributes(styleResId, ResourceIds.textAppearanceStyleable);
        int lineHeight = getFirstAttrValue(
            getContext(),
            taAppearance,
            ResourceIds.textAppearanceLineHeightIndex,
            ResourceIds.textAppearanceLineHeightFallbackIndex);
        taAppearance.recycle();
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    /**
     * Returns the text appearance resolved from the view attributes and default style, or -1 when
     * none is set.
     */
    private static int readTextAppearanceResId(
            Resources.Theme theme,
            AttributeSet attributeSet,
            int defStyleAttr,
            int defStyleRes) {
        TypedArray taAppearance =
            theme.obtainStyledAttributes(
                attributeSet,
                ResourceIds.textViewStyleable,
                defStyleAttr,
                defStyleRes);
        int textAppearanceResId = taAppearance.getResourceId(ResourceIds.textViewTextAppearanceIndex, -1);
        taAppearance.recycle();
        return textAppearanceResId;
    }

    private void applyLineHeightFromAttrs(AttributeSet attributeSet, int defStyleAttr,
            int defStyleRes) {
        Context context = getContext();
        if (!isCustomStyleEnabled(context))
            return;
        Resources.Theme theme = context.getTheme();
        boolean hasLineHeight =
            LineHeightTextView.hasLineHeightAttribute(
                context,
                theme,
                attributeSet,
                defStyleAttr,
                defStyleRes)
                ;
        // A line height on the view or its style wins, so the appearance is consulted only when
        // none was found.
        if (!hasLineHeight) {
            int textAppearanceResId = readTextAppearanceResId(theme, attributeSet, defStyleAttr, defStyleRes);
            if (textAppearanceResId != -1) {
                applyLineHeight(theme, textAppearanceResId);
            }
        }
     }

    /**
     * Returns the first non-negative dimension, checking the indices in the given order. Returns
     * -1 when none is set or no index is given.
     */
    private static int getFirstAttrValue(Context context, TypedArray attributes, int... index) {
        int result = -1;
        // Stops at the first index giving 0 or more; for example, if the main index is unset (-1)
        // and the fallback gives 24, the result is 24.
        for (int i = 0; i < index.length && result < 0; i++) {
            result = TypedArrayReader.getDimensionPixelSize(context, attributes, index[i], -1);
        }
        return result;
    }

    /**
     * Reports whether the view attributes, default style attribute or default style resource give
     * a line height under either index.
     */
    private static boolean hasLineHeightAttribute(Context context,
            Resources.Theme theme,
            AttributeSet attributeSet,
            int defStyleAttr,
            int defStyleRes) {
        TypedArray taAppearance =
            theme.obtainStyledAttributes(
                attributeSet,
                ResourceIds.textViewStyleable,
                defStyleAttr,
                defStyleRes);
        int resValue = getFirstAttrValue(context,
            taAppearance,
            ResourceIds.textViewLineHeightIndex,
            ResourceIds.textViewLineHeightFallbackIndex
        );
        taAppearance.recycle();
        return resValue != -1;
    }

    @Override
    public void setTextAppearance(Context context, int styleResId) {
        super.setTextAppearance(context, styleResId);
        // The line height is applied after the platform appearance, and only while the custom
        // style flag is on.
        if (!isCustomStyleEnabled(context))
            return;
        applyLineHeight(context.getTheme(), styleResId);
    }

    public LineHeightTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // The context is wrapped with a theme overlay before the super constructor, so attributes
        // resolve against it; applyLineHeightFromAttrs then reads that wrapped context through
        // getContext.
        super(
            ThemeOverlays.wrapWithOverlay(
                context,
                attributeSet,
                defStyleAttr,
                0
            ),
            attributeSet,
            defStyleAttr
        );
        applyLineHeightFromAttrs(attributeSet, defStyleAttr, 0);
    }

    private static boolean isCustomStyleEnabled(Context context) {
        return ThemeAttributeReader.getBoolean(
            context,
            ThemeAttributes.customStyleEnabled,
            true
        );
    }
}
