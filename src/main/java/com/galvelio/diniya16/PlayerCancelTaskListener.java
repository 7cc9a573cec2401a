package com.galvelio.diniya16;

import android.content.DialogInterface;

// Implements an event listener that is fired when a user cancels a task dialog.
final class PlayerCancelTaskListener implements DialogInterface.OnCancelListener {
	final Audio62671 activity;
	
	PlayerCancelTaskListener(Audio62671 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancel the running task and close the progress dialog.
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
			activity.pendingTrack = null;
			activity.removeDialog(3);
		}
	}
}
