/*
 * Runs the audio editor end to end on a real two-second movie. Before each test it creates the
 * movie with TestMedia, picks it from the first screen through the activity-result flow and waits
 * until AudioViewFragment shows its waveform. Tests cover playback, seeking, the filter list,
 * importing, mixing, trimming and downloading audio, muting, removing and reverting the track,
 * then save through the name dialog and probe the saved movie with ffmpeg. await pumps the main
 * looper with real sleeps for background work, while idle(ms) advances the looper's clock for
 * delayed tasks.
 */
package app.showroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.zalrefen.moviesoundeditor.AudioTrimmer;
import com.zalrefen.moviesoundeditor.R;
import com.zalrefen.moviesoundeditor.WaveformSeekBar;
import com.zalrefen.moviesoundeditor.movieSound.view.MovieSoundActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.audio.AudioFileUtils;
import app.audio.AudioUtils;
import app.state.EffectParams;
import app.state.FileRegistry;
import app.state.VoiceOverStorage;
import app.viewmodel.AudioEditViewModel;
import engine.TestMedia;
import standin.PixabayStandIn;

/** The editor's jobs, from the first screen on, on a 2 s movie with a 440 Hz tone (none for "Silent"). */
@RunWith(RobolectricTestRunner.class)
public class AudioViewFragmentTest {
    @Rule
    public TestName name = new TestName();
    private MovieSoundActivity host;
    private AudioEditViewModel vm;

    @Before
    public void openEditor() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        TestMedia.workManager(ctx);
        // Tests whose names contain "Silent" get a movie without sound; all others get the tone.
        boolean sound = !name.getMethodName().contains("Silent");
        File movie = TestMedia.movie(new File(ctx.getFilesDir(), "in.mp4"), sound);
        host = Robolectric.setupActivity(MovieSoundActivity.class);
        host.findViewById(R.id.pick_video).performClick();
        // Answers the request the pick button started with the movie's file URI.
        pick(Uri.fromFile(movie));
        // Waits for both the editor fragment and its waveform view, which appear after background
        // work.
        await(() -> screen() instanceof AudioViewFragment && v(R.id.cover_movie_waveform) != null);
        vm = new ViewModelProvider(host).get(AudioEditViewModel.class);
    }

    private void pick(Uri uri) {
        // Takes the latest started-for-result intent and returns RESULT_OK with uri as its data,
        // as a picker would.
        Intent request = shadowOf(host).peekNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 20 ms, about 20 s of real time.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private void idle(long ms) {
        // Moves the looper's clock forward so delayed tasks such as progress updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Fragment screen() {
        return host.getSupportFragmentManager().findFragmentById(R.id.movie_sound_fragment_holder);
    }

    private <T extends View> T v(int id) {
        return host.findViewById(id);
    }

    private Player player() {
        return ((StyledPlayerView) v(R.id.editor_video_holder)).getPlayer();
    }

    private void tapFilter(int position) {
        RecyclerView list = v(R.id.audio_editor_filter);
        // The scroll and idle(100) make the list bind a holder for the position; idle(0) then runs
        // what the click posted.
        list.scrollToPosition(position);
        idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(0);
    }

    /** Saves under the name "saved" and returns the movie, which the Showroom then shows. */
    private File save() throws Exception {
        v(R.id.save).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText("saved");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> screen() instanceof ShowroomFragment);
        File movie = new File(VoiceOverStorage.getMoviesDir(host), "saved.mp4");
        assertEquals(movie, AudioUtils.currentFile);
        return movie;
    }

    /** Picks a 3 s tone of freq Hz in the audio library for the import mode chosen before. */
    private void importTone(int freq) throws Exception {
        File tone = new File(host.getFilesDir(), "tone.mp3");
        // ffmpeg's lavfi sine source writes a 3 s tone; ffmpeg must be on the host's path and exit
        // with 0.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "sine=frequency=" + freq + ":duration=3", tone.getPath()).start();
        assertEquals(0, p.waitFor());
        v(R.id.open_library).performClick();
        idle(0);
        assertTrue(screen() instanceof AudioPickerFragment);
        v(R.id.pick_audio).performClick();
        pick(Uri.fromFile(tone));
        // importedFile is set once the picked audio is ready, which the visible OK button also
        // signals.
        await(() -> vm.importedFile != null);
        assertEquals(View.VISIBLE, v(R.id.imported_audio_ok).getVisibility());
    }

    /** Whether the movie's sound has a tone of freq Hz (-21 dB when there, about -45 dB when not). */
    private static boolean hasTone(File movie, int freq) throws Exception {
        // A bandpass of Q 8 around freq isolates the tone; volumedetect reports the mean volume on
        // stderr, merged into stdout here.
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-i", movie.getPath(), "-af", "bandpass=f=" + freq
                + ":width_type=q:w=8,volumedetect", "-f", "null", "-").redirectErrorStream(true).start();
        Matcher m = Pattern.compile("mean_volume: (-[0-9.]+) dB").matcher(new String(p.getInputStream().readAllBytes()));
        // -33 dB lies between -21 (tone present) and -45 (absent); with no match, such as no audio
        // stream, the result is false.
        return m.find() && Double.parseDouble(m.group(1)) > -33;
    }

    @Test
    public void opensWithVideoAndTrackWaveform() {
        // The player must be playing the view model's voice-over file.
        assertEquals(vm.voiceOverFile.getPath(), player().getCurrentMediaItem().localConfiguration.uri.getPath());
        // The waveform's max is in milliseconds: 2000 for the 2 s movie, within 30.
        assertEquals(2000, ((WaveformSeekBar) v(R.id.cover_movie_waveform)).getMax(), 30);
        assertEquals(10, ((RecyclerView) v(R.id.audio_editor_filter)).getAdapter().getItemCount());
    }

    @Test
    public void playsTrackWithVideo() {
        v(R.id.play).performClick();
        assertTrue(player().getPlayWhenReady());
        idle(500);
        // After 500 ms of looper time the waveform's progress must have moved.
        assertTrue(((WaveformSeekBar) v(R.id.cover_movie_waveform)).getProgress() > 0);
    }

    @Test
    public void playsVideoOnly() {
        v(R.id.play_only_video).performClick();
        assertTrue(player().getPlayWhenReady());
    }

    @Test
    public void dragSeeksTrackAndVideo() {
        WaveformSeekBar waveform = v(R.id.cover_movie_waveform);
        v(R.id.play).performClick();
        long t = SystemClock.uptimeMillis();
        // A tap at 75 % of the waveform of a 2000 ms track is expected to seek to 1500 ms, within
        // 100.
        waveform.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, waveform.getWidth() * 0.75f, 5, 0));
        waveform.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, waveform.getWidth() * 0.75f, 5, 0));
        assertEquals(1500, player().getCurrentPosition(), 100);
        idle(200);
        // Playback continues, so progress passes 1500 after 200 ms more.
        assertTrue(waveform.getProgress() > 1500);
    }

    @Test
    public void leavingTheScreenReleasesTheVideoPlayer() {
        Player shown = player();
        v(R.id.open_library).performClick();
        idle(0);
        // Leaving the editor must release the player, leaving it idle.
        assertEquals(Player.STATE_IDLE, shown.getPlaybackState());
    }

    @Test
    public void filterListOpensPanelsAndSheets() {
        // Expected displayed child of audio_view_flipper after tapping each of the ten entries;
        // resetting to 0 after each tap keeps every check independent.
        int[] panels = {0, 1, 1, 0, 2, 0, 0, 0, 6, 7};
        ViewFlipper flipper = v(R.id.audio_view_flipper);
        for (int i = 0; i < panels.length; i++) {
            tapFilter(i);
            assertEquals(panels[i], flipper.getDisplayedChild());
            flipper.setDisplayedChild(0);
        }
        for (String sheet : new String[]{"FILTER_EQ", "FILTER_ECHO", "FILTER_REVERB", "FILTER_GAIN"}) {
            // Tapping through the list must have added all four effect sheets.
            assertTrue(sheet, host.getSupportFragmentManager().findFragmentByTag(sheet) != null);
        }
    }

    @Test
    public void savesMovieWithItsSound() throws Exception {
        assertTrue(hasTone(save(), 440));
    }

    @Test
    public void replacesTrackWithImportedAudio() throws Exception {
        // Entry 1's import must replace the track, since the saved movie must lose the 440 Hz
        // tone; entry 2 mixes and entry 0 adds sound to a silent movie.
        tapFilter(1);
        importTone(1000);
        v(R.id.imported_audio_ok).performClick();
        File movie = save();
        assertTrue(hasTone(movie, 1000));
        assertFalse(hasTone(movie, 440));
    }

    @Test
    public void mixesImportedAudioIntoTrack() throws Exception {
        tapFilter(2);
        importTone(1000);
        v(R.id.imported_audio_ok).performClick();
        File movie = save();
        assertTrue(hasTone(movie, 1000));
        assertTrue(hasTone(movie, 440));
    }

    @Test
    public void addsAudioToSilentMovie() throws Exception {
        tapFilter(0);
        importTone(1000);
        v(R.id.imported_audio_ok).performClick();
        assertTrue(hasTone(save(), 1000));
    }

    @Test
    public void savesSilentMovieWithoutTrack() throws Exception {
        assertEquals("video", TestMedia.streams(save()));
    }

    @Test
    public void playsAndTrimsImportedAudio() throws Exception {
        tapFilter(1);
        importTone(1000);
        v(R.id.play_imported_audio).performClick();
        idle(300);
        assertTrue(((WaveformSeekBar) v(R.id.imported_audio_waveform)).getProgress() > 0);
        v(R.id.trimImportedAudio).performClick();
        Intent edit = shadowOf(host).peekNextStartedActivityForResult().intent;
        // The trimmer is opened with TRIMMER_TYPE 2.
        assertEquals(2, edit.getIntExtra("TRIMMER_TYPE", 0));
        AudioTrimmer trimmer = Robolectric.buildActivity(AudioTrimmer.class, edit).setup().get();
        ((SeekBar) trimmer.findViewById(R.id.trim_start)).setProgress(1000);
        trimmer.findViewById(R.id.trim_save).performClick();
        // Hands the trimmer's result back to the editor as its activity result.
        shadowOf(host).receiveResult(edit, shadowOf(trimmer).getResultCode(), shadowOf(trimmer).getResultIntent());
        idle(0);
        assertEquals(2000, AudioFileUtils.getDuration(vm.importedFile), 50);
    }

    @Test
    public void downloadsThemeMusicToImport() throws Exception {
        // Called before the download button is tapped, so the theme list can load.
        PixabayStandIn.ensureRunning();
        tapFilter(1);
        v(R.id.download_theme_music).performClick();
        idle(0);
        ListView list = v(R.id.theme_list);
        await(() -> list.getCount() > 0);
        list.performItemClick(list, 0, 0);
        await(() -> vm.importedFile != null);
        // Exactly one downloaded file must land in the app's "celebration" folder.
        assertEquals(1, host.getDir("celebration", 0).list().length);
    }

    @Test
    public void mutesTrackAndKeepsVolumeSetting() throws Exception {
        // Preset so the test can check that muting leaves the volume setting untouched.
        EffectParams.volumeLevel = 15;
        v(R.id.mute_audio_ok).performClick();
        await(() -> FileRegistry.getInstance().editedFile != null);
        assertEquals(15, EffectParams.volumeLevel);
        assertFalse(hasTone(save(), 440));
    }

    @Test
    public void removesTrack() throws Exception {
        v(R.id.remove_audio_ok).performClick();
        // One second of looper time for the removal to complete before saving.
        idle(1000);
        assertEquals("video", TestMedia.streams(save()));
    }

    @Test
    public void revertAfterRemoveBringsTrackBack() throws Exception {
        v(R.id.remove_audio_ok).performClick();
        idle(1000);
        tapFilter(0);
        // After removal, entry 0 shows a dialog whose revert brings back the ten-entry list and
        // the original tone.
        ShadowDialog.getLatestDialog().findViewById(R.id.revert).performClick();
        idle(0);
        assertEquals(10, ((RecyclerView) v(R.id.audio_editor_filter)).getAdapter().getItemCount());
        assertTrue(hasTone(save(), 440));
    }

    @Test
    public void backReturnsToFirstScreen() {
        v(R.id.back).performClick();
        idle(0);
        assertTrue(screen() instanceof GetVideoFragment);
        // Going back must also delete the extracted sound from the cache.
        assertFalse(new File(host.getCacheDir(), "demuxed_audio.wav").exists());
    }
}
