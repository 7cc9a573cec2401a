package com.galvelio.diniya16;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public final class NetworkChecker {

    private NetworkChecker() {
    }

    // True when a network is connected, or when no Context is known yet
    public static boolean isConnected() {
        if (AppContext.context == null) return true;
        final ConnectivityManager manager = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
