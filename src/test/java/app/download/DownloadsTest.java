/*
 * Robolectric tests for the download helpers in app.ads. Each test gets a fresh local HttpServer
 * from TestSupport that holds BODY at /ad.png, and tearDown stops it. The thread tests run
 * NetworkUtils' download thread against that server and check the saved file and the callback
 * names, in order, that land in calls. The remaining tests cover the network check, the
 * DownloadManager enqueue done by FileDownloader, and its file-name and existence helpers.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;

import app.TestSupport;
import app.ads.FileDownloader;
import app.ads.NetworkUtils;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private static final byte[] BODY = "creative bytes".getBytes();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Names of DownloadCallback methods in call order. JUnit builds a new instance for each test,
     * so the list starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.serve(Map.of("/ad.png", BODY));
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges, so the next test's
        // setUp can start its own server.
        server.stop(0);
    }

    /**
     * Every path saves to the same saved.png in the app's external files folder, so the tests can
     * check that one file whatever the URL.
     */
    private File download(String path) throws Exception {
        File target = new File(context.getExternalFilesDir(""), "saved.png");
        Thread thread = NetworkUtils.createDownloadThread(TestSupport.url(server, path), target.getPath(),
                TestSupport.recorder(DownloadCallback.class, calls));
        thread.start();
        // join makes the caller wait for the whole download and its callbacks; without it the
        // assertions would race the thread.
        thread.join();
        return target;
    }

    @Test
    public void downloadWritesTheServedBytesThenCompletes() throws Exception {
        File target = download("/ad.png");

        assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));
        assertEquals(Arrays.asList("startDownload", "onDownloadComplete"), calls);
    }

    @Test
    public void failedDownloadWritesNothingAndDoesNotComplete() throws Exception {
        File target = download("/missing.png");

        assertFalse(target.exists());
        // The folder must hold no file of any name, so a failed download may not leave a partial
        // or temporary file behind.
        assertEquals(0, target.getParentFile().list().length);
        // The callback was started but never completed for a path the server does not hold.
        assertEquals(Arrays.asList("startDownload"), calls);
    }

    @Test
    public void networkIsAvailableOnlyWithInternet() {
        // Before TestSupport.connect the helper must report no network, and a null context gives
        // false rather than an exception.
        assertFalse(NetworkUtils.isNetworkAvailable(context));
        assertFalse(NetworkUtils.isNetworkAvailable(null));

        TestSupport.connect(context);
        assertTrue(NetworkUtils.isNetworkAvailable(context));
    }

    @Test
    public void fileDownloaderEnqueuesIntoTheDownloadsFolder() {
        new FileDownloader().download(context, "https://ads.test/clip.mp4", "clip.mp4");

        // FileDownloader keeps its DownloadManager and last download id in static fields; the test
        // reads them to find the enqueued request through its Robolectric shadow.
        DownloadManager.Request request = shadowOf(FileDownloader.downloadManager).getRequest(FileDownloader.downloadId);
        assertEquals("https://ads.test/clip.mp4", shadowOf(request).getUri().toString());
        // The destination Uri's path is rebuilt as a File, so both sides are compared in the same
        // path form.
        assertEquals(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "clip.mp4").getPath(),
                new File(shadowOf(request).getDestination().getPath()).getPath());
    }

    @Test
    public void fileNameAndExistence() throws Exception {
        FileDownloader downloader = new FileDownloader();
        // The name is the last path segment without its extension; the input below, with no scheme
        // and no extension, must give null.
        assertEquals("clip", downloader.getFileName("https://ads.test/p/clip.mp4"));
        assertNull(downloader.getFileName("ads/p/clip"));

        File file = File.createTempFile("creative", ".png");
        // fileExists follows the disk: true while the temp file is there, false once it is
        // deleted.
        assertTrue(downloader.fileExists(file.getPath()));
        file.delete();
        assertFalse(downloader.fileExists(file.getPath()));
    }
}
