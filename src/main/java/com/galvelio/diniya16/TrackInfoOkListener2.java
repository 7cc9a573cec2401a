package com.galvelio.diniya16;

import android.content.DialogInterface;

/**
 * Clears the track-info flag when the dialog's button is pressed, the path the cancel listener
 * does not cover.
 */
final class TrackInfoOkListener2 implements DialogInterface.OnClickListener {
   final Audio69385 activity;

   TrackInfoOkListener2(final Audio69385 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(final DialogInterface dialog, final int which) {
      this.activity.showingTrackInfo = false;
   }
}
