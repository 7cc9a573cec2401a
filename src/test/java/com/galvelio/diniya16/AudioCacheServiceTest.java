/*
 * Exercises AudioCacheService under Robolectric against a local HTTP server that serves a
 * 20000-byte WAV body, a small HTML page, and a WAV body that stalls halfway. Tests send the
 * service's action intents through start, let the AppHost settle, then check the collected
 * broadcasts, the CacheState for each URI and the files in the cache directory. The two latches
 * are shared between the server's handler threads and the tests: firstPartSent opens after the
 * first half of any body is written, and release holds a slow body until the cancel test or
 * tearDown opens it.
 */
package com.galvelio.diniya16;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * AudioCacheService driven by the intents the screens' context handlers (groups 11, 12, 19) send,
 * by its cache save and load intents, and by the calls a bound screen makes.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    private static final String ACTION = "com.galvelio.diniya16.AudioCache.action.";
    private static final String EXTRA = "com.galvelio.diniya16.extra.";
    /**
     * All-zero body of 20000 bytes that answer sends as two halves of 10000; the downloaded file
     * must match it byte for byte.
     */
    private static final byte[] TONE = new byte[20000];

    private final CountDownLatch firstPartSent = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private Application app;
    private AppHost host;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/tone.wav", ex -> answer(ex, "audio/wav", TONE, false));
        server.createContext("/page.html", ex -> answer(ex, "text/html; charset=utf-8", new byte[100], false));
        server.createContext("/slow.wav", ex -> answer(ex, "audio/wav", TONE, true));
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        host = new AppHost();
        service = host.service(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        // Opening release first lets a handler still waiting in a slow answer finish at once
        // instead of holding its thread for up to 10 seconds.
        release.countDown();
        server.stop(0);
    }

    // Sends the body; a slow answer stops halfway until the test releases it
    private void answer(HttpExchange ex, String type, byte[] body, boolean slow) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            // The first half is flushed before firstPartSent opens, so those bytes have been sent
            // by the time a waiting test wakes; for an odd length the second write carries the
            // extra byte, e.g. 101 bytes go as 50 then 51.
            out.write(body, 0, body.length / 2);
            out.flush();
            firstPartSent.countDown();
            if (slow) release.await(10, TimeUnit.SECONDS);
            out.write(body, body.length / 2, body.length - body.length / 2);
        } catch (InterruptedException e) {
            // An interrupted wait is rethrown as IOException, the only checked exception an
            // HttpHandler may throw.
            throw new java.io.IOException(e);
        }
    }

    private void start(String action, String extra, String value) {
        // The intent names AudioCacheService explicitly and has no data URI; the extra is added
        // only when a name is given, since SAVE_CACHE needs none.
        final Intent intent = new Intent(ACTION + action, null, app, AudioCacheService.class);
        if (extra != null) intent.putExtra(EXTRA + extra, value);
        app.startService(intent);
    }

    private String download(String path) throws Exception {
        final String uri = base + path;
        start("DOWNLOAD", "FROM_URI", uri);
        host.settle();
        return uri;
    }

    @Test
    public void downloadFetchesIntoTheCacheThenAnswersAlreadyInCache() throws Exception {
        final String uri = download("/tone.wav");
        assertTrue(host.cacheBroadcasts().contains("DOWNLOADING"));
        assertTrue(host.cacheBroadcasts().contains("DOWNLOADED"));
        assertTrue(service.isCached(uri));
        assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
        final File file = new File(service.getPath(uri));
        assertEquals(new File(service.getCacheDirectory()), file.getParentFile());
        assertArrayEquals(TONE, Files.readAllBytes(file.toPath()));

        // Clearing the recorded broadcasts makes the next checks see only the second request,
        // which must not download again.
        shadowOf(app).clearBroadcastIntents();
        download("/tone.wav");
        assertTrue(host.cacheBroadcasts().contains("ALREADY_IN_CACHE"));
        assertFalse(host.cacheBroadcasts().contains("DOWNLOADING"));
        // A repeat request moves the entry from DOWNLOADED to READY.
        assertEquals(CacheState.READY, service.getStatus(uri));
    }

    @Test
    public void downloadEndsInErrorOnHtmlAndIsRefusedWithoutConnection() throws Exception {
        final String page = download("/page.html");
        assertEquals(CacheState.ERROR, service.getStatus(page));
        assertTrue(host.cacheBroadcasts().contains("ERROR"));
        // An HTML content type is refused, and neither the finished file nor a .part file is left
        // behind.
        assertFalse(service.isCached(page));
        assertFalse(new File(service.getPath(page)).exists());
        assertFalse(new File(service.getPath(page) + ".part").exists());

        final ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        // With no active network the request must not put the URI into the cache index.
        assertFalse(service.contains(download("/tone.wav")));
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        start("DOWNLOAD", "FROM_URI", base + "/slow.wav");
        // The download runs on a thread of its own, so that CANCEL can reach it meanwhile
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // The previous getNextStartedService returned the DOWNLOAD intent, passed to the service
        // by hand; this one is the intent the service started in turn, handed to a FileDownloader
        // built here.
        final Intent download = shadowOf(app).getNextStartedService();
        final IntentServiceController<FileDownloader> downloader = Robolectric.buildIntentService(FileDownloader.class, download).create();
        // onHandleIntent blocks until the slow body ends, so it runs on its own thread while the
        // test keeps control.
        final Thread worker = new Thread(() -> downloader.get().onHandleIntent(download));
        worker.start();
        // Once half the body is out, the main looper is idled so work posted to it runs before the
        // status check.
        assertTrue(firstPartSent.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        final String uri = base + "/slow.wav";
        assertEquals(CacheState.DOWNLOADING, service.getStatus(uri));

        service.cancelDownload(uri);
        // cancelDownload starts an intent for the downloader, delivered by hand with start id 2
        // while onHandleIntent is still blocked on the worker thread.
        downloader.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // The rest of the body is released only after the cancel is delivered, so the cancel
        // reaches the downloader mid-transfer.
        release.countDown();
        worker.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CacheState.CANCELLED, service.getStatus(uri));
        assertFalse(new File(service.getPath(uri)).exists());
        assertFalse(new File(service.getPath(uri) + ".part").exists());
        downloader.destroy();
    }

    @Test
    public void deleteRemovesTheCachedFile() throws Exception {
        // Any AsyncTask background work now runs inline on the calling thread, so it has finished
        // before the checks below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        final String uri = download("/tone.wav");
        final File file = new File(service.getPath(uri));
        start("DELETE", "FROM_URI", uri);
        host.settle();
        assertFalse(file.exists());
        assertFalse(service.isCached(uri));
        // After deletion the entry is back at READY, not DOWNLOADED.
        assertEquals(CacheState.READY, service.getStatus(uri));
        assertTrue(host.cacheBroadcasts().contains("DELETED"));
    }

    @Test
    public void cacheIndexIsSavedLoadedAndSwitched() throws Exception {
        start("LOAD_CACHE", "FILENAME", "a.dat");
        host.settle();
        assertEquals("a.dat", service.loadedFileName);
        final String uri = download("/tone.wav");
        final String path = service.getPath(uri);

        // Switching to b.dat leaves a.dat written in the app's files directory, and b.dat holds no
        // entry for the URI.
        service.changeCache("b.dat");
        host.settle();
        assertTrue(app.getFileStreamPath("a.dat").exists());
        assertEquals("b.dat", service.loadedFileName);
        assertFalse(service.contains(uri));

        // Reloading a.dat brings the entry back with the same file path.
        service.changeCache("a.dat");
        host.settle();
        assertTrue(service.isCached(uri));
        assertEquals(path, service.getPath(uri));

        // Without a file name, SAVE_CACHE writes the default index file checked below.
        start("SAVE_CACHE", null, null);
        host.settle();
        assertTrue(app.getFileStreamPath("com.galvelio.diniya16_cache.dat").exists());
    }
}
