package com.zalrefen.moviesoundeditor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import audio.WaveDecoder;
import audio.WaveDecoderException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import app.state.StyleableAttrs;
import app.state.ThemeUtils;

/**
 *
 * Class to draw an interactable scrollSeekBar.
 *
 */

public class WaveformSeekBar extends AppCompatSeekBar {


    /** Vector to hold normalized waveform amplitude state */
    private final Vector<Float> amplitudes = new Vector<>(0);

    /** Boolean flag indicating a calculation of the waveform is pending (we should trigger a decoding of the selected inputAudio file if true). */
    private boolean waveformPending = true;

    /** Color for played portion of scrollSeekBar */
    private int playedColor;

    /** Color for un-played portion of scrollSeekBar */
    private int unplayedColor;

    /** InputStream instance to hold audio */
    private InputStream audioStream;

    /** Thread decoding the waveform, which reset() stops before the columns are cleared */
    private Thread decodeThread;

    /** Handler to schedule redrawing of the view on the UI thread */
    private Handler handler;

    /** Object for paint text on canvas*/
    private TextPaint textPaint;

    /** Variable to define flag for displaying text labels for time */
    private boolean timeLabelsVisible;

    /** Store duration of audio file */
    private long audioDuration = 0;

    /**
     * Constructor.
     * <p/>
     * Creates a new instance and performs initialization to include loading attributes from XML into Views.
     *
     * @param context the application's context.
     * @param attrs   the attributes set containing this instance's XML-defined attributes.
     */

    public WaveformSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Show time labels by default
        timeLabelsVisible = true;

        //Load attributes for this instance
        loadAttributes(context, attrs);

        // Bound to the main looper so the decoding thread can post the redraw back to the UI
        // thread.
        handler = new Handler(context.getMainLooper());
    }

    /** Sets the audio stream whose waveform is drawn */
    public void setAudio(InputStream dataStream) {

        // The stream is decoded only while a decode is pending. Call reset() after setting a new
        // stream to have it drawn.
        this.audioStream = dataStream;

    }

    /** Sets the audio duration in milliseconds used for the time labels */
    public void setAudioDuration(long audioDuration) {

        // Used only for the time labels. A value of 0 shows every label as 00:00.
        this.audioDuration = audioDuration;

    }

    /**
     * Method to set flag for drawing of time labels
     * @param value boolean for drawing time labels (default = true).
     */
    public void setTimeLabelsVisible(boolean value){
        timeLabelsVisible = value;
    }


    /**
     * Draw seek position//to view.
     * If waveform was not calculated already, a new decoding is triggered.
     * Also basic time labels are drawn (if enabled - they are drawn by default).
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // Figure out the width of the color-filled rectangle, set color and draw
        int progressPos = (int) (getMeasuredWidth() * (double) getProgress()/ (double) getMax());

        // Decode the waveform first if it is still pending
        if (waveformPending) {

            // Cleared before the thread starts so later draws during decoding do not start a
            // second decode. This first pass draws nothing.
            waveformPending = false;

            // Calculate the inputAudio waveform in a separate thread
            decodeThread = new Thread(this::startDecoding);
            decodeThread.start();

        } else {
            // Just draw a the already calculated inputAudio waveform
            final Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);

            // Draw both parts of the track (played/unplayed)
            drawWaveform(0, progressPos, playedColor, paint, canvas);
            // Both calls include the column at progressPos, and the unplayed color is drawn over
            // it last.
            drawWaveform(progressPos, getMeasuredWidth(), unplayedColor, paint, canvas);
        }
    }


    /**
     * Loads this instance's XML-defined attributes such as the played/unplayed color of the scrollSeekBar.
     *
     * @param context  the application's context
     * @param attrs    the attributes set containing this instance's XML-defined attributes.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        // Indexes 0, 1 and 2 below are positions in StyleableAttrs.WaveformSeekBar, so that
        // array's order must stay as read here.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.WaveformSeekBar, 0, 0);
        int opacity;
        try {
            playedColor = typedArray.getInteger(0, 0);
            unplayedColor = typedArray.getInteger(1, 0);
            opacity = typedArray.getInteger(2, 0);
            // Opacity is a percentage mapped to 0..255. For example 50 gives 127, and anything
            // above 100 gives 255.
            double opacityAsDecimal = opacity;
            if (opacityAsDecimal > 100) opacity = 255;
            else opacity = (int) ((opacityAsDecimal / 100) * 255);

            // Set paint charactrerics i.e anti-aliased, align and color
            textPaint = new TextPaint();
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(ThemeUtils.getThemeTextSize(getContext(), android.R.attr.textAppearanceSmall));
        } finally {
            // In finally so the TypedArray is recycled even if a read throws.
            typedArray.recycle();
        }

        // A color of 0 counts as unset, so fully transparent black from XML is treated like no
        // value.
        if (unplayedColor == 0 && opacity == 0) unplayedColor = withAlpha(playedColor, 200 / 255f);
        else if (unplayedColor == 0) unplayedColor = withAlpha(playedColor, opacity / 255f);
        else if (opacity != 0) unplayedColor = withAlpha(unplayedColor, opacity / 255f);
    }

    /**
     * Decodes the audio stream set by the user.
     * Decoded samples are resampled and stored into a vector for later use in onDraw()
     * (at the end, the view is invalidated to trigger a redraw, which then displays the scrollSeekBar).
     */
    private void startDecoding()  {
        try {
            decodeWaveform();
        } catch (IOException | WaveDecoderException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a worker thread. onDraw may run meanwhile and draw the columns added so far.
     */
    private void decodeWaveform() throws IOException, WaveDecoderException, ArithmeticException {
        // With no stream, amplitudes stays empty and nothing is drawn until reset().
        if(audioStream==null)
            return;
        WaveDecoder decoder = WaveDecoder.open(audioStream);
        try {
            final int numChannels = decoder.getChannelCount();
            double[] chunk = new double[numChannels * 100];
            // For example, 44100 frames × 2 channels / 882 px gives 100 samples per column. A width of
            // 0 counts as 1 px, and fewer samples than pixels give one sample per column.
            final int samplesPerPixel = Math.max(1, (int)(decoder.getFrameCount() * numChannels)/Math.max(1, getMeasuredWidth()));
            final int sampleSize = 256;

            // Double.MIN_VALUE is the smallest positive double, not the most negative. All-negative
            // blocks therefore contribute about 4.9e-324.
            double localMax = Double.MIN_VALUE;
            double decodeAmplitude = 0;
            // Running index over all decoded samples
            int sampleIndex = 0;
            int samplesCount = 0;
            double currentMax = Double.MIN_VALUE;
            int framesRead;
            do {
                // chunk holds 100 frames of numChannels interleaved samples, matching the frame count
                // requested.
                framesRead = decoder.readFrames(chunk, 100);

                // A read of exactly one frame is skipped. The loop ends when 0 frames come back, or
                // when reset() stops it.
                if (framesRead != 1) {
                    for (int i = 0; i < framesRead * numChannels; i++) {
                        final double val = chunk[i];

                        if (val > currentMax) currentMax = val;

                        // Every 256 samples the block peak is added. Index 0 also triggers, adding the
                        // initial Double.MIN_VALUE.
                        if (sampleIndex % sampleSize == 0) {
                            decodeAmplitude += Math.abs(currentMax);
                            samplesCount += 1;
                            currentMax = Double.MIN_VALUE;
                        }

                        // Each column is the mean of the block peaks since the last column. With 1024
                        // samples per column that is 4 peaks. Below 256 samples per column, columns
                        // without a finished block get 0.
                        if (sampleIndex % samplesPerPixel == 0) {
                            if (samplesCount == 0) {
                                amplitudes.add(0f);
                            } else {

                                final float amplitude = (float) (decodeAmplitude / samplesCount);
                                amplitudes.add(amplitude);
                                localMax = (amplitude > localMax) ? amplitude : localMax;
                                decodeAmplitude = 0;
                                samplesCount = 0;

                            }
                        }

                        sampleIndex++;
                    }
                }
            } while (framesRead != 0 && !Thread.currentThread().isInterrupted());

            // reset() stopped this decode for a newer one: its columns are neither scaled nor drawn.
            if (Thread.currentThread().isInterrupted()) return;

            // The height term is integer division. With height 200 and padding 10 and 10 it is 80, and
            // the tallest column is scaled to 80 px.
            final double scaleFactor = ((getMeasuredHeight()/2 - getPaddingTop() - getPaddingBottom()) / localMax);

            int numAmplitude = 0;
            while (numAmplitude < amplitudes.size()) {
                amplitudes.set(numAmplitude, (float) (amplitudes.get(numAmplitude) * scaleFactor));
                numAmplitude++;
            }

            // invalidate() must run on the UI thread, so it is posted through the main-looper handler.
            handler.post(this::invalidate);
        } finally {
            decoder.close();
        }

    }

    /**
     * Draw the resampled waveform //to view.
     *
     * @param startPos start position to draw on x-axis
     * @param endPos   end position to draw on x-axis
     * @param color    color to be used for drawing the waveform
     * @param paint    paint
     * @param canvas   to draw the waveform
     */
    private void drawWaveform(int startPos, int endPos, int color, Paint paint, Canvas canvas) {

        final Path wavePath = new Path();
        final int mid = getMeasuredHeight() / 2;

        // One column per pixel: x equals the amplitude index, and pixels past the decoded columns
        // stay blank.
        while (startPos <= endPos && startPos < amplitudes.size()) {

            // Draw lines
            if (Math.floor(amplitudes.get(startPos)) >= 1) {
                // Columns under 1 px become a short line around the middle. With mid 100 it runs
                // from 99 to 101, so silence still shows.
                wavePath.moveTo(startPos, mid - amplitudes.get(startPos));
                wavePath.lineTo(startPos, mid + amplitudes.get(startPos));
            }
            else {
                wavePath.moveTo(startPos, (float)(mid * 1.01));
                wavePath.lineTo(startPos, (float)(mid * 0.99));
            }
            startPos += 1;
        }

        wavePath.close();
        paint.setColor(color);
        canvas.drawPath(wavePath, paint);
        // Draw some text labels for time scale
        drawTimeLabels(canvas, getMeasuredWidth());
        wavePath.reset();
    }

    /**
     * Draws text labels for time scale in mm:ss format on bottom of waveform display
     * @param canvas Canvas to draw the time text labels
     * @param scrollSeekBarWidth width of the scrollSeekBar for calculation of text label positions
     */
    private void drawTimeLabels(Canvas canvas, int scrollSeekBarWidth) {

        if (!timeLabelsVisible) return;

        // Four equal intervals. For example, 240000 ms gives 01:00, 02:00, 03:00 and 04:00.
        double labelDurationMs = audioDuration / 4.0;

        // Determine the initial x position based on view dimensions and duration label widths
        float labelWidth = scrollSeekBarWidth / 4f;
        float yPosition = textPaint.getTextSize();
        // With center alignment, the first label is shifted right by half a label width and the
        // others left by it, so the first and last stay inside the view.
        float xPosition = textPaint.measureText("06.00") / 2;

        // Draw 0s to startFrom label at specified position
        canvas.drawText("00:00 ", xPosition, yPosition, textPaint);
        for (int i = 1; i <= 4; i++) {
            String label;
            // Seconds are total seconds minus whole minutes. For example, 150000 ms gives 02:30.
            label = String.format(
                    Locale.US,
                    "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes((long) labelDurationMs * i),
                    TimeUnit.MILLISECONDS.toSeconds((long) labelDurationMs * i) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) labelDurationMs * i)));
            canvas.drawText(label, i * labelWidth - xPosition, yPosition, textPaint);
        }
    }

    /**
     * Reverts waveform state to pre-decoding phase (a new decode task will be triggered upon the next draw pass).
     */
    public void reset() {
        // A decode still running is stopped, and waited for, so that it adds no columns after the
        // clear below.
        if (decodeThread != null) {
            decodeThread.interrupt();
            try {
                decodeThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // The next draw starts a fresh decode of audioStream.
        waveformPending = true;
        amplitudes.clear();
        invalidate();
    }


    /**
     * Returns the provided color with its alpha multiplied by the given factor.
     *
     * @param color   the color to add alpha to
     * @param factor  the factor the alpha of the color is multiplied with.
     */
    public int withAlpha(int color, float factor) {
        // The current alpha is multiplied by factor, for example 255 × 0.5 rounds to 128. The
        // result is not clamped, so factor must keep it within 0..255.
        color =  Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color), Color.blue(color));
        return color;
    }

}
