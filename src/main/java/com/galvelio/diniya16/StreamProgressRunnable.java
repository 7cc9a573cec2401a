package com.galvelio.diniya16;

// Updates the seek bar and the current time text from the player's position.
final class StreamProgressRunnable implements Runnable {
	final Audio62671 activity;
	
	StreamProgressRunnable(Audio62671 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int curPosition = activity.audioService.getPosition();
				// -1 means the position is unknown. The bar still gets -1 and the text shows 0:00.
				if (curPosition != -1) {
					// Positive value is the current position of the player.
					activity.seekBar.setProgress(curPosition);
					activity.setCurrentTimeText(TimeFormatter.format(curPosition));
				} else {
					// Position is unknown.
					activity.seekBar.setProgress(curPosition);
					activity.setCurrentTimeText("0:00");
				}
				
				// Reschedules once a second only while playing. After pause or stop, updates end
				// until seekUpdater is posted again.
				if (activity.audioService.isPlaying()) {
					// The media is still playing.  Update the seek bar.
					activity.seekBar.postDelayed(activity.seekUpdater, 1000);
				}
			}
		}
	}
}
