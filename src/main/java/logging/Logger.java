/*
 * Logs errors under one fixed tag; the varargs form applies String.format first.
 */
package logging;

import android.util.Log;

public class Logger {
    private static final String TAG = "MovieSoundEditor";

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}
