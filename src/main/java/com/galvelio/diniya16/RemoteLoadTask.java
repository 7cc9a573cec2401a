/*
 * Fetches a Shoutcast server's 7.html status line and turns it into a ShoutcastMetadata that is
 * handed to the callback. doInBackground derives the page URL from the stream URL, reads a capped
 * body, strips the HTML and splits the comma list. onPostExecute passes the result, including the
 * empty instance, to MetadataCallback.
 */
package com.galvelio.diniya16;

import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the status page (7.html) of the Shoutcast server a live stream URL points to. Any failure
 * gives ShoutcastMetadata.getEmpty().
 */
public class RemoteLoadTask extends InfoTask<String, ShoutcastMetadata> {

    private static final int TIMEOUT_MS = 10000;

    private final MetadataCallback callback;

    public RemoteLoadTask(MetadataCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ShoutcastMetadata doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(params[0]);
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            connection = (HttpURLConnection) page.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // The server answers a non-browser client with the stream instead of the page.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return ShoutcastMetadata.getEmpty();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Reading stops once the body holds 8192 bytes or more; the chunk read at that point
            // is discarded.
            while ((n = in.read(buffer)) != -1 && body.size() < 8192)
                body.write(buffer, 0, n);
            in.close();
            // <html><body>CURRENTLISTENERS,STREAMSTATUS,PEAK,MAX,UNIQUE,BITRATE,SONGTITLE</body></html>
            String text = Html.fromHtml(body.toString("ISO-8859-1")).toString().trim();
            // The limit of 7 keeps any commas of the song title inside the last field. For
            // example, "3,1,10,50,8,128,Artist, Song" gives seven fields, the last being "Artist,
            // Song".
            String[] fields = text.split(",", 7);
            if (fields.length < 6)
                return ShoutcastMetadata.getEmpty();
            // Fields map by position: 1 is status, 0 current, 4 unique, 2 peak, 3 max and 5
            // bitrate. With only six fields, the title is "".
            return new ShoutcastMetadata(Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[0].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[2].trim()),
                    Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[5].trim()),
                    fields.length == 7 ? fields[6].trim() : "");
        } catch (IOException | RuntimeException e) {
            // Non-numeric fields raise NumberFormatException, a RuntimeException, so malformed
            // pages also end here.
            return ShoutcastMetadata.getEmpty();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(ShoutcastMetadata result) {
        callback.onMetadata(result);
    }

}
