/*
 * Scrolls the given ScrollView to the left edge at the activity's trackInfoScrollY, reading that
 * field when the task runs rather than when it is created.
 */
package com.galvelio.diniya16;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable
{

	final Audio62673 audioActivity;
	final ScrollView scrollView;

	ScrollToPositionTask( Audio62673 audioActivity, ScrollView scrollView )
	{

		this.audioActivity = audioActivity;
		this.scrollView = scrollView;
	}

	public final void run()
	{

		scrollView.scrollTo( 0, audioActivity.trackInfoScrollY );
	}
	
}
