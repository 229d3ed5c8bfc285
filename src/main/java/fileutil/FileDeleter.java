package fileutil;

import java.io.File;

public class FileDeleter {
    /**
     * Deletes a file, or a folder with everything in it; returns whether it is gone.
     */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
