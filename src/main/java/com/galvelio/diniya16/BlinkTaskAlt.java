/*
 * Toggles the current-time view of Audio69384 between visible and invisible each time it runs by
 * flipping the shared blinkVisible flag, and does nothing while that view is null.
 */
package com.galvelio.diniya16;

import android.view.View;

final class BlinkTaskAlt implements Runnable
{

	final Audio69384 audioActivity;

	BlinkTaskAlt( Audio69384 audioActivity )
	{

		this.audioActivity = audioActivity;
	}

	public final void run()
	{

		if ( audioActivity.currentTimeView != null )
		{
			if ( audioActivity.blinkVisible )
			{
				audioActivity.currentTimeView.setVisibility( View.VISIBLE );
			}
			else
			{
				audioActivity.currentTimeView.setVisibility( View.INVISIBLE );
			}
			audioActivity.blinkVisible = !audioActivity.blinkVisible;
		}
	}
	
}
