/*
 * Scrolls a ScrollView to Audio69384's saved trackInfoScrollY with the horizontal offset at 0; the
 * field is read when this runs, not when it is built.
 */
package com.galvelio.diniya16;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable
{

	final Audio69384 audioActivity;
	final ScrollView scrollView;

	ScrollToPositionRunnable( Audio69384 audioActivity, ScrollView scrollView )
	{

		this.audioActivity = audioActivity;
		this.scrollView = scrollView;
	}

	public final void run()
	{

		scrollView.scrollTo( 0, audioActivity.trackInfoScrollY );
	}
	
}
