package com.galvelio.diniya16;

// Shows the track information dialog with only the item's own details.
final class StreamTrackInfoUpdater implements Runnable {
	final Audio62671 activity;
	final AudioItem item;
	
	StreamTrackInfoUpdater(Audio62671 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	/**
	 * Unlike StreamTrackInfoListener, the info task is cleared before the fields are stored. Every
	 * lookup field is blank because there is no lookup result.
	 */
	@Override
	public final void run() {
		// Remove progress dialog.
		activity.removeDialog(3);
		
		activity.pendingTrack = null;
		
		activity.trackInfoTask = null;
		
		// Store some temporary information for display.
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
