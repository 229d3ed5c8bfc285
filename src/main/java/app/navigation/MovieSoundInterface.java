package app.navigation;

/**
 * What the screens ask of their host activity (MovieSoundActivity).
 */
public interface MovieSoundInterface {
    void showFilter(int filter);

    void showFragment(String tag);

    void showIntervalAd();
}
