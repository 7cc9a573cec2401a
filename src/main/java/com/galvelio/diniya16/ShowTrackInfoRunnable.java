/*
 * Ends a pending track info fetch for Audio69384 and opens dialog 2 with the given item's details.
 */
package com.galvelio.diniya16;

/**
 * Shows track info with only the title and description, leaving the other fields blank.
 */
final class ShowTrackInfoRunnable implements Runnable
{

	final Audio69384 audioActivity;
	final AudioItem item;

	ShowTrackInfoRunnable( Audio69384 audioActivity, AudioItem item )
	{

		this.audioActivity = audioActivity;
		this.item = item;
	}

	public final void run()
	{

		audioActivity.removeDialog( 3 );
		// With the task cleared, ProgressCancelListener finds nothing to cancel.
		audioActivity.pendingTrackInfoItem = null;
		audioActivity.trackInfoTask = null;
		audioActivity.trackInfoTitle = item.getTitle();
		audioActivity.trackInfoArtist = "";
		audioActivity.trackInfoAlbum = "";
		audioActivity.trackInfoYear = "";
		audioActivity.trackInfoShoutcast = "";
		audioActivity.trackInfoDescription = item.getDescription();
		// Starts the info view at the top rather than at a scroll position saved for an earlier
		// item.
		audioActivity.trackInfoScrollY = 0;
		audioActivity.showingTrackInfo = true;
		audioActivity.showDialog( 2 );
	}
	
}
