/*
 * Drives the editor's four effect sheets (echo, equaliser, volume, reverb) on a generated
 * one-second stereo WAV and checks previews, applied output, the premium lock, cancelled work and
 * a manual band drag. setUp writes the track to the cache and registers it in FileRegistry as the
 * original file. open shows a sheet by filter index and looks it up by tag. apply presses a
 * sheet's apply button, waits for FileRegistry's edited file and reads back its left channel,
 * which peak and level then measure against the input samples. tap and the touch loop send real
 * touch events, and await pumps the main looper while background work finishes.
 */
package app.effects;

import engine.TestMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.WorkManager;

import com.zalrefen.moviesoundeditor.R;
import com.zalrefen.moviesoundeditor.movieSound.view.MovieSoundActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.state.AppConstants;
import app.state.EffectParams;
import app.state.FileRegistry;
import app.state.SettingFragment;
import app.state.VoiceOverStorage;
import app.viewmodel.AudioEditViewModel;

/** The effect sheets as the editor opens them; the track is 0.25 s of 100 Hz + 5 kHz, then 0.75 s of silence. */
@RunWith(RobolectricTestRunner.class)
public class EffectSheetsTest {
    /**
     * RATE is both the sample rate and the frame count, so the track lasts exactly one second and
     * RATE / 4 = 11025 frames is 0.25 s.
     */
    private static final int RATE = 44100;
    private MovieSoundActivity activity;
    private File track;
    /**
     * Mono reference samples, written to both channels and kept for comparing against applied
     * output.
     */
    private short[] in;

    @Before
    public void setUp() throws Exception {
        TestMedia.workManager(RuntimeEnvironment.getApplication());
        activity = Robolectric.setupActivity(MovieSoundActivity.class);
        in = new short[RATE];
        // 44 header bytes plus 4 bytes per frame (two 16-bit channels): 44 + 4 * 44100 = 176444
        // bytes.
        ByteBuffer wav = ByteBuffer.allocate(44 + 4 * RATE).order(ByteOrder.LITTLE_ENDIAN);
        // Standard PCM WAV header: RIFF size (36 + data size), a 16-byte fmt chunk with format 1,
        // 2 channels, RATE Hz, byte rate 4 * RATE, block align 4 and 16 bits, then the data chunk
        // size.
        wav.put("RIFF".getBytes()).putInt(36 + 4 * RATE).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 2).putInt(RATE).putInt(4 * RATE).putShort((short) 4).putShort((short) 16)
                .put("data".getBytes()).putInt(4 * RATE);
        for (int i = 0; i < RATE; i++) {
            double t = (double) i / RATE;
            // Each sine is scaled by 8000, so their sum stays within about ±16000 and fits a
            // short; samples from RATE / 4 onward are exactly 0.
            in[i] = (short) (i < RATE / 4 ? 8000 * (Math.sin(2 * Math.PI * 100 * t) + Math.sin(2 * Math.PI * 5000 * t)) : 0);
            // The same sample goes to left and right; apply reads only the left channel back.
            wav.putShort(in[i]).putShort(in[i]);
        }
        track = new File(activity.getCacheDir(), "track.wav");
        Files.write(track.toPath(), wav.array());
        // apply later asserts that this file no longer exists once an effect has been applied.
        FileRegistry.getInstance().originalFile = track;
    }

    @Test
    public void echoPreviewPlays() throws Exception {
        assertPreviewPlays(open(0, "FILTER_ECHO"), R.id.echoPreview);
    }

    @Test
    public void volumePreviewPlays() throws Exception {
        assertPreviewPlays(open(3, "FILTER_GAIN"), R.id.gainPreview);
    }

    @Test
    public void equaliserPreviewPlays() throws Exception {
        assertPreviewPlays(open(1, "FILTER_EQ"), R.id.eqPreview);
    }

    @Test
    public void reverbPreviewPlays() throws Exception {
        assertPreviewPlays(open(4, "FILTER_REVERB"), R.id.reverbPreview);
    }

    @Test
    public void volumeHalfHalvesThePeak() throws Exception {
        Fragment sheet = open(3, "FILTER_GAIN");
        // A quarter of the bar's width gives the label "5", which the next assertion expects to
        // halve the peak.
        tap(view(sheet, R.id.GainEffectBar), 5 / 20f);
        assertEquals("5", ((TextView) view(sheet, R.id.tvGainSelection)).getText().toString());
        // Expected output peak is half the input peak, with a tolerance of 1 sample unit for
        // rounding.
        assertEquals(peak(in, 0, RATE) / 2.0, peak(apply(sheet, R.id.gainApply), 0, RATE), 1);
    }

    @Test
    public void echoAddsADelayedCopyInTheSilence() throws Exception {
        Fragment sheet = open(0, "FILTER_ECHO");
        tap(view(sheet, R.id.EchoDecayBar), 0.5f);
        tap(view(sheet, R.id.EchoBeatsBar), 1);
        tap(view(sheet, R.id.EchoBPMBar), 1 / 3f);
        // These three bar positions are expected to produce 120.0 BPM and, as the loop below
        // requires, an echo delay of RATE / 4 with half-strength decay.
        assertEquals("120.0", ((TextView) view(sheet, R.id.tvBPMSelection)).getText().toString());
        short[] out = apply(sheet, R.id.echoApply);
        // 11025 frames (0.25 s); the input is silent over [delay, 2 * delay), so anything heard
        // there must come from the echo.
        int delay = RATE / 4;
        assertTrue(peak(out, delay, 2 * delay) > 4000);
        // Each sample in the window must equal the input one delay earlier times the 0.5 decay,
        // within 1: a single delayed, scaled copy.
        for (int i = delay; i < 2 * delay; i++) assertEquals(in[i - delay] / 2.0, out[i], 1);
    }

    @Test
    public void reverbLeavesATailInTheSilence() throws Exception {
        Fragment sheet = open(4, "FILTER_REVERB");
        view(sheet, R.id.reverbC).performClick();
        short[] out = apply(sheet, R.id.reverbApply);
        // Confirms the input is silent from 0.25 s to 0.5 s, so a peak above 500 in the output
        // there can only be the reverb tail.
        assertEquals(0, peak(in, RATE / 4, RATE / 2));
        assertTrue(peak(out, RATE / 4, RATE / 2) > 500);
    }

    @Test
    public void equaliserApplyIsLockedWithoutPremium() {
        Fragment sheet = open(1, "FILTER_EQ");
        // Without premium access the sheet shows the unlock button in place of apply, and the
        // manual dialog opened below does the same.
        assertEquals(View.VISIBLE, view(sheet, R.id.eqUnlock).getVisibility());
        assertEquals(View.GONE, view(sheet, R.id.eqApply).getVisibility());
        view(sheet, R.id.eqCustom).performClick();
        Dialog manual = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, manual.findViewById(R.id.eqManualApply).getVisibility());
        assertEquals(View.VISIBLE, manual.findViewById(R.id.eqManualUnlock).getVisibility());
        manual.findViewById(R.id.eqManualUnlock).performClick();
        idle();
        // The unlock button adds a dialog fragment tagged "GoPremium"; its negative button is
        // hidden and pressing positive must grant no access and leave the active file unchanged.
        DialogFragment offer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("GoPremium");
        AlertDialog dialog = (AlertDialog) offer.requireDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(VoiceOverStorage.hasPremiumAccess(activity));
        assertEquals(track, FileRegistry.getActiveFile());
    }

    @Test
    public void equaliserBassCutWithPremiumLowersTheBass() throws Exception {
        // Stores the premium flag in its encoded form before the sheet opens, so the sheet shows
        // apply instead of unlock.
        activity.getSharedPreferences(AppConstants.PREFS_KEY, 0).edit().putString(
                SettingFragment.encodeBase64("all_features_lifelong"), SettingFragment.encodeBase64("yes")).commit();
        Fragment sheet = open(1, "FILTER_EQ");
        assertEquals(View.GONE, view(sheet, R.id.eqUnlock).getVisibility());
        view(sheet, R.id.eqBass).performClick();
        short[] out = apply(sheet, R.id.eqApply);
        // Goertzel levels over the tone: 100 Hz must fall below 70 % of the input, while 5 kHz
        // stays within 20 % of its input level.
        assertTrue(level(out, 100) < 0.7 * level(in, 100));
        assertEquals(1, level(out, 5000) / level(in, 5000), 0.2);
    }

    /** Apply work that ends without a result (here cancelled before it runs) gives each sheet its buttons back. */
    @Test
    public void cancelledApplyShowsTheButtonsAgain() {
        TestMedia.workManager(activity, work -> { });
        activity.getSharedPreferences(AppConstants.PREFS_KEY, 0).edit().putString(
                SettingFragment.encodeBase64("all_features_lifelong"), SettingFragment.encodeBase64("yes")).commit();
        // Pairs of filter index and apply button id, in the same order as tags.
        int[][] sheets = {{0, R.id.echoApply}, {3, R.id.gainApply}, {4, R.id.reverbApply}, {1, R.id.eqApply}};
        String[] tags = {"FILTER_ECHO", "FILTER_GAIN", "FILTER_REVERB", "FILTER_EQ"};
        for (int i = 0; i < sheets.length; i++) {
            Fragment sheet = open(sheets[i][0], tags[i]);
            view(sheet, sheets[i][1]).performClick();
            // Page 1 (progress) must show straight after the click; once the work is cancelled and
            // the looper drained, page 0 must return.
            assertEquals(tags[i], 1, flipper(sheet).getDisplayedChild());
            WorkManager.getInstance(activity).cancelAllWork();
            idle();
            assertEquals(tags[i], 0, flipper(sheet).getDisplayedChild());
        }
        // No cancelled apply may replace the active file.
        assertEquals(track, FileRegistry.getActiveFile());
    }

    /** A finger drags band 1 from its middle down to a quarter of its height, through the dialog's window. */
    @Test
    public void manualBandDragReachesTheListenerAsFromTheUser() {
        Fragment sheet = open(1, "FILTER_EQ");
        tap(view(sheet, R.id.eqCustom), 0.5f);
        idle();
        Dialog manual = ShadowDialog.getLatestDialog();
        View bar = manual.findViewById(R.id.EQBar1);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // x is the bar's horizontal centre in window coordinates; top is where its track begins
        // below the top padding.
        float x = at[0] + bar.getWidth() / 2f, top = at[1] + bar.getPaddingTop();
        // Track height between the paddings; the drag positions are fractions of it.
        float span = bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom();
        // Events enter through the dialog window's decor view, so normal hit-testing routes them
        // to the bar.
        View window = manual.getWindow().getDecorView();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // y starts at the track's middle (i = 0) and drops span / 20 per step, so UP lands at
            // span / 2 + 5 * span / 20 = three quarters of the way down; event times run 0 to 50
            // ms.
            window.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, action, x, top + span / 2 + i * span / 20, 0));
        }
        idle();
        assertEquals("-21 dB", ((TextView) manual.findViewById(R.id.tvEQSeletion1)).getText().toString());
        // Band 1 is stored at index 0 of EffectParams.bandLevels.
        assertEquals(-21, EffectParams.bandLevels[0]);
    }

    /**
     * Filter indices pair with tags as 0 echo, 1 equaliser, 3 volume, 4 reverb; idle lets the
     * fragment transaction commit so the tag lookup finds the sheet, and the result is null if no
     * fragment carries that tag.
     */
    private Fragment open(int filter, String tag) {
        activity.showFilter(filter);
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Passes when the sheet's MediaPlayer reaches the STARTED state and the preview file in the
     * cache has the same byte length as the input track.
     */
    private void assertPreviewPlays(Fragment sheet, int button) throws Exception {
        File preview = new File(activity.getCacheDir(), "enhancePreview.wav");
        view(sheet, button).performClick();
        await(() -> player(sheet) != null);
        assertEquals(ShadowMediaPlayer.State.STARTED, ((ShadowMediaPlayer) Shadow.extract(player(sheet))).getState());
        assertEquals(track.length(), preview.length());
    }

    /**
     * Waits for FileRegistry's edited file, checks that the original file was consumed and that
     * the view model's track points at the output, then decodes the left channel.
     */
    private short[] apply(Fragment sheet, int button) throws Exception {
        view(sheet, button).performClick();
        assertEquals("progress shows while the work runs", 1, flipper(sheet).getDisplayedChild());
        await(() -> FileRegistry.getInstance().editedFile != null);
        File out = FileRegistry.getInstance().editedFile;
        assertFalse(track.exists());
        assertEquals(out, new ViewModelProvider(activity).get(AudioEditViewModel.class).trackFileData.getValue());
        ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Frame count assumes a 44-byte header and 4 bytes per stereo frame, the same layout the
        // input uses; every fourth-byte offset after the header is a left sample.
        short[] left = new short[(data.limit() - 44) / 4];
        for (int i = 0; i < left.length; i++) left[i] = data.getShort(44 + 4 * i);
        return left;
    }

    private static View view(Fragment sheet, int id) {
        return sheet.requireView().findViewById(id);
    }

    /** The sheet's pages: 0 buttons, 1 apply progress, 2 preview. */
    private static ViewFlipper flipper(Fragment sheet) {
        // Echo and volume sheets use one flipper id and reverb another; if neither is present, the
        // equaliser's flipper id is used.
        View echoOrVolume = view(sheet, R.id.bottomsheet_filter_flipper), reverb = view(sheet, R.id.bottomsheet_filter_reverb_flipper);
        return (ViewFlipper) (echoOrVolume != null ? echoOrVolume : reverb != null ? reverb : view(sheet, R.id.bottomsheet_filter_eq));
    }

    /** A tap at fx of the view's width between its paddings. */
    private static void tap(View bar, float fx) {
        // Example: fx 0.25 on a 200 px bar with 10 px paddings gives x = 10 + 0.25 * 180 = 55.
        float x = bar.getPaddingLeft() + fx * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        // DOWN then UP 10 ms later at the same point, a tap at the bar's vertical middle.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Returns the first field of type MediaPlayer declared on the fragment's own class (superclass
     * fields are not searched), or null when there is none or it is still unset.
     */
    private static MediaPlayer player(Fragment sheet) {
        try {
            for (Field f : sheet.getClass().getDeclaredFields()) {
                if (f.getType() == MediaPlayer.class) {
                    f.setAccessible(true);
                    return (MediaPlayer) f.get(sheet);
                }
            }
        } catch (IllegalAccessException e) {
            // Turns a reflection failure into a test failure.
            throw new AssertionError(e);
        }
        return null;
    }

    private static int peak(short[] s, int from, int to) {
        int p = 0;
        // Shorts widen to int before Math.abs, so -32768 yields 32768 without overflow.
        for (int i = from; i < to; i++) p = Math.max(p, Math.abs(s[i]));
        return p;
    }

    /** Amplitude of one frequency over the tone (Goertzel). */
    private static double level(short[] s, int hz) {
        // w is the target frequency in radians per sample; for 100 Hz it is 2π * 100 / 44100 ≈
        // 0.01425.
        double w = 2 * Math.PI * hz / RATE, a = 0, b = 0;
        // Only the first RATE / 4 samples are read, the part holding the tone.
        for (int i = 0; i < RATE / 4; i++) {
            double c = s[i] + 2 * Math.cos(w) * a - b;
            b = a;
            a = c;
        }
        // Goertzel magnitude; it scales with sample count, so tests compare only levels taken over
        // the same span.
        return Math.sqrt(a * a + b * b - 2 * Math.cos(w) * a * b);
    }

    private static void idle() {
        // Runs every task already queued on the main looper, including those posted by background
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms (about 10 s) of real sleeping, letting background threads
        // progress while main-looper tasks they post get run.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // Fails the test if the condition never became true.
        assertTrue(done.getAsBoolean());
    }
}
