package com.galvelio.diniya16;

import android.view.View;

/**
 * Blinks the current-time label by flipping its visibility on each tick of the progress ticker.
 */
final class ProgressTickerCallback implements Runnable
{
	final Audio69386	activity;

	ProgressTickerCallback(Audio69386 activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if (activity.currentTimeView != null)
		{
			// The view shows when the flag is true. The flag is then flipped, so the next tick does
			// the opposite.
			if (activity.blinkVisible)
				activity.currentTimeView.setVisibility(View.VISIBLE);
			else
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
