/*
 * Applies the playlist manager's results to the activity. LOADED and EXPANDED both adopt the
 * manager's current playlist, reapply the saved repeat and shuffle modes, pass it to the player
 * service through applyPlaylist, and redraw the list and indicators. LOADED also saves the
 * playlist and refreshes the seek bar. NOT_LOADED falls back to expanding, and EXPANDED or
 * ERROR_EXPANDING hides the refresh progress that expandPlaylist started.
 */
package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * {@link android.content.BroadcastReceiver} for playlist manager
 * intents. 
 */
public class Audio62673_PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio62673 activity;
	
	/**
	 * Creates a receiver for the Audio62673 activity.
	 * 
	 * @param activity The parent activity.
	 */
	public Audio62673_PlaylistManagerReceiver(Audio62673 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.galvelio.diniya16.Audio62673.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before activity.playlist is replaced, so it tests the old playlist:
			// true if the service has no playlist or is playing the old one.
			boolean updatePlayer = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio62673_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// applyPlaylist returns without handing over the playlist when the service holds a
				// different playlist. updatePlayer below still forces the handoff if the service
				// was playing the old playlist.
				activity.applyPlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// savePlaylist also makes this playlist the manager's current one before saving.
				activity.savePlaylist();
				if (updatePlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.preparePlaylist();
				}
				activity.updateSeekBar();
				// The paused ticker is restarted because the list rebuild happens while playback
				// is still paused.
				if ((activity.audioService != null) && activity.isPlayingPlaylist()
						&& (activity.audioService.getState() == PlayerState.Paused)) {
					if (activity.progressController != null) {
						activity.progressController.start();
					}
				}
			}
		} else if ("com.galvelio.diniya16.Audio62673.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No usable stored copy exists, so the playlist is built again from the resource
			// arrays.
			activity.expandPlaylist();
		} else if ("com.galvelio.diniya16.Audio62673.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean updatePlayer = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio62673_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.applyPlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (updatePlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.preparePlaylist();
				}
			}
			// This runs even when no playlist was delivered, so the spinner never stays on.
			activity.hideRefreshProgress();
		} else if ("com.galvelio.diniya16.Audio62673.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			
		} else if ("com.galvelio.diniya16.Audio62673.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusCode = intent.getStringExtra("com.galvelio.diniya16.PlaylistManager.extra.STATUS");
			if (statusCode != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
				switch (status) {
				// Only an expansion error clears the progress; other error statuses leave it as it
				// is.
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
