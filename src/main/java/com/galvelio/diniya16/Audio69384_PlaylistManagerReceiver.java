/*
 * Applies playlist manager broadcasts to the activity. A loaded or expanded playlist is read from
 * the manager's static current playlist, given the stored modes and set on the activity. It is
 * then synced into the audio service and shown in the list. A missing local copy starts an
 * expansion, and an expansion error only hides the refresh spinner.
 */
package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for broadcasts from the playlist manager.
 */
public class Audio69384_PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio69384 activity;
	
	public Audio69384_PlaylistManagerReceiver(
			Audio69384 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Decides whether the loaded or expanded playlist is also given to the service directly
		// after the sync.
		boolean applyToService = true;
		String action = intent.getAction();
		if ("com.galvelio.diniya16.Audio69384.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The service only follows the new playlist if it has none or plays the same one.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
				applyToService = false;
			}
			// The modes come from preferences and are read before the swap, so the stored modes
			// override whatever the new playlist carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist managerPlaylist =
					Audio69384_PlaylistManager.getCurrentPlaylist();
			if (managerPlaylist != null) {
				activity.playlist = managerPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// The sync runs before updateList, so the list is drawn with the index the service
				// is playing.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				// Sync up the UI given the data.
				activity.updateModeIndicators();
				// A loaded playlist is saved back through the manager straight away.
				activity.savePlaylist();
				if (applyToService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.preparePlaylist();
				}
				activity.updateControls();
				// A paused service holding this playlist gets its time blinking again after the
				// reload.
				if (activity.audioService != null
						&& activity.isPlaylistPlaying()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.blinkCurrentTime();
				}
			}
		} else if ("com.galvelio.diniya16.Audio69384.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// There is no local copy of the playlist.
			activity.expandPlaylist();
		} else if ("com.galvelio.diniya16.Audio69384.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
				applyToService = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist managerPlaylist =
					Audio69384_PlaylistManager.getCurrentPlaylist();
			if (managerPlaylist != null) {
				activity.playlist = managerPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				// Sync up the UI given the data.
				activity.updateModeIndicators();
				if (applyToService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.preparePlaylist();
				}
			}
			
			// The spinner is hidden even when the manager has no playlist.
			activity.hideRefreshProgress();
		} else if ("com.galvelio.diniya16.Audio69384.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.galvelio.diniya16.Audio69384.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.galvelio.diniya16.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws if the status is not a PlaylistStatus name; only ERROR_EXPANDING
				// is handled.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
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
