package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Class to receive messages from FileDownloader, pick out event details and respond accordingly
public class AudioCacheService_FileDownloaderReceiver extends BroadcastReceiver {

    /**
     * Updates the service's cache directly. cache is read without a null check: these broadcasts
     * arrive only while this receiver is registered, and onDestroy unregisters it before setting
     * cache to null.
     */
    final AudioCacheService service;

    public AudioCacheService_FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A cancelled download only changes the item's status, with no AudioCache broadcast.
        final String action = intent.getAction();

        // Service downloading data
        if ("com.galvelio.diniya16.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            // Get the URI for the cache item
            final String uri = intent.getStringExtra("com.galvelio.diniya16.extra.FROM_URI");

            // Only update the cache if the item is actually in the cache
            if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                // Update cache
                final String path = intent.getStringExtra("com.galvelio.diniya16.extra.TO_PATH");
                // An empty URI, or one the current cache does not contain, is ignored. So a
                // download requested before a load replaced the cache leaves the new cache
                // untouched.
                service.cache.setStatus(uri, CacheState.DOWNLOADING);

                // Send a status update
                service.broadcastDownloading(uri, path);
            }
        }

        // Service finished downloading file
        if ("com.galvelio.diniya16.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            // Get the URI for the cache item
            final String uri = intent.getStringExtra("com.galvelio.diniya16.extra.FROM_URI");

            // Only update the cache if the item is actually in the cache
            if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                // Update cache
                final String path = intent.getStringExtra("com.galvelio.diniya16.extra.TO_PATH");
                // The item is marked complete before its status reads DOWNLOADED.
                service.cache.setComplete(uri, true);
                service.cache.setStatus(uri, CacheState.DOWNLOADED);
                // Relays the autoplay flag that requestDownload passed to the downloader.
                final boolean autoplay = intent.getBooleanExtra("com.galvelio.diniya16.extra.AUTOPLAY", false);

                // Send a status update
                service.broadcastDownloaded(uri, path, autoplay);
            }
        }

        // Service cancelled downloading file
        else if ("com.galvelio.diniya16.FileDownloader.broadcast.CANCELLED".equals(action)) {
            // Get the URI for the cache item
            final String uri = intent.getStringExtra("com.galvelio.diniya16.extra.FROM_URI");

            // Only update the cache if the item is actually in the cache
            if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                // Update cache
                service.cache.setStatus(uri, CacheState.CANCELLED);
            }
        }

        // Service encountered an error downloading file
        else if ("com.galvelio.diniya16.FileDownloader.broadcast.ERROR".equals(action)) {
            // Get the URI for the cache item
            final String uri = intent.getStringExtra("com.galvelio.diniya16.extra.FROM_URI");

            // Only update the cache if the item is actually in the cache
            if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                // Update cache
                service.cache.setStatus(uri, CacheState.ERROR);

                // Send a status update
                final String error = intent.getStringExtra("com.galvelio.diniya16.extra.ERROR_MESSAGE");
                // A non-empty error message goes out as the FILE extra of the ERROR broadcast.
                // Otherwise FILE is empty.
                if (error != null && error.length() > 0)
                    service.broadcastErrorForFile(error);
                else
                    service.broadcastError();
            }
        }
    }
}
