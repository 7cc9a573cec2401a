package com.galvelio.diniya16;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 stops the pending info task and clears it and the pending item.
 */
final class ProgressCancelListener2 implements DialogInterface.OnCancelListener {
   final Audio69385 activity;

   ProgressCancelListener2(final Audio69385 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(final DialogInterface dialog) {
      // With no task there is nothing to clean up, and the dialog is left to close by itself.
      if(this.activity.loadTask != null) {
         this.activity.loadTask.cancel(true);
         this.activity.loadTask = null;
         this.activity.pendingItem = null;
         this.activity.removeDialog(3);
      }
   }
}
