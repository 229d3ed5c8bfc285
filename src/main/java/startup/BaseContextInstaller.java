package startup;

import android.content.Context;

public class BaseContextInstaller {
    /** Multidex-style hook: API 21+ (the app's minimum) loads every dex natively, so nothing to install. */
    public static void install(Context context) {
    }
}
