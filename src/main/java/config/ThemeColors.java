package config;

public class ThemeColors {

    /** Light grey behind an image row until its picture loads. */
    public static int getPlaceholderColor() {
        return 0xFFD6D6D6;
    }
}
