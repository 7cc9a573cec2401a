package com.galvelio.diniya16;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Implements an event listener for audio service connect events.
final class StreamServiceConnection implements ServiceConnection {
	final Audio62672 activity;
	
	StreamServiceConnection(Audio62672 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName arg0, IBinder arg1) {
		// Store the bound service.
		ServiceBinder myBinder = (ServiceBinder)arg1;
		// The binder must be a ServiceBinder. The cast fails for any other IBinder.
		activity.audioService = (AudioService)myBinder.getService();
		activity.serviceConnected = true;
		activity.updateSeekBar();
		Audio62672.getLogTag();
		
		// If the service is paused, toggle the play button.
		if (activity.audioService.getState() == PlayerState.Paused) {
			// Toggled only for Paused. Other states leave the button as it is.
			activity.togglePlayButton();
		}
		
		// Make sure the playlist loaded in the AudioService matches what we're showing.
		if (activity.playlist != null && activity.audioService != null) {
			Playlist temp = activity.audioService.getPlaylist();
			// A missing or empty service playlist is replaced by the shown one. A different
			// non-empty list is left playing untouched.
			if (temp == null || temp.size() == 0) {
				// Update the AudioService with the visible playlist.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.preparePlaylist();
				activity.audioService.setShuffleMode(Audio62672.getShuffleMode());
			} else {
				// Check to see if the same list is being shown.
				if (activity.playlist.hasSameContent(temp)) {
					// Adopting the service's instance puts the activity, adapter and service on
					// one playlist object.
					activity.playlist = temp;
					
					activity.audioService.preparePlaylist();
					activity.audioService.setShuffleMode(Audio62672.getShuffleMode());
					Audio62672.getShuffleMode();
					
					// Point the list adapter at the service's playlist.
					PlaylistAdapter listAdapter = (PlaylistAdapter)activity.getListAdapter();
					if (listAdapter != null) {
						listAdapter.setPlaylist(temp);
					}
				}
			}
			
			Audio62672.getShuffleMode();
			// Caching is reset and retried only when pendingSync is set and a playlist is shown.
			if (activity.pendingSync) {
				activity.resetCaching();
				activity.autoRetry();
			}
		}
		
		activity.setActivityProgressSpinner();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		activity.serviceConnected = false;
	}
}
