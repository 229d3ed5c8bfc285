package app.state;

import com.zalrefen.moviesoundeditor.R;

/** Attribute arrays of the custom views (res/values/attrs_styleable.xml). */
public final class StyleableAttrs {
    /** 0 playedColor, 1 unplayedColor, 2 waveformOpacity (percent). */
    public static final int[] WaveformSeekBar = R.styleable.WaveformSeekBar;
    /** 0 content, 1 empty, 2 landing, 3 loading layouts. */
    public static final int[] STATE_VIEW = R.styleable.StateView;
}
