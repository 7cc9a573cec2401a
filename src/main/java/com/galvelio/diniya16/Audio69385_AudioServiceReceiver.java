/*
 * Turns player-service broadcasts into updates of the activity's seek bar, elapsed-time text,
 * play/pause buttons, track title and list rows. onReceive first asks the activity whether the
 * service is on its playlist, then branches on the intent action. STATE_CHANGED switches on the
 * PlayerState named in its extra and then redraws the list. The other actions each set one piece
 * of the UI. The receiver keeps no state of its own: it reads and writes the activity's fields
 * directly and calls its setters.
 */
package com.galvelio.diniya16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Mirrors AudioService broadcasts into the activity's controls. Every broadcast is ignored unless
 * the service is playing the playlist this activity shows.
 */
public class Audio69385_AudioServiceReceiver extends BroadcastReceiver {
   /**
    * The activity whose fields and views every branch reads and writes; it is fixed when the
    * receiver is built.
    */
   final Audio69385 activity;

   public Audio69385_AudioServiceReceiver(final Audio69385 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(final Context context, final Intent intent) {
      final String action = intent.getAction();
      // This is the only gate, and every branch sits inside it, so no action has any effect while
      // it returns false.
      if(this.activity.isServiceTrackActive()) {
         if("com.galvelio.diniya16.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.galvelio.diniya16.extra.STATE");

            // valueOf throws on a missing or unknown state name.
            final PlayerState state = PlayerState.valueOf(stateName);
            switch(state) {
               // Preparing resets the display for a new track: the title comes from the service,
               // the buttons show the playing state, and the position goes back to 0 and "0:00".
               case Preparing:
                  if(this.activity.audioService != null) {
                     this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                  }

                  this.activity.updatePlayButtons(true);

                  // The ticker and the time view are handled only when both exist, and the view is
                  // made visible after the ticker stops, so the time is shown whatever state the
                  // ticker left it in.
                  if(this.activity.progressTicker != null && this.activity.timeCurrentView != null) {
                     this.activity.progressTicker.stop();
                     this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                  }

                  if(this.activity.seekBar != null) {
                     this.activity.seekBar.setProgress(0);
                  }

                  this.activity.setCurrentTime("0:00");
                  break;
               case Stopped:
                  // The seek bar is looked up again because onStop clears the cached reference.
                  if(this.activity.seekBar == null) {
                     this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                  }

                  if(this.activity.seekBar != null) {
                     this.activity.seekBar.setProgress(0);
                  }

                  this.activity.setCurrentTime("0:00");
                  this.activity.updatePlayButtons(false);

                  if(this.activity.progressTicker != null && this.activity.timeCurrentView != null) {
                     this.activity.progressTicker.stop();
                     this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                  }

                  // A stop clears the title, but the no_track placeholder is left in place.
                  if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                     this.activity.setTrackTitle("");
                  }
                  break;
               case Playing:
                  // Playing refreshes the progress display from the activity before switching the
                  // buttons to the playing state.
                  this.activity.updateProgressUi();
                  this.activity.updatePlayButtons(true);

                  if(this.activity.progressTicker != null && this.activity.timeCurrentView != null) {
                     this.activity.progressTicker.stop();
                     this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                  }
                  break;
               // Paused is the only state that starts the ticker; Preparing, Stopped and Playing
               // all stop it.
               case Paused:
                  this.activity.updatePlayButtons(false);
                  if(this.activity.progressTicker != null) {
                     this.activity.progressTicker.start();
                  }
                  break;
               // Any other PlayerState leaves the controls as they are, but the list below is
               // still redrawn.
               default:
                  break;
            }

            // The list is redrawn after every state change so the rows reflect the new player
            // state.
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
         else {
            if("com.galvelio.diniya16.broadcast.POSITION_CHANGED".equals(action)) {
               if(this.activity.seekBar != null) {
                  // A missing position extra moves the bar to 0.
                  int position = intent.getIntExtra("com.galvelio.diniya16.extra.SEEK_POSITION", 0);
                  // The same position value sets the bar and feeds the time text, so both always
                  // show the same point in the track.
                  this.activity.seekBar.setProgress(position);
                  this.activity.setCurrentTime(TimeFormatter.format(position));
               }
            }
            else {
               if("com.galvelio.diniya16.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                  String info = intent.getStringExtra("com.galvelio.diniya16.extra.NOW_PLAYING_TEXT");
                  // Empty text shows the no_track placeholder. While the service is stopped and a
                  // real title is shown, incoming text blanks the title instead.
                  if(info != null && info.length() != 0) {
                     if(this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        info = "";
                     }
                  }
                  else {
                     info = this.activity.getString(R.string.no_track);
                  }

                  this.activity.setTrackTitle(info);
               }
               else {
                  // TRACK_CHANGED is matched but does nothing; any action not listed also falls
                  // through without effect.
                  if(!"com.galvelio.diniya16.broadcast.TRACK_CHANGED".equals(action)) {
                     if("com.galvelio.diniya16.broadcast.ERROR".equals(action)) {
                        String error = intent.getStringExtra("com.galvelio.diniya16.extra.ERROR_MESSAGE");
                        // A missing error message leaves the current title as it is.
                        if(error != null) {
                           this.activity.setTrackTitle(error);
                        }
                     }
                  }
               }
            }
         }
      }

   }
}
