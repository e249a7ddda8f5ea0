/*
 * Test helper that drives Robolectric's paused main looper by hand, since results posted to it by
 * Retrofit or a filter would otherwise never run. Each of up to 1000 rounds runs the pending
 * main-thread tasks, checks the condition, then sleeps 10 ms.
 */
package com.custom;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

// Runs the main looper while background threads work, until the condition holds (10 s at most)
public class Idle {
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
