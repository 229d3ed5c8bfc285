package app.settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import app.navigation.MovieSoundInterface;
import app.showroom.LegalFragment;
import app.state.SettingFragment;

/** Hosts the library and settings screens the way MovieSoundActivity does, until it compiles. */
public class LibraryHost extends FragmentActivity implements MovieSoundInterface {
    final List<String> tags = new ArrayList<>();

    @Override
    public void showFragment(String tag) {
        tags.add(tag);
        Fragment f = tag.equals("FRAGMENT_TAG_LIBRARY_VIDEO") ? new MovieLibraryFragment()
                : tag.equals("FRAGMENT_TAG_LIBRARY_SETTINGS") ? new LibrarySettingsFragment()
                : tag.equals("FRG_TAG_SETTING") ? new SettingFragment()
                : tag.equals("FRAGMENT_TAG_LEGAL") ? new LegalFragment() : null;
        if (f != null)
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f, tag).commitNow();
    }

    @Override
    public void showFilter(int filter) {}

    @Override
    public void showIntervalAd() {}
}
