/*
 * Runs when the activity's bind to the audio service completes. It stores the service and the
 * bound flag on the activity, refreshes the seek bar, and starts the progress ticker when the
 * player is paused. It then reconciles playlists and refreshes the mode indicators. On disconnect
 * only serviceBound is cleared; audioService keeps its last value.
 */
package com.galvelio.diniya16;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Attaches the audio service to the activity and brings its playlist in line with the activity's
 * own.
 */
final class AudioConnection implements ServiceConnection
{
	final Audio69386	activity;

	AudioConnection(Audio69386 activity)
	{
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		activity.serviceBound = true;
		activity.refreshSeekBar();
		if (activity.audioService.getState() == PlayerState.Paused)
			Audio69386.startProgressTicker(activity);
		if ((activity.playlist != null) && (activity.audioService != null))
		{
			Playlist playlist = activity.audioService.getPlaylist();
			// An empty service playlist takes the activity's own; a different, non-empty one is
			// left as it is.
			if ((playlist == null) || (playlist.size() == 0))
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.preparePlaylist();
				activity.audioService.setAutoPlay(false);
			}
			else if (activity.playlist.isSameAs(playlist))
			{
				activity.playlist = playlist;
				activity.audioService.preparePlaylist();
				activity.audioService.setAutoPlay(false);
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			// The pending refresh runs after either branch. It is only checked when the activity
			// has a playlist, so otherwise it stays set for a later connect.
			if (activity.needsListRefresh)
			{
				Audio69386.playFirstTrack(activity);
				Audio69386.clearNeedsListRefresh(activity);
			}
		}
		Audio69386.updateModeIndicators(activity);
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		activity.serviceBound = false;
	}
}
