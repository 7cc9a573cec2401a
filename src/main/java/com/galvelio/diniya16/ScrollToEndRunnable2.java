package com.galvelio.diniya16;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll position. The horizontal offset is always 0.
 */
final class ScrollToEndRunnable2 implements Runnable
{

	final Audio69384 audioActivity;
	final ScrollView scrollView;

	ScrollToEndRunnable2( Audio69384 audioActivity, ScrollView scrollView )
	{

		this.audioActivity = audioActivity;
		this.scrollView = scrollView;
	}

	public final void run()
	{

		scrollView.scrollTo( 0, audioActivity.trackInfoScrollY );
	}
	
}
