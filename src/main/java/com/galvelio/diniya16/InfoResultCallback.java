/*
 * Takes title and description from the item, and artist, album and year from the loaded info,
 * blanking them when info is null. Shoutcast text is always emptied, the scroll reset and the info
 * task cleared before dialog 2 opens.
 */
package com.galvelio.diniya16;

/**
 * Fills the track-info fields once the track info of an asset or file has loaded, then shows
 * dialog 2.
 */
final class InfoResultCallback implements TrackInfoCallback
{
	final Audio69386	activity;
	final AudioItem		item;

	InfoResultCallback(Audio69386 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	public final void onTrackInfo(TrackInfo info)
	{
		activity.removeDialog(3);
		Audio69386.clearPendingTrackInfoItem(activity);
		activity.trackInfoTitle = item.getTitle();
		if (info != null)
		{
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio69386.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		Audio69386.clearInfoTask(activity);
		activity.showDialog(2);
	}
}
