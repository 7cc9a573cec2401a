package com.galvelio.diniya16;

import android.content.DialogInterface;

// Implements an event listener that is fired when a user clicks a dialog button.
final class PlayerDismissListener implements DialogInterface.OnClickListener {
	final Audio62671 activity;
	
	PlayerDismissListener(Audio62671 activity) {
		this.activity = activity;
	}
	
	/**
	 * Any button clears the flag, whichever one was clicked, as cancel does.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
