/*
 * Records audio with WavAudioRecorder and checks the file byte by byte, and checks that release
 * closes the file. checkCountingWav() parses the 44-byte header and expects sample values counting
 * up from zero after the test sets Microphone.silent to false; it is public so OverdubTest reuses
 * it. isOpen() scans this process's descriptors under /proc/self/fd, so the second test needs a
 * Linux host.
 */
package app.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import standin.Microphone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WavAudioRecorderTest {
    /** Checks a 44.1 kHz stereo PCM16 WAV whose samples count on from 0; returns its seconds. */
    public static double checkCountingWav(File file) throws Exception {
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int size = wav.capacity();
        assertEquals("RIFF", new String(wav.array(), 0, 4, "US-ASCII"));
        // The RIFF size counts everything after its own 8 bytes, and the data size at offset 40
        // counts everything after the 44-byte header.
        assertEquals(size - 8, wav.getInt(4));
        assertEquals("WAVEfmt ", new String(wav.array(), 8, 8, "US-ASCII"));
        assertEquals(16, wav.getInt(16));
        assertEquals(1, wav.getShort(20));
        assertEquals(2, wav.getShort(22));
        assertEquals(44100, wav.getInt(24));
        // Byte rate 176400 is 44100 frames times 2 channels times 2 bytes; block align 4 is 2
        // channels times 2 bytes.
        assertEquals(176400, wav.getInt(28));
        assertEquals(4, wav.getShort(32));
        assertEquals(16, wav.getShort(34));
        assertEquals("data", new String(wav.array(), 36, 4, "US-ASCII"));
        assertEquals(size - 44, wav.getInt(40));
        // Each 16-bit sample is compared with its index across both channels, so byte 48 must hold
        // 2; the short cast wraps, so index 32768 is expected as -32768.
        for (int i = 44; i < size; i += 2) {
            assertEquals("sample at byte " + i, (short) ((i - 44) / 2), wav.getShort(i));
        }
        // Data bytes over the byte rate: 352800 data bytes give 2.0 seconds.
        return (size - 44) / 176400.0;
    }

    @Test
    public void recordingOfSecondsIsAValidWav() throws Exception {
        Microphone.silent = false;
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "take.wav");
        WavAudioRecorder recorder = WavAudioRecorder.create();
        recorder.setOutputFile(file);
        assertEquals(0, recorder.prepare(MediaRecorder.AudioSource.VOICE_RECOGNITION));
        recorder.start();
        // Records for 2.5 s; the later bound of 1.5 s leaves room for start-up delay.
        Thread.sleep(2500);
        recorder.stop();
        recorder.release();
        long size = file.length();
        // The size must not change 100 ms after release, so no writer keeps appending after stop.
        Thread.sleep(100);
        assertEquals("no write after stop", size, file.length());
        assertTrue(checkCountingWav(file) > 1.5);
    }

    /** Whether this process holds the file open. */
    private static boolean isOpen(File file) throws IOException {
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    // Descriptor links resolve to real paths, so the file is compared by its
                    // canonical path.
                    if (Files.readSymbolicLink(fd).equals(file.getCanonicalFile().toPath())) {
                        return true;
                    }
                } catch (IOException e) {
                    // closed meanwhile
                }
            }
        }
        return false;
    }

    @Test
    public void releaseWithoutRecordingClosesTheFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unused.wav");
        WavAudioRecorder recorder = WavAudioRecorder.create();
        recorder.setOutputFile(file);
        assertEquals(0, recorder.prepare(MediaRecorder.AudioSource.VOICE_RECOGNITION));
        // prepare alone must already hold the output file open.
        assertTrue(isOpen(file));
        recorder.release();
        assertFalse(isOpen(file));
    }
}
