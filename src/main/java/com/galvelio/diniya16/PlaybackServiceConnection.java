/*
 * Syncs Audio62673 with the playback service when it binds. On connect it stores the service,
 * updates the seek bar, starts progress updates if the player is paused, reconciles the activity's
 * playlist with the service's, may start track 0, and refreshes the shuffle and repeat indicators.
 * On disconnect it only clears serviceBound, so audioService keeps its reference.
 */
package com.galvelio.diniya16;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection
{

	final Audio62673 audioActivity;

	PlaybackServiceConnection( Audio62673 audioActivity )
	{

		this.audioActivity = audioActivity;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder)
	{

		audioActivity.audioService = (AudioService)((ServiceBinder)binder).getService();
		audioActivity.serviceBound = true;
		audioActivity.updateSeekBar();
		if ( audioActivity.audioService.getState() == PlayerState.Paused )
		{
			audioActivity.progressController.start();
		}
		if ( audioActivity.playlist != null && audioActivity.audioService != null )
		{
			Playlist playlist = audioActivity.audioService.getPlaylist();
			// An empty service is given the activity's playlist, prepared with autoplay off. When
			// both lists match, the activity adopts the service's instance so both share one
			// object and the adapter shows it. A different nonempty playlist in the service is
			// left as it is.
			if ( playlist == null || playlist.size() == 0 )
			{
				audioActivity.audioService.setPlaylist( audioActivity.playlist );
				audioActivity.audioService.preparePlaylist();
				audioActivity.audioService.setAutoPlay( false );
			}
			else if ( audioActivity.playlist.isSameAs( playlist ) )
			{
				audioActivity.playlist = playlist;
				audioActivity.audioService.preparePlaylist();
				audioActivity.audioService.setAutoPlay( false );
				PlaylistAdapter adapter = (PlaylistAdapter) audioActivity.getListAdapter();
				if ( adapter != null )
				{
					adapter.setPlaylist( playlist );
				}
			}
			if ( audioActivity.needsSelectionRestore )
			{
				// The flag requests track 0 once; clearing it after the call keeps a later
				// reconnect from starting it again.
				audioActivity.playTrack( 0 );
				audioActivity.needsSelectionRestore = false;
			}
		}
		audioActivity.updateShuffleIndicator( audioActivity.getPlaylistMode() );
		audioActivity.updateRepeatIndicator( audioActivity.getRepeatMode() );
	}

	public final void onServiceDisconnected(ComponentName name)
	{

		audioActivity.serviceBound = false;
	}
	
}
