package com.galvelio.diniya16;

import android.content.DialogInterface;

/**
 * Clears the track-info flag when dialog 2 is cancelled with the back key or by an outside touch.
 */
final class InfoCancelListener implements DialogInterface.OnCancelListener
{
	final Audio69386	activity;

	InfoCancelListener(Audio69386 activity)
	{
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}
