package com.galvelio.diniya16;

import android.content.DialogInterface;

/**
 * Clears the track-info flag when the OK button of dialog 2 is pressed, the path that the cancel
 * listener does not cover.
 */
final class InfoPositiveListener implements DialogInterface.OnClickListener
{
	final Audio69386	activity;

	InfoPositiveListener(Audio69386 activity)
	{
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}
