/*
 * Copies the bound service's playback position to Audio69385's seek bar and time label,
 * rescheduling itself through the activity's progressUpdater field.
 */
package com.galvelio.diniya16;

final class ProgressUpdater2 implements Runnable {
   final Audio69385 activity;

   ProgressUpdater2(final Audio69385 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      // Until the service is bound and the seek bar exists, this does nothing and does not
      // reschedule.
      if(this.activity.audioService != null && this.activity.seekBar != null) {
         final int position = this.activity.audioService.getPosition();
         this.activity.seekBar.setProgress(position);
         // -1 shows 0:00; any other value is shown as m:ss, so 75 becomes 1:15.
         if(position != -1) {
            this.activity.setCurrentTime(TimeFormatter.format(position));
         }
         else {
            this.activity.setCurrentTime("0:00");
         }

         // Reposted every 1000 ms only while playing, so updates stop once playback pauses or
         // stops.
         if(this.activity.audioService.isPlaying()) {
            this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
         }
      }
   }
}
