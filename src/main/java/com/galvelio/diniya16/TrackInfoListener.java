package com.galvelio.diniya16;

// Implements the TrackInfoCallback which gets called when track information 
// has been obtained.
final class TrackInfoListener implements TrackInfoCallback {
	final Audio62671 activity;
	final AudioItem item;
	
	TrackInfoListener(Audio62671 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	/**
	 * Clears the progress dialog and the pending track before showing track information for the
	 * item.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Remove progress dialog.
		activity.removeDialog(3);
		
		activity.pendingTrack = null;
		
		// Store information for display.
		activity.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog. Artist, album and year become empty, so no earlier
		// track's values stay.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// This callback never carries Shoutcast metadata, so that field is cleared.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		
		// Show track information.
		activity.trackInfoTask = null;
		activity.showDialog(2);
	}
}
