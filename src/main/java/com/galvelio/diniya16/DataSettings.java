package com.galvelio.diniya16;

/**
 * Data-usage rules for the cache. The app has no screen to change them.
 */
public final class DataSettings {

    private DataSettings() {
    }

    // Mobile data may be used, so cached files keep their complete mark on any network
    public static boolean allowMobileData() {
        return true;
    }

    // Queued items are downloaded in the background while a connection exists
    public static boolean allowBackgroundDownload() {
        return NetworkChecker.isConnected();
    }
}
