/*
 * Robolectric shadow for SystemClock that keeps the paused clock but makes sleep block the calling
 * thread for real time.
 */
package com.ralmezo.PS90HD;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/** SystemClock.sleep really sleeps, so that NotificationService's polling loop waits between rounds. */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowSleepingSystemClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so a loop around sleep can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
