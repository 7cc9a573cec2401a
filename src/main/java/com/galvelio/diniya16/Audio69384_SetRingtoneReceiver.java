package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for broadcasts from the set ringtone service.
 */
public class Audio69384_SetRingtoneReceiver extends BroadcastReceiver {
	final Audio69384 activity;
	
	/**
	 * Created in the activity's onStart and unregistered in its onStop.
	 */
	public Audio69384_SetRingtoneReceiver(
			Audio69384 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Neither broadcast needs any handling here.
		if ("com.galvelio.diniya16.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.galvelio.diniya16.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
