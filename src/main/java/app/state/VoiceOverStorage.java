/*
 * Finds and creates the app's storage folders, deletes cache trees, checks media files for audio,
 * reads premium purchase flags and checks runtime permissions. getBackgroundsDir, clearCache and
 * hasPermissions are reached through the single eagerly created instance from getInstance, while
 * the rest are static. Movie and voice-over folders sit under a shared "VoiceOver_File" folder,
 * placed in the public Movies or Music directory from Android R on and in the external storage
 * root below it. Premium flags are read through SettingFragment's Base64 helpers, so whatever
 * writes them must use the same encoding.
 */
package app.state;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;

public class VoiceOverStorage {
    private final static VoiceOverStorage INSTANCE = new VoiceOverStorage();
    private static String TAG = "VoiceOverUtils";

    private VoiceOverStorage() {
    }

    public static VoiceOverStorage getInstance() {
        return INSTANCE;
    }

    /**
     * Deletes depth first so each directory is empty before its own delete; listFiles returns null
     * for a non-directory or on an I/O error, and then only dir itself is deleted. Returns false
     * at the first child that cannot be removed.
     */
    private boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null && children.length > 0) {
            for (File c : children) {
                boolean deleted;

                if (c.isDirectory()) {
                    deleted = deleteDir(c);

                } else {
                    deleted = c.delete();
                }

                if (!deleted) {
                    return false;
                }

            }
        }

        return dir.delete();
    }

    /**
     * Returns the app-specific external folder "MovieSoundBackgrounds", or null when context is
     * null or external storage is unavailable.
     */
    public File getBackgroundsDir(Context context) {
        File imagesDir;
        if (context == null) return null;
        imagesDir = context.getExternalFilesDir("MovieSoundBackgrounds");
        if (imagesDir == null) return null;
        if (!imagesDir.exists()) {
            imagesDir.mkdir();
        }

        return imagesDir;
    }

    /**
     * Both branches yield VoiceOver_File/VO_MyMovies, since the leading separator in the child
     * name still resolves beneath filePath; mkdirs creates the subfolder even if the parent mkdir
     * did not.
     */
    public static File getMoviesDir(Context context) {
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.R) {

            File filePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "VoiceOver_File");
            if (!filePath.exists()) {
                filePath.mkdir();
            }
            File myDir = new File(filePath, File.separator + "VO_MyMovies");
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            return myDir;

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] PERMISSIONS_REQUIRED = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                for (String permission : PERMISSIONS_REQUIRED) {
                    ContextCompat.checkSelfPermission(context, permission);
                }

            }
            File filePath = new File(Environment.getExternalStorageDirectory() + File.separator + "VoiceOver_File");
            if (!filePath.exists()) {
                filePath.mkdir();
            }
            File myDir = new File(filePath, File.separator + "VO_MyMovies");
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            return myDir;

        }
    }

    /**
     * Same layout as getMoviesDir, but under the Music directory and ending in VO_MyVoiceOver.
     */
    public static File getVoiceOverDir(Context context) {
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.R) {
            File filePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "VoiceOver_File");
            if (!filePath.exists()) {
                filePath.mkdir();
            }
            File myDir = new File(filePath, File.separator + "VO_MyVoiceOver");
            if (!myDir.exists()) {
                myDir.mkdirs();
            }

            return myDir;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] PERMISSIONS_REQUIRED = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                for (String permission : PERMISSIONS_REQUIRED) {
                    ContextCompat.checkSelfPermission(context, permission);
                }

            }
            File filePath = new File(Environment.getExternalStorageDirectory() + File.separator + "VoiceOver_File");
            if (!filePath.exists()) {
                filePath.mkdir();
            }
            File myDir = new File(filePath, File.separator + "VO_MyVoiceOver");
            if (!myDir.exists()) {
                myDir.mkdirs();
            }

            return myDir;
        }
    }

    /**
     * Returns true only when the retriever reports METADATA_KEY_HAS_AUDIO as "yes"; a missing key,
     * an unreadable path or any exception yields false. release runs in finally, so the retriever
     * is freed even when setDataSource throws.
     */
    public static boolean hasAudioTrack(String filePath) {
        boolean result = false;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);
                String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                if (hasAudio != null && hasAudio.equals("yes")) {
                    result = true;
                }
            } finally {
                retriever.release();
            }
        } catch (Exception e) {
            Log.e(TAG, "MediaMetadataRetriever failed " + e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Each flag is stored under the Base64 form of its name with a Base64 value, and a missing key
     * falls back to encoded "no". Returns true as soon as any of the three flags decodes to "yes",
     * otherwise false, including for a null context.
     */
    public static boolean hasPremiumAccess(Context context) {
        if (context == null) return false;
        boolean premium_user = false;
        SharedPreferences prefs = context.getSharedPreferences(AppConstants.PREFS_KEY, 0);
        String key_remove_ads = SettingFragment.encodeBase64("remove_voiceover_ads");
        String key_be_part_of_journey = SettingFragment.encodeBase64("be_part_of_journey");
        String key_all_features_lifetime = SettingFragment.encodeBase64("all_features_lifelong");
        String base64_no = SettingFragment.encodeBase64("no");

        try {
            String is_remove_ads = SettingFragment.decodeBase64(prefs.getString(key_remove_ads, base64_no));
            if (is_remove_ads.equals("yes")) {
                return true;
            }
            String is_be_part_of_journey = SettingFragment.decodeBase64(prefs.getString(key_be_part_of_journey, base64_no));
            if (is_be_part_of_journey.equals("yes")) {
                return true;
            }

            String is_all_features_lifelong = SettingFragment.decodeBase64(prefs.getString(key_all_features_lifetime, base64_no));
            if (is_all_features_lifelong.equals("yes")) {
                return true;
            }
        } catch (NullPointerException e) {
            premium_user = false;
            e.printStackTrace();
        }

        return premium_user;

    }

    /**
     * Deletes the internal and then the external cache directory, including the directories
     * themselves; the external one is skipped when null, and deletion results are ignored.
     */
    public void clearCache(Context context) {
        if (context == null) return;
        File cache = context.getCacheDir();
        if (cache != null && cache.isDirectory()) {
            deleteDir(cache);

        }
        cache = context.getExternalCacheDir();
        if (cache != null && cache.isDirectory()) {
            deleteDir(cache);
        }

    }

    /**
     * Returns false at the first permission not granted. Below API M, or with a null context or
     * array, it returns true, as it does for an empty list.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

}
