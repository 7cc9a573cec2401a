/*
 * Reads a track's tags off the UI thread with MediaMetadataRetriever and hands the TrackInfo, or
 * null on failure, to the callback on the UI thread. The retriever is released in every case.
 */
package com.galvelio.diniya16;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a local file or of a remote file given by its http(s) URL.
 */
public class FileInfoTask extends InfoTask<String, TrackInfo> {

    private final TrackInfoCallback callback;

    public FileInfoTask(TrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(String... params) {
        String path = params[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // http and https URLs use the overload that takes request headers, here an empty map.
            // Anything else is opened as a local path.
            if (path.startsWith("http://") || path.startsWith("https://"))
                retriever.setDataSource(path, new HashMap<String, String>());
            else
                retriever.setDataSource(path);
            return TrackInfo.read(retriever);
        } catch (RuntimeException e) {
            // An unreadable source makes setDataSource throw a RuntimeException, and the callback
            // then receives null.
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // Nothing more to free.
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo result) {
        callback.onTrackInfo(result);
    }

}
