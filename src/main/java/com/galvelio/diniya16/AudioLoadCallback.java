package com.galvelio.diniya16;

/**
 * Fills the track-info fields once a track's info has loaded, then shows dialog 2.
 */
final class AudioLoadCallback implements TrackInfoCallback {
   final Audio69385 activity;
   final AudioItem item;

   AudioLoadCallback(final Audio69385 activity, final AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(final TrackInfo info) {
      this.activity.removeDialog(3);
      this.activity.pendingItem = null;
      this.activity.infoTitle = this.item.getTitle();
      // Without info, artist, album and year are blanked so values from an earlier track never
      // show.
      if(info != null) {
         this.activity.infoArtist = info.getArtist();
         this.activity.infoAlbum = info.getAlbum();
         this.activity.infoYear = info.getYear();
      }
      else {
         this.activity.infoArtist = "";
         this.activity.infoAlbum = "";
         this.activity.infoYear = "";
      }

      // Local tracks never carry stream statistics.
      this.activity.infoShoutcast = "";
      this.activity.infoDescription = this.item.getDescription();
      this.activity.infoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.loadTask = null;
      this.activity.showDialog(2);
   }
}
