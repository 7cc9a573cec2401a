/*
 * When its dialog is cancelled, cancels the running track-info task with interruption, clears that
 * task and the pending item, and removes dialog 3; with no task set it does nothing.
 */
package com.galvelio.diniya16;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener
{

	final Audio62673 audioActivity;

	CancelTaskListener( Audio62673 audioActivity )
	{

		this.audioActivity = audioActivity;
	}

	public final void onCancel(DialogInterface dialog)
	{

		if ( audioActivity.infoTask != null )
		{
			audioActivity.infoTask.cancel( true );
			audioActivity.infoTask = null;
			audioActivity.pendingItem = null;
			audioActivity.removeDialog( 3 );
		}
	}
	
}
