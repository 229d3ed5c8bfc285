/*
 * Decodes an audio file to WAV output through SPOperation's native decoders, either the whole
 * track (type 0) or up to a time limit (type 1). When a native call returns -1, the input is first
 * converted to a 16-bit PCM WAV in the cache with Android's MediaExtractor and MediaCodec, and the
 * native call is retried on that copy. Only a failed fallback conversion, recorded in
 * fallbackFailed, makes doWork report failure.
 */
package com.zalrefen.moviesoundeditor.worker;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalrefen.moviesoundeditor.SPOperation;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class WAVDecoder extends Worker {

    /** Set when the MediaCodec fallback could not decode the input, so no output was written */
    private boolean fallbackFailed = false;

    public WAVDecoder(
            Context appContext,
            WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * On native failure, the input is decoded to decoder_temp.wav in the cache and the native
     * decode is retried on that file. A failed fallback makes the worker report failure.
     */
    private void decodeFullTrack(String inputPath, String outputPath){
        // -1 is the only status that triggers the fallback; any other value from the native
        // decoder is taken as done.
        int status = SPOperation.AudioFullDecoder(inputPath, outputPath);

        if (status == -1){
            // Both decode paths use the same decoder_temp.wav name, so each fallback overwrites
            // the previous temporary copy.
            File file = new File(getApplicationContext()
                    .getCacheDir(), "decoder_temp.wav");

            String wavFile = file.getAbsolutePath();
            status = decodeToWav(inputPath, wavFile);
            if(status == -1){
                fallbackFailed = true;
                return;
            }
            SPOperation.AudioFullDecoder(wavFile, outputPath);
        }
    }

    /**
     * Uses the same fallback as decodeFullTrack and writes to the worker's output path.
     */
    private void decodeSegment(String inputFile, long decodeTill,
                      String outputPath) {
        int status = SPOperation.AudioDecoder(inputFile, decodeTill, outputPath);

        if (status == -1) {
            File file = new File(getApplicationContext()
                    .getCacheDir(), "decoder_temp.wav");

            String wavFile = file.getAbsolutePath();
            status = decodeToWav(inputFile, wavFile);
            if (status == -1) {
                fallbackFailed = true;
                return;
            }
            SPOperation.AudioDecoder(wavFile, decodeTill, outputPath);
        }
    }

    /**
     * Decodes the first audio track into a 16-bit PCM WAV at wavPath. Returns 0 on success, and -1
     * when there is no audio track or an IOException occurs.
     */
    private int decodeToWav(String filePath, String wavPath){
        // Declared outside the try, so that the catch can release what was opened before a failure.
        MediaExtractor mediaExtractor = null;
        MediaCodec mediaCodec = null;
        RandomAccessFile out = null;
        try {
            MediaFormat mediaFormat = null;

            int inputIndex;
            ByteBuffer inputBuffer;
            ByteBuffer outputBuffer;

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            int outputIndex;
            byte[] outData;
            int trackCount = 0;
            String mime;
            int bufferSize = 0;
            int channel = 0;
            int SamplingRate = 0;

            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(filePath);
            trackCount = mediaExtractor.getTrackCount();

            int i;
            // The loop stops at the first track whose MIME type starts with "audio/", so when
            // there are several audio tracks only the first one is decoded.
            for (i = 0; i < trackCount; i++) {
                mediaFormat = mediaExtractor.getTrackFormat(i);
                mime = mediaFormat.getString(MediaFormat.KEY_MIME);

                if (mime.startsWith("audio/")) {
                    mediaExtractor.selectTrack(i);
                    break;
                }
            }

            // mediaFormat stays null only when the file reports zero tracks.
            if (mediaFormat == null) {
                Log.e("WAVDecoder", "Can not detect format");
                mediaExtractor.release();
                return -1;
            }

            // i reaches trackCount only when no track was audio; the break leaves i at the index
            // of the selected track.
            if (i == trackCount) {
                Log.e("WAVDecoder", "No audio track found in " + filePath);
                mediaExtractor.release();
                return -1;
            }

            channel = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            SamplingRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);

            mediaFormat.getLong(MediaFormat.KEY_DURATION);

            // The decoder is created for the track's own MIME type and configured with its format,
            // with no surface and no crypto.
            mediaCodec = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));

            mediaCodec.configure(mediaFormat, null, null, 0);
            mediaCodec.start();

            ByteBuffer[] codecInputBuffers = mediaCodec.getInputBuffers();
            ByteBuffer[] codecOutputBuffers = mediaCodec.getOutputBuffers();

            out = new RandomAccessFile(wavPath, "rw");

            // The header is written first with zero sizes; the real sizes are filled in after
            // decoding, once the data length is known.
            writeWavHeader(out, (short) channel, SamplingRate);

            boolean first = true;
            boolean inputDone = false;

            while (true) {
                // Once input is done, -1 skips the input step so the loop only drains output; both
                // dequeue calls wait up to 10000 microseconds (10 ms).
                inputIndex = inputDone ? -1 : mediaCodec.dequeueInputBuffer(10000);

                if (inputIndex >= 0) {
                    inputBuffer = codecInputBuffers[inputIndex];
                    int sampleSize = mediaExtractor.readSampleData(inputBuffer, 0);

                    // a 2-byte first AAC sample is skipped
                    if (first && mediaFormat.getString(MediaFormat.KEY_MIME)
                            .equals(MediaFormat.MIMETYPE_AUDIO_AAC) && sampleSize == 2) {
                        mediaExtractor.advance();
                    } else if (sampleSize < 0) {
                        // A negative sample size means the extractor has no more data; an empty
                        // buffer flagged end-of-stream tells the codec to finish.
                        mediaCodec.queueInputBuffer(inputIndex, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        long presentationTimeUs = mediaExtractor.getSampleTime();
                        mediaCodec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, 0);
                        mediaExtractor.advance();
                    }

                    // first is cleared after the first input buffer, so only the very first sample
                    // is checked for the 2-byte AAC case.
                    first = false;
                }

                outputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 10000);
                outData = new byte[bufferInfo.size];

                // Negative indexes other than buffers-changed, such as try-again-later or a format
                // change, fall through and the loop repeats.
                if (outputIndex >= 0) {
                    if (bufferInfo.size > 0) {
                        outputBuffer = codecOutputBuffers[outputIndex];
                        outputBuffer.get(outData);
                        outputBuffer.clear();

                        // bufferSize counts the PCM bytes written after the 44-byte header and
                        // becomes the data size.
                        bufferSize += bufferInfo.size;

                        out.write(outData, 0, outData.length);
                    }
                    mediaCodec.releaseOutputBuffer(outputIndex, false);

                    // The loop ends only when the codec marks an output buffer as end-of-stream.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    codecOutputBuffers = mediaCodec.getOutputBuffers();
                }
            }

            // The header placeholders are patched in little-endian order: offset 4 gets 36 plus
            // the data size and offset 40 gets the data size. For example, 176400 data bytes (one
            // second of 44.1 kHz stereo 16-bit audio) give 176436 and 176400.
            out.seek(4);
            out.writeInt(Integer.reverseBytes(36 + bufferSize));

            out.seek(40);
            out.writeInt(Integer.reverseBytes(bufferSize));

            out.close();

            mediaExtractor.release();
            mediaCodec.stop();
            mediaCodec.release();

            return 0;

        } catch (IOException e) {
            // Only IOException is caught here; other exceptions leave the method without this
            // cleanup.
            e.printStackTrace();
            if (mediaExtractor != null) mediaExtractor.release();
            if (mediaCodec != null) mediaCodec.release();
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
        return -1;
    }

    /**
     * Writes the 44-byte PCM header. RandomAccessFile writes integers big-endian, so each numeric
     * field is byte-reversed to the little-endian order WAV uses. For 2 channels at 44100 Hz,
     * ByteRate is 44100*2*16/8 = 176400 and BlockAlign is 4. Exceptions are swallowed.
     */
    private void writeWavHeader(RandomAccessFile out, short channel, int sampleRate) {
        try {
            // Truncating first removes any longer content left at this path by an earlier file.
            out.setLength(0);
            // RIFF header
            out.writeBytes("RIFF"); // ChunkID
            out.writeInt(0);        // ChunkSize placeholder
            out.writeBytes("WAVE"); // Format
            out.writeBytes("fmt "); // Subchunk1ID
            out.writeInt(Integer.reverseBytes(16)); // Subchunk1Size (PCM)
            out.writeShort(Short.reverseBytes((short) 1)); // AudioFormat (PCM)
            out.writeShort(Short.reverseBytes(channel)); // NumChannels
            out.writeInt(Integer.reverseBytes(sampleRate)); // SampleRate
            out.writeInt(Integer.reverseBytes(
                    sampleRate * channel * 16 / 8)); // ByteRate
            out.writeShort(Short.reverseBytes((short)
                    (channel * 16 / 8))); // BlockAlign
            out.writeShort(Short.reverseBytes((short) 16)); // BitsPerSample
            out.writeBytes("data"); // Subchunk2ID
            out.writeInt(0);        // Subchunk2Size placeholder
        } catch (Exception ignored) {
        }
    }

    @Override
    public Result doWork(){
        // setting input & output path
        String input = getInputData().getString("key_input_path");
        String output = getInputData().getString("key_output_path");

        // getting operation index
        int idx = getInputData().getInt("key_audio_decoder_type", 0);
        // getting the time upto which we want to decode
        long decodeTill = getInputData().getLong("key_decode_till", 900000);

        // Type 0 decodes the whole track and type 1 stops at decodeTill, which is 900000 when
        // omitted; any other type decodes nothing and still returns success.
        switch(idx){
            case 0:
                decodeFullTrack(input, output);
                break;

            case 1:
                decodeSegment(input, decodeTill, output);
                break;
        }

        // Only the fallback path sets fallbackFailed, so a run where the native decoder succeeded
        // reports success.
        if (fallbackFailed) {
            return Result.failure();
        }

        // return the success as output
        return Result.success(new Data.Builder()
                .putInt("key_worker_status", -1).build());
    }
}
