package com.galvelio.diniya16;

import android.content.Context;

/**
 * The application Context for NetworkChecker and AudioCacheMap, whose calls take none.
 * AudioCacheService sets it in onCreate.
 */
final class AppContext {

    static Context context;

    private AppContext() {
    }
}
