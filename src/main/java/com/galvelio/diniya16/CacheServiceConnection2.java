/*
 * Binds the activity to the cache service. On connect it stores the service, sets the bound flag
 * and points the service at this activity's cache file. On disconnect it drops the flag and
 * cacheStore.
 */
package com.galvelio.diniya16;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
   final Audio69385 activity;

   CacheServiceConnection2(final Audio69385 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(final ComponentName name, final IBinder binder) {
      this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.cacheServiceBound = true;
      this.activity.cacheService.changeCache("Audio69385_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(final ComponentName name) {
      this.activity.cacheServiceBound = false;
      // Only cacheStore is nulled; the cacheService field keeps its last value.
      this.activity.cacheStore = null;
   }
}
