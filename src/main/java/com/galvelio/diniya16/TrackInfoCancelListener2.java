/*
 * Clears Audio69385's showingTrackInfo flag when the dialog it is set on is cancelled, the
 * counterpart of Audio69384's cancel listener.
 */
package com.galvelio.diniya16;

import android.content.DialogInterface;

final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {
   final Audio69385 activity;

   TrackInfoCancelListener2(final Audio69385 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(final DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
