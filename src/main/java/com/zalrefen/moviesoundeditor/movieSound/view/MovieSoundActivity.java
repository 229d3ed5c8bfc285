/*
 * Hosts the movie-sound screens in one fragment container and implements MovieSoundInterface, so
 * those screens can switch to each other by tag, open effect sheets and request interstitial ads.
 * onCreate starts at the video picker every time and clears the edited and original file slots in
 * FileRegistry. Ads are loaded only when VoiceOverStorage reports no premium access. Otherwise the
 * banner container is hidden, and showIntervalAd returns early. The banner AdView follows the
 * activity's resume and destroy calls.
 */
package com.zalrefen.moviesoundeditor.movieSound.view;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.showroom.AudioPickerFragment;
import app.showroom.AudioViewFragment;
import app.showroom.ExportThemeFragment;
import app.showroom.GetVideoFragment;
import app.showroom.LegalFragment;
import app.showroom.ShowroomFragment;

import com.zalrefen.moviesoundeditor.R;
import com.zalrefen.moviesoundeditor.adsManager.BannerAdManager;
import com.zalrefen.moviesoundeditor.adsManager.InterstitialAdHelper;

import app.state.FileRegistry;
import app.state.SettingFragment;
import app.state.VoiceOverStorage;

import app.settings.LibrarySettingsFragment;
import app.settings.MovieLibraryFragment;
import app.settings.VideoDetailsFragment;

import app.navigation.MovieSoundInterface;

import com.google.android.gms.ads.AdView;

import app.effects.EchoFragment;
import app.effects.FilterEqualizerSheet;
import app.effects.ReverbSheetFragment;
import app.effects.VolumeFragment;

public class MovieSoundActivity extends AppCompatActivity implements MovieSoundInterface
{
    /**
     * Stays null for premium users, which the null checks in onResume and onDestroy rely on.
     */
    AdView bannerAd;

    @Override
    public void showFilter(int filter)
    {
        FragmentManager fragmentManager;
        // Codes map as 0 echo, 1 equalizer, 3 gain and 4 reverb. Any other value, such as 2, shows
        // nothing. Each sheet is shown as a dialog under its own tag.
        switch (filter)
        {
            case 3:
                VolumeFragment.newInstance().show(getSupportFragmentManager(), "FILTER_GAIN");
                break;

            case 1:
                fragmentManager = getSupportFragmentManager();
                FilterEqualizerSheet.newInstance().show(fragmentManager, "FILTER_EQ");
                break;

            case 0:
                fragmentManager = getSupportFragmentManager();
                EchoFragment.newInstance().show(fragmentManager, "FILTER_ECHO");
                break;

            case 4:
                ReverbSheetFragment.newInstance().show(getSupportFragmentManager(), "FILTER_REVERB");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_sound);

        // Runs on every creation of the activity, so the screen stack always begins at the video
        // picker.
        showFragment("movie_sound_get_movie");
        // FileRegistry is a singleton, so clearing both slots keeps files chosen in an earlier
        // visit from carrying over.
        FileRegistry.getInstance().editedFile = null;
        FileRegistry.getInstance().originalFile = null;




        FrameLayout bannerContainer = findViewById(R.id.banner_view_container);


        if(!VoiceOverStorage.hasPremiumAccess(this))
        {
            // The ad SDK is initialized before the adaptive banner is built into its container.
            BannerAdManager.getInstance().initialize(this);
            bannerAd = BannerAdManager.getInstance().createAdaptiveBanner(this, bannerContainer);

            // Both the interval interstitial, shown later by showIntervalAd, and a separate save
            // interstitial are preloaded here.
            InterstitialAdHelper.getInstance().loadIntervalAd(getBaseContext());
            InterstitialAdHelper.getInstance().loadSaveAd(getBaseContext());
        }
        else
            bannerContainer.setVisibility(View.GONE);

    }

    @Override
    public void onDestroy()
    {
        if(bannerAd != null)
        {
            // Destroyed before super.onDestroy so the ad's resources are released together with
            // the activity.
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(bannerAd != null)
        {
            bannerAd.resume();
        }
    }

    /**
     * fragmentTag both picks the fragment class and is the lookup key. When findFragmentByTag returns a
     * fragment for the tag, that instance is reused instead of a new one being built.
     */
    @Override
    public void showFragment(String fragmentTag)
    {
        Fragment fragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The tag doubles as the fragment tag and the back-stack entry name.
        Fragment previousFragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (previousFragment == null)
        {
            // A tag not listed below leaves fragment null.
            switch (fragmentTag)
            {
                case "movie_sound_get_movie":
                    fragment = new GetVideoFragment();
                    break;
                case "movie_sound_showroom":
                    fragment = new ShowroomFragment();
                    break;


                case "movie_sound_audio_view":
                    fragment = new AudioViewFragment();
                    break;
                case "movie_sound_export_theme":
                    fragment = new ExportThemeFragment();
                    break;
                case "movie_sound_import_audio":
                    fragment = new AudioPickerFragment();
                    break;
                case "FRG_TAG_SETTING":
                    fragment = new SettingFragment();
                    break;

                case "FRAGMENT_TAG_LEGAL":
                    fragment = new LegalFragment();
                    break;


                case "FRAGMENT_TAG_LIBRARY_SETTINGS":
                    fragment = new LibrarySettingsFragment();
                    break;
                case "FRAGMENT_TAG_LIBRARY_VIDEO":
                    fragment = new MovieLibraryFragment();
                    break;
                case "FRAGMENT_TAG_MOVIE_DETAILS":
                    fragment = new VideoDetailsFragment();
                    break;


            }

            if(fragment == null)
            {
                // The begun transaction is never committed, so the visible screen stays as it was.
                logging.Logger.error("Failed to create fragment");
                return;
            }
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            // replace removes whatever fragment was in the holder; because the change is added to
            // the back stack, Back brings that fragment back.
            fragmentTransaction.replace(R.id.movie_sound_fragment_holder, fragment, fragmentTag);
            fragmentTransaction.addToBackStack(fragmentTag);
            fragmentTransaction.commit();
        }
        else
        {
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            // The found instance is shown again with the same animation and back-stack entry that
            // a new fragment gets.
            fragmentTransaction.replace(R.id.movie_sound_fragment_holder, previousFragment, fragmentTag);
            fragmentTransaction.addToBackStack(fragmentTag);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void showIntervalAd()
    {
        // Premium users never see interstitials, matching onCreate, which skips loading them.
        if(VoiceOverStorage.hasPremiumAccess(this))
            return;
        InterstitialAdHelper.getInstance().showIntervalAd(this);
    }
}
