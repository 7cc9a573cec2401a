package com.galvelio.diniya16;

import android.widget.ScrollView;

// Instructs the view to scroll to the saved position when reopening a dialog.
final class StreamScrollRestoreRunnable implements Runnable {
	final Audio62671 activity;
	final ScrollView view;
	
	StreamScrollRestoreRunnable(Audio62671 activity, ScrollView view) {
		this.activity = activity;
		this.view = view;
	}
	
	/**
	 * Restores only the vertical offset. The horizontal position is always set to 0.
	 */
	@Override
	public final void run() {
		view.scrollTo(0, activity.trackInfoScrollY);
	}
}
