package app.audio;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;

public class AudioFileUtils {
    /** The emulator, whose banners are test ads. */
    public static String testDeviceId = AdRequest.DEVICE_ID_EMULATOR;

    /**
     * Length in milliseconds: from the header of a PCM WAV file, else as the media framework
     * reads it; 0 when it cannot be read.
     */
    public static long getDuration(File file) {
        long[] wav = readWavHeader(file);
        if (wav != null) {
            return wav[1] * 1000L / Math.max(1, wav[0]);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    /** Sample frames in a PCM WAV file (data bytes / block align); 0 when it is no WAV. */
    public static long getSampleCount(File file) {
        long[] wav = readWavHeader(file);
        return wav == null ? 0 : wav[1] / Math.max(1, wav[2]);
    }

    public static long getFileSize(File file) {
        return file.length();
    }

    /** A name that no movie in the folder has yet, with a random number of the given digits. */
    public static String generateFileName(File dir, int digits) {
        Random random = new Random();
        String name;
        do {
            StringBuilder number = new StringBuilder();
            for (int i = 0; i < digits; i++) {
                number.append(random.nextInt(10));
            }
            name = "Movie_" + number;
        } while (new File(dir, name + ".mp4").exists());
        return name;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Pads the screen's root so that its content stays clear of the system bars. */
    public static void applyInsets(View root, Activity activity) {
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
    }

    /** {byte rate, data bytes, block align} of a WAV file, or null when it is no WAV. */
    private static long[] readWavHeader(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!new String(id, "US-ASCII").equals("RIFF")) {
                return null;
            }
            in.skipBytes(8);
            long byteRate = 0, blockAlign = 1;
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(id);
                long size = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
                String chunk = new String(id, "US-ASCII");
                if (chunk.equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
                    blockAlign = Short.toUnsignedInt(Short.reverseBytes(in.readShort()));
                    in.skipBytes((int) size - 14);
                } else if (chunk.equals("data")) {
                    return new long[]{byteRate, Math.min(size, in.length() - in.getFilePointer()), blockAlign};
                } else {
                    in.skipBytes((int) (size + (size & 1)));
                }
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }
}
