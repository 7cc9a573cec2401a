package com.galvelio.diniya16;

/**
 * Shows track info with only the title and path, leaving the other fields blank.
 */
final class TrackInfoDefaultsTask implements Runnable
{

	final Audio62673 audioActivity;
	final AudioItem item;

	TrackInfoDefaultsTask( Audio62673 audioActivity, AudioItem item )
	{

		this.audioActivity = audioActivity;
		this.item = item;
	}

	public final void run()
	{

		audioActivity.removeDialog( 3 );
		Audio62673.access$4400( audioActivity );
		Audio62673.access$5100( audioActivity );
		audioActivity.trackInfoTitle = item.getTitle();
		// Blanked so the dialog does not show values from an earlier track.
		audioActivity.trackInfoArtist = "";
		audioActivity.trackInfoAlbum = "";
		audioActivity.trackInfoYear = "";
		audioActivity.trackInfoShoutcast = "";
		audioActivity.trackInfoPath = item.getPath();
		Audio62673.access$4800( audioActivity );
		audioActivity.showingTrackInfo = true;
		audioActivity.showDialog( 2 );
	}
	
}
