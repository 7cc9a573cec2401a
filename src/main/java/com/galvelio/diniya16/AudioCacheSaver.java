/*
 * Each request runs on the IntentService worker thread, serializing the parceled map through
 * AudioCacheMap.write; the saver receiver in AudioCacheService matches the echoed FILENAME against
 * the file it is saving.
 */
package com.galvelio.diniya16;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap it is given to the app's private file FILENAME and broadcasts SAVED or
 * ERROR with that FILENAME.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra("com.galvelio.diniya16.extra.FILENAME");
        final AudioCacheMap cache = intent.getParcelableExtra("com.galvelio.diniya16.extra.AUDIO_CACHE");
        String result = "com.galvelio.diniya16.AudioCacheSaver.broadcast.SAVED";
        try {
            // MODE_PRIVATE replaces any earlier contents of the file rather than appending to
            // them.
            final DataOutputStream out = new DataOutputStream(openFileOutput(filename, Context.MODE_PRIVATE));
            try {
                cache.write(out);
            } finally {
                // close runs in finally so the stream is released even if write throws; a failing
                // close is also an IOException and turns the result into ERROR.
                out.close();
            }
        } catch (IOException e) {
            result = "com.galvelio.diniya16.AudioCacheSaver.broadcast.ERROR";
        }

        final Intent broadcast = new Intent(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.setPackage(getPackageName());
        broadcast.putExtra("com.galvelio.diniya16.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }
}
