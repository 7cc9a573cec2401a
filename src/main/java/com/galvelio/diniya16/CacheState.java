package com.galvelio.diniya16;

/**
 * State of an item in the audio cache; sent with name() in AudioCacheService's STATUS_CHANGE
 * broadcast.
 */
public enum CacheState {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, STREAMING, PAUSED, STOPPED
}
