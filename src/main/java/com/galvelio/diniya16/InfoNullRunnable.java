package com.galvelio.diniya16;

import android.widget.Toast;

/**
 * Posted when dialog 3 opens with no pending item: removes dialog 3 and reports the failure. The
 * track-info fields are left as they were.
 */
final class InfoNullRunnable implements Runnable
{
	final Audio69386	activity;

	InfoNullRunnable(Audio69386 activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
