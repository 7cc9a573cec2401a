/*
 * On cancel, a running info task is cancelled with interruption allowed, then the task and pending
 * item are cleared and dialog 3 is removed. With no task, nothing happens.
 */
package com.galvelio.diniya16;

import android.content.DialogInterface;

final class InfoProgressCancelListener implements DialogInterface.OnCancelListener
{
	final Audio69386	activity;

	InfoProgressCancelListener(Audio69386 activity)
	{
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog)
	{
		if (activity.infoTask != null)
		{
			activity.infoTask.cancel(true);
			Audio69386.clearInfoTask(activity);
			Audio69386.clearPendingTrackInfoItem(activity);
			activity.removeDialog(3);
		}
	}
}
