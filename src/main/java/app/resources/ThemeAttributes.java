/*
 * Re-exports one Material theme attribute id under an app-local name.
 */
package app.resources;

public final class ThemeAttributes {
    public static final int customStyleEnabled = com.google.android.material.R.attr.textAppearanceLineHeightEnabled;
}
