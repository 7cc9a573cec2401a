package com.galvelio.diniya16;

import android.widget.SeekBar;

/**
 * Seeks playback when the user drags the seek bar.
 */
final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio69386	activity;

	SeekBarChangeListener(Audio69386 activity)
	{
		this.activity = activity;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// PositionUpdater's setProgress calls arrive with fromUser false, so they never seek back
		// into the player.
		if (fromUser && (activity.audioService != null))
		{
			// The service seeks only while it plays this playlist, but the time label follows the
			// drag either way.
			if (activity.isPlayingThisPlaylist())
				activity.audioService.seekTo(progress);
			Audio69386.setCurrentTimeTextOf(activity, Audio69386.formatTime(progress));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
