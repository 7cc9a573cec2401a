package com.galvelio.diniya16;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PositionTickerTest {

    @Test
    public void ticksOncePerIntervalBetweenStartAndStop() {
        AtomicInteger ticks = new AtomicInteger();
        PositionTicker ticker = new PositionTicker(ticks::incrementAndGet);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        ticker.stop();
        ticker.start();
        ticker.start();
        looper.idleFor(Duration.ofMillis(500));
        assertEquals(1, ticks.get());
        looper.idleFor(Duration.ofMillis(1000));
        assertEquals(3, ticks.get());

        ticker.stop();
        ticker.stop();
        looper.idleFor(Duration.ofMillis(2000));
        assertEquals(3, ticks.get());

        ticker.start();
        looper.idleFor(Duration.ofMillis(500));
        assertEquals(4, ticks.get());
    }
}
