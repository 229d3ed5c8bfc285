package com.zalrefen.moviesoundeditor.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import engine.TestMedia;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MovieWorkersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private WorkInfo run(Class<? extends androidx.work.ListenableWorker> worker, Data input) throws Exception {
        WorkManager workManager = TestMedia.workManager(app);
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker).setInputData(input).build();
        workManager.enqueue(request);
        shadowOf(Looper.getMainLooper()).idle();
        return workManager.getWorkInfoById(request.getId()).get();
    }

    @Test
    public void importOfSilentMovieGivesVideoAndNoTrack() throws Exception {
        File track = new File(app.getCacheDir(), "demuxed_audio.wav");
        Files.write(track.toPath(), new byte[]{1});
        File movie = TestMedia.movie(new File(app.getCacheDir(), "silent.mp4"), false);
        WorkInfo info = run(MovieSoundWorker.class, new Data.Builder().putInt("key_movie_audio_ops", 5)
                .putString("key_movie_input", movie.getPath()).build());
        assertEquals(-1, info.getOutputData().getInt("key_worker_status", 0));
        assertFalse(track.exists());
        assertEquals("video", TestMedia.streams(new File(app.getCacheDir(), "demuxed_video.mp4")));
    }

    @Test
    public void encodesWavToAac() throws Exception {
        File movie = TestMedia.movie(new File(app.getCacheDir(), "m.mp4"), true);
        File wav = new File(app.getCacheDir(), "a.wav"), aac = new File(app.getCacheDir(), "a.aac");
        engine.AudioEngine.getInstance().demuxMovie(movie.getPath(), wav.getPath(), new File(app.getCacheDir(), "v.mp4").getPath());
        WorkInfo info = run(AACEncoder.class, new Data.Builder().putString("key_input_path", wav.getPath())
                .putString("key_output_path", aac.getPath()).build());
        assertEquals(-1, info.getOutputData().getInt("key_worker_status", 0));
        assertEquals("audio", TestMedia.streams(aac));
        assertEquals(2.0, TestMedia.duration(aac), 0.2);
        assertEquals(WorkInfo.State.FAILED, run(AACEncoder.class, new Data.Builder()
                .putString("key_input_path", wav.getPath()).build()).getState());
    }
}
