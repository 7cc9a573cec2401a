package com.galvelio.diniya16;

import android.widget.SeekBar;

/**
 * Seeks playback when the user drags the seek bar.
 */
final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
   final Audio69385 activity;

   SeekBarListener3(final Audio69385 activity) {
      this.activity = activity;
   }

   @Override
   public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
      // ProgressUpdater2's setProgress calls arrive with fromUser false, so they never seek back
      // into the player.
      if(fromUser && this.activity.audioService != null) {
         // The service seeks only while it plays this playlist, but the time label follows the
         // drag either way.
         if(this.activity.isServiceTrackActive()) {
            this.activity.audioService.seekTo(progress);
         }

         this.activity.setCurrentTime(TimeFormatter.format(progress));
      }
   }

   @Override
   public final void onStartTrackingTouch(final SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(final SeekBar seekBar) {
   }
}
