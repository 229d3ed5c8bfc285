/*
 * Runs the DownloadMoment and DownloadSymphony workers directly through doWork, each with input
 * data naming a source uri, an output path and an id. It then checks the result data and the first
 * bytes of the written file. PixabayStandIn.ensureRunning is called before every test, and the
 * plain Application config keeps the app's own startup out of the way.
 */
package com.zalrefen.moviesoundeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkerParameters;

import com.zalrefen.moviesoundeditor.moment.DownloadMoment;
import com.zalrefen.moviesoundeditor.symphony.DownloadSymphony;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

import standin.PixabayStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadWorkersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        PixabayStandIn.ensureRunning();
    }

    /**
     * The input keys are Uri, Output and ID; the other WorkerParameters arguments are left empty,
     * zero or null because doWork is called by hand, not by WorkManager.
     */
    private WorkerParameters params(String uri, File out, int id) {
        Data input = new Data.Builder().putString("Uri", uri).putString("Output", out.getPath()).putInt("ID", id).build();
        return new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(), null, 0, 0, null, null, null, null, null);
    }

    private static void assertSucceeded(Result result, int id) {
        // A success must carry Status -1, echo the request's ID and hold nothing else, since Data
        // equality compares all keys.
        assertEquals(Result.success(new Data.Builder().putInt("Status", -1).putInt("ID", id).build()), result);
    }

    @Test
    public void downloadMomentWritesServedFile() throws Exception {
        File out = new File(app.getCacheDir(), "Applause.m4a");
        assertSucceeded(new DownloadMoment(app, params("https://cdn.example/gallery/moments/Applause.m4a", out, 1)).doWork(), 1);
        // Bytes 4 to 7 of an MP4-family file such as m4a are the ftyp box type, which shows that a
        // real audio file was written.
        assertEquals("ftyp", new String(Files.readAllBytes(out.toPath()), 4, 4, "US-ASCII"));
        // The same kind of request over http instead of https must fail; it reuses the output file
        // of the first call.
        assertTrue(new DownloadMoment(app, params("http://cdn.example/gallery/moments/Cheer.m4a", out, 2)).doWork()
                instanceof Result.Failure);
    }

    @Test
    public void downloadSymphonyWritesServedFile() throws Exception {
        File out = new File(app.getCacheDir(), "Ocean.mp3");
        assertSucceeded(new DownloadSymphony(app, params("https://media.example/gallery/backgrounds/nature/Ocean.mp3", out, 11)).doWork(), 11);
        // An MP3 that carries tags starts with the ID3 header.
        assertEquals("ID3", new String(Files.readAllBytes(out.toPath()), 0, 3, "US-ASCII"));
    }
}
