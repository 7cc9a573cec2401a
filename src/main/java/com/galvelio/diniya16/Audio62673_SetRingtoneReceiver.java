package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * {@link android.content.BroadcastReceiver} for the Set Ringtone service. It takes no action.
 */
public class Audio62673_SetRingtoneReceiver extends BroadcastReceiver {
	final Audio62673 activity;
	
	/**
	 * Creates a receiver for the Set Ringtone service.
	 */
	public Audio62673_SetRingtoneReceiver(Audio62673 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Both registered actions are matched but lead to no response; any other action is ignored
		// the same way.
		String action = intent.getAction();
		if ("com.galvelio.diniya16.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.galvelio.diniya16.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
