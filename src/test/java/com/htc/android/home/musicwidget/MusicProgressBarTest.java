/*
 * Checks the music progress bar's ticking timer. It hands the bar Bundles of position, duration
 * and playing flag, then advances Robolectric's main looper by whole seconds. A playing state
 * raises progress by 1000 ms each second until it reaches the duration. A later call replaces the
 * running timer, and a paused state keeps the position still.
 */
package com.htc.android.home.musicwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class MusicProgressBarTest {
    private MusicProgressBar bar;

    @Before
    public void setUp() {
        Device.boot();
        bar = new MusicProgressBar(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds the Bundle under the keys "position", "duration" and "isPlaying" that setProgress
     * reads.
     */
    private static Bundle state(long position, long duration, boolean playing) {
        Bundle bundle = new Bundle();
        bundle.putLong("position", position);
        bundle.putLong("duration", duration);
        bundle.putBoolean("isPlaying", playing);
        return bundle;
    }

    /**
     * Runs the main-looper tasks due within the given seconds, which fires the bar's delayed
     * ticks.
     */
    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void playingPositionAdvancesEachSecondUpToTheDuration() {
        bar.setProgress(state(30000, 31500, true));
        assertEquals(31500, bar.getMax());
        assertEquals(30000, bar.getProgress());
        // 30000 + 1000 gives 31000; the next tick would reach 32000 but stops at the 31500
        // duration, and later ticks stay there.
        idle(1);
        assertEquals(31000, bar.getProgress());
        idle(1);
        assertEquals(31500, bar.getProgress());
        idle(3);
        assertEquals(31500, bar.getProgress());
    }

    @Test
    public void pausedStaysAndANewCallReplacesTheTimer() {
        bar.setProgress(state(1000, 60000, true));
        // Only the second call's timer runs: after one second progress is 6000, not 2000 or 7000.
        bar.setProgress(state(5000, 60000, true));
        idle(1);
        assertEquals(6000, bar.getProgress());
        bar.setProgress(state(7000, 60000, false));
        // Three seconds pass with no change, so a paused state schedules no ticks.
        idle(3);
        assertEquals(7000, bar.getProgress());
    }

    @Test
    public void badInputIsRefused() {
        bar.setProgress(state(10, 100, false));
        // A negative position, a position above the duration and a negative duration are each
        // ignored, leaving max 100 and progress 10 from the first call.
        bar.setProgress(state(-1, 100, true));
        bar.setProgress(state(200, 100, true));
        bar.setProgress(state(0, -5, true));
        idle(2);
        assertEquals(100, bar.getMax());
        assertEquals(10, bar.getProgress());
    }
}
