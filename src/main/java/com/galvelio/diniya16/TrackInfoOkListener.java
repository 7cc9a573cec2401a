/*
 * Clears Audio69384's showingTrackInfo flag when any button of the dialog it is set on is pressed,
 * since which is ignored.
 */
package com.galvelio.diniya16;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener
{

	final Audio69384 audioActivity;

	TrackInfoOkListener( Audio69384 audioActivity )
	{

		this.audioActivity = audioActivity;
	}

	public final void onClick(DialogInterface dialog, int which)
	{

		audioActivity.showingTrackInfo = false;
	}
	
}
