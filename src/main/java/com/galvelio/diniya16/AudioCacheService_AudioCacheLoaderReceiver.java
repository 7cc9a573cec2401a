package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Class to receive messages from AudioCacheLoader, pick out event details and respond accordingly
public class AudioCacheService_AudioCacheLoaderReceiver extends BroadcastReceiver {

    /**
     * Reads and updates the service's loading fields and cache directly.
     */
    final AudioCacheService service;

    public AudioCacheService_AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a result for service.loadingFileName counts. Results for any other file, such as an
        // earlier load, are ignored.
        final String action = intent.getAction();

        // Service finished loading cache
        if ("com.galvelio.diniya16.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            // Get the filename for the cache item
            final String filename = intent.getStringExtra("com.galvelio.diniya16.extra.FILENAME");

            // Confirm that filename is correct one that was loading
            if (filename != null && filename.equals(service.loadingFileName)) {
                // Take over the loaded cache
                service.loadedFileName = filename;
                // The loaded map replaces the whole cache rather than being merged into it. It is
                // stored as an AudioCacheMap so that the cast in startSave keeps holding.
                service.cache = (AudioCacheMap)intent.getParcelableExtra("com.galvelio.diniya16.extra.AUDIO_CACHE");
                // A load that matches the waiting switch completes it.
                if (filename.equals(service.pendingFileName)) service.pendingFileName = "";
                // A new listener is needed because the one set in onCreate belongs to the replaced
                // map.
                service.cache.setListener(new LoadedCacheListener(this));

                // Send a status update
                service.broadcastLoaded(filename);

                // Reset the loading state
                service.loading = false;
                service.loadingFileName = "";
            }
        }

        // Service cancelled loading cache
        else if ("com.galvelio.diniya16.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            // Get the filename for the cache item
            final String filename = intent.getStringExtra("com.galvelio.diniya16.extra.FILENAME");

            // Confirm that filename is correct one that was loading
            if (filename != null && filename.equals(service.loadingFileName)) {
                // Send a status update
                service.broadcastCancelled(filename);

                // Reset the loading state
                service.loading = false;
                // loadedFileName and cache are left unchanged, so the previous cache stays in use.
                service.loadingFileName = "";
            }
        }

        // Service encountered an error loading cache
        else if ("com.galvelio.diniya16.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            // Get the filename for the cache item
            final String filename = intent.getStringExtra("com.galvelio.diniya16.extra.FILENAME");

            // Confirm that filename is correct one that was loading
            if (filename != null && filename.equals(service.loadingFileName)) {
                // Send a status update
                service.broadcastError();

                // Reset the loading state
                service.loading = false;
                // As with a cancel, the previous cache stays in use. broadcastError sends an empty
                // FILE.
                service.loadingFileName = "";
            }
        }
    }
}
