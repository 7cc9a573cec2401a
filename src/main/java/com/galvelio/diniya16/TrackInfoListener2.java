/*
 * Copies the tags read for one AudioItem into Audio69384's track-info fields, along with the
 * item's own title and description. It then clears the pending item and task so the lookup counts
 * as finished, removes dialog 3 and shows dialog 2.
 */
package com.galvelio.diniya16;

final class TrackInfoListener2 implements TrackInfoCallback
{

	final Audio69384 audioActivity;
	final AudioItem item;

	TrackInfoListener2( Audio69384 audioActivity, AudioItem item )
	{

		this.audioActivity = audioActivity;
		this.item = item;
	}

	public final void onTrackInfo(TrackInfo info)
	{

		audioActivity.removeDialog( 3 );
		audioActivity.pendingTrackInfoItem = null;
		audioActivity.trackInfoTitle = item.getTitle();
		if ( info != null )
		{
			audioActivity.trackInfoArtist = info.getArtist();
			audioActivity.trackInfoAlbum = info.getAlbum();
			audioActivity.trackInfoYear = info.getYear();
		}
		else
		{
			// Null info means no tags could be read, so empty strings keep the shown fields
			// non-null.
			audioActivity.trackInfoArtist = "";
			audioActivity.trackInfoAlbum = "";
			audioActivity.trackInfoYear = "";
		}
		audioActivity.trackInfoShoutcast = "";
		audioActivity.trackInfoDescription = item.getDescription();
		audioActivity.trackInfoScrollY = 0;
		audioActivity.showingTrackInfo = true;
		audioActivity.trackInfoTask = null;
		audioActivity.showDialog( 2 );
	}

}
