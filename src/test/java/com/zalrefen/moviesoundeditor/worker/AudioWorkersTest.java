/*
 * Runs the app's audio workers end to end through the WorkManager that TestMedia sets up. Paths
 * and options go in as Data, and each test checks the returned key_worker_status, expected to be
 * -1. Inputs are made by sox or ffmpeg as stereo 44.1 kHz 16-bit WAVs. Outputs are parsed by
 * pcm(), which returns interleaved shorts, so one second is 88200 shorts and a frame is two.
 * Effect settings are static EffectParams fields: tests set them before a run, and the @After
 * method resets them so no test sees another's values.
 */
package com.zalrefen.moviesoundeditor.worker;

import engine.TestMedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.zalrefen.moviesoundeditor.SPOperation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.state.DatabaseHelper;
import app.state.EffectParams;
import app.state.VoiceOverStorage;

@RunWith(RobolectricTestRunner.class)
public class AudioWorkersTest {
    private File dir;

    @Before
    public void setUp() {
        // All inputs and outputs go to the cache dir under fixed names, which later runs
        // overwrite.
        dir = RuntimeEnvironment.getApplication().getCacheDir();
        TestMedia.workManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void restoreEffectParams() {
        // The static effect fields persist across tests in the same JVM, so they are put back to
        // one fixed baseline after each test.
        EffectParams.volumeLevel = 10;
        EffectParams.echoDecay = EffectParams.bassBoost = EffectParams.midBoost = 0;
        EffectParams.echoDelay = 0;
        EffectParams.bandLevels = new int[5];
    }

    private int run(Class<? extends ListenableWorker> worker, Object... keyValues) throws Exception {
        // A missing status reads as 0, so a worker that writes none fails every -1 check.
        return result(worker, keyValues).getInt("key_worker_status", 0);
    }

    private Data result(Class<? extends ListenableWorker> worker, Object... keyValues) throws Exception {
        Data.Builder in = new Data.Builder();
        // keyValues alternate key and value: ("key_filter_id", 3) puts int 3 under that key. An
        // odd count throws at keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            in.put((String) keyValues[i], keyValues[i + 1]);
        }
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker).setInputData(in.build()).build();
        WorkManager wm = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        wm.enqueue(request);
        WorkInfo info;
        // This polls until the work reaches a finished state, idling the main looper so that tasks
        // posted to it run. There is no timeout, so a worker that never finishes hangs the test.
        while (!(info = wm.getWorkInfoById(request.getId()).get()).getState().isFinished()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        return info.getOutputData();
    }

    private static File exec(File out, String... cmd) throws Exception {
        // Output and errors are merged and discarded, so a chatty tool cannot stall on a full
        // pipe, and only the exit code is checked.
        assertEquals(0, new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("/dev/null"))
                .start().waitFor());
        return out;
    }

    /** sox: a stereo 44.1 kHz PCM16 WAV of `seconds` holding the synth arguments given. */
    private File wav(String name, double seconds, String... synth) throws Exception {
        File f = new File(dir, name);
        // -n uses no input file and -D turns dithering off, so the generated samples are the same
        // on every run and can be compared exactly.
        String[] cmd = {"sox", "-D", "-n", "-r", "44100", "-c", "2", "-b", "16", f.getPath(), "synth", "" + seconds};
        // The extra synth arguments follow "synth <seconds>": ("sine", "440") gives "synth 0.5
        // sine 440".
        String[] all = Arrays.copyOf(cmd, cmd.length + synth.length);
        System.arraycopy(synth, 0, all, cmd.length, synth.length);
        return exec(f, all);
    }

    /** Checks the 44-byte PCM16 stereo 44.1 kHz header and returns the interleaved samples. */
    private static short[] pcm(File f) throws Exception {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The little-endian header offsets are checked in turn: 22 is the channel count, 24 the
        // sample rate, 34 the bits per sample and 40 the data size.
        assertEquals(2, b.getShort(22));
        assertEquals(44100, b.getInt(24));
        assertEquals(16, b.getShort(34));
        // The data size must equal the file size minus 44, so a file with any extra chunk fails.
        assertEquals(b.capacity() - 44, b.getInt(40));
        // There are two bytes per short, so a 1 s stereo file has 176400 data bytes and 88200
        // shorts.
        short[] s = new short[(b.capacity() - 44) / 2];
        b.position(44);
        b.asShortBuffer().get(s);
        return s;
    }

    private static int peak(short[] s, int from, int to) {
        int p = 0;
        // from and to index shorts, not frames, so both channels are counted.
        for (int i = from; i < to; i++) p = Math.max(p, Math.abs(s[i]));
        return p;
    }

    /** Frequency in Hz of the left channel between two frames, by zero crossings. */
    private static double hz(short[] s, int from, int to) {
        int n = 0;
        // Left-channel samples sit at even indexes, so s[2i - 2] is the previous frame's left
        // sample. Each cycle crosses zero twice, giving n / 2 cycles over (to - from) / 44100
        // seconds. For example, 440 Hz over 35000 frames gives about 698 crossings, so 349 cycles
        // in 0.794 s, which is 440 Hz.
        for (int i = from + 1; i < to; i++) if ((s[2 * i] >= 0) != (s[2 * i - 2] >= 0)) n++;
        return n / 2.0 * 44100 / (to - from);
    }

    private File out(String name) {
        return new File(dir, name);
    }

    @Test
    public void decodesM4aFullyAndMp3UpToATime() throws Exception {
        // The m4a tone is made at 22.05 kHz, yet pcm() still requires the decoded output to be
        // 44.1 kHz stereo.
        File m4a = exec(out("a.m4a"), "ffmpeg", "-y", "-f", "lavfi", "-i", "sine=440:d=1:r=22050", out("a.m4a").getPath());
        File mp3 = exec(out("a.mp3"), "ffmpeg", "-y", "-f", "lavfi", "-i", "sine=440:d=2", out("a.mp3").getPath());
        assertEquals(-1, run(WAVDecoder.class, "key_input_path", m4a.getPath(), "key_output_path", out("m.wav").getPath()));
        // The length divided by two is frames; the 1500-frame tolerance covers codec priming and
        // padding.
        assertEquals(44100, pcm(out("m.wav")).length / 2, 1500);
        // With key_decode_till 500 and decoder type 1, only 22050 frames are expected, which is
        // half a second at 44.1 kHz, out of the 2 s mp3.
        assertEquals(-1, run(WAVDecoder.class, "key_input_path", mp3.getPath(), "key_output_path", out("p.wav").getPath(),
                "key_audio_decoder_type", 1, "key_decode_till", 500L));
        assertEquals(22050, pcm(out("p.wav")).length / 2, 2);
    }

    @Test
    public void undecodableFileFallsBackToMediaCodecAndKeepsTheTail() throws Exception {
        File bad = out("bad.m4a");
        Files.write(bad.toPath(), "not audio".getBytes());
        // The direct decoder returns -1 for this text file. The worker run below must still
        // produce the track registered on ShadowMediaExtractor, which only an extractor-based path
        // can read.
        assertEquals(-1, SPOperation.AudioFullDecoder(bad.getPath(), out("x.wav").getPath()));
        short[] tone = pcm(wav("t.wav", 0.5, "sine", "440"));
        // The sox tone is packed as little-endian raw PCM for the shadow extractor, with a
        // duration of 500000 µs, which matches the 0.5 s tone.
        ByteBuffer raw = ByteBuffer.allocate(tone.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        raw.asShortBuffer().put(tone);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 500000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(bad.getPath()), format, raw.array());
        assertEquals(-1, run(WAVDecoder.class, "key_input_path", bad.getPath(), "key_output_path", out("f.wav").getPath()));
        // Exact equality means every sample is kept, including the final buffer.
        assertArrayEquals(tone, pcm(out("f.wav")));
    }

    @Test
    public void gainHalvesThePeakInsideTheSegmentOnly() throws Exception {
        File in = wav("g.wav", 1, "sine", "440");
        // Against the baseline of 10, level 5 halves the gain. Segment 250..500 ms maps to shorts
        // 22050..44100, since 250 ms × 44100 × 2 / 1000 = 22050.
        EffectParams.volumeLevel = 5;
        assertEquals(-1, run(FilterProcessor.class, "key_input_path", in.getPath(), "key_output_path", out("g2.wav").getPath(),
                "key_filter_id", 3, "key_segment_start", 250, "key_segment_end", 500));
        short[] a = pcm(in), b = pcm(out("g2.wav"));
        assertEquals(a.length, b.length);
        // Shorts before the segment must match exactly, the peak inside must halve to within 1,
        // and the peak after must be unchanged.
        assertArrayEquals(Arrays.copyOf(a, 22050), Arrays.copyOf(b, 22050));
        assertEquals(peak(a, 22050, 44100) / 2.0, peak(b, 22050, 44100), 1);
        assertEquals(peak(a, 44100, a.length), peak(b, 44100, b.length));
    }

    @Test
    public void echoAddsADelayedCopy() throws Exception {
        // A 0.05 s tone is followed by 0.45 s of silence, 0.5 s in all; the tone fills frames
        // 0..2205, or the first 4410 shorts.
        File in = wav("e.wav", 0.05, "sine", "440", "pad", "0", "0.45");
        EffectParams.echoBpm = 60;
        // At 60 bpm a beat is 1 s, so 0.125 beats is a 125 ms delay, about 5512 frames, and a
        // decay of 0.5 halves the copy.
        EffectParams.echoBeats = 0.125f;
        EffectParams.echoDecay = 0.5f;
        assertEquals(-1, run(FilterProcessor.class, "key_input_path", in.getPath(), "key_output_path", out("e2.wav").getPath(),
                "key_filter_id", 0));
        short[] a = pcm(in), b = pcm(out("e2.wav"));
        assertEquals(a.length, b.length);
        // Frames 2300..5500 lie between the tone's end and the echo's start, so they must be
        // silent. Frames 5512..7717 span the delay plus the tone's 2205 frames and must peak at
        // half the original.
        assertEquals(0, peak(b, 2 * 2300, 2 * 5500));
        assertEquals(peak(a, 0, 4410) / 2.0, peak(b, 2 * 5512, 2 * 7717), 2);
    }

    /** Without an output path, the result data names the timestamped file that the filter wrote. */
    @Test
    public void filterWithoutAnOutputPathReturnsTheFileItWrote() throws Exception {
        File in = wav("n.wav", 1, "sine", "440");
        EffectParams.volumeLevel = 5;
        // With no key_output_path, the output Data must name the file the filter wrote; the peak
        // check covers its first second, which is 88200 shorts.
        Data done = result(FilterProcessor.class, "key_input_path", in.getPath(), "key_filter_id", 3);
        assertEquals(-1, done.getInt("key_worker_status", 0));
        File o = new File(done.getString("key_output_path"));
        assertTrue(o.getName().endsWith("_effect_temp_.wav"));
        assertEquals(peak(pcm(in), 0, 88200) / 2.0, peak(pcm(o), 0, 88200), 1);
    }

    @Test
    public void everyOtherFilterIdChangesTheTrack() throws Exception {
        File in = wav("o.wav", 1, "sine", "300");
        short[] a = pcm(in);
        // Every parameter is moved off the baseline so that each listed id has something to
        // change. Ids 0 and 3 are left out because echo and gain have their own tests above.
        EffectParams.bandLevels = new int[]{12, 0, 0, 0, -12};
        EffectParams.echoDelay = 2;
        EffectParams.bassBoost = -20;
        EffectParams.midBoost = -12;
        for (int id : new int[]{1, 2, 4, 5, 6, 7, 8, 9}) {
            File o = out("o" + id + ".wav");
            assertEquals(-1, run(FilterProcessor.class, "key_input_path", in.getPath(), "key_output_path", o.getPath(),
                    "key_filter_id", id));
            short[] b = pcm(o);
            assertFalse("filter " + id, Arrays.equals(a, b));
            // Id 7 must about double the length, within 3000 shorts; every other id must keep the
            // length exactly.
            assertEquals("filter " + id, id == 7 ? 2 * a.length : a.length, b.length, id == 7 ? 3000 : 0);
        }
        assertTrue(peak(pcm(out("o9.wav")), 0, a.length) <= 32768 / 3.98 + 1);
    }

    @Test
    public void voiceEffectsChangeTheSegmentOnly() throws Exception {
        // The tone lasts 3 s, and segment 1000..2000 ms covers shorts 88200..176400. All ten
        // effect ids must leave the shorts on either side unchanged and alter something inside the
        // segment.
        File in = wav("v.wav", 3, "sine", "440");
        short[] a = pcm(in);
        for (int id = 0; id < 10; id++) {
            File o = out("v" + id + ".wav");
            assertEquals(-1, run(AudioEffectProcessor.class, "key_input_path", in.getPath(), "key_output_path", o.getPath(),
                    "key_effect_id", id, "key_segment_start", 1000, "key_segment_end", 2000));
            short[] b = pcm(o);
            assertEquals(a.length, b.length);
            assertArrayEquals(Arrays.copyOf(a, 88200), Arrays.copyOf(b, 88200));
            assertArrayEquals(Arrays.copyOfRange(a, 176400, a.length), Arrays.copyOfRange(b, 176400, b.length));
            assertFalse(Arrays.equals(a, b));
        }
        // Id 9 must raise the pitch by four semitones, 440 × 2^(4/12) ≈ 554 Hz. Frames
        // 50000..85000 lie inside the segment's frames 44100..88200.
        assertEquals(440 * Math.pow(2, 4 / 12.0), hz(pcm(out("v9.wav")), 50000, 85000), 5);
    }

    /** Without an output path, the result data names the timestamped file that the effect wrote. */
    @Test
    public void voiceEffectWithoutAnOutputPathReturnsTheFileItWrote() throws Exception {
        File in = wav("n2.wav", 1, "sine", "440");
        Data done = result(AudioEffectProcessor.class, "key_input_path", in.getPath(), "key_effect_id", 9);
        assertEquals(-1, done.getInt("key_worker_status", 0));
        File o = new File(done.getString("key_output_path"));
        assertTrue(o.getName().endsWith("_effect_temp_.wav"));
        // Frames 5000..40000 fall within the one-second file, so with no segment given the pitch
        // shift must apply there.
        assertEquals(440 * Math.pow(2, 4 / 12.0), hz(pcm(o), 5000, 40000), 5);
    }

    @Test
    public void cutAndTrimClampToTheFile() throws Exception {
        File in = wav("c.wav", 3, "sine", "440");
        short[] a = pcm(in);
        run(AudioEditorFileEdit.class, "key_input_path", in.getPath(), "key_output_path", out("t.wav").getPath(),
                "key_file_edit_feat", 1, "key_segment_start", 1000, "key_segment_end", 2000);
        // Feature 1 keeps only the segment, which is shorts 88200..176400 of the 3 s tone.
        assertArrayEquals(Arrays.copyOfRange(a, 88200, 176400), pcm(out("t.wav")));
        run(AudioEditorFileEdit.class, "key_input_path", in.getPath(), "key_output_path", out("t2.wav").getPath(),
                "key_file_edit_feat", 1, "key_segment_start", -500, "key_segment_end", 900000);
        // Bounds of -500 and 900000 lie outside the file and must clamp, so the trim returns the
        // whole track.
        assertArrayEquals(a, pcm(out("t2.wav")));
        run(AudioEditorFileEdit.class, "key_input_path", in.getPath(), "key_output_path", out("k.wav").getPath(),
                "key_file_edit_feat", 0, "key_segment_start", 1000, "key_segment_end", 2000);
        short[] k = pcm(out("k.wav"));
        // Feature 0 removes the segment: the file loses 88200 shorts, and the part after 2 s moves
        // up to start at short 88200.
        assertEquals(a.length - 88200, k.length);
        assertArrayEquals(Arrays.copyOfRange(a, 176400, a.length), Arrays.copyOfRange(k, 88200, k.length));
        run(AudioEditorFileEdit.class, "key_input_path", in.getPath(), "key_output_path", out("k2.wav").getPath(),
                "key_file_edit_feat", 0, "key_segment_start", 2000);
        // With only a start given, the cut runs to the end of the file and leaves the first 2 s.
        assertArrayEquals(Arrays.copyOf(a, 176400), pcm(out("k2.wav")));
    }

    @Test
    public void mp3EncoderWritesA128kMp3OfTheSameLength() throws Exception {
        File in = wav("s.wav", 2, "sine", "440"), mp3 = out("s.mp3");
        assertEquals(-1, run(MP3Encoder.class, "key_input_path", in.getPath(), "key_output_path", mp3.getPath()));
        // sh -c runs two commands: ffprobe writes the codec name and bit rate to s.txt, and ffmpeg
        // decodes the mp3 to raw s16le. exec checks only the exit status of the shell, which is
        // that of its last command.
        File info = exec(out("s.txt"), "sh", "-c", "ffprobe -v error -show_entries stream=codec_name,bit_rate -of csv=p=0 "
                + mp3 + " > " + out("s.txt") + "; ffmpeg -v error -i " + mp3 + " -f s16le " + out("s.raw"));
        assertTrue(new String(Files.readAllBytes(info.toPath())).startsWith("mp3,128000"));
        // 2 s of stereo 16-bit audio is 4 × 88200 bytes, and the tolerance is one MP3 frame of
        // 1152 samples per channel, at 4 bytes per frame.
        assertEquals(4 * 88200, out("s.raw").length(), 4 * 1152);
    }

    @Test
    public void wavEncoderCopiesInWholeBlocks() throws Exception {
        byte[] data = new byte[10000];
        Arrays.fill(data, (byte) 7);
        Files.write(out("w.pcm").toPath(), data);
        assertEquals(-1, run(WAVEncoder.class, "key_input_path", out("w.pcm").getPath(), "key_output_path", out("w.wav").getPath()));
        byte[] copy = Files.readAllBytes(out("w.wav").toPath());
        // The 10000 input bytes must come out as 12288, with the data copied unchanged at the
        // start and the padded end holding zero.
        assertEquals(12288, copy.length);
        assertArrayEquals(data, Arrays.copyOf(copy, 10000));
        assertEquals(0, copy[12287]);
    }

    /** out must be a / 2 plus b / 2 placed from frame at, up to frame until. */
    private static void assertMix(short[] out, short[] a, short[] b, int at, int until) {
        for (int i = 0; i < out.length; i++) {
            // j shifts b so that it starts at frame at. For example, with at = 22050, out[44100]
            // should be a[44100] / 2 + b[0] / 2. Shorts past a's length carry only b's half, and a
            // tolerance of 1 allows for rounding.
            int j = i - 2 * at;
            double b2 = i / 2 >= at && i / 2 < until && j < b.length ? b[j] / 2.0 : 0;
            assertEquals(i < a.length ? a[i] / 2.0 + b2 : b2, out[i], 1);
        }
    }

    @Test
    public void mixerMixesFullSegmentAndAt() throws Exception {
        File a = wav("m1.wav", 2, "sine", "440"), b = wav("m2.wav", 3, "sine", "1000");
        short[] x = pcm(a), y = pcm(b);
        for (int type = 0; type < 3; type++) {
            File o = out("mix" + type + ".wav");
            assertEquals(-1, run(AudioMixer.class, "key_input_path", a.getPath(), "key_background_path", b.getPath(),
                    "key_output_path", o.getPath(), "key_audio_mixer_type", type, "key_segment_start", type == 0 ? 0 : 500,
                    "key_segment_end", 1000));
            short[] m = pcm(o);
            // Type 0 mixes the whole of b from frame 0, so the output takes b's 3 s length. Types
            // 1 and 2 keep a's length and place b from 500 ms, which is frame 22050. Type 1 stops
            // at 1000 ms, frame 44100. Type 2 passes m.length as the frame bound, which lies past
            // the end and so sets no limit.
            assertEquals(type == 0 ? y.length : x.length, m.length);
            assertMix(m, x, y, type == 0 ? 0 : 22050, type == 1 ? 44100 : m.length);
        }
    }

    @Test
    public void fullMixerMixesByTheVolumes() throws Exception {
        File a = wav("f1.wav", 1, "sine", "440"), b = wav("f2.wav", 1, "sine", "660");
        // No volume keys are given, and the expected result is each one-second track at half level
        // for its whole length.
        assertEquals(-1, run(AudioFullMixer.class, "key_first_track", a.getPath(), "key_second_track", b.getPath(),
                "key_output_path", out("fm.wav").getPath()));
        assertMix(pcm(out("fm.wav")), pcm(a), pcm(b), 0, 44100);
    }

    @Test
    public void deleteDirWorkerEmptiesTheLibraryAndItsFavourites() throws Exception {
        Application c = RuntimeEnvironment.getApplication();
        File voice = new File(VoiceOverStorage.getVoiceOverDir(c), "a.wav"), movie = new File(VoiceOverStorage.getMoviesDir(c), "b.mp4");
        Set<String> rows = new HashSet<>(Arrays.asList(voice.getPath(), movie.getPath(), "/other.mp4"));
        // Registers a provider under the "media" authority whose delete removes a row only for the
        // external files URI with the clause "_data=?". rows records which paths the worker asked
        // to delete.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
            public int delete(Uri u, String where, String[] args) {
                return u.equals(MediaStore.Files.getContentUri("external")) && where.equals("_data=?") && rows.remove(args[0]) ? 1 : 0;
            }
        });
        assertTrue(voice.createNewFile() && movie.createNewFile());
        // A favourite for the voice file is inserted by hand, and the worker must leave
        // favorites_table empty.
        DatabaseHelper.getInstance(c).getWritableDatabase().execSQL("INSERT INTO favorites_table VALUES (?)", new Object[]{"a.wav"});
        assertEquals(-1, run(DeleteDirWorker.class));
        assertFalse(voice.exists() || movie.exists());
        // Only the two files in the app's own dirs may be deleted from the media store, so
        // "/other.mp4" must remain.
        assertEquals(Collections.singleton("/other.mp4"), rows);
        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(c).getReadableDatabase(), "favorites_table"));
    }
}
