package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for broadcasts from the audio cache service.
 */
public class Audio69384_AudioCacheServiceReceiver extends BroadcastReceiver {

	/*
	 * Stores a reference to the main activity.
	 */
	Audio69384 activity;

	/**
	 * Broadcasts reach this receiver, but none of them changes the activity here.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
