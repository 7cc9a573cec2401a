/*
 * Turns stream metadata for one item into the track-info text of Audio69384 and shows dialog 2. It
 * first removes dialog 3 and clears the pending item, then fills the title, stream, artist, album,
 * year and description fields, resets the scroll to the top, sets showingTrackInfo and clears
 * trackInfoTask before calling showDialog.
 */
package com.galvelio.diniya16;

final class OnlineMetadataCallback implements MetadataCallback
{

	final Audio69384 audioActivity;
	final AudioItem item;

	OnlineMetadataCallback( Audio69384 audioActivity, AudioItem item )
	{

		this.audioActivity = audioActivity;
		this.item = item;
	}

	public final void onMetadata(ShoutcastMetadata metadata)
	{

		audioActivity.removeDialog( 3 );
		audioActivity.pendingTrackInfoItem = null;
		// A null result and the shared empty metadata object are handled alike: only the item
		// title is shown and the stream block is blank. The empty check compares identity, not
		// content.
		if ( metadata != null && metadata != ShoutcastMetadata.getEmpty() )
		{
			String ls = System.getProperty( "line.separator" );
			if ( metadata.getSongTitle().length() > 0 )
			{
				// The song title follows the item title after one blank line, made of two line
				// separators.
				audioActivity.trackInfoTitle = item.getTitle() + ls + ls + metadata.getSongTitle();
			}
			else
			{
				audioActivity.trackInfoTitle = item.getTitle();
			}
			// A nonzero status selects the online text and zero the offline text; the five parts
			// are joined by the platform line separator.
			audioActivity.trackInfoShoutcast = new StringBuilder()
					.append( (metadata.getStatus() != 0) ? audioActivity.getString( R.string.metadata_status_online ) : audioActivity.getString( R.string.metadata_status_offline ) )
					.append( ls )
					.append( audioActivity.getString( R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners() ) )
					.append( ls )
					.append( audioActivity.getString( R.string.metadata_peak_listeners, metadata.getPeakListeners() ) )
					.append( ls )
					.append( audioActivity.getString( R.string.metadata_max_listeners, metadata.getMaxListeners() ) )
					.append( ls )
					.append( audioActivity.getString( R.string.metadata_bitrate, metadata.getBitrate() ) )
					.toString();
		}
		else
		{
			audioActivity.trackInfoTitle = item.getTitle();
			audioActivity.trackInfoShoutcast = "";
		}
		audioActivity.trackInfoArtist = "";
		audioActivity.trackInfoAlbum = "";
		audioActivity.trackInfoYear = "";
		audioActivity.trackInfoDescription = item.getDescription();
		audioActivity.trackInfoScrollY = 0;
		audioActivity.showingTrackInfo = true;
		audioActivity.trackInfoTask = null;
		audioActivity.showDialog( 2 );
	}
	
}
