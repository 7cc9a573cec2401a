/*
 * Keeps Audio62671's title, buttons, seek bar and list in step with AudioService broadcasts, and
 * leaves this screen unchanged while another playlist plays. STATE_CHANGED sets the controls for
 * each player state and then redraws the list. POSITION_CHANGED moves the seek bar and time text,
 * NOW_PLAYING_TEXT_CHANGED and ERROR replace the title, and TRACK_CHANGED does nothing.
 */
package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio62671_AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields and views this receiver updates directly, fixed at construction.
     */
    final Audio62671 activity;
    public Audio62671_AudioServiceReceiver(Audio62671 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isPlayingThisPlaylist()) {
            if ("com.galvelio.diniya16.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.galvelio.diniya16.extra.STATE");
                PlayerState state = PlayerState.valueOf(stateStr);
                switch (state) {
                    // Preparing shows the new title and the pause button and resets the position
                    // to 0 and "0:00" before any progress arrives.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.blinkTicker != null && activity.currentTimeView != null) {
                            activity.blinkTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    // Playing refreshes the whole seek bar, which also restarts the one-second
                    // position updates while isPlaying() holds.
                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.blinkTicker != null && activity.currentTimeView != null) {
                            activity.blinkTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused starts blinkTicker. The other handled states stop it and make the
                    // time view visible again, whatever state the ticker left it in.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.blinkTicker != null) {
                            activity.blinkTicker.start();
                        }
                        break;
                    case Stopped:
                        // seekBar may be null after onStop or before updateSeekBar first ran, so
                        // it is looked up here.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.blinkTicker != null && activity.currentTimeView != null) {
                            activity.blinkTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked unless it already shows the no_track text; for
                        // example, a stopped "Song" title becomes "".
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // The list is redrawn for every state, including the states the switch ignores.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.galvelio.diniya16.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // Applied directly as progress, in the same units as the max updateSeekBar
                    // sets from getDuration().
                    int sec = intent.getIntExtra("com.galvelio.diniya16.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(sec);
                    activity.setCurrentTimeText(TimeFormatter.format(sec));
                }
            } else if ("com.galvelio.diniya16.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.galvelio.diniya16.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes no_track. A non-empty text that arrives while
                // the service is Stopped becomes "" when the current title is set and is not
                // no_track, matching the Stopped case above.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
                    String noTrack = activity.getString(R.string.no_track);
                    if (activity.statusText != null && !activity.statusText.equals(noTrack)) {
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
            } else if ("com.galvelio.diniya16.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do.
            } else if ("com.galvelio.diniya16.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.galvelio.diniya16.extra.ERROR_MESSAGE");
                // A missing message leaves the title unchanged.
                if (msg != null) {
                    activity.setTrackTitle(msg);
                }
            }
        }
    }
}
