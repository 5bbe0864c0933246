/*
 * Checks that a SlidingActivity recreates itself on resume only after the font scale has changed.
 * Counting replaces recreate with a counter, so the same instance stays in place and can be
 * checked after each pause and resume cycle. The main looper is idled for 100 ms after each cycle
 * so that any posted recreate call has run.
 */
package com.htc.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class SlidingActivityTest {
    public static class Counting extends SlidingActivity {
        /**
         * Counts recreate calls instead of rebuilding the activity.
         */
        int recreated;

        @Override
        public void recreate() {
            recreated++;
        }
    }

    @Before
    public void setUp() {
        Device.boot();
    }

    @Test
    public void recreatesOnlyWhenFontScaleChanged() {
        ActivityController<Counting> controller = Robolectric.buildActivity(Counting.class).setup();
        // Pausing and resuming with an unchanged font scale must leave the count at 0.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, controller.get().recreated);

        // After the font scale changes to 1.3, the next resume must recreate exactly once.
        RuntimeEnvironment.setFontScale(1.3f);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, controller.get().recreated);
    }
}
