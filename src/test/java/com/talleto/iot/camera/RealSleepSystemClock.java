package com.talleto.iot.camera;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep as on a phone for the app's background threads (registered in robolectric.properties).
 * Robolectric's own version only moves its shared clock on, without waiting: the live views' decoder and audio
 * threads, which poll with SystemClock.sleep(10), then spin, take a core each, and run the clock (the main Looper's
 * timers, the players' positions) thousands of times faster than real time, also in the tests that follow.
 * On the main thread sleep still moves the clock, as the tests' idling of the main Looper does.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        // The deadline is on nanoTime, which wall-clock changes cannot move.
        long end = System.nanoTime() + millis * 1000000L;
        boolean interrupted = false;
        // The loop re-checks what is left, because an interrupt returns early and the sleep must
        // still last the full time.
        for (long left; (left = end - System.nanoTime()) > 0; ) {
            try {
                // The remainder is split into millis and 0 to 999999 nanos. For example, 10.5 ms
                // left gives sleep(10, 500000).
                Thread.sleep(left / 1000000L, (int) (left % 1000000L));
            } catch (InterruptedException e) {
                interrupted = true; // like SystemClock.sleep: keeps sleeping, keeps the interrupt
            }
        }
        // The interrupt is set again only after the full wait, so the caller still sees it.
        if (interrupted) Thread.currentThread().interrupt();
    }
}
