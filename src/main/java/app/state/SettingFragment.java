/*
 * Builds the settings screen: an app version label, a switch saved as the "ScreenOn" flag in the
 * "PREFERENCE" preferences, a cache-size label with a clear button, and legal and back buttons.
 * The host captured in onAttach must implement MovieSoundInterface, and the buttons wired in
 * onCreateView ask it to show a fragment by tag. onResume measures the internal and external cache
 * directories, and clearing deletes them depth first. The static Base64 helpers also serve
 * VoiceOverStorage's premium flags.
 */
package app.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalrefen.moviesoundeditor.R;

import java.io.File;
import java.util.Locale;

import app.navigation.MovieSoundInterface;
import app.audio.AudioFileUtils;

public class SettingFragment extends Fragment {

    private MovieSoundInterface listener;
    private String logTag = "VO_SETTING";
    private TextView cacheSizeText;
    private LinearLayout settingLayout;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof MovieSoundInterface) {
            listener = (MovieSoundInterface) context;
        } else {
            throw new RuntimeException(context + " must implement MovieSoundInterface");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, @Nullable Bundle state) {
        View v = inflater.inflate(R.layout.vo_fragment_setting, parent, false);

        Switch screenOnOff = v.findViewById(R.id.screenOnOff);
        settingLayout = v.findViewById(R.id.setting_layout);
        TextView appVersion = v.findViewById(R.id.appVersion);
        cacheSizeText = v.findViewById(R.id.current_cache_memory);
        v.findViewById(R.id.clearCache).setOnClickListener(this::onClearCacheClicked);
        String versionName = AudioFileUtils.getVersionName(getContext());
        appVersion.setText(String.format(Locale.US, "version: %s", versionName));
        // Screen change
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        // The flag defaults to false when it has never been written, so the switch starts off on
        // first launch.
        boolean isStatus = sharedPreferences.getBoolean("ScreenOn", false);
        screenOnOff.setChecked(isStatus);
        screenOnOff.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            // This editor is created once with the listener and reused by every toggle; apply
            // writes the change asynchronously.
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("ScreenOn", true);
                    editor.apply();
                    buttonView.setChecked(true);
                } else {
                    editor.putBoolean("ScreenOn", false);
                    editor.apply();
                    buttonView.setChecked(false);
                }
            }
        });

        v.findViewById(R.id.legal).setOnClickListener(this::onLegalClicked);
        v.findViewById(R.id.back).setOnClickListener(this::onBackClicked);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCacheSize();
    }

    /**
     * Deletes the internal and external cache directories, including the directories themselves,
     * then the app's private directories named after the sample categories. An exception at any
     * step, such as requireContext on a detached fragment, is logged and skips the steps after it.
     */
    public void clearCache() {

        try {
            File cache = requireContext().getCacheDir();
            if (cache != null && cache.isDirectory()) {
                deleteRecursive(cache);
            }
            File externalCache = requireContext().getExternalCacheDir();
            if (externalCache != null && externalCache.isDirectory()) {
                deleteRecursive(externalCache);
            }
            String[] samples = {"celebration", "inspiring", "nature", "other", "rock", "romantic", "sadness"};
            for (String sample : samples) {
                File dir = requireContext().getDir(sample, Context.MODE_PRIVATE);
                dir.delete();
            }
        } catch (Exception e) {
            Log.e(logTag, "Clear Cache " + e);
        }
    }

    /**
     * Deletes children before the parent because File.delete removes a directory only once it is
     * empty. Returns false at the first child that cannot be deleted, leaving it, its later
     * siblings and the parent in place.
     */
    public boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String d : fileOrDirectory.list()) {
                boolean success = deleteRecursive(new File(fileOrDirectory, d));
                if (!success) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Sums the byte lengths of regular files below dir, so directories add only their contents: a
     * 100-byte file plus a subfolder holding a 50-byte file gives 150.
     */
    public long computeSize(File dir) {
        long size = 0;
        for (File file : dir.listFiles()) {
            if (file != null && file.isDirectory()) {
                size += computeSize(file);
            } else if (file != null && file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Builds the string with the platform default charset, so it inverts encodeBase64 only for
     * text encoded with that same charset.
     */
    public static String decodeBase64(String coded) {
        byte[] valueDecoded = Base64.decode(coded, Base64.DEFAULT);
        return new String(valueDecoded);
    }

    /**
     * Base64.DEFAULT ends the output with a line break, so keys and values built here include it,
     * and readers must encode through this same method to match.
     */
    public static String encodeBase64(String code) {
        return Base64.encodeToString(code.getBytes(), Base64.DEFAULT);
    }

    private void onLegalClicked(View v) {
        listener.showFragment("FRAGMENT_TAG_LEGAL");
    }

    private void onBackClicked(View v) {
        listener.showFragment("movie_sound_get_movie");
    }

    /**
     * Shows the combined cache size in 1024-based units, for example 1536 bytes as "1.50 KB used";
     * an empty cache shows "0 B used".
     */
    private void updateCacheSize() {
        long size = getCacheSize();
        if (size != 0L) {
            String sizeAsStr = formatSize(size, false);
            String cacheUsedStr = String.format(Locale.US, "%s used", sizeAsStr);
            cacheSizeText.setText(cacheUsedStr);
        } else {
            cacheSizeText.setText("0 B used");
        }
    }

    private long getCacheSize() {

        final Context context = requireContext();
        long size = 0;

        // internal
        File cacheDir = context.getCacheDir();
        size += computeSize(cacheDir);

        // external, null while the external storage is unavailable
        cacheDir = context.getExternalCacheDir();
        if (cacheDir != null) {
            size += computeSize(cacheDir);
        }

        return size;
    }

    private void onClearCacheClicked(View v) {
        clearCache();
        // The label is reset directly instead of recomputed; the next onResume measures the
        // directories again through updateCacheSize.
        cacheSizeText.setText("0 B used");
    }

    /**
     * Picks the largest power of unit not above size via logarithms. With si false, 5242880 bytes
     * gives a ratio of about 2.23, exp 2, prefix "M" and "5.00 MB"; sizes below unit return plain
     * bytes such as "500 B".
     */
    private static String formatSize(long size, boolean si) {

        final int unit = si ? 1000 : 1024;
        if (size < unit) {
            return size + " B";
        }

        final double sizeDouble = size;
        final int exp = (int) (Math.log(sizeDouble) / Math.log(unit));
        final String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        return String.format(Locale.US, "%.2f %sB", sizeDouble / Math.pow(unit, exp), pre);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
