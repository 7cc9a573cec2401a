/*
 * When Shoutcast metadata arrives for one item, closes progress dialog 3, clears the activity's
 * pending item, fills its track-info fields and opens dialog 2. A null result, or the exact
 * instance that ShoutcastMetadata.getEmpty() returns, gives only the item's title and an empty
 * metadata block; otherwise the song title and a listener summary are added.
 */
package com.galvelio.diniya16;

// Implements the MetadataCallback which gets called to notify the 
// application when Shoutcast metadata has been obtained.
final class RadioMetadataListener implements MetadataCallback {
	final Audio62673 activity;
	final AudioItem item;
	
	RadioMetadataListener(Audio62673 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onMetadata(ShoutcastMetadata metadata) {
		// Remove progress dialog.
		activity.removeDialog(3);
		
		activity.pendingItem = null;
		
		// Store information for display.
		if (metadata == null || metadata == ShoutcastMetadata.getEmpty()) {
			// Save the current track information.
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		} else {
			// Append the metadata information to the track dialog.
			String lineBreak = System.getProperty("line.separator");
			// An empty song title leaves the item title alone; for item "News" and song "Live" the
			// title becomes "News", two line separators, then "Live".
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineBreak + lineBreak + metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			
			StringBuilder metadataInfo = new StringBuilder();
			// Builds five lines with no trailing separator: the status (online for any nonzero
			// getStatus), current and unique listeners, peak, maximum and bitrate.
			metadataInfo
				.append((metadata.getStatus() != 0) ? activity.getString(R.string.metadata_status_online) :
					activity.getString(R.string.metadata_status_offline))
				.append(lineBreak)
				.append(activity.getString(R.string.metadata_current_listeners, 
					metadata.getCurrentListeners(), metadata.getUniqueListeners()))
				.append(lineBreak)
				.append(activity.getString(R.string.metadata_peak_listeners, 
					metadata.getPeakListeners()))
				.append(lineBreak)
				.append(activity.getString(R.string.metadata_max_listeners, 
					metadata.getMaxListeners()))
				.append(lineBreak)
				.append(activity.getString(R.string.metadata_bitrate, 
					metadata.getBitrate()));
			activity.trackInfoShoutcast = metadataInfo.toString();
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		
		// Show the track information.
		activity.infoTask = null;
		activity.showDialog(2);
	}
}
