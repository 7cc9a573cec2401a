/*
 * Links Audio69384 to a bound AudioCacheService: on connect it stores the service, sets
 * cacheServiceBound and switches the service to this activity's own cache file; on disconnect it
 * clears that flag and the cacheStore reference.
 */
package com.galvelio.diniya16;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection
{

	final Audio69384 audioActivity;

	CacheServiceConnectionAlt( Audio69384 audioActivity )
	{

		this.audioActivity = audioActivity;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder)
	{

		// The cast expects a ServiceBinder wrapping an AudioCacheService; any other binder throws
		// ClassCastException here.
		audioActivity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		audioActivity.cacheServiceBound = true;
		audioActivity.audioCacheService.changeCache( "Audio69384_cache.dat" );
	}

	public final void onServiceDisconnected(ComponentName name)
	{

		// The flag is cleared before the cacheStore field.
		audioActivity.cacheServiceBound = false;
		audioActivity.cacheStore = null;
	}
	
}
