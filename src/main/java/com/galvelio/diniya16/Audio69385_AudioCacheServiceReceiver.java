/*
 * Broadcast receiver that keeps a reference to the audio list activity and takes no action on any
 * intent it receives.
 */
package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69385_AudioCacheServiceReceiver extends BroadcastReceiver {
   Audio69385 activity;

   @Override
   public void onReceive(final Context context, final Intent intent) {
   }
}
