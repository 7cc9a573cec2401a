package com.galvelio.diniya16;

/**
 * Fills the track-info fields of a live stream from its Shoutcast metadata, then shows dialog 2.
 */
final class MetadataLoadCallback implements MetadataCallback {
   final Audio69385 activity;
   final AudioItem item;

   MetadataLoadCallback(final Audio69385 activity, final AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onMetadata(final ShoutcastMetadata metadata) {
      this.activity.removeDialog(3);
      this.activity.pendingItem = null;
      // Only the shared empty instance counts as empty; == compares references.
      if(metadata != null && metadata != ShoutcastMetadata.getEmpty()) {
         final String ls = System.getProperty("line.separator");
         // A non-empty song title goes under the item title after a blank line.
         if(metadata.getSongTitle().length() > 0) {
            this.activity.infoTitle = this.item.getTitle() + ls + ls + metadata.getSongTitle();
         }
         else {
            this.activity.infoTitle = this.item.getTitle();
         }

         // A nonzero status reads as online, followed by one line each for listeners, peak,
         // maximum and bitrate.
         this.activity.infoShoutcast = new StringBuilder()
               .append(metadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline))
               .append(ls)
               .append(this.activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
               .append(ls)
               .append(this.activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
               .append(ls)
               .append(this.activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
               .append(ls)
               .append(this.activity.getString(R.string.metadata_bitrate, metadata.getBitrate()))
               .toString();
      }
      else {
         this.activity.infoTitle = this.item.getTitle();
         this.activity.infoShoutcast = "";
      }

      // A stream never has artist, album or year.
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoYear = "";
      this.activity.infoDescription = this.item.getDescription();
      this.activity.infoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.loadTask = null;
      this.activity.showDialog(2);
   }
}
