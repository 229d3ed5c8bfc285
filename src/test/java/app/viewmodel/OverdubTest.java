/*
 * Runs overdub takes through the services under Robolectric. setUp creates OverDubbingService,
 * routes binding to its binder and records every overdub mode the view model posts. Robolectric
 * only queues started-service intents, so deliver() passes each to the running service and idles
 * the looper. The tests cover a take mixed into a track from the editor, a take too short to keep,
 * and stopping each service from its notification; the modes list gives the order of modes posted.
 */
package app.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.lifecycle.ViewModelProvider;

import com.zalrefen.moviesoundeditor.R;
import com.zalrefen.moviesoundeditor.broadcast.SymphonyOverdubReceiver;
import com.zalrefen.moviesoundeditor.movieSound.service.OverDubbingService;
import com.zalrefen.moviesoundeditor.movieSound.view.MovieSoundActivity;
import com.zalrefen.moviesoundeditor.symphony.service.OverdubService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.audio.AudioUtils;
import app.state.FileRegistry;
import app.state.WavAudioRecorderTest;
import standin.Microphone;

@RunWith(RobolectricTestRunner.class)
public class OverdubTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Observers append in order, so the list holds the mode history of this test.
     */
    private final List<Integer> modes = new ArrayList<>();
    private OverDubbingService service;
    private AudioEditViewModel viewModel;

    @Before
    public void setUp() {
        Microphone.silent = false;
        service = Robolectric.buildService(OverDubbingService.class).create().get();
        // Any bindService call for this component receives the already created service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OverDubbingService.class), service.onBind(null));
        viewModel = new AudioEditViewModel(app);
        viewModel.overdubMode.observeForever(modes::add);
    }

    /** Robolectric only records started services: hand their intents to the running one. */
    private void deliver(Service running) {
        shadowOf(Looper.getMainLooper()).idle();
        // Each queued intent must target the given service's class; the loop ends once the queue
        // is empty.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(running.getClass().getName(), i.getComponent().getClassName());
            running.onStartCommand(i, 0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void editorTakeOfSecondsIsMixedIntoTheTrackAtTheWaveformPosition() throws Exception {
        File track = new File(app.getCacheDir(), "track.wav");
        // sox writes 4 seconds of 44.1 kHz stereo 16-bit silence; -D turns off dither so every
        // sample stays exactly zero.
        assertEquals(0, new ProcessBuilder("sox", "-D", "-n", "-r", "44100", "-c", "2", "-b", "16", track.getPath(),
                "trim", "0", "4").start().waitFor());
        MovieSoundActivity activity = Robolectric.setupActivity(MovieSoundActivity.class);
        activity.showFragment("movie_sound_audio_view");
        shadowOf(Looper.getMainLooper()).idle();
        AudioEditViewModel editor = new ViewModelProvider(activity).get(AudioEditViewModel.class);
        editor.overdubMode.observeForever(modes::add);
        FileRegistry.getInstance().editedFile = track;
        editor.trackFileData.setValue(track);
        ((SeekBar) activity.findViewById(R.id.cover_movie_waveform)).setProgress(1000);
        View overdub = activity.findViewById(R.id.startOverDub);
        overdub.performClick();
        deliver(service);
        Thread.sleep(2500);
        overdub.performClick();
        deliver(service);
        assertEquals(Arrays.asList(1, 3), modes);
        double seconds = WavAudioRecorderTest.checkCountingWav(new File(app.getCacheDir(), "rec_vocal.wav"));
        assertTrue(seconds > 1.5);
        ByteBuffer mix = ByteBuffer.wrap(Files.readAllBytes(editor.trackFileData.getValue().toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        // The mix keeps the track's length: a 44-byte header plus 4 seconds of 44100 frames of 4
        // bytes.
        assertEquals(44 + 4 * 44100 * 4, mix.capacity());
        // Checks every 441st frame, 100 per second, on the left channel: zero outside the take,
        // and inside it 2*(frame-44100), because left samples of the counting take run 0, 2, 4
        // over silence; frame 44541 expects 882.
        for (int frame = 0; frame < 44100 * 4; frame += 441) {
            boolean voiced = frame >= 44100 && frame < 44100 * (1 + seconds);
            assertEquals("L at " + frame, voiced ? (short) (2 * (frame - 44100)) : 0, mix.getShort(44 + 4 * frame));
        }
    }

    @Test
    public void takeUnder2000BytesGivesError() {
        Microphone.silent = true;
        // With a silent Microphone the take must end with error -4 and no mode after 1.
        viewModel.startOverdub();
        deliver(service);
        viewModel.stopOverdub();
        deliver(service);
        assertEquals(Integer.valueOf(-4), viewModel.recorderError.getValue());
        assertEquals(Arrays.asList(1), modes);
    }

    private void stopFromNotification(Service running) throws Exception {
        // Gives the service time to post its notification, looked up below under id 100.
        Thread.sleep(300);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first action is Stop; sending its PendingIntent queues a service intent, which
        // deliver() hands on.
        Notification.Action stop = shadowOf(manager).getNotification(100).actions[0];
        assertEquals("Stop", stop.title.toString());
        stop.actionIntent.send();
        deliver(running);
        assertTrue(shadowOf(running).isStoppedBySelf());
        assertTrue(shadowOf(running).isForegroundStopped());
        assertEquals(Arrays.asList(1, 3), modes);
        assertEquals("the next tap starts a take", 0, AudioUtils.getRecorderMode());
    }

    @Test
    public void notificationStopEndsTheService() throws Exception {
        viewModel.startOverdub();
        deliver(service);
        stopFromNotification(service);
    }

    @Test
    public void symphonyNotificationStopEndsItsService() throws Exception {
        OverdubService symphony = Robolectric.buildService(OverdubService.class).create().get();
        // Created directly and not bound, so the view model is set as callback by hand.
        symphony.setCallback(viewModel);
        // The receiver must start OverdubService, since deliver() asserts each queued intent names
        // that class.
        app.sendBroadcast(new Intent(app, SymphonyOverdubReceiver.class).setAction("ACTION_START_RECORDING_SERVICE"));
        deliver(symphony);
        stopFromNotification(symphony);
    }
}
