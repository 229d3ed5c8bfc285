package app.audio;

import java.io.File;

/**
 * Editor state shared by the screens and workers.
 */
public class AudioUtils {
    /** How imported audio is applied: 1 replace, 2 mix, 10 add. */
    public static int mode;
    /** The movie the Showroom plays. */
    public static File currentFile;
    /** Folder of the cropped pieces that MovieSoundWorker op 6 overlays. */
    public static File tempDir;
    /** Recorder state: 0 idle, 1 recording, 2 voice playback, 4 saved. */
    private static int recorderMode;

    public static int getRecorderMode() {
        return recorderMode;
    }

    public static void setRecorderMode(int mode) {
        recorderMode = mode;
    }
}
