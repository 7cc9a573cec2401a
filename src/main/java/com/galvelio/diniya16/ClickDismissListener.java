/*
 * On any button click of its dialog, clears the activity's showingTrackInfo flag, whichever button
 * was pressed.
 */
package com.galvelio.diniya16;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener
{

	final Audio62673 audioActivity;

	ClickDismissListener( Audio62673 audioActivity )
	{

		this.audioActivity = audioActivity;
	}

	public final void onClick(DialogInterface dialog, int which)
	{

		audioActivity.showingTrackInfo = false;
	}
	
}
