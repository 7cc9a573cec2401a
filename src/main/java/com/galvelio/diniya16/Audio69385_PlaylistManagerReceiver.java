/*
 * Receives Audio69385_PlaylistManager broadcasts and applies them to the activity it was built
 * with. Loaded and expanded playlists are taken from the manager's static current playlist, given
 * the stored modes, synced with the service and shown. A failed load falls back to expansion, an
 * expansion error hides the spinner, and saves bring no action.
 */
package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69385_PlaylistManagerReceiver extends BroadcastReceiver {
   final Audio69385 activity;

   public Audio69385_PlaylistManagerReceiver(final Audio69385 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(final Context context, final Intent intent) {
      boolean applyToService = false;
      final String action = intent.getAction();
      if("com.galvelio.diniya16.Audio69385.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Computed before the activity's playlist is replaced, so it compares the service against
         // the previous playlist: true when the service has none or holds that same one.
         applyToService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
         RepeatMode repeatMode = this.activity.getRepeatMode();
         PlaylistMode playlistMode = this.activity.getPlaylistMode();
         // The manager delivers the playlist through its static getter; null skips all updates.
         Playlist playlist = Audio69385_PlaylistManager.getCurrentPlaylist();
         if(playlist != null) {
            this.activity.playlist = playlist;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            // Syncing before binding means the list shows a playlist already carrying the
            // service's current track.
            this.activity.syncServicePlaylist(this.activity.playlist);
            this.activity.bindListAdapter(this.activity.getListView());
            this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
            this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
            // The loaded playlist is saved again right away.
            this.activity.savePlaylist();
            // When the service held the old playlist or none, the new one is handed over as well.
            if(applyToService) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.preparePlaylist();
            }

            this.activity.updateProgressUi();
            // After a reload the ticker starts if the service is paused on this playlist.
            if(this.activity.audioService != null && this.activity.isServiceTrackActive()) {
               if(this.activity.audioService.getState() == PlayerState.Paused) {
                  if(this.activity.progressTicker != null) {
                     this.activity.progressTicker.start();
                  }
               }
            }
         }
      }
      else {
         if("com.galvelio.diniya16.Audio69385.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing to load: expand from the resource arrays instead, whose result comes back as
            // PLAYLIST_EXPANDED.
            this.activity.expandPlaylist();
         }
         else {
            if("com.galvelio.diniya16.Audio69385.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
               applyToService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
               RepeatMode repeatMode = this.activity.getRepeatMode();
               PlaylistMode playlistMode = this.activity.getPlaylistMode();
               Playlist playlist = Audio69385_PlaylistManager.getCurrentPlaylist();
               if(playlist != null) {
                  this.activity.playlist = playlist;
                  this.activity.playlist.setRepeatMode(repeatMode);
                  this.activity.playlist.setPlaylistMode(playlistMode);
                  this.activity.syncServicePlaylist(this.activity.playlist);
                  this.activity.bindListAdapter(this.activity.getListView());
                  this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
                  this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                  if(applyToService) {
                     this.activity.audioService.setPlaylist(this.activity.playlist);
                     this.activity.audioService.preparePlaylist();
                  }
               }

               // Hidden even when no playlist came back.
               this.activity.hideProgressIndicator();
            }
            else {
               if(!"com.galvelio.diniya16.Audio69385.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                  if("com.galvelio.diniya16.Audio69385.PlaylistManager.broadcast.ERROR".equals(action)) {
                     String statusName = intent.getStringExtra("com.galvelio.diniya16.PlaylistManager.extra.STATUS");
                     if(statusName != null) {
                        // valueOf throws on an unknown name; of the known statuses only
                        // ERROR_EXPANDING stops the spinner.
                        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                        switch(status) {
                           case ERROR_EXPANDING:
                              this.activity.hideProgressIndicator();
                              break;
                           default:
                              break;
                        }
                     }
                  }
               }
            }
         }
      }

   }
}
