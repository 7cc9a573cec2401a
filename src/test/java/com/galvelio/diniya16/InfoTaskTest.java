/*
 * Checks background loaders that each deliver their result to a callback, here results::add
 * collecting into the shared results list. RemoteLoadTask is given a stream URL on a local server
 * that answers only at /7.html, so it must derive the status page from the stream address. finish
 * polls until a task reports FINISHED before results are read. An unreachable host must yield the
 * shared empty metadata instance, and FileInfoTask on the untagged path yields null.
 */
package com.galvelio.diniya16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    private String serve(String page) throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/7.html", exchange -> {
            String agent = exchange.getRequestHeaders().getFirst("User-Agent");
            byte[] body = page.getBytes(StandardCharsets.ISO_8859_1);
            // Any request whose User-Agent lacks Mozilla gets 404, so the figures arrive only if
            // the task sends a browser-like agent.
            exchange.sendResponseHeaders(agent != null && agent.contains("Mozilla") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The returned URL is the stream address, not the status page; only /7.html has a handler,
        // so the task must request that path on the same host and port.
        return "http://localhost:" + server.getAddress().getPort() + "/;stream.mp3";
    }

    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        // Polls every 10 ms for up to 15 seconds, idling the main looper each round so the task's
        // main-thread completion step can run; the assert fails the test on timeout.
        long end = System.currentTimeMillis() + 15000;
        while (task.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }

    @Test
    public void statusPageGivesTheStreamFigures() throws Exception {
        // Fields map as current listeners 12, status 1, peak 40, max 100, unique 9, bitrate 128;
        // everything after the sixth comma is the title, so its own comma stays and &amp; is
        // decoded to &.
        String url = serve("<html><body>12,1,40,100,9,128,Artist &amp; Band - Song, Live</body></html>");
        RemoteLoadTask task = new RemoteLoadTask(results::add);
        task.execute(url);
        finish(task);

        ShoutcastMetadata metadata = (ShoutcastMetadata) results.get(0);
        assertEquals(1, metadata.getStatus());
        assertEquals(12, metadata.getCurrentListeners());
        assertEquals(9, metadata.getUniqueListeners());
        assertEquals(40, metadata.getPeakListeners());
        assertEquals(100, metadata.getMaxListeners());
        assertEquals(128, metadata.getBitrate());
        assertEquals("Artist & Band - Song, Live", metadata.getSongTitle());
    }

    @Test
    public void unreachableServerGivesTheEmptyInstance() throws Exception {
        int port;
        // Binding port 0 and closing the socket leaves a port number with no listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        RemoteLoadTask task = new RemoteLoadTask(results::add);
        task.execute("http://localhost:" + port + "/stream");
        finish(task);

        assertEquals(1, results.size());
        // assertSame requires the shared empty instance itself, not an equal copy.
        assertSame(ShoutcastMetadata.getEmpty(), results.get(0));
    }

    @Test
    public void aFileWithoutTagsGivesNull() throws Exception {
        FileInfoTask fileTask = new FileInfoTask(results::add);
        fileTask.execute("/sdcard/untagged.mp3");
        finish(fileTask);

        // Exactly one result is delivered, and it is null.
        assertEquals(1, results.size());
        assertNull(results.get(0));
    }
}
