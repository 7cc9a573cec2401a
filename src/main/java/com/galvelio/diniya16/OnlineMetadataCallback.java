package com.galvelio.diniya16;

/**
 * Builds the track-info text for an online stream from its Shoutcast metadata.
 */
final class OnlineMetadataCallback implements MetadataCallback
{

	final Audio69384 audioActivity;
	final AudioItem item;

	OnlineMetadataCallback( Audio69384 audioActivity, AudioItem item )
	{

		this.audioActivity = audioActivity;
		this.item = item;
	}

	public final void onMetadataLoaded(com.galvelio.diniya16.ShoutcastMetadata metadata)
	{

		audioActivity.removeDialog( 3 );
		Audio69384.access$4400( audioActivity );
		// The empty-metadata check compares object references, so only the shared empty instance
		// counts as empty.
		if ( metadata != null && metadata != ShoutcastMetadata.empty() )
		{
			String ls = System.getProperty( "line.separator" );
			// A non-empty stream title goes under the item title after a blank line, for example
			// "Station", an empty line, then "Song".
			if ( metadata.getTitle().length() > 0 )
			{
				audioActivity.trackInfoTitle = item.getTitle() + ls + ls + metadata.getTitle();
			}
			else
			{
				audioActivity.trackInfoTitle = item.getTitle();
			}
			// A nonzero status reads as online and 0 as offline, followed by one line each for
			// listeners, peak, maximum and bitrate.
			audioActivity.trackInfoShoutcast = new StringBuilder()
					.append( (metadata.getStatus() != 0) ? audioActivity.getString( R.string.metadata_status_online ) : audioActivity.getString( R.string.metadata_status_offline ) )
					.append( ls )
					.append( audioActivity.getString( R.string.metadata_current_listeners, metadata.getListeners(), metadata.getUniqueListeners() ) )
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
		// A stream never has artist, album or year.
		audioActivity.trackInfoArtist = "";
		audioActivity.trackInfoAlbum = "";
		audioActivity.trackInfoYear = "";
		audioActivity.trackInfoPath = item.getPath();
		Audio69384.access$4800( audioActivity );
		audioActivity.showingTrackInfo = true;
		Audio69384.access$5100( audioActivity );
		audioActivity.showDialog( 2 );
	}
	
}
