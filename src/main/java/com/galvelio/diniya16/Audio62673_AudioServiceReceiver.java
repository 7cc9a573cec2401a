/*
 * Relays player service broadcasts into the activity's playback controls, but only while the
 * service is playing the activity's own playlist. State changes set the seek bar, current time,
 * play/pause buttons and the paused-time ticker, then redraw the list rows. Position, now-playing
 * text and error broadcasts update the seek bar and title. It reads and writes the activity's
 * package fields directly, and the activity registers it in onStart and unregisters it in onStop.
 */
package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * {@link android.content.BroadcastReceiver} for receiving intents from the background audio player service.
 */
public class Audio62673_AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio62673 activity;
	
	public Audio62673_AudioServiceReceiver(Audio62673 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// Broadcasts about any other playlist are dropped, so they never overwrite this screen's
		// controls.
		if (activity.isPlayingPlaylist()) {
			if ("com.galvelio.diniya16.broadcast.STATE_CHANGED".equals(action)) {
				final String stateString = intent.getStringExtra("com.galvelio.diniya16.extra.STATE");
				// valueOf throws if the STATE extra is missing or is not a PlayerState name.
				final PlayerState playerState = PlayerState.valueOf(stateString);
				switch (playerState) {
				case Stopped:
				{
					// seekBar is nulled in onStop and set only by updateSeekBar, so it is looked
					// up here if still null.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					// Stopping the ticker and forcing the time view visible ends any blinking left
					// over from a pause.
					if ((activity.progressController != null) && (activity.currentTimeView != null)) {
						activity.progressController.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is blanked only when it shows real text; a null title or the
					// no_track text stays as it is.
					if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");	
					}
				}
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if ((activity.progressController != null) && (activity.currentTimeView != null)) {
						activity.progressController.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// The ticker drives the current time display while playback is paused.
					if (activity.progressController != null) {
						activity.progressController.start();
					}
					break;
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if ((activity.progressController != null) && (activity.currentTimeView != null)) {
						activity.progressController.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// Progress goes back to 0:00 because a new track is being prepared.
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
				default:
					break;
				}
				// The list rows are redrawn so each row reflects the new player state.
				final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.galvelio.diniya16.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing position extra reads as 0, which resets the bar to the start.
					int seekPosition = intent.getIntExtra("com.galvelio.diniya16.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.galvelio.diniya16.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.galvelio.diniya16.extra.NOW_PLAYING_TEXT");
				// An empty text shows no_track. While the player is stopped, a real title is
				// blanked, matching the Stopped case above.
				if ((title == null) || (title.length() == 0)) {
					title = activity.getString(R.string.no_track);
				} else if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped)) {
					if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						title = "";	
					}
				}
				activity.setTrackTitle(title);
			} else if ("com.galvelio.diniya16.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.galvelio.diniya16.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.galvelio.diniya16.extra.ERROR_MESSAGE");
				// A null message leaves the current title unchanged.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
