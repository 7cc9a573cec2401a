/*
 * Seeks the playback service and updates Audio69384's time label when the user drags the seek bar;
 * changes made in code are ignored.
 */
package com.galvelio.diniya16;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener
{

	final Audio69384 audioActivity;

	SeekBarListener2( Audio69384 audioActivity )
	{

		this.audioActivity = audioActivity;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{

		// ProgressUpdaterAlt's setProgress calls arrive with fromUser false, so they never seek
		// back into the player.
		if ( fromUser )
		{
			if ( audioActivity.audioService != null )
			{
				// The service seeks only while this playlist plays, but the label follows the drag
				// either way; with no service bound, neither happens.
				if ( audioActivity.isPlaylistPlaying() )
				{
					audioActivity.audioService.seekTo( progress );
				}
				audioActivity.setCurrentTime( TimeFormatter.format( progress ) );
			}
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar)
	{

	}

	public final void onStopTrackingTouch(SeekBar seekBar)
	{

	}
	
}
