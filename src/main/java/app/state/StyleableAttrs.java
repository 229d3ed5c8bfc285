package app.state;

import com.zalrefen.moviesoundeditor.R;

/**
 * The declare-styleable arrays of values/attrs.xml under the names the views read them by.
 */
public class StyleableAttrs {

    /** 0 contentLayout, 1 emptyLayout, 2 landingLayout, 3 loadingLayout. */
    public static final int[] STATE_VIEW = R.styleable.StateView;

    /** 0 playedColor, 1 unplayedColor, 2 waveformOpacity (percent). */
    public static final int[] WaveformSeekBar = R.styleable.WaveformSeekBar;
}
