package com.galvelio.diniya16;

import android.view.View;

// Code for the Runnable class to blink the current time indicator.
final class StreamBlinkRunnable implements Runnable {
	final Audio62671 activity;
	
	StreamBlinkRunnable(Audio62671 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		// Each run applies the flag, then flips it. With no view, the flag stays unchanged.
		if (activity.currentTimeView != null) {
			if (activity.blinkVisible) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
