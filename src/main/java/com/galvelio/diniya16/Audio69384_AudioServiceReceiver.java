/*
 * Turns audio service broadcasts into updates of the activity's controls, reading and writing the
 * activity's package-private fields directly. Every broadcast is ignored unless the service holds
 * the activity's playlist. State changes set the seek bar, play/pause buttons, time blinking and
 * title, and then redraw the list. Position, now-playing text and error broadcasts update the seek
 * bar, time label or title.
 */
package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Listens for broadcasts from the audio service. Updates the activity accordingly.
 */
public class Audio69384_AudioServiceReceiver extends BroadcastReceiver {

	final Audio69384 activity;

	public Audio69384_AudioServiceReceiver(
			Audio69384 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts about another playlist would overwrite these controls, so they are dropped.
		if (!activity.isPlaylistPlaying()) {
			return;
		}

		if ("com.galvelio.diniya16.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra(
					"com.galvelio.diniya16.extra.STATE");
			// valueOf throws if the state extra is missing or is not a PlayerState name.
			PlayerState playerState = PlayerState.valueOf(state);
			switch (playerState) {
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.showCurrentTime();
					// On stop the title is cleared unless it already shows the no-track text.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// Paused is the only state that starts the time blinking; the other states
					// show the time steadily.
					activity.blinkCurrentTime();
					break;
				case Playing:
					activity.updateControls();
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					break;
				default:
					break;
			}
			
			// Every state change redraws the list so rows reflect the new state.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else if ("com.galvelio.diniya16.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				// A missing position extra counts as 0.
				int pos = intent.getIntExtra("com.galvelio.diniya16.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(pos);
				activity.setCurrentTime(TimeFormatter.format(pos));
			}
		} else if ("com.galvelio.diniya16.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String text = intent.getStringExtra("com.galvelio.diniya16.extra.NOW_PLAYING_TEXT");
			// A non-empty text is blanked while the service is stopped, unless the title shows the
			// no-track text. An empty or missing text becomes the no-track text.
			if (text != null && text.length() != 0) {
				if (activity.audioService != null
						&& activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}
			} else {
				text = activity.getString(R.string.no_track);
			}
			activity.setTrackTitle(text);
		} else if ("com.galvelio.diniya16.broadcast.TRACK_CHANGED".equals(action)) {
			// Nothing to update for a track change.
		} else if ("com.galvelio.diniya16.broadcast.ERROR".equals(action)) {
			String text = intent.getStringExtra("com.galvelio.diniya16.extra.ERROR_MESSAGE");
			if (text != null)
				activity.setTrackTitle(text);
		}
	}
}
