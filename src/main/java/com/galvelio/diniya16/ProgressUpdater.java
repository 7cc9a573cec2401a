/*
 * Refreshes the seek bar and current-time text of Audio62673 from the player position, and reposts
 * itself through the seek bar every 1000 ms while the player is playing, so the updates stop on
 * their own once playback stops.
 */
package com.galvelio.diniya16;

final class ProgressUpdater implements Runnable
{

	final Audio62673 audioActivity;

	ProgressUpdater( Audio62673 audioActivity )
	{

		this.audioActivity = audioActivity;
	}

	public final void run()
	{

		if ( audioActivity.audioService != null )
		{
			if ( audioActivity.seekBar != null )
			{
				int pos = audioActivity.audioService.getPosition();
				// A position of -1 is still passed to the seek bar but shown as "0:00".
				if ( pos != -1 )
				{
					audioActivity.seekBar.setProgress( pos );
					audioActivity.setCurrentTimeText( TimeFormatter.format( pos ) );
				}
				else
				{
					audioActivity.seekBar.setProgress( pos );
					audioActivity.setCurrentTimeText( "0:00" );
				}
				if ( audioActivity.audioService.isPlaying() )
				{
					audioActivity.seekBar.postDelayed( audioActivity.seekUpdater, 1000L );
				}
			}
		}
	}
	
}
