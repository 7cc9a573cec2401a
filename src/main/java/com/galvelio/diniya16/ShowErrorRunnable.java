/*
 * Closes dialog 3 of Audio69384 and shows a long toast saying the track info could not be got.
 */
package com.galvelio.diniya16;

import android.widget.Toast;

final class ShowErrorRunnable implements Runnable
{

	final Audio69384 audioActivity;

	ShowErrorRunnable( Audio69384 audioActivity )
	{

		this.audioActivity = audioActivity;
	}

	public final void run()
	{

		audioActivity.removeDialog( 3 );
		Toast.makeText( audioActivity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}
	
}
