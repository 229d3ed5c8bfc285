package app.util;

import android.content.Context;

import com.google.android.material.resources.MaterialAttributes;

public final class ThemeAttributeReader {
    /**
     * The theme's boolean for the attribute, or the default when the theme does not set it.
     */
    public static boolean getBoolean(Context context, int attr, boolean defaultValue) {
        return MaterialAttributes.resolveBoolean(context, attr, defaultValue);
    }
}
