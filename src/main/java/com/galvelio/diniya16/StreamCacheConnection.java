package com.galvelio.diniya16;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Implements an event listener for cache service connect events.
final class StreamCacheConnection implements ServiceConnection {
	final Audio62671 activity;
	
	StreamCacheConnection(Audio62671 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName arg0, IBinder arg1) {
		// Store the bound service.
		ServiceBinder myBinder = (ServiceBinder)arg1;
		activity.audioCacheService = (AudioCacheService)myBinder.getService();
		activity.cacheServiceBound = true;
		// The cache file name is fixed, so this activity always uses the same cache file.
		activity.audioCacheService.changeCache("Audio62671_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		// The flag and listHelper are cleared. audioCacheService keeps its last value.
		activity.cacheServiceBound = false;
		activity.listHelper = null;
	}
}
