/*
 * Handles the activity's bind to the audio service. On connect it keeps the service, marks the
 * activity bound, refreshes the progress UI, and starts the ticker when the player is paused. It
 * then reconciles playlists with the service, plays track 0 once if needsSync is set, and
 * refreshes the shuffle and repeat indicators. On disconnect only isBound is cleared; audioService
 * is not reset.
 */
package com.galvelio.diniya16;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
   final Audio69385 activity;

   AudioServiceConnection(final Audio69385 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(final ComponentName name, final IBinder binder) {
      this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.activity.isBound = true;
      this.activity.updateProgressUi();
      if(this.activity.audioService.getState() == PlayerState.Paused) {
         this.activity.progressTicker.start();
      }

      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist playlist = this.activity.audioService.getPlaylist();
         // A service without tracks is given this activity's playlist.
         if(playlist == null || playlist.size() == 0) {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.preparePlaylist();
            this.activity.audioService.setAutoPlay(false);
         }
         else if(this.activity.playlist.isSameAs(playlist)) {
            // The service's instance is adopted, so activity, service and adapter share one
            // object. A different, non-empty service playlist is left alone.
            this.activity.playlist = playlist;
            this.activity.audioService.preparePlaylist();
            this.activity.audioService.setAutoPlay(false);
            PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
            if(adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }

         // needsSync is only acted on when the activity has a playlist; otherwise it stays set for
         // a later connect.
         if(this.activity.needsSync) {
            this.activity.playTrack(0);
            this.activity.needsSync = false;
         }
      }

      // These run on every connect, even without a playlist, and read the modes through the
      // activity's getters.
      this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
      this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
   }

   @Override
   public final void onServiceDisconnected(final ComponentName name) {
      this.activity.isBound = false;
   }
}
