/*
 * Builds an activity whose content is an edit field stacked above the PIN pad, then points the pad
 * at that field. It checks that digit keys append text and that backspace deletes the last
 * character. It also checks that a touch-down with vibration enabled plays the platform's
 * virtual-key vibration pattern. Device.boot and LockscreenDevice.install run before any view is
 * built.
 */
package com.htc.lockscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.htc.lockscreen.keyboard.HtcPinKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import device.LockscreenDevice;

@RunWith(RobolectricTestRunner.class)
public class HtcPinKeyboardTest {
    @Test
    public void padTypesIntoItsTargetAndVibratesOnTouchDown() throws Exception {
        Device.boot();
        LockscreenDevice.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        EditText target = new EditText(activity);
        HtcPinKeyboard pad = new HtcPinKeyboard(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(target);
        column.addView(pad);
        activity.setContentView(column);
        target.requestFocus();
        // Draining the main looper lets the layout and focus work queued by setContentView and
        // requestFocus finish before the pad is bound to its target.
        shadowOf(Looper.getMainLooper()).idle();
        pad.setTargetView(target);

        // Key ids are looked up by resource name through the pad's own helpers, so they come from
        // the lockscreen resource package and not from this test's R class.
        View five = pad.findViewById(HtcPinKeyboard.getIdFromRes(HtcPinKeyboard.getLockscreenPackageRes(activity), "five"));
        five.performClick();
        pad.findViewById(HtcPinKeyboard.getIdFromRes(HtcPinKeyboard.getLockscreenPackageRes(activity), "nine")).performClick();
        // The looper is drained before each text check so any posted update has landed: two clicks
        // give "59", and backspace then leaves "5".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("59", target.getText().toString());
        pad.findViewById(HtcPinKeyboard.getIdFromRes(HtcPinKeyboard.getLockscreenPackageRes(activity), "backspace")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", target.getText().toString());

        pad.setVibrate(true);
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (5,5) is sent, with no ACTION_UP, so only the touch-down path is
        // exercised.
        five.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The expected pattern is read from the platform config array and widened from int to
        // long, because the Vibrator shadow reports the last pattern as long[].
        int[] pattern = activity.getResources().getIntArray(com.android.internal.R.array.config_virtualKeyVibePattern);
        long[] expected = new long[pattern.length];
        for (int i = 0; i < pattern.length; i++) expected[i] = pattern[i];
        assertArrayEquals(expected, shadowOf(activity.getSystemService(Vibrator.class)).getPattern());
    }
}
