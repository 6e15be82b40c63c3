/*
 * Polling helpers for code that works both on background threads and on Robolectric's paused main
 * looper. Each round runs the looper's due tasks, then sleeps 20 ms so other threads can move on.
 * until returns at the first round where its condition holds and fails by assertion after 10 s.
 * settle simply keeps running rounds for the given time.
 */
package testing;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for work that the code under test hands to other threads and to the main looper.
 */
public class Wait {

    /**
     * Runs the main looper's due tasks until the condition holds; fails after 10 s.
     */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Lets other threads and the main looper run for the given time.
     */
    public static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
