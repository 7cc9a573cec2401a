/*
 * Receives broadcasts through an empty onReceive, so no intent it gets changes anything.
 */
package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio62671_AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio62671 activity = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
