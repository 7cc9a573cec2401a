package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * {@link android.content.BroadcastReceiver} for intents from the audio cache service. It takes no action.
 */
public class Audio62673_AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio62673 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Returns without acting on any broadcast.
	}
}
