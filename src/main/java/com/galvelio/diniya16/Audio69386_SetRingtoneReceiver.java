/*
 * Matches the ringtone service's success and error broadcasts, which Audio69386 registers it for
 * in onStart, but does nothing for either action.
 */
package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69386_SetRingtoneReceiver extends BroadcastReceiver
{
	/** The activity to access. */
	final Audio69386	activity;

	public Audio69386_SetRingtoneReceiver(Audio69386 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.galvelio.diniya16.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.galvelio.diniya16.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
