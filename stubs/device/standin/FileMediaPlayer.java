/*
 * Stand-in for the phone's media framework as MediaPlayer prepares a file: its length, taken from the real file
 * with ffprobe, on top of Robolectric's MediaPlayer, which plays nothing without it. Registered for every
 * Robolectric run in robolectric.properties.
 */
package standin;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(MediaPlayer.class)
public class FileMediaPlayer extends ShadowMediaPlayer {
    /** The file open under the descriptor; what the framework cannot read fails to be set, as on a device. */
    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        DataSource source = DataSource.toDataSource(fd, offset, length);
        if (getMediaInfo(source) == null) {
            String[] probed = null;
            try {
                Field number = FileDescriptor.class.getDeclaredField("fd");
                number.setAccessible(true);
                probed = FileMetadataRetriever.probe(Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number.getInt(fd))).toString());
            } catch (ReflectiveOperationException | IOException e) {
                // not a file: nothing to play
            }
            if (probed == null || probed[probed.length - 1] == null) {
                addException(source, new IOException("setDataSource failed."));
            } else {
                addMediaInfo(source, new MediaInfo(Integer.parseInt(probed[probed.length - 1]), 0));
            }
        }
        super.setDataSource(fd, offset, length);
    }
}
