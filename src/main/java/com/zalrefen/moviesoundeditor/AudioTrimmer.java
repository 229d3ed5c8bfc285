/*
 * Lets the user pick a start and an end on two seek bars that span the input's duration, and shows
 * the range as seconds. On save it passes the input path, a new cache file path and both positions
 * to SPOperation.trimAudio, then finishes with RESULT_OK.
 */
package com.zalrefen.moviesoundeditor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Locale;

import app.audio.AudioFileUtils;

/**
 * Trims an audio file (ACTION_EDIT, data = its path, TRIMMER_TYPE 2) to the chosen range and
 * returns the new file's path in the "FileName" extra.
 */
public class AudioTrimmer extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    private File input;
    private SeekBar start;
    private SeekBar end;
    private TextView range;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_trimmer);
        input = new File(getIntent().getData().getPath());
        // Both bars run from 0 to this value, and the label divides positions by 1000 to show
        // seconds.
        int duration = (int) AudioFileUtils.getDuration(input);
        start = findViewById(R.id.trim_start);
        end = findViewById(R.id.trim_end);
        range = findViewById(R.id.trim_range);
        start.setMax(duration);
        end.setMax(duration);
        // The end bar starts at the full length, so the first range shown is the whole file.
        end.setProgress(duration);
        start.setOnSeekBarChangeListener(this);
        end.setOnSeekBarChangeListener(this);
        // Fills the label once before any drag; the arguments are ignored.
        onProgressChanged(start, 0, false);
        findViewById(R.id.trim_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.trim_save).setOnClickListener(v -> trim());
    }

    private void trim() {
        int from = start.getProgress();
        int to = end.getProgress();
        // Rejects an empty or reversed range and leaves the activity open.
        if (to <= from) {
            Toast.makeText(this, "The end must come after the start", Toast.LENGTH_SHORT).show();
            return;
        }
        // The timestamp prefix keeps this trim from overwriting earlier ones in the cache.
        File output = new File(getCacheDir(), System.currentTimeMillis() + "_trimmed.wav");
        SPOperation.trimAudio(input.getAbsolutePath(), output.getAbsolutePath(), from, to);
        setResult(RESULT_OK, new Intent().putExtra("FileName", output.getAbsolutePath()));
        finish();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Redraws from both bars, whichever one moved. Locale.US keeps the decimal point, so 12345
        // shows as 12.3 s.
        range.setText(String.format(Locale.US, "%.1f s - %.1f s", start.getProgress() / 1000f, end.getProgress() / 1000f));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
