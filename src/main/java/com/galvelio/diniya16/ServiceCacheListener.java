package com.galvelio.diniya16;

/**
 * Passes the cache's status changes on as AudioCacheService STATUS_CHANGE broadcasts.
 */
public class ServiceCacheListener implements CacheListener {

    final AudioCacheService service;

    public ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String URI, CacheState state) {
        service.broadcastStatus(URI, state);
    }
}
