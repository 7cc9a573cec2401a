/*
 * Links Audio62673 to a bound AudioCacheService: on connect it stores the service, marks the cache
 * active and switches the service to this activity's own cache file; on disconnect it clears the
 * flag and the cacheStore reference.
 */
package com.galvelio.diniya16;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{

	final Audio62673 audioActivity;

	CacheServiceConnection( Audio62673 audioActivity )
	{

		this.audioActivity = audioActivity;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder)
	{

		// The cast expects a ServiceBinder wrapping an AudioCacheService; any other binder throws
		// ClassCastException here.
		audioActivity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		audioActivity.cacheActive = true;
		audioActivity.audioCacheService.changeCache( "Audio62673_cache.dat" );
	}

	public final void onServiceDisconnected(ComponentName name)
	{

		// The flag is cleared before the cacheStore field.
		audioActivity.cacheActive = false;
		audioActivity.cacheStore = null;
	}
	
}
