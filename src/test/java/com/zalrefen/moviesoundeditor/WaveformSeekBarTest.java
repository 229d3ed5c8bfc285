/*
 * Draws WaveformSeekBar into a 200x60 ARGB bitmap under Robolectric's native graphics mode and
 * reads pixel alpha to see what the bar painted. Test audio is made by running ffmpeg's lavfi sine
 * source into WAV files in the cache dir, so ffmpeg must be on the PATH. A draw starts a
 * background decode. The tests then sleep, idle the main looper so that anything the decode posted
 * back runs, and draw again so the decoded columns reach the bitmap.
 */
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
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaveformSeekBarTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the shared target of every helper-based draw. Its 200x60 size matches the measure
     * and layout in bar(), so a bitmap x is the same as a view x.
     */
    private final Bitmap bitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);

    private File wav(String name, String filter) throws Exception {
        File wav = new File(app.getCacheDir(), name);
        // The test fails at once if ffmpeg exits non-zero, so a missing file is never passed on;
        // -y overwrites a file left by an earlier run.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", filter,
                wav.getPath()).start().waitFor());
        return wav;
    }

    private WaveformSeekBar bar(InputStream audio) {
        WaveformSeekBar bar = new WaveformSeekBar(app,
                Robolectric.buildAttributeSet().addAttribute(R.attr.playedColor, "#FF0000FF").build());
        // Labels are switched off, so the alpha sums below count only the other pixels the bar
        // draws.
        bar.setTimeLabelsVisible(false);
        bar.setAudio(audio);
        // EXACTLY specs force the view to the bitmap's size, and layout then gives it bounds for
        // draw().
        bar.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(60, MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 60);
        return bar;
    }

    /** Draws, which starts a decode when one is pending, and lets that decode end. */
    private void drawAndWait(WaveformSeekBar bar) throws Exception {
        bar.draw(new Canvas(bitmap));
        // The fixed 500 ms sleep is the only wait for the background decode, so the decode must
        // finish within it; idling the main looper then runs whatever it posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Alpha of the column at x, summed over rows from..to. */
    private int alpha(int x, int from, int to) {
        int sum = 0;
        // Each row adds column x and column x-1, so a one-pixel-wide waveform column that falls on
        // either side still counts. Both ends are inclusive: rows 28..32 are five rows, or ten
        // pixels.
        for (int y = from; y <= to; y++) sum += Color.alpha(bitmap.getPixel(x, y)) + Color.alpha(bitmap.getPixel(x - 1, y));
        return sum;
    }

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
        // The first draw only starts the decode, and the draw after the wait paints the columns.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        bar.draw(new Canvas(bitmap));
        // These are two neighbouring pixels at mid-height. One pixel at alpha 200 gives 200,
        // inside the 150..260 window. Two fully opaque pixels (510) or an empty pair (0) both
        // fail.
        int alpha = Color.alpha(bitmap.getPixel(99, 30)) + Color.alpha(bitmap.getPixel(100, 30));
        assertTrue("alpha " + alpha, alpha > 150 && alpha < 260);
    }

    /** A track of fewer samples than the view has pixels gets one column per sample. */
    @Test
    public void trackShorterThanTheViewIsDrawn() throws Exception {
        // A 2 ms tone holds fewer samples than the bar has pixels, which forces the short-track
        // path.
        WaveformSeekBar bar = bar(new FileInputStream(wav("short.wav", "sine=frequency=440:duration=0.002")));
        drawAndWait(bar);
        bar.draw(new Canvas(bitmap));
        // Column 50 is read around mid-height, where even a quiet column leaves pixels.
        assertTrue(alpha(50, 28, 32) > 0);
    }

    /** A decode still running when reset() comes adds none of its columns to the new track's. */
    @Test
    public void resetDropsTheColumnsOfTheDecodeBefore() throws Exception {
        CountDownLatch go = new CountDownLatch(1);
        // Every read blocks on the latch, so the first decode cannot move past its first read
        // until after reset(). An interrupt while it waits is rethrown as InterruptedIOException,
        // which fits read's IOException signature.
        InputStream slow = new FilterInputStream(new FileInputStream(wav("loud.wav", "sine=frequency=440:duration=1"))) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                try {
                    go.await();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                return super.read(b, off, len);
            }
        };
        WaveformSeekBar bar = bar(slow);
        // This draw starts decoding the slow stream, which then parks inside read().
        drawAndWait(bar);
        // The new track is 0.5 s of tone padded with silence to 1 s, so its left half is loud and
        // its right half is flat.
        bar.setAudio(new FileInputStream(wav("half.wav", "sine=frequency=440:duration=0.5,apad=whole_dur=1")));
        bar.reset();
        // The latch opens only after reset(), so the old decode ends after the new track has
        // replaced it.
        go.countDown();
        Thread.sleep(500);
        drawAndWait(bar);
        bar.draw(new Canvas(bitmap));
        // The loud left half must reach rows 5..15 near the top. At column 150 only the centre
        // rows may hold pixels. If columns from the old full-length tone had been merged, they
        // would fill rows 5..15 there too.
        assertTrue(alpha(50, 5, 15) > 0);
        assertTrue(alpha(150, 28, 32) > 0);
        assertEquals(0, alpha(150, 5, 15));
    }
}
