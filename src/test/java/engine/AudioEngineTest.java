package engine;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.Rule;
import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.junit.rules.TemporaryFolder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioEngineTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    private final AudioEngine engine = AudioEngine.getInstance();

    @Test
    public void demuxGivesPcmWavAndSilentVideo() throws Exception {
        File movie = TestMedia.movie(dir.newFile("m.mp4"), true);
        File wav = new File(dir.getRoot(), "a.wav"), video = new File(dir.getRoot(), "v.mp4");
        assertEquals(0, engine.demuxMovie(movie.getPath(), wav.getPath(), video.getPath()));
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF WAVE data", new String(header.array(), 0, 4) + " " + new String(header.array(), 8, 4)
                + " " + new String(header.array(), 36, 4));
        assertEquals(1, header.getShort(20));
        assertEquals(2, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        assertEquals(16, header.getShort(34));
        assertEquals(2.0, header.getInt(40) / 176400.0, 0.1);
        assertEquals("video", TestMedia.streams(video));
        assertEquals(TestMedia.duration(movie), TestMedia.duration(video), 0.1);
    }

    @Test
    public void savesTheEditedTrackOrNone() throws Exception {
        File movie = TestMedia.movie(dir.newFile("m.mp4"), true);
        File wav = new File(dir.getRoot(), "a.wav"), video = new File(dir.getRoot(), "v.mp4");
        engine.demuxMovie(movie.getPath(), wav.getPath(), video.getPath());
        File merged = new File(dir.getRoot(), "merged.mp4"), muxed = new File(dir.getRoot(), "muxed.mp4");
        assertEquals(0, engine.mergeAudioVideo(video.getPath(), wav.getPath(), merged.getPath()));
        assertEquals("video,audio", TestMedia.streams(merged));
        assertEquals(2.0, TestMedia.duration(merged), 0.1);
        assertEquals(0, engine.muxAudio(video.getPath(), muxed.getPath()));
        assertEquals("video", TestMedia.streams(muxed));
    }
}
