/*
 * A lazily created single instance holding shared recording-session state: an active flag, an
 * output file and an index. It starts inactive, at index 0, with no file.
 */
package app.state;

import java.io.File;

public class RecorderSession {
    private static RecorderSession instance;
    public boolean active;
    public File outputFile;
    public int index;

    private RecorderSession() {
        this.index = 0;
        this.active = false;
    }

    public static RecorderSession getInstance() {
        if (instance == null) {
            instance = new RecorderSession();
        }
        return instance;
    }
}
