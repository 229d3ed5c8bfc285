package app.state;

import java.io.File;

import fileutil.FileDeleter;

/**
 * Process-wide holder for current files and playback settings; public fields are mutated directly.
 */
public class FileRegistry {
    private static FileRegistry instance;
    public static float leftSpeed = 1.0f;
    public static float leftVolume = 0.5f;
    public static int playPosition = 0;
    public static float rightSpeed = 1.0f;
    public static float rightVolume = 0.5f;
    public static int selectedPosition = 0;

    public File editedFile;

    public Boolean edited = false;

    public File ms;

    public File od;
    public File originalFile;

    public File rf;

    public File tf;

    public File outputFile;

    private FileRegistry() {
        this.rf = null;
        this.originalFile = null;
        this.editedFile = null;
        this.ms = null;
        this.od = null;
        this.outputFile = null;
        this.tf = null;
    }

    /**
     * Clears editedFile and originalFile only; every other field keeps its value.
     */
    public static void reset() {
        getInstance().editedFile = null;
        getInstance().originalFile = null;
    }

    public static FileRegistry getInstance() {
        if (instance == null) {
            instance = new FileRegistry();
        }
        return instance;
    }

    /**
     * Returns editedFile when set, otherwise originalFile; null when both are unset.
     */
    public static File getActiveFile() {
        if (getInstance().editedFile == null) {
            return getInstance().originalFile;
        }
        return getInstance().editedFile;
    }

    // The working files used by recording and mixing are never deleted here
    public static void deleteFile(File file) {
        // Matching is by name only, so files with these names in any folder are kept. A null file
        // throws NullPointerException.
        if (!file.getName().equals("rec_vocal.wav") && !file.getName().equals("sa_mix.wav") && !file.getName().equals("demuxed_audio.wav")) {
            FileDeleter.delete(file);
        }
    }
}
