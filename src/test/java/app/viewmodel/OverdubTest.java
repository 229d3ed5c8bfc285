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

import com.zalrefen.moviesoundeditor.broadcast.SymphonyOverdubReceiver;
import com.zalrefen.moviesoundeditor.movieSound.service.OverDubbingService;
import com.zalrefen.moviesoundeditor.symphony.service.OverdubService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.state.TestMic;
import app.state.WavAudioRecorderTest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = TestMic.class)
public class OverdubTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> modes = new ArrayList<>();
    private OverDubbingService service;
    private AudioEditViewModel viewModel;

    @Before
    public void setUp() {
        TestMic.silent = false;
        service = Robolectric.buildService(OverDubbingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OverDubbingService.class), service.onBind(null));
        viewModel = new AudioEditViewModel(app);
        viewModel.overdubMode.observeForever(modes::add);
    }

    /** Robolectric only records started services: hand their intents to the running one. */
    private void deliver(Service running) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(running.getClass().getName(), i.getComponent().getClassName());
            running.onStartCommand(i, 0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void takeOfSecondsIsStartedThenSaved() throws Exception {
        viewModel.startOverdub();
        deliver(service);
        assertEquals(Arrays.asList(1), modes);
        Thread.sleep(2500);
        viewModel.stopOverdub();
        deliver(service);
        assertEquals(Arrays.asList(1, 3), modes);
        assertTrue(WavAudioRecorderTest.checkCountingWav(new File(app.getCacheDir(), "rec_vocal.wav")) > 1.5);
    }

    @Test
    public void takeUnder2000BytesGivesError() {
        TestMic.silent = true;
        viewModel.startOverdub();
        deliver(service);
        viewModel.stopOverdub();
        deliver(service);
        assertEquals(Integer.valueOf(-4), viewModel.recorderError.getValue());
        assertEquals(Arrays.asList(1), modes);
    }

    private void stopFromNotification(Service running) throws Exception {
        Thread.sleep(300);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Action stop = shadowOf(manager).getNotification(100).actions[0];
        assertEquals("Stop", stop.title.toString());
        stop.actionIntent.send();
        deliver(running);
        assertTrue(shadowOf(running).isStoppedBySelf());
        assertTrue(shadowOf(running).isForegroundStopped());
        assertEquals(Arrays.asList(1, 3), modes);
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
        symphony.setCallback(viewModel);
        app.sendBroadcast(new Intent(app, SymphonyOverdubReceiver.class).setAction("ACTION_START_RECORDING_SERVICE"));
        deliver(symphony);
        stopFromNotification(symphony);
    }
}
