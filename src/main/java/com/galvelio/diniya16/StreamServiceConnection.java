package com.galvelio.diniya16;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Implements an event listener for audio service connect events.
final class StreamServiceConnection implements ServiceConnection {
	final Audio62671 activity;
	
	StreamServiceConnection(Audio62671 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Store the bound service.
		ServiceBinder binder = (ServiceBinder)service;
		// The binder must be a ServiceBinder. The cast fails for any other IBinder.
		activity.audioService = (AudioService)binder.getService();
		activity.serviceConnected = true;
		activity.updateSeekBar();
		
		// If the service is paused, start blinking the current time.
		if (activity.audioService.getState() == PlayerState.Paused) {
			// Started only for Paused. Other states leave the ticker as it is.
			activity.blinkTicker.start();
		}
		
		// Make sure the playlist loaded in the AudioService matches what we're showing.
		if (activity.playlist != null && activity.audioService != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// A missing or empty service playlist is replaced by the shown one. A different
			// non-empty list is left playing untouched.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				// Update the AudioService with the visible playlist.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.preparePlaylist();
				activity.audioService.setAutoPlay(false);
			} else {
				// Check to see if the same list is being shown.
				if (activity.playlist.isSameAs(servicePlaylist)) {
					// Adopting the service's instance puts the activity, adapter and service on
					// one playlist object.
					activity.playlist = servicePlaylist;
					
					activity.audioService.preparePlaylist();
					activity.audioService.setAutoPlay(false);
					
					// Point the list adapter at the service's playlist.
					PlaylistAdapter listAdapter = (PlaylistAdapter)activity.getListAdapter();
					if (listAdapter != null) {
						listAdapter.setPlaylist(servicePlaylist);
					}
				}
			}
			
			// Track 0 is played, once, only when pendingSync is set and a playlist is shown.
			if (activity.pendingSync) {
				activity.playTrack(0);
				activity.pendingSync = false;
			}
		}
		
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceConnected = false;
	}
}
