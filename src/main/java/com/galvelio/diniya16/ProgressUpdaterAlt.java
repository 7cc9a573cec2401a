/*
 * Refreshes the seek bar and current-time text of Audio69384 from the player position, and reposts
 * itself through the seek bar every 1000 ms while the player is playing, so the updates stop on
 * their own once playback stops.
 */
package com.galvelio.diniya16;

final class ProgressUpdaterAlt implements Runnable
{

	final Audio69384 audioActivity;

	ProgressUpdaterAlt( Audio69384 audioActivity )
	{

		this.audioActivity = audioActivity;
	}

	public final void run()
	{

		if ( audioActivity.audioService != null )
		{
			if ( audioActivity.seekBar != null )
			{
				int position = audioActivity.audioService.getPosition();
				// A position of -1 is still passed to the seek bar but shown as "0:00".
				if ( position != -1 )
				{
					audioActivity.seekBar.setProgress( position );
					audioActivity.setCurrentTime( TimeFormatter.format( position ) );
				}
				else
				{
					audioActivity.seekBar.setProgress( position );
					audioActivity.setCurrentTime( "0:00" );
				}
				if ( audioActivity.audioService.isPlaying() )
				{
					audioActivity.seekBar.postDelayed( audioActivity.progressRunnable, 1000L );
				}
			}
		}
	}
	
}
