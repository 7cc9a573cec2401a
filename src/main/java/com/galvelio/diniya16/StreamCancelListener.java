package com.galvelio.diniya16;

import android.content.DialogInterface;

// Implements an event listener that is fired when a user cancels a dialog.
final class StreamCancelListener implements DialogInterface.OnCancelListener {
	final Audio62671 activity;
	
	StreamCancelListener(Audio62671 activity) {
		this.activity = activity;
	}
	
	/**
	 * Clearing the flag marks the track information dialog as no longer shown.
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
