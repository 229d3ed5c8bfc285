/*
 * Holds app-wide settings as static fields: permission lists, a page link and page name, two
 * bitrate values and the genre labels. Only GENRES is final, so every other field can be
 * reassigned at runtime by any caller.
 */
package app.state;

public class AppConstants {
    public static String PREFS_KEY = "PREFERENCE";
    public static String[] PERMISSIONS = {"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * The same two storage permissions as PERMISSIONS, without RECORD_AUDIO.
     */
    public static String[] STORAGE_PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    public static String FACEBOOK_URL = "https://www.facebook.com/SamplePage-100000000000000";
    public static String FACEBOOK_PAGE = "SamplePage-100000000000000";
    public static int HIGH_BITRATE = 128000;
    public static int BITRATE = 128;
    public static final String[] GENRES = {"Celebration", "Nature", "Inspiring", "Romantic", "Relaxing", "Rock", "Sadness", "Other"};

    public static int fi = 0;
}
