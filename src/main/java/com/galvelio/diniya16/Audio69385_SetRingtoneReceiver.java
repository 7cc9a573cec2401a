/*
 * Checks an incoming broadcast's action against the RINGTONE_SET and ERROR result actions of
 * SetRingtoneService, keeping the activity it was constructed with.
 */
package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in Audio69385.onStart for SetRingtoneService's RINGTONE_SET and ERROR actions.
 * Neither action changes any state.
 */
public class Audio69385_SetRingtoneReceiver extends BroadcastReceiver {
   final Audio69385 activity;

   public Audio69385_SetRingtoneReceiver(final Audio69385 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(final Context context, final Intent intent) {
      // getAction can return null; the constant-first equals calls then fail to match instead of
      // throwing.
      String action = intent.getAction();
      if("com.galvelio.diniya16.SetRingtoneService.RINGTONE_SET".equals(action)) {
         ;
      }
      else {
         if("com.galvelio.diniya16.SetRingtoneService.ERROR".equals(action)) {
            ;
         }
      }

   }
}
