/*
 * Exercises the screen shown after a save, which plays the saved movie, lists share targets and
 * leads home. start() mounts storage and renders a one-second test movie with an external ffmpeg
 * process into the movies directory. afterSave() sets the static state the editor's save leaves
 * and shows the fragment by tag. install() registers packages with the shadow package manager,
 * tap() clicks a list entry by label and returns the intent it started, and assertSharesMovie()
 * checks that intent carries the movie. Every test begins from afterSave().
 */
package app.showroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;

import com.zalrefen.moviesoundeditor.R;
import com.zalrefen.moviesoundeditor.movieSound.view.MovieSoundActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import engine.TestMedia;
import standin.Phone;
import java.io.InputStream;

import app.audio.AudioUtils;
import app.state.FileRegistry;
import app.state.VoiceOverStorage;

@RunWith(RobolectricTestRunner.class)
public class ShowroomFragmentTest {
    private MovieSoundActivity activity;
    private File movie;

    @Before
    public void start() throws Exception {
        TestMedia.workManager(RuntimeEnvironment.getApplication());
        Phone.mountStorage();
        activity = Robolectric.setupActivity(MovieSoundActivity.class);
        movie = new File(VoiceOverStorage.getMoviesDir(activity), "saved.mp4");
        // The exit code must be 0, so ffmpeg has to be runnable on the test host; inheritIO shows
        // its errors in the test output.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=d=1:s=64x48", "-pix_fmt", "yuv420p", movie.getPath()).inheritIO().start().waitFor());
    }

    /** The state the editor's save leaves, then its call to the host. */
    private ShowroomFragment afterSave() {
        AudioUtils.currentFile = movie;
        AudioUtils.setRecorderMode(4);
        activity.showFragment("movie_sound_showroom");
        // Idling commits the fragment transaction so findFragmentByTag can return it.
        shadowOf(Looper.getMainLooper()).idle();
        return (ShowroomFragment) activity.getSupportFragmentManager().findFragmentByTag("movie_sound_showroom");
    }

    /**
     * Every call makes the package known; only when launchable is it also given a launcher
     * activity matching ACTION_MAIN with CATEGORY_LAUNCHER for that package, which is what
     * separates the sharing and store-page tests below.
     */
    private void install(String pkg, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
        if (!launchable) return;
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = pkg;
        main.activityInfo.name = pkg + ".Main";
        main.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), main);
    }

    private Intent tap(ShowroomFragment showroom, String label) {
        RecyclerView row = showroom.getView().findViewById(R.id.rvEffect);
        // RecyclerView creates its child views during layout, so it is measured and laid out by
        // hand at 2000 by 200 pixels before its children are searched.
        row.measure(0, 0);
        row.layout(0, 0, 2000, 200);
        // Each entry whose label matches is clicked; if none match, the returned intent is null
        // unless something else was started.
        for (int i = 0; i < row.getChildCount(); i++) {
            View item = row.getChildAt(i);
            if (((TextView) item.findViewById(R.id.app_name)).getText().toString().equals(label)) {
                item.findViewById(R.id.app_icon).performClick();
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertSharesMovie(Intent share) throws Exception {
        // The stream must be a content URI typed video/mp4, and reading it through the resolver
        // must give exactly as many bytes as the movie file has.
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("video/mp4", share.getType());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals(movie.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void playsTheSavedMovieWithControls() {
        ShowroomFragment showroom = afterSave();
        // The current item must point at the movie path, play at once, and the control view must
        // hold this same player.
        assertEquals(Uri.parse(movie.getPath()), showroom.player.getCurrentMediaItem().localConfiguration.uri);
        assertTrue(showroom.player.getPlayWhenReady());
        assertSame(showroom.player, showroom.playerControlView.getPlayer());
    }

    @Test
    public void backReleasesThePlayer() {
        Player player = afterSave().player;
        // Back goes through the dispatcher; after idling, the captured player must report
        // STATE_IDLE, as a released ExoPlayer does.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void moreSharesTheMovieThroughAChooser() throws Exception {
        // The "More" entry wraps the share intent in a chooser, so the share is read from
        // EXTRA_INTENT.
        Intent chooser = tap(afterSave(), "More");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSharesMovie(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
    }

    @Test
    public void installedAppGetsTheMovie() throws Exception {
        install("com.whatsapp", true);
        // An installed package is listed under its package name, and its share intent is aimed at
        // that package.
        Intent share = tap(afterSave(), "com.whatsapp");
        assertEquals("com.whatsapp", share.getPackage());
        assertSharesMovie(share);
    }

    @Test
    public void appWithoutLaunchIntentOpensItsStorePage() {
        install("com.google.android.youtube", false);
        Intent store = tap(afterSave(), "com.google.android.youtube");
        // With no launch intent, the tap opens a market details URI for the package instead of
        // sharing.
        assertEquals(Uri.parse("market://details?id=com.google.android.youtube"), store.getData());
    }

    @Test
    public void homeResetsTheEditorAndReturnsToTheFirstScreen() {
        ShowroomFragment showroom = afterSave();
        // Set here so the reset is visible: home must clear it back to null.
        FileRegistry.getInstance().editedFile = movie;
        showroom.getView().findViewById(R.id.home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Home must put the first screen in the holder under its own tag, not merely pop back.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.movie_sound_fragment_holder)
                instanceof GetVideoFragment);
        assertEquals("movie_sound_get_movie", activity.getSupportFragmentManager().findFragmentById(
                R.id.movie_sound_fragment_holder).getTag());
        assertNull(FileRegistry.getInstance().editedFile);
    }
}
