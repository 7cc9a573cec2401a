package com.galvelio.diniya16;

import android.widget.SeekBar;

// Implements an event listener that is fired when a SeekBar position is changed.
final class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio62671 activity;
	
	PlayerSeekListener(Audio62671 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress set by code arrives with fromUser false and is ignored, so updating the bar
		// never seeks.
		if (fromUser) {
			if (activity.audioService != null) {
				// Only seek when this playlist is the one being played.
				if (activity.isPlayingThisPlaylist()) {
					activity.audioService.seekTo(progress);
				}
				
				// The time text follows the drag even when another playlist is playing.
				activity.setCurrentTimeText(TimeFormatter.format(progress));
			}
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
