package com.galvelio.diniya16;

/**
 * Posted when the asset cannot be opened: shows track info with only the item's own title and
 * description, leaving the other fields blank.
 */
final class InfoErrorRunnable implements Runnable
{
	final Audio69386	activity;
	final AudioItem		item;

	InfoErrorRunnable(Audio69386 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	public final void run()
	{
		activity.removeDialog(3);
		Audio69386.clearPendingTrackInfoItem(activity);
		Audio69386.clearInfoTask(activity);
		activity.trackInfoTitle = item.getTitle();
		// Blanked so the dialog does not show values from an earlier track.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio69386.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
