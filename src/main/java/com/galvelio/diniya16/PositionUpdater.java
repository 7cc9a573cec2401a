/*
 * Copies the bound service's playback position to Audio69386's seek bar and current-time label,
 * and keeps doing so once a second while the service plays.
 */
package com.galvelio.diniya16;

final class PositionUpdater implements Runnable
{
	final Audio69386	activity;

	PositionUpdater(Audio69386 activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if (activity.audioService != null)
		{
			if (activity.seekBar != null)
			{
				int position = activity.audioService.getPosition();
				activity.seekBar.setProgress(position);
				// A position of -1 shows 0:00 rather than a formatted time, though the bar still
				// receives -1.
				if (position != -1)
					Audio69386.setCurrentTimeTextOf(activity, Audio69386.formatTime(position));
				else
					Audio69386.setCurrentTimeTextOf(activity, "0:00");
				// Reposted every 1000 ms only while playing, so updates stop once playback pauses
				// or stops.
				if (activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.positionUpdater, 1000);
			}
		}
	}
}
