/*
 * Applies Audio62671_PlaylistManager results to Audio62671. On PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED, it takes the manager's static current playlist and gives it the stored repeat
 * and shuffle modes. It then syncs that playlist into the service and refreshes the list and
 * indicators. A load is then saved again, and an expansion hides the refresh spinner.
 * PLAYLIST_NOT_LOADED falls back to expandPlaylist, an ERROR with ERROR_EXPANDING status hides the
 * spinner, and PLAYLIST_SAVED and other error statuses change nothing.
 */
package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio62671_PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The screen whose playlist, list and service this receiver updates.
     */
    final Audio62671 activity;
    public Audio62671_PlaylistManagerReceiver(Audio62671 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Decided before activity.playlist is replaced, so it compares the service's playlist with
        // the old one. It is false with no service or when isSameAs(...) finds a mismatch.
        boolean playWhenSynced = true;
        RepeatMode repeatMode = null;
        PlaylistMode playlistMode = null;
        Playlist playlist = null;
        if ("com.galvelio.diniya16.Audio62671.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if (activity.audioService == null) {
                playWhenSynced = false;
            } else {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                if (servicePlaylist != null
                        && !servicePlaylist.isSameAs(activity.playlist)) {
                    playWhenSynced = false;
                }
            }
            repeatMode = activity.getRepeatMode();
            playlistMode = activity.getPlaylistMode();
            // When the manager has no current playlist, the load leaves the screen unchanged.
            playlist = Audio62671_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Only the load path saves here; expandPlaylist already asks the manager to save
                // after expanding.
                activity.savePlaylist();
                if (playWhenSynced) {
                    // playWhenSynced is true only when a service exists, so audioService is set
                    // here. This hands the new playlist over even where syncServicePlaylist
                    // returned early.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.preparePlaylist();
                }
                activity.updateSeekBar();
                if (activity.audioService != null) {
                    // After a load, paused playback of this playlist restarts blinkTicker.
                    if (activity.isPlayingThisPlaylist()) {
                        if (activity.audioService.getState() == PlayerState.Paused) {
                            if (activity.blinkTicker != null) {
                                activity.blinkTicker.start();
                            }
                        }
                    }
                }
            }
        } else if ("com.galvelio.diniya16.Audio62671.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        } else if ("com.galvelio.diniya16.Audio62671.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (activity.audioService == null) {
                playWhenSynced = false;
            } else {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                if (servicePlaylist != null
                        && !servicePlaylist.isSameAs(activity.playlist)) {
                    playWhenSynced = false;
                }
            }

            repeatMode = activity.getRepeatMode();
            playlistMode = activity.getPlaylistMode();
            playlist = Audio62671_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (playWhenSynced) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.preparePlaylist();
                }
            }
            // The spinner is hidden even when the manager has no playlist.
            activity.hideRefreshProgress();
        } else if ("com.galvelio.diniya16.Audio62671.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do.
        } else if ("com.galvelio.diniya16.Audio62671.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.galvelio.diniya16.PlaylistManager.extra.STATUS");
            if (status != null) {
                // Only ERROR_EXPANDING acts; other statuses are ignored.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
