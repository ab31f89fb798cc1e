/*
 * Keeps a single process-wide wake lock that turns the screen on when acquired; acquire drops any
 * lock still held before making a new one, and release lets it go.
 */
package net.mivira.android.timesticker.util;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLocker {
    private static PowerManager.WakeLock wakeLock;
    
    private static final String TAG = "WakeLocker";

    public static void acquire(Context context) {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) wakeLock.release();
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
        if (wakeLock != null && !wakeLock.isHeld())
            wakeLock.acquire();
    }

    /**
     * A released lock stays referenced until a later release or acquire clears or replaces it.
     */
    public static void release() {
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        else wakeLock = null;
    }
}
