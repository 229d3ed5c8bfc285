package engine;

import android.util.Log;

import com.zalrefen.moviesoundeditor.MediaTool.MediaKit;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The movie and sound operations, each one ffmpeg command run through MediaKit. Every operation
 * returns the command's exit status: 0 when it succeeded.
 */
public class AudioEngine {
    private static final String TAG = "AudioEngine";
    private static AudioEngine instance;

    public static synchronized AudioEngine getInstance() {
        if (instance == null) {
            instance = new AudioEngine();
        }
        return instance;
    }

    private int run(String... args) {
        List<String> command = new ArrayList<>(Arrays.asList("-y", "-nostdin", "-hide_banner", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        try {
            return MediaKit.RunNativeMediaCommand(command.toArray(new String[0]));
        } catch (Exception e) {
            Log.e(TAG, "media command failed " + e.getMessage());
            return -1;
        }
    }

    /** The sound as 16-bit PCM WAV, 44.1 kHz stereo, and the silent video; no file is left where one is missing. */
    public int demuxMovie(String movie, String audioWavOut, String videoOut) {
        if (run("-i", movie, "-map", "0:a:0", "-c:a", "pcm_s16le", "-ar", "44100", "-ac", "2", "-fflags", "+bitexact", audioWavOut) != 0) {
            new File(audioWavOut).delete();
        }
        int status = extractVideo(movie, videoOut);
        if (status != 0) {
            // a video stream that MP4 cannot hold (VP8, Theora...) is encoded again
            status = run("-i", movie, "-map", "0:v:0", "-c:v", "libx264", "-pix_fmt", "yuv420p", videoOut);
        }
        if (status != 0) {
            new File(videoOut).delete();
        }
        return status;
    }

    /** The video with the WAV as its sound track, padded or cut to the video's length. */
    public int mergeAudioVideo(String video, String audioWav, String movieOut) {
        return run("-i", video, "-i", audioWav, "-map", "0:v:0", "-map", "1:a:0", "-c:v", "copy",
                "-af", "apad", "-c:a", "aac", "-b:a", "192k", "-shortest", movieOut);
    }

    /** The movie from the silent video alone: its sound track was removed. */
    public int muxAudio(String video, String movieOut) {
        return stripAudio(video, movieOut);
    }

    public int stripAudio(String movieIn, String movieOut) {
        return run("-i", movieIn, "-an", "-c", "copy", movieOut);
    }

    public int extractVideo(String movieIn, String videoOut) {
        return run("-i", movieIn, "-map", "0:v:0", "-c", "copy", videoOut);
    }

    /** The movie with its sound replaced by silence. */
    public int replaceAudio(String movieIn, String movieOut) {
        return run("-i", movieIn, "-f", "lavfi", "-i", "anullsrc=channel_layout=stereo:sample_rate=44100",
                "-map", "0:v:0", "-map", "1:a:0", "-c:v", "copy", "-c:a", "aac", "-shortest", movieOut);
    }

    /** The video pieces in croppedDir, joined in name order, with the audio as their sound track. */
    public int overlayAudio(String croppedDir, String audio, String movieOut) {
        File[] pieces = new File(croppedDir).listFiles(File::isFile);
        if (pieces == null || pieces.length == 0) return -1;
        Arrays.sort(pieces);
        List<String> args = new ArrayList<>();
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < pieces.length; i++) {
            args.addAll(Arrays.asList("-i", pieces[i].getAbsolutePath()));
            filter.append('[').append(i).append(":v:0]");
        }
        filter.append("concat=n=").append(pieces.length).append(":v=1:a=0,format=yuv420p[v]");
        args.addAll(Arrays.asList("-i", audio, "-filter_complex", filter.toString(), "-map", "[v]",
                "-map", pieces.length + ":a:0", "-c:v", "libx264", "-c:a", "aac", "-shortest", movieOut));
        return run(args.toArray(new String[0]));
    }

    public int encodeAac(String wav, String aac) {
        return run("-i", wav, "-vn", "-c:a", "aac", "-b:a", "128k", aac);
    }

    /** A movie showing each image of the folder, in name order, for 3 seconds; listFile holds the slide graph. */
    public int encodeSlideshow(String listFile, String imageFolder, String movieOut) {
        File[] images = new File(imageFolder).listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(jpe?g|png|webp|bmp)"));
        if (images == null || images.length == 0) return -1;
        Arrays.sort(images);
        List<String> args = new ArrayList<>();
        StringBuilder graph = new StringBuilder();
        for (int i = 0; i < images.length; i++) {
            args.addAll(Arrays.asList("-loop", "1", "-t", "3", "-i", images[i].getAbsolutePath()));
            graph.append('[').append(i).append(":v]scale=1280:720:force_original_aspect_ratio=decrease,")
                    .append("pad=1280:720:(ow-iw)/2:(oh-ih)/2,setsar=1,fps=25,format=yuv420p[s").append(i).append("];\n");
        }
        for (int i = 0; i < images.length; i++) graph.append("[s").append(i).append(']');
        graph.append("concat=n=").append(images.length).append(":v=1:a=0[v]\n");
        try (FileWriter list = new FileWriter(listFile)) {
            list.write(graph.toString());
        } catch (IOException e) {
            Log.e(TAG, "slide list not written " + e.getMessage());
            return -1;
        }
        args.addAll(Arrays.asList("-filter_complex_script", listFile, "-map", "[v]", "-c:v", "libx264", movieOut));
        return run(args.toArray(new String[0]));
    }
}
