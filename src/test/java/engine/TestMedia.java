/*
 * Builds test media with the ffmpeg command-line tool, probes it with ffprobe, and gives tests a
 * WorkManager that runs queued work on the calling thread. Both media helpers go through exec,
 * which runs a process and throws with the process's output when it exits non-zero. ffmpeg and
 * ffprobe must therefore be on the path.
 */
package engine;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/** Test media made by ffmpeg and probed by ffprobe; a WorkManager that runs work at once. */
public class TestMedia {
    /**
     * Both the worker executor and WorkManager's task executor are synchronous here.
     */
    public static WorkManager workManager(Context context) {
        return workManager(context, new SynchronousExecutor());
    }

    /** Workers run on work, WorkManager's own tasks at once. */
    public static WorkManager workManager(Context context, Executor work) {
        SynchronousExecutor now = new SynchronousExecutor();
        Configuration config = new Configuration.Builder().setExecutor(work).setTaskExecutor(now).build();
        // setDelegate replaces the process-wide instance, so the getInstance call below returns
        // this configured one. Each call discards the one set before.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, config, new WorkManagerTaskExecutor(now), true));
        return WorkManager.getInstance(context);
    }

    /** A 2 s MP4, with a 440 Hz tone when sound is true. */
    public static File movie(File file, boolean sound) throws Exception {
        // -y lets ffmpeg overwrite a file that already exists, such as the empty one that
        // TemporaryFolder.newFile creates.
        List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "testsrc=duration=2:size=160x120:rate=25"));
        // The tone is a second lavfi input, so the output gets an AAC audio stream after the video
        // stream.
        if (sound) args.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=2", "-c:a", "aac"));
        args.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", file.getPath()));
        exec(args.toArray(new String[0]));
        return file;
    }

    /** The file's stream types, comma separated, e.g. "video,audio". */
    public static String streams(File file) throws Exception {
        // With csv=p=0, ffprobe prints one codec type per line in stream order. Trimming drops the
        // final newline before the lines are joined, so "video\naudio\n" becomes "video,audio".
        return exec("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0",
                file.getPath()).trim().replace("\n", ",");
    }

    public static double duration(File file) throws Exception {
        // This is the container duration in seconds, about 2.0 for a file made by movie.
        return Double.parseDouble(exec("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of",
                "csv=p=0", file.getPath()).trim());
    }

    private static String exec(String... command) throws IOException, InterruptedException {
        // Error output is merged so a failure carries the tool's message, and stdin is /dev/null
        // so the tool never waits on input.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectInput(new File("/dev/null")).start();
        // Output is read fully before waitFor, so a full pipe cannot stall the process while this
        // thread waits on it.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException(out);
        return out;
    }
}
