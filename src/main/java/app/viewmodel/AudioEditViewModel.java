package app.viewmodel;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zalrefen.moviesoundeditor.movieSound.service.OverDubbingService;

import java.io.File;

import app.audio.AudioUtils;
import app.state.AppConstants;
import app.state.RecorderSession;

/**
 * The editor's state, shared by the activity's screens and sheets, and its link to the overdub
 * recorder service.
 */
public class AudioEditViewModel extends AndroidViewModel implements OverDubbingService.RecordingCallback {
    /** The active sound track (WAV). */
    public final MutableLiveData<File> trackFileData = new MutableLiveData<>();
    /** The silent video of the movie being edited. */
    public final MutableLiveData<File> voiceOverData = new MutableLiveData<>();
    /** The movie being edited, as picked. */
    public final MutableLiveData<File> importedFileData = new MutableLiveData<>();
    /** Audio chosen to import, before it is decoded. */
    public final MutableLiveData<File> decodedFile = new MutableLiveData<>();
    public final MutableLiveData<Integer> playerState = new MutableLiveData<>();
    /** 1 recording started, 3 take saved, 5 stopped. */
    public final MutableLiveData<Integer> overdubMode = new MutableLiveData<>();
    public final MutableLiveData<Integer> recorderError = new MutableLiveData<>();
    public File voiceOverFile;
    public File defaultVoiceOver;
    public File importedFile;

    private OverDubbingService service;
    private boolean startWhenBound;
    private boolean keepTake = true;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((OverDubbingService.OverDubbingBinder) binder).getService();
            service.setCallback(AudioEditViewModel.this);
            if (startWhenBound) {
                startWhenBound = false;
                sendToService("ACTION_START_RECORDING_SERVICE");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public AudioEditViewModel(@NonNull Application application) {
        super(application);
    }

    public SharedPreferences getPreferences() {
        return getApplication().getSharedPreferences(AppConstants.PREFS_KEY, Context.MODE_PRIVATE);
    }

    /** Whether a movie of this name is saved in the folder already. */
    public boolean fileExists(File dir, String name) {
        return new File(dir, name + ".mp4").exists();
    }

    /** Records the voice into cache/rec_vocal.wav through the overdub service. */
    public void startOverdub() {
        keepTake = true;
        AudioUtils.setRecorderMode(1);
        if (service != null) {
            sendToService("ACTION_START_RECORDING_SERVICE");
        } else {
            startWhenBound = true;
            getApplication().bindService(new Intent(getApplication(), OverDubbingService.class), connection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /** Ends the take; a saved take is reported as overdubMode 3. */
    public void stopOverdub() {
        AudioUtils.setRecorderMode(0);
        sendToService("ACTION_STOP_RECORDING_SERVICE");
    }

    /** Ends the take without keeping it or reporting on it. */
    public void stopRecording() {
        keepTake = false;
        AudioUtils.setRecorderMode(0);
        if (service != null) {
            sendToService("ACTION_STOP_RECORDING_SERVICE");
        }
    }

    public void stopVoicePlayback() {
        if (AudioUtils.getRecorderMode() == 2) {
            AudioUtils.setRecorderMode(0);
        }
    }

    /** Discards the recorded take. */
    public void clearAudio() {
        new File(getApplication().getCacheDir(), "rec_vocal.wav").delete();
    }

    /** Also clears the last error, so a new screen observing recorderError does not show it again. */
    public void resetRecording() {
        recorderError.setValue(0);
        RecorderSession.getInstance().active = false;
        RecorderSession.getInstance().outputFile = null;
        keepTake = true;
    }

    private void sendToService(String action) {
        Intent intent = new Intent(getApplication(), OverDubbingService.class).setAction(action);
        ContextCompat.startForegroundService(getApplication(), intent);
    }

    @Override
    public void onRecordingStarted() {
        overdubMode.postValue(1);
    }

    /** However a recording ends, the next tap on the overdub button starts a take. */
    @Override
    public void onRecordingCancelled() {
        AudioUtils.setRecorderMode(0);
        overdubMode.postValue(5);
    }

    @Override
    public void onRecordingSaved() {
        AudioUtils.setRecorderMode(0);
        if (keepTake) {
            overdubMode.postValue(3);
        }
    }

    @Override
    public void onRecordingError(int result) {
        AudioUtils.setRecorderMode(0);
        if (keepTake) {
            recorderError.postValue(result);
        }
    }

    @Override
    protected void onCleared() {
        if (service != null) {
            keepTake = false;
            service.stopRecording();
            service.stopForegroundAndSelf();
            service.setCallback(null);
            getApplication().unbindService(connection);
        }
    }
}
