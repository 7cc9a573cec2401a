/*
 * Runs when a stream's metadata request returns. It closes dialog 3, clears the pending item, and
 * sets the title and Shoutcast text from the metadata. It then blanks artist, album and year,
 * resets the scroll and clears the info task before dialog 2 opens.
 */
package com.galvelio.diniya16;

/**
 * Builds the track-info text for a live stream from its Shoutcast metadata, then shows dialog 2.
 */
final class InfoLoadCallback implements MetadataCallback
{
	final Audio69386	activity;
	final AudioItem		item;

	InfoLoadCallback(Audio69386 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	public final void onMetadata(ShoutcastMetadata metadata)
	{
		activity.removeDialog(3);
		Audio69386.clearPendingTrackInfoItem(activity);
		// Null and the shared empty instance, compared by reference, both give the plain title
		// with no Shoutcast text.
		if ((metadata != null) && (metadata != ShoutcastMetadata.getEmpty()))
		{
			String ls = System.getProperty("line.separator");
			// A non-empty song title follows the item title after a blank line. For example, title
			// Radio and song Tune give Radio, an empty line, then Tune.
			if (metadata.getSongTitle().length() > 0)
				activity.trackInfoTitle = item.getTitle() + ls + ls + metadata.getSongTitle();
			else
				activity.trackInfoTitle = item.getTitle();
			// A nonzero status reads online, followed by one line each for current and unique
			// listeners, peak, maximum and bitrate, joined by the platform line separator.
			activity.trackInfoShoutcast = new StringBuilder()
					.append((metadata.getStatus() != 0) ? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline))
					.append(ls)
					.append(activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
							metadata.getUniqueListeners()))
					.append(ls)
					.append(activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(ls)
					.append(activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(ls)
					.append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		}
		else
		{
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		Audio69386.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		Audio69386.clearInfoTask(activity);
		activity.showDialog(2);
	}
}
