/*
 * Handles cancelling a dialog of Audio69384 by stopping its running track info task and forgetting
 * the item that task was for.
 */
package com.galvelio.diniya16;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener
{

	final Audio69384 audioActivity;

	ProgressCancelListener( Audio69384 audioActivity )
	{

		this.audioActivity = audioActivity;
	}

	public final void onCancel(DialogInterface dialog)
	{

		// When no task is pending, dialog 3 is left alone.
		if ( audioActivity.trackInfoTask != null )
		{
			audioActivity.trackInfoTask.cancel( true );
			audioActivity.trackInfoTask = null;
			audioActivity.pendingTrackInfoItem = null;
			audioActivity.removeDialog( 3 );
		}
	}
	
}
