/*
 * Each request is handled on the IntentService worker thread: the named private file is parsed
 * into an AudioCacheMap, and the result is broadcast with the same FILENAME so the load receiver
 * can match it to the load it started.
 */
package com.galvelio.diniya16;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads the AudioCacheMap from the app's private file FILENAME and broadcasts LOADED with it, or
 * ERROR. A missing file loads as a new empty map.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra("com.galvelio.diniya16.extra.FILENAME");
        final Intent broadcast = new Intent("com.galvelio.diniya16.AudioCacheLoader.broadcast.LOADED");
        // getFileStreamPath resolves the name in the app's private files directory, where
        // openFileInput also reads.
        final File file = getFileStreamPath(filename);
        try {
            AudioCacheMap cache = new AudioCacheMap();
            if (file.exists()) {
                final DataInputStream in = new DataInputStream(openFileInput(filename));
                try {
                    cache = AudioCacheMap.read(in);
                } finally {
                    in.close();
                }
            }
            broadcast.putExtra("com.galvelio.diniya16.extra.AUDIO_CACHE", cache);
        } catch (IOException e) {
            // The exception happens before the cache extra is attached, so an ERROR broadcast
            // never carries a partly read map.
            broadcast.setAction("com.galvelio.diniya16.AudioCacheLoader.broadcast.ERROR");
        }
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage keeps the result broadcast inside this app.
        broadcast.setPackage(getPackageName());
        broadcast.putExtra("com.galvelio.diniya16.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }
}
