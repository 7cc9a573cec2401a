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
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Store the bound service.
		ServiceBinder binder = (ServiceBinder)service;
		activity.audioCacheService = (AudioCacheService)binder.getService();
		activity.cacheServiceBound = true;
		// The cache file name is fixed, so this activity always uses the same cache file.
		activity.audioCacheService.changeCache("Audio62671_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The flag and cacheStore are cleared. audioCacheService keeps its last value.
		activity.cacheServiceBound = false;
		activity.cacheStore = null;
	}
}
