/*
 * Checks an interpolator that follows an offset set from outside while dragging, then eases toward
 * 1 on its own once finish() is called. Its listener is expected to fire exactly once, on the
 * first call after 1 has been reached. A second case expects the constructor to reject a zero
 * maximum.
 */
package com.htc.util.calendar.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class ManipulateInterpolatorTest {
    @Before
    public void setUp() {
        Device.boot();
    }

    @Test
    public void followsTheOffsetThenEasesToOneAndReportsTheEndOnce() {
        ManipulateInterpolator interpolator = new ManipulateInterpolator();
        // A one-element array lets the lambda count listener calls, because a captured local
        // variable must be effectively final.
        int[] ends = new int[1];
        interpolator.setOnInterpolatorListener(() -> ends[0]++);
        interpolator.reset();
        // The expected values imply that an offset of 150 maps to 0.5 and that 900 is clamped to
        // 1, whatever the input time.
        interpolator.setCurrentInterpolation(150);
        assertEquals(0.5f, interpolator.getInterpolation(0.1f), 0f);
        interpolator.setCurrentInterpolation(900);
        assertEquals(1f, interpolator.getInterpolation(0.2f), 0f);

        interpolator.reset();
        interpolator.setCurrentInterpolation(150);
        interpolator.getInterpolation(0.1f);
        // After finish, each 0.1 step of input halves the gap that remains: 0.5 at 0.1, then 0.75
        // at 0.3 and 0.875 at 0.4. Repeating the same input gives the same value.
        interpolator.finish();
        assertEquals(0.75f, interpolator.getInterpolation(0.3f), 0f);
        assertEquals(0.75f, interpolator.getInterpolation(0.3f), 0f);
        assertEquals(0.875f, interpolator.getInterpolation(0.4f), 0f);
        float t = 0.4f;
        // Until the output reaches 1 the listener must not have been called.
        while (interpolator.getInterpolation(t += 0.01f) < 1f) {
            assertEquals(0, ends[0]);
        }
        // The end is reported only on the call after the one that first returned 1.
        interpolator.getInterpolation(t + 0.01f);
        assertEquals(1, ends[0]);
    }

    @Test
    public void maxMustBePositive() {
        assertThrows(IllegalArgumentException.class, () -> new ManipulateInterpolator(0));
    }
}
