/*
 * Exposes LiveData lists from three repositories, plus a position LiveData fed by a polling
 * Runnable on the main looper. The constructor builds the moment, symphony and feature
 * repositories and fetches each list once. getMusicList returns that same LiveData, and
 * filterMusic passes its arguments to the symphony repository. The poller reads a static
 * MediaPlayer that is shared by every instance of this view model.
 */
package app.state;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Handler;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.List;

import app.feature.Feature;
import app.feature.FeatureRepository;
import app.moment.MomentEntity;
import app.moment.MomentRepository;
import data.Symphony;
import symphony.SymphonyRepository;

public class PlaybackViewModel extends AndroidViewModel {
    private final Handler handler;

    public MutableLiveData<File> fc;

    private LiveData<List<Feature>> featureList;

    private LiveData<List<Symphony>> musicList;

    public MutableLiveData<Integer> positionData;
    private final Runnable positionUpdater;

    public MutableLiveData<Integer> sc;

    public MutableLiveData<Integer> tc;

    public MutableLiveData<Integer> vc;

    private LiveData<List<MomentEntity>> momentList;

    private SymphonyRepository symphonyRepository;

    private MomentRepository momentRepository;

    private FeatureRepository featureRepository;

    /**
     * Static, so every instance of this view model reads the same player.
     */
    private static MediaPlayer mediaPlayer;

    public PlaybackViewModel(Application application) {
        super(application);
        // Uses the main looper, so the poller's setValue calls run on the main thread, as
        // MutableLiveData.setValue requires.
        this.handler = new Handler(getApplication().getMainLooper());
        this.vc = new MutableLiveData<>();
        this.sc = new MutableLiveData<>();
        this.positionData = new MutableLiveData<>();
        this.tc = new MutableLiveData<>();
        this.fc = new MutableLiveData<>();
        // Publishes the player position every 10 ms while it is playing
        this.positionUpdater = new Runnable() {
            @Override
            public void run() {
                if (PlaybackViewModel.mediaPlayer != null && PlaybackViewModel.mediaPlayer.isPlaying()) {
                    int currentPosition = PlaybackViewModel.mediaPlayer.getCurrentPosition();
                    PlaybackViewModel.this.updatePosition(currentPosition);
                    PlaybackViewModel.this.handler.postDelayed(PlaybackViewModel.this.positionUpdater, 10L);
                    return;
                }
                // Once the player is null or not playing, pending posts are removed and polling
                // stops until the Runnable is posted again.
                PlaybackViewModel.this.handler.removeCallbacks(PlaybackViewModel.this.positionUpdater);
            }
        };
        // Each list LiveData is fetched once here and kept for the view model's lifetime.
        this.momentRepository = new MomentRepository(application);
        this.momentList = this.momentRepository.getMoments();
        this.symphonyRepository = new SymphonyRepository(application);
        this.musicList = this.symphonyRepository.getSymphonies();
        this.featureRepository = new FeatureRepository(application);
        this.featureList = this.featureRepository.getFeatures();
    }

    private void updatePosition(int position) {
        // Uses setValue rather than postValue, which is valid only because the poller always runs
        // on the main-looper handler.
        this.positionData.setValue(position);
    }

    public LiveData<List<Symphony>> getMusicList() {
        return this.musicList;
    }

    public void filterMusic(boolean primary, boolean secondary, int index) {
        this.symphonyRepository.filter(primary, secondary, index);
    }
}
