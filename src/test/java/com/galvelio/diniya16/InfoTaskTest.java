package com.galvelio.diniya16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class InfoTaskTest {

    private HttpServer server;
    private final List<Object> results = new ArrayList<>();

    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    /** Serves a Shoutcast v1 status page, which the server gives only to a browser. */
    private String serve(String page, CountDownLatch received, CountDownLatch release) throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/7.html", exchange -> {
            received.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // answer at once
            }
            String agent = exchange.getRequestHeaders().getFirst("User-Agent");
            byte[] body = page.getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(agent != null && agent.contains("Mozilla") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/;stream.mp3";
    }

    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (task.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }

    @Test
    public void statusPageGivesTheStreamFigures() throws Exception {
        String url = serve("<html><body>12,1,40,100,9,128,Artist &amp; Band - Song, Live</body></html>",
                new CountDownLatch(1), new CountDownLatch(0));
        RemoteLoadTask task = new RemoteLoadTask(results::add);
        task.execute(url);
        finish(task);

        ShoutcastMetadata m = (ShoutcastMetadata) results.get(0);
        assertEquals(1, m.getStatus());
        assertEquals(12, m.getCurrentListeners());
        assertEquals(9, m.getUniqueListeners());
        assertEquals(40, m.getPeakListeners());
        assertEquals(100, m.getMaxListeners());
        assertEquals(128, m.getBitrate());
        assertEquals("Artist & Band - Song, Live", m.getSongTitle());
    }

    @Test
    public void unreachableServerGivesTheEmptyInstance() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        RemoteLoadTask task = new RemoteLoadTask(results::add);
        task.execute("http://localhost:" + port + "/stream");
        finish(task);

        assertEquals(1, results.size());
        assertSame(ShoutcastMetadata.getEmpty(), results.get(0));
    }

    @Test
    public void cancelledTaskCallsNoCallback() throws Exception {
        CountDownLatch received = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        String url = serve("<html><body>1,1,1,1,1,64,Song</body></html>", received, release);
        RemoteLoadTask task = new RemoteLoadTask(results::add);
        task.execute(url);
        assertTrue(received.await(10, TimeUnit.SECONDS));
        task.cancel(true);
        release.countDown();
        finish(task);

        assertTrue(results.isEmpty());
    }

    @Test
    public void tagsOfAnAssetGiveTrackInfoAndAFileWithoutTagsGivesNull() throws Exception {
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets()
                .openFd("Audio69384/playlist_468318_503402_69384/track1.wav");
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
        AssetLoadTask assetTask = new AssetLoadTask(results::add);
        assetTask.execute(afd);
        finish(assetTask);
        FileInfoTask fileTask = new FileInfoTask(results::add);
        fileTask.execute("/sdcard/untagged.mp3");
        finish(fileTask);

        TrackInfo info = (TrackInfo) results.get(0);
        assertEquals("Artist", info.getArtist());
        assertEquals("", info.getAlbum());
        assertEquals("2016", info.getYear());
        assertNull(results.get(1));
        assertEquals(2, results.size());
    }
}
