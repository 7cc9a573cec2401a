/*
 * Turns the audio service's broadcasts into screen updates for the Audio69386 it was built with,
 * ignoring all of them unless the service is playing that screen's playlist. State changes switch
 * the play and pause buttons, the position ticker and the seek bar, then redraw the list; position
 * broadcasts move the seek bar, and text and error broadcasts replace the track title. The
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Listens for state, position, now-playing text and error broadcasts from AudioService.
 */
public class Audio69386_AudioServiceReceiver extends BroadcastReceiver
{
    final Audio69386 activity;

    
    public Audio69386_AudioServiceReceiver(Audio69386 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Only react to broadcasts about the playlist this activity shows
        if (activity.isPlayingThisPlaylist())
        {
            // Update UI when play state changes
            if ("com.galvelio.diniya16.broadcast.STATE_CHANGED".equals(action))
            {
                String playerStateName = intent.getStringExtra("com.galvelio.diniya16.extra.STATE");

                // The STATE extra must hold the exact name of a PlayerState constant; valueOf
                // throws on other text, and on a missing extra.
                PlayerState playerState = PlayerState.valueOf(playerStateName);
                switch (playerState)
                {
                    case Preparing:
                        // Show current track title
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        Audio69386.updatePlayPauseButtonsOf(activity, true);
                        Audio69386.stopProgressTicker(activity);
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        Audio69386.setCurrentTimeTextOf(activity, "0:00");
                        break;

                    // On stop the title is blanked unless it already shows the no_track text.
                    case Stopped:
                        Audio69386.resetSeekBar(activity);
                        Audio69386.updatePlayPauseButtonsOf(activity, false);
                        Audio69386.stopProgressTicker(activity);
                        if ((activity.statusText != null)
                                && !activity.statusText.equals(activity.getString(R.string.no_track)))
                            activity.setTrackTitle("");
                        break;

                    // refreshSeekBar fetches the duration and position again and schedules the
                    // one-second updater.
                    case Playing:
                        activity.refreshSeekBar();
                        Audio69386.updatePlayPauseButtonsOf(activity, true);
                        Audio69386.stopProgressTicker(activity);
                        break;

                    // Paused is the only state that starts the ticker; Preparing, Stopped and
                    // Playing all stop it.
                    case Paused:
                        Audio69386.updatePlayPauseButtonsOf(activity, false);
                        Audio69386.startProgressTicker(activity);
                        break;

                    default:
                        break;
                }

                // Redraw the list to show the new state
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            // Update seek bar
            else if ("com.galvelio.diniya16.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    // A missing position reads as 0.
                    int seekPosition = intent.getIntExtra("com.galvelio.diniya16.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    Audio69386.setCurrentTimeTextOf(activity, Audio69386.formatTime(seekPosition));
                }
            }

            // Update title & description
            else if ("com.galvelio.diniya16.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlaying = intent.getStringExtra("com.galvelio.diniya16.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track text; while the service is stopped, any other
                // text gives an empty title unless the title already shows no_track.
                if ((nowPlaying == null) || (nowPlaying.length() == 0))
                    nowPlaying = activity.getString(R.string.no_track);
                else if (((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped))
                        && (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    nowPlaying = "";
                activity.setTrackTitle(nowPlaying);
            }

            // Display error
            else if ("com.galvelio.diniya16.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.galvelio.diniya16.extra.ERROR_MESSAGE");
                // A missing message leaves the title unchanged.
                if (errorMessage != null)
                {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
