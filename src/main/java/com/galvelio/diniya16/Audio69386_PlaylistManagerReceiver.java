/*
 * Applies the playlist manager's broadcasts to the Audio69386 it holds. A finished load or
 * expansion replaces the screen's playlist with the manager's current one, applies the stored
 * repeat and shuffle modes, syncs the service, refreshes the list and mode indicators, and gives
 * the playlist back to the service if the service was on it. A failed load starts an expansion
 * instead, and among error statuses only an expansion error has an effect, hiding the refresh
 * spinner.
 */
package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for playlist manager events.
 */
public class Audio69386_PlaylistManagerReceiver extends BroadcastReceiver
{
    /** The activity to access. */
    final Audio69386 activity;
    
    public Audio69386_PlaylistManagerReceiver(Audio69386 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.galvelio.diniya16.Audio69386.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // forMe is worked out before the playlist is replaced, so it compares the service with
            // the old playlist; a service without a playlist counts as this screen's.
            boolean forMe = ((activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSameAs(
                            activity.playlist)));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getShuffleMode();
            Playlist cached = Audio69386_PlaylistManager.getCurrentPlaylist();
            if (cached != null)
            {
                activity.playlist = cached;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                Audio69386.syncServicePlaylist(activity, activity.playlist);

                Audio69386.refreshListAdapterOf(activity, activity.getListView());
                Audio69386.updateModeIndicators(activity);

                // After a load, the result is saved back through savePlaylistFile.
                activity.savePlaylistFile();

                // Keep the service on this playlist if it was already using it
                if (forMe)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.preparePlaylist();
                }

                activity.refreshSeekBar();
                // A paused service on this playlist starts the ticker, as the Paused state
                // broadcast does.
                if ((activity.audioService != null) && activity.isPlayingThisPlaylist())
                {
                    if (activity.audioService.getState() == PlayerState.Paused)
                    {
                        Audio69386.startProgressTicker(activity);
                    }
                }
            }
        }
        else if ("com.galvelio.diniya16.Audio69386.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // A load that did not succeed falls back to a fresh expansion.
            activity.expandPlaylist();
        }
        else if ("com.galvelio.diniya16.Audio69386.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean forMe = ((activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSameAs(
                            activity.playlist)));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getShuffleMode();
            Playlist cached = Audio69386_PlaylistManager.getCurrentPlaylist();
            if (cached != null)
            {
                activity.playlist = cached;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                Audio69386.syncServicePlaylist(activity, activity.playlist);

                Audio69386.refreshListAdapterOf(activity, activity.getListView());
                Audio69386.updateModeIndicators(activity);

                // Keep the service on this playlist if it was already using it
                if (forMe)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.preparePlaylist();
                }
            }

            // The spinner is hidden even when the manager has no current playlist.
            activity.hideRefreshIndicator();
        }
        else if ("com.galvelio.diniya16.Audio69386.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusName = intent.getStringExtra("com.galvelio.diniya16.PlaylistManager.extra.STATUS");
            if (statusName != null)
            {
                // The STATUS extra must name a PlaylistStatus constant, since valueOf throws on
                // other text.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status)
                {
                    case ERROR_EXPANDING:
                        activity.hideRefreshIndicator();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
