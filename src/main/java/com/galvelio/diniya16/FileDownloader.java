/*
 * Downloads one file per start intent on the IntentService worker thread, one intent after
 * another, and reports each outcome as a broadcast. onStartCommand runs on the main thread and
 * records a CANCEL request in cancelUri. The copy loop in onHandleIntent reads cancelUri while the
 * worker is busy. Data is written to path + ".part" and renamed to path only when complete. Every
 * broadcast is built by newBroadcast, so each one carries FROM_URI and reaches only this app's
 * package.
 */
package com.galvelio.diniya16;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads one URI to a local path per start intent, one after another, and reports
 * DOWNLOADING, DOWNLOADED, CANCELLED or ERROR as FileDownloader broadcasts. The CANCEL action
 * stops the running download.
 */
public class FileDownloader extends IntentService {

    // URI of the download the CANCEL action asked to stop
    private volatile String cancelUri;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * CANCEL intents still go to super, so they are also queued. onHandleIntent drops them once
     * they come up, because their action is not null.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Noted at once: the queued intent would only be handled after the running download
        if (intent != null && "com.galvelio.diniya16.FileDownloader.action.CANCEL".equals(intent.getAction()))
            cancelUri = intent.getStringExtra("com.galvelio.diniya16.extra.FROM_URI");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only intents without an action are download requests.
        if (intent == null || intent.getAction() != null) return;
        final String uri = intent.getStringExtra("com.galvelio.diniya16.extra.FROM_URI");
        final String path = intent.getStringExtra("com.galvelio.diniya16.extra.TO_PATH");
        final boolean autoplay = intent.getBooleanExtra("com.galvelio.diniya16.extra.AUTOPLAY", false);
        final ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.galvelio.diniya16.extra.UNACCEPTABLE_MIME_TYPES");

        // A finished file is only ever renamed into place, so an existing one is complete
        final File file = new File(path);
        // An existing file counts as already downloaded and is reported as DOWNLOADED at once
        // unless OVERWRITE is set.
        if (!intent.getBooleanExtra("com.galvelio.diniya16.extra.OVERWRITE", false) && file.exists()) {
            broadcastDownloaded(uri, path, autoplay);
            return;
        }

        // Cleared so that a CANCEL left over from an earlier download of the same URI does not
        // stop this one.
        cancelUri = null;
        broadcast("com.galvelio.diniya16.FileDownloader.broadcast.DOWNLOADING", uri, path);
        final File part = new File(path + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", intent.getStringExtra("com.galvelio.diniya16.extra.ACCEPT_HEADER"));
            // Only 200 is accepted. For example, a 404 response becomes an ERROR with the message
            // "HTTP 404".
            final int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                broadcastError(uri, "HTTP " + code);
                return;
            }
            // The MIME type without parameters such as charset
            final String type = connection.getContentType();
            // Parameters are dropped and the type is lowercased, so "Audio/MPEG; charset=x" is
            // checked as "audio/mpeg". The list therefore has to hold lowercase types.
            if (type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim().toLowerCase())) {
                broadcastError(uri, "Unacceptable content type " + type);
                return;
            }

            final InputStream in = connection.getInputStream();
            // Writing to the .part file keeps the final path absent until the whole body has been
            // received.
            final OutputStream out = new FileOutputStream(part);
            try {
                final byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // Checked after each read of up to 8192 bytes. On a cancel, the chunk just
                    // read is not written.
                    if (uri.equals(cancelUri)) break;
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
            // Checked again here because the loop ends both on a cancel and at end of stream.
            if (uri.equals(cancelUri)) {
                part.delete();
                broadcast("com.galvelio.diniya16.FileDownloader.broadcast.CANCELLED", uri, path);
            } else if (part.renameTo(file)) {
                broadcastDownloaded(uri, path, autoplay);
            } else {
                broadcastError(uri, "Cannot write " + path);
            }
        } catch (IOException e) {
            // Any I/O failure removes the partial file. Its ERROR broadcast carries no TO_PATH.
            part.delete();
            broadcastError(uri, e.toString());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void broadcast(String action, String uri, String path) {
        sendBroadcast(newBroadcast(action, uri).putExtra("com.galvelio.diniya16.extra.TO_PATH", path));
    }

    private void broadcastDownloaded(String uri, String path, boolean autoplay) {
        sendBroadcast(newBroadcast("com.galvelio.diniya16.FileDownloader.broadcast.DOWNLOADED", uri)
                .putExtra("com.galvelio.diniya16.extra.TO_PATH", path)
                .putExtra("com.galvelio.diniya16.extra.AUTOPLAY", autoplay));
    }

    private void broadcastError(String uri, String message) {
        sendBroadcast(newBroadcast("com.galvelio.diniya16.FileDownloader.broadcast.ERROR", uri)
                .putExtra("com.galvelio.diniya16.extra.ERROR_MESSAGE", message));
    }

    /**
     * setPackage limits delivery to receivers in this app. All four broadcast helpers start here,
     * so every broadcast carries FROM_URI.
     */
    private Intent newBroadcast(String action, String uri) {
        final Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        intent.putExtra("com.galvelio.diniya16.extra.FROM_URI", uri);
        return intent;
    }
}
