package com.galvelio.diniya16;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll position of the track-info dialog. The horizontal offset is
 * always 0.
 */
final class SavedScrollRunnable implements Runnable {
   final Audio69385 activity;
   final ScrollView scrollView;

   SavedScrollRunnable(final Audio69385 activity, final ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.activity.infoScrollY);
   }
}
