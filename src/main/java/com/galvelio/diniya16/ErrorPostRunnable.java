/*
 * Ends a failed track-info request: it removes dialog 3 and clears the pending item and load task,
 * then refills every info field before opening dialog 2.
 */
package com.galvelio.diniya16;

/**
 * Shows dialog 2 with only the item's own title and description when its asset cannot be opened.
 */
final class ErrorPostRunnable implements Runnable {
   final Audio69385 activity;
   final AudioItem item;

   ErrorPostRunnable(final Audio69385 activity, final AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      this.activity.pendingItem = null;
      this.activity.loadTask = null;
      this.activity.infoTitle = this.item.getTitle();
      // Artist, album, year and Shoutcast text are blanked so values from an earlier track never
      // show.
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoYear = "";
      this.activity.infoShoutcast = "";
      this.activity.infoDescription = this.item.getDescription();
      // The info text opens scrolled to the top.
      this.activity.infoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
