package com.galvelio.diniya16;

/**
 * The status listener the loader receiver installs on a freshly loaded cache.
 */
public class LoadedCacheListener extends ServiceCacheListener {

    public LoadedCacheListener(AudioCacheService_AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
