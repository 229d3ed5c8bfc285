package com.zalrefen.moviesoundeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaveformSeekBarTest {
    /** With no unplayed colour and no opacity set, the unplayed waveform is the played colour at alpha 200. */
    @Test
    public void unplayedWaveformIsVisible() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File wav = new File(app.getCacheDir(), "tone.wav");
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=1", wav.getPath()).start().waitFor());
        WaveformSeekBar bar = new WaveformSeekBar(app,
                Robolectric.buildAttributeSet().addAttribute(R.attr.playedColor, "#FF0000FF").build());
        bar.setAudio(new FileInputStream(wav));
        bar.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(60, MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 60);
        Bitmap bitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        bar.draw(new Canvas(bitmap));
        int alpha = Color.alpha(bitmap.getPixel(99, 30)) + Color.alpha(bitmap.getPixel(100, 30));
        assertTrue("alpha " + alpha, alpha > 150 && alpha < 260);
    }
}
