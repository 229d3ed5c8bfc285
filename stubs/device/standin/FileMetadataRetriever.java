/*
 * Stand-in for the phone's media framework as MediaMetadataRetriever reads a file: its length and whether it
 * has sound, taken from the real file with ffprobe. Registered for every Robolectric run in
 * robolectric.properties; Robolectric's own answers nothing about a file.
 */
package standin;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.charset.StandardCharsets;

@Implements(MediaMetadataRetriever.class)
public class FileMetadataRetriever extends ShadowMediaMetadataRetriever {
    private String[] probed;

    /**
     * The file's length in ms and its stream types ("video", "audio"...), as ffprobe reads them; null when
     * it is no media file.
     */
    static String[] probe(String path) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_type",
                    "-of", "default=nw=1:nk=1", path).redirectInput(new File("/dev/null")).start();
            String[] lines = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim().split("\n");
            if (p.waitFor() != 0 || lines[0].isEmpty()) return null;
            String seconds = lines[lines.length - 1];
            lines[lines.length - 1] = seconds.equals("N/A") ? null : "" + Math.round(Double.parseDouble(seconds) * 1000);
            return lines;
        } catch (Exception e) {
            return null;
        }
    }

    /** As the framework: a file that it cannot read is refused. */
    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        probed = probe(path);
        if (probed == null) throw new IllegalArgumentException("setDataSource failed: " + path);
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        String value = super.extractMetadata(keyCode);
        if (value != null || probed == null) return value;
        if (keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION) return probed[probed.length - 1];
        if (keyCode == MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) {
            for (int i = 0; i < probed.length - 1; i++) if (probed[i].equals("audio")) return "yes";
        }
        return null;
    }
}
