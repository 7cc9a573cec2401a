package com.galvelio.diniya16;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports that no track info could be had. The track-info fields are left as
 * they were.
 */
final class EmptyPostRunnable implements Runnable {
   final Audio69385 activity;

   EmptyPostRunnable(final Audio69385 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
