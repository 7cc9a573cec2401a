/*
 * Clears Audio69384's showingTrackInfo flag when the dialog it is set on is cancelled instead of
 * closed by a button.
 */
package com.galvelio.diniya16;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener
{

	final Audio69384 audioActivity;

	TrackInfoCancelListener( Audio69384 audioActivity )
	{

		this.audioActivity = audioActivity;
	}

	public final void onCancel(DialogInterface dialog)
	{

		audioActivity.showingTrackInfo = false;
	}
	
}
