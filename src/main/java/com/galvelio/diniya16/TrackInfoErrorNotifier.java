package com.galvelio.diniya16;

import android.widget.Toast;

// Implements a simple Runnable class to show an error message when track information cannot 
// be obtained.
final class TrackInfoErrorNotifier implements Runnable {
	final Audio62671 activity;
	
	TrackInfoErrorNotifier(Audio62671 activity) {
		this.activity = activity;
	}
	
	/**
	 * Posted when dialog 3 opens with no pending track: closes the progress dialog and toasts the
	 * failure. No track fields change.
	 */
	@Override
	public final void run() {
		// Remove progress dialog.
		activity.removeDialog(3);
		
		// Problem obtaining track information.
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
