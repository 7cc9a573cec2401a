package com.galvelio.diniya16;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick on the main thread every half second between start() and stop(). Starting twice
 * still runs one tick per interval; stopping when not started does nothing.
 */
public class PositionTicker {

    private static final long INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private boolean started;

    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            tick.run();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public PositionTicker(Runnable tick) {
        this.tick = tick;
    }

    public void start() {
        if (started)
            return;
        started = true;
        handler.postDelayed(loop, INTERVAL_MS);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(loop);
    }

}
