package com.galvelio.diniya16;

/**
 * One entry of the audio cache: the local path, the finished-download mark, the progress and the
 * status. AudioCacheMap sets the fields.
 */
public class CacheItem {

    String path = "";
    boolean complete;
    int progress;
    CacheState state = CacheState.NONE;

    // A neutral item for a URI that has no entry
    public static CacheItem empty() {
        return new CacheItem();
    }

    public boolean isComplete() {
        return complete;
    }

    public CacheState getState() {
        return state;
    }
}
