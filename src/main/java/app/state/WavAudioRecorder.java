/*
 * Records 16-bit stereo PCM at 44100 Hz from AudioRecord into a WAV file, writing the header first
 * and patching its size fields at the end. The calls go in this order: create, then setOutputFile
 * while REC_INITIALIZED, then prepare with an audio source, then start, stop and release. start
 * runs recordLoop on a new thread, which appends each buffer to the RandomAccessFile, counts the
 * bytes in payloadSize and hands the samples to an optional AudioBufferListener. stop clears the
 * AtomicBoolean, joins that thread and then rewrites both size fields from payloadSize.
 */
package app.state;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger;
import app.audio.AudioFileUtils;

public class WavAudioRecorder {
    /**
     * There is only one rate, so create makes a single attempt.
     */
    private static final int[] SAMPLE_RATES = {44100};

    private static String TAG = "WavAudioRecorder";

    /**
     * Static, so it is shared across instances; stop joins it and then clears it.
     */
    private static Thread recordingThread;
    private byte[] buffer;
    private short channels;

    private File outputFile;
    private AudioRecord recorder;
    private int sRate = SAMPLE_RATES[0];

    private State state;
    /**
     * Read by the recording thread on every loop pass and cleared by stop on the caller's thread.
     */
    private final AtomicBoolean isRecording = new AtomicBoolean(false);
    private short bSamples = 16;
    /**
     * Three times AudioRecord's minimum buffer for 44100 Hz stereo 16-bit; sRate is already set
     * here because field initializers run in order.
     */
    private int bufferSize = (AudioRecord.getMinBufferSize(this.sRate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT) * 3);
    private int chConfig = AudioFormat.CHANNEL_IN_STEREO;
    private AudioBufferListener listener;

    private int audioFormat;
    private RandomAccessFile wavWriter;
    /**
     * Counts the PCM bytes written after the 44-byte header; stop writes this value as the data
     * size and writes it plus 36 as the RIFF size.
     */
    private int payloadSize;

    public enum State {
        REC_INITIALIZED,
        REC_PREPARED,
        REC_READY,
        REC_RECORDING,
        REC_PAUSED,
        REC_ERROR,
        REC_STOPPED,
        REC_RELEASED
    }

    private WavAudioRecorder() {
        this.recorder = null;
        this.outputFile = null;
        this.channels = 2;
        this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        this.state = State.REC_INITIALIZED;
    }

    /**
     * With one rate the loop runs once: i becomes 1, which equals SAMPLE_RATES.length, so
     * hasMoreRates is false. The new recorder is still REC_INITIALIZED, and callers must set the
     * output file and call prepare themselves.
     */
    public static WavAudioRecorder create() {
        int i = 0;
        boolean hasMoreRates;
        boolean notPrepared;
        WavAudioRecorder wavAudioRecorder;
        // Creates recorders until one reports prepared or the sample rates run out
        do {
            wavAudioRecorder = new WavAudioRecorder();
            i++;
            notPrepared = true;
            if (i >= SAMPLE_RATES.length) {
                hasMoreRates = false;
            } else {
                hasMoreRates = true;
            }
            if (wavAudioRecorder.getState() == State.REC_PREPARED) {
                notPrepared = false;
            }
        } while (notPrepared & hasMoreRates);
        return wavAudioRecorder;
    }

    /**
     * Runs on the recording thread until isRecording is cleared by stop().
     */
    private void recordLoop() {
        // Recording starts on this worker thread, not on the thread that called start.
        this.recorder.startRecording();
        // This check only logs; the loop still runs and uses whatever read returns.
        if (this.recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            Log.e(TAG, "Seem recorder is busy");
        }
        try {
            while (this.isRecording.get()) {
                // A negative read result, which is an AudioRecord error code, is clamped to 0, so
                // nothing is written or counted for that pass.
                int read = Math.max(this.recorder.read(this.buffer, 0, this.buffer.length), 0);
                this.wavWriter.write(this.buffer, 0, read);
                // Tracks bytes written so stop can patch both header size fields.
                this.payloadSize += read;
                // Two bytes per 16-bit sample, with left and right interleaved; for example, 7680
                // bytes read gives 3840 shorts.
                short[] samples = new short[read / 2];
                // The bytes are decoded as little-endian, the byte order WAV data uses.
                ByteBuffer.wrap(this.buffer, 0, read).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
                // The field is copied to a local so the null check and the call both see the same
                // listener.
                AudioBufferListener audioBufferListener = this.listener;
                if (audioBufferListener != null) {
                    audioBufferListener.onSamples(samples);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Error occurred. Recording is aborted");
            e.printStackTrace();
            // After this, stop sees REC_ERROR and returns without patching the header.
            this.state = State.REC_ERROR;
        }
    }

    public void setVolume(float volume) {
    }

    /**
     * A file is accepted only in REC_INITIALIZED; in any other state the call is ignored and the
     * state is left as it is.
     */
    public void setOutputFile(File file) {
        try {
            if (this.state != State.REC_INITIALIZED) {
                return;
            }
            this.outputFile = file;
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e(TAG, e.getMessage());
            } else {
                Log.e(TAG, "Unknown error occurred while setting mEditorOutput path");
            }
            this.state = State.REC_ERROR;
        }
    }

    /**
     * Returns 0 on success and -3 if AudioRecord did not initialize. Returns -1 if no output file
     * is set or the header could not be written; the -1 cases leave REC_ERROR.
     */
    public int prepare(int audioSource) {
        this.recorder = new AudioRecord(audioSource, this.sRate, this.chConfig, this.audioFormat, this.bufferSize);
        if (this.recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
            this.recorder.release();
            return -3;
        }
        if (this.outputFile == null) {
            // release frees the AudioRecord just created; the REC_RELEASED state it sets is then
            // overwritten with REC_ERROR.
            release();
            this.state = State.REC_ERROR;
            return -1;
        }
        try {
            if (this.recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                // WAV header; the size fields are filled in by stop()
                this.wavWriter = new RandomAccessFile(this.outputFile, "rw");
                // Truncates an existing file so no old bytes remain after the new data.
                this.wavWriter.setLength(0L);
                this.wavWriter.writeBytes("RIFF");
                // This placeholder sits at offset 4 and holds the RIFF size.
                this.wavWriter.writeInt(0);
                this.wavWriter.writeBytes("WAVE");
                this.wavWriter.writeBytes("fmt ");
                // RandomAccessFile writes big-endian, so reverseBytes produces the little-endian
                // values WAV expects; 16 is the fmt chunk length for PCM.
                this.wavWriter.writeInt(Integer.reverseBytes(16));
                // Format code 1 marks uncompressed PCM.
                this.wavWriter.writeShort(Short.reverseBytes((short) 1));
                this.wavWriter.writeShort(Short.reverseBytes(this.channels));
                this.wavWriter.writeInt(Integer.reverseBytes(this.sRate));
                // The byte rate is 2 × 44100 × 16 / 8 = 176400 bytes per second.
                this.wavWriter.writeInt(Integer.reverseBytes((((this.channels * this.sRate) * this.bSamples) / 8)));
                // The block align is 2 × 16 / 8 = 4 bytes per stereo frame.
                this.wavWriter.writeShort(Short.reverseBytes((short) ((this.channels * this.bSamples) / 8)));
                this.wavWriter.writeShort(Short.reverseBytes(this.bSamples));
                this.wavWriter.writeBytes("data");
                // This placeholder sits at offset 40 and holds the data size; it fills the last
                // four of the 44 header bytes.
                this.wavWriter.writeInt(0);
                // The read buffer is bufferSize bytes long, and payloadSize restarts at 0 for the
                // new file.
                this.buffer = new byte[this.bufferSize];
                this.payloadSize = 0;
                this.state = State.REC_PREPARED;
                return 0;
            }
            Logger.error("prepare() method called on illegal state");
            release();
            this.state = State.REC_ERROR;
            return -1;
        } catch (Exception e) {
            Logger.error("Unknown error occurred in prepare() %s", e.getMessage());
            release();
            this.state = State.REC_ERROR;
            return -1;
        }
    }

    /**
     * Only valid from REC_PREPARED, otherwise the state becomes REC_ERROR. REC_RECORDING is set
     * before the thread starts, so a stop that comes first still ends it.
     */
    public void start() {
        if (this.state != State.REC_PREPARED) {
            this.state = State.REC_ERROR;
            return;
        }
        final WavAudioRecorder wavAudioRecorder = this;
        this.state = State.REC_RECORDING;
        // The flag is set before the thread starts, so the loop's first check sees true.
        this.isRecording.set(true);
        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                wavAudioRecorder.recordLoop();
            }
        });
        recordingThread.start();
    }

    public void stop() {
        // The flag is cleared before the state check, so it is false even when the stop is
        // rejected as illegal.
        this.isRecording.set(false);
        if (this.state != State.REC_RECORDING && this.state != State.REC_PAUSED) {
            Log.e(TAG, "stop() called on illegal state");
            this.state = State.REC_ERROR;
            return;
        }
        if (recordingThread != null) {
            // The loop exits through isRecording; its last write must land before the header is
            // patched.
            try {
                recordingThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordingThread = null;
        }
        // AudioRecord is stopped only after the thread has finished its last read and write.
        this.recorder.stop();
        try {
            // Patch the RIFF chunk size and the data chunk size
            this.wavWriter.seek(4L);
            // For example, one second of audio is 176400 data bytes, so this field gets 176436,
            // which is the file length minus 8.
            this.wavWriter.writeInt(Integer.reverseBytes(this.payloadSize + 36));
            // Offset 40 is the data chunk size, right after the "data" tag.
            this.wavWriter.seek(40L);
            this.wavWriter.writeInt(Integer.reverseBytes(this.payloadSize));
        } catch (IOException e) {
            Log.e(TAG, "I/O exception occured while closing mEditorOutput file");
            this.state = State.REC_ERROR;
            return;
        }
        // The file is still open here; release must follow to close it and free AudioRecord.
        this.state = State.REC_STOPPED;
    }

    /**
     * Closes the file and frees AudioRecord in any state but REC_RECORDING and REC_PAUSED, where
     * the recording thread still uses them; those are just marked REC_RELEASED.
     */
    public void release() {
        if (this.state != State.REC_RECORDING && this.state != State.REC_PAUSED) {
            try {
                if (this.wavWriter != null) {
                    this.wavWriter.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "I/O exception occured while closing Recorder file");
            }
            if (this.recorder != null) {
                this.recorder.release();
                this.recorder = null;
            }
        }
        // The state is set in every case, so a later stop reports an illegal state and does not
        // patch the header.
        this.state = State.REC_RELEASED;
    }

    public long getFileSize() {
        return AudioFileUtils.getFileSize(this.outputFile);
    }

    /**
     * Returns to REC_INITIALIZED from any state except REC_ERROR, which stays set. No resources
     * are freed, and the chosen output file is kept.
     */
    public void reset() {
        try {
            if (this.state != State.REC_ERROR) {
                this.state = State.REC_INITIALIZED;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            this.state = State.REC_ERROR;
        }
    }

    public State getState() {
        return this.state;
    }
}
