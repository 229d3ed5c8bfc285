package com.zalrefen.moviesoundeditor.MediaTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaKitTest {
    static { System.loadLibrary("videokit"); }

    @Test
    public void runsFfmpegAndReturnsItsStatus() throws Exception {
        File out = File.createTempFile("tone", ".wav");
        assertEquals(0, MediaKit.RunNativeMediaCommand(new String[]{"-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "sine=duration=0.2", out.getPath()}));
        assertTrue(out.length() > 8000);
        assertNotEquals(0, MediaKit.RunNativeMediaCommand(new String[]{"-loglevel", "quiet",
                "-i", out.getPath() + ".missing", out.getPath()}));
        out.delete();
    }
}
