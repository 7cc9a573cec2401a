/*
 * Blinks Audio69385's current-time label by flipping its visibility each time this runs; nothing
 * happens before the label view exists.
 */
package com.galvelio.diniya16;

import android.view.View;

final class TickerCallback implements Runnable {
   final Audio69385 activity;

   TickerCallback(final Audio69385 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.timeCurrentView != null) {
         if(this.activity.blinkVisible) {
            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
         }
         else {
            this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
         }

         // Because the flag flips after each run, the view alternates: visible, invisible,
         // visible.
         this.activity.blinkVisible = !this.activity.blinkVisible;
      }
   }
}
