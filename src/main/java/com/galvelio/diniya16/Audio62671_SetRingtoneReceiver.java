/*
 * Receives the RINGTONE_SET and ERROR broadcasts for Audio62671, which registers it in onStart;
 * neither action changes anything.
 */
package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio62671_SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Held from construction; onReceive never reads it.
     */
    final Audio62671 activity;
    public Audio62671_SetRingtoneReceiver(Audio62671 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.galvelio.diniya16.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do.
        } else if ("com.galvelio.diniya16.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do.
        }
    }
}
