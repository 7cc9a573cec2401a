package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Class to receive messages from AudioCacheSaver, pick out event details and respond accordingly
public class AudioCacheService_AudioCacheSaverReceiver extends BroadcastReceiver {

    /**
     * Reads and updates the service's saving fields and starts any waiting load.
     */
    final AudioCacheService service;

    public AudioCacheService_AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a result for service.savingFileName counts. Results for any other file are ignored.
        final String action = intent.getAction();

        // Service finished saving cache
        if ("com.galvelio.diniya16.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            // Get the filename for the cache item
            final String filename = intent.getStringExtra("com.galvelio.diniya16.extra.FILENAME");

            // Confirm that filename is correct one that was saving
            if (filename != null && filename.equals(service.savingFileName)) {
                // Send a status update
                service.broadcastSaved(filename);

                // Reset the saving state and load any cache file waiting for this save
                service.saving = false;
                service.savingFileName = "";
                // A waiting switch goes ahead once this save ends. It is cleared afterwards even
                // when startLoad returned early, for example because the same file was already
                // loading.
                if (service.pendingFileName != null && service.pendingFileName.length()>0) {
                    service.startLoad(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }

        // Service cancelled saving cache
        else if ("com.galvelio.diniya16.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            // Get the filename for the cache item
            final String filename = intent.getStringExtra("com.galvelio.diniya16.extra.FILENAME");

            // Confirm that filename is correct one that was saving
            if (filename != null && filename.equals(service.savingFileName)) {
                // Send a status update
                service.broadcastCancelled(filename);

                // Reset the saving state and load any cache file waiting for this save
                service.saving = false;
                service.savingFileName = "";
                // As on SAVED, the waiting switch still loads even though the old cache was not
                // saved.
                if (service.pendingFileName != null && service.pendingFileName.length()>0) {
                    service.startLoad(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }

        // Service encountered an error saving cache
        else if ("com.galvelio.diniya16.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            // Get the filename for the cache item
            final String filename = intent.getStringExtra("com.galvelio.diniya16.extra.FILENAME");

            // Confirm that filename is correct one that was saving
            if (filename != null && filename.equals(service.savingFileName)) {
                // Send a status update
                service.broadcastError();

                // Reset the saving state and load any cache file waiting for this save
                service.saving = false;
                // broadcastError sends an empty FILE, so listeners cannot tell which cache file
                // failed to save.
                service.savingFileName = "";
                // As on SAVED, the waiting switch still loads even though saving the old cache
                // failed.
                if (service.pendingFileName != null && service.pendingFileName.length()>0) {
                    service.startLoad(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }
    }
}
