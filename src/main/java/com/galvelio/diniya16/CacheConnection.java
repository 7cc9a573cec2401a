/*
 * Binds the activity to the cache service. On connect it stores the service, sets the bound flag
 * and switches the service to this activity's own cache file. On disconnect it clears the flag and
 * the cache store.
 */
package com.galvelio.diniya16;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection
{
	final Audio69386	activity;

	CacheConnection(Audio69386 activity)
	{
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.cacheServiceBound = true;
		// Each activity passes its own file name, so this one differs from Audio69385's.
		activity.cacheService.changeCache("Audio69386_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		// The flag is cleared before the cacheStore field.
		activity.cacheServiceBound = false;
		Audio69386.clearCacheStore(activity);
	}
}
