package com.galvelio.diniya16;

/**
 * Told by AudioCacheMap when an entry's status changes.
 */
public interface CacheListener {

    void onStatusChanged(String URI, CacheState state);
}
