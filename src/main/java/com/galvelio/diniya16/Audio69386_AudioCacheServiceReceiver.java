/*
 * Holds an Audio69386 reference for cache service broadcasts, but its onReceive does nothing with
 * any intent.
 */
package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for messages from AudioCacheService.
 */
public class Audio69386_AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio69386                         activity;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
