/*
 * Reads a pixel text size from a style referenced by a theme attribute.
 */
package app.state;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

public final class ThemeUtils {

    public static float getThemeTextSize(Context context, int id) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(id, typedValue, true);

        int[] textSizeAttr = new int[]{android.R.attr.textSize};
        // typedValue.data is taken as a style resource id, so id must reference a style; a style
        // without textSize yields -1.
        TypedArray a = context.obtainStyledAttributes(typedValue.data, textSizeAttr);
        int index = 0;
        float textSize = a.getDimensionPixelSize(index, -1);
        a.recycle();
        return textSize;
    }
}
