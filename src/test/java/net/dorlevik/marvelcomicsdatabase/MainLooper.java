/*
 * Polls a condition every 20 ms, running queued main-thread work before each check, and throws an
 * AssertionError after 15 s. A condition of true runs the looper exactly once.
 */
package net.dorlevik.marvelcomicsdatabase;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

/** Runs the main looper while loaders and Volley work on their own threads. */
final class MainLooper {

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        shadowOf(getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }
}
