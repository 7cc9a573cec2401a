package com.galvelio.diniya16;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll position of the track info view. The horizontal offset is
 * always 0.
 */
final class ScrollPositionRunnable implements Runnable
{
	final Audio69386	activity;
	final ScrollView	scrollView;

	ScrollPositionRunnable(Audio69386 activity, ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}

	public final void run()
	{
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
