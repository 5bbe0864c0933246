/*
 * Robolectric tests for HtcToggleButtonLight, a two-state switch. The first test reads drawn
 * pixels to see the knob slide after a click or setChecked, and checks the change listener. The
 * second checks that the checked state passes through saved instance state, and that accessibility
 * presents the toggle as a switch with On and Off text. Knob movement is animated, so pixels are
 * read only after the main looper has been idled for 200 ms.
 */
package com.htc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HtcToggleButtonLightTest {
    private Activity activity;

    @Before
    public void setUp() {
        Device.boot();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Draws the laid-out toggle into a new ARGB_8888 bitmap of its size and reads one pixel. It
     * fails on a toggle that has not yet been measured.
     */
    private static int pixel(HtcToggleButtonLight toggle, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(toggle.getWidth(), toggle.getHeight(), Bitmap.Config.ARGB_8888);
        toggle.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void clickReportsTheChangeAndMovesTheKnob() {
        HtcToggleButtonLight toggle = new HtcToggleButtonLight(activity);
        final List<Boolean> changes = new ArrayList<Boolean>();
        toggle.setOnCheckedChangeListener((v, checked) -> changes.add(checked));
        activity.setContentView(toggle, new android.widget.FrameLayout.LayoutParams(-2, -2));
        shadowOf(Looper.getMainLooper()).idle();
        // mode 0 at mdpi: an 80 x 32 track (grey) and a 32 x 32 knob (amber) at its left end
        assertEquals(88, toggle.getWidth());
        // x 64, y 3 lies right of the 32 px knob's starting position, so before the click it shows
        // grey track.
        assertEquals(0xff90a4ae, pixel(toggle, 64, 3));

        toggle.performClick();
        assertTrue(toggle.isChecked());
        assertEquals(List.of(true), changes);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After the click and 200 ms, the knob has slid to the right end and covers x 64.
        assertEquals(0xffffca28, pixel(toggle, 64, 3));

        // A setChecked call, not only a click, reaches the listener, which records false as its
        // second entry.
        toggle.setChecked(false);
        assertEquals(List.of(true, false), changes);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0xff90a4ae, pixel(toggle, 64, 3));
    }

    @Test
    public void checkedStateSurvivesSaveAndRestoreAndReadsAsASwitch() {
        HtcToggleButtonLight toggle = new HtcToggleButtonLight(activity);
        toggle.setChecked(true);
        // State is saved from a checked toggle and applied to a new one, which starts unchecked.
        // Only the restore can make the new toggle checked.
        Parcelable state = toggle.onSaveInstanceState();
        HtcToggleButtonLight restored = new HtcToggleButtonLight(activity);
        assertFalse(restored.isChecked());
        restored.onRestoreInstanceState(state);
        assertTrue(restored.isChecked());

        // Accessibility reports the platform Switch class name, so the toggle is announced as a
        // switch.
        assertEquals("android.widget.Switch", restored.createAccessibilityNodeInfo().getClassName().toString());
        AccessibilityEvent event = AccessibilityEvent.obtain();
        restored.onPopulateAccessibilityEvent(event);
        assertEquals("On", event.getText().get(0).toString());
        // toggle flips the state, and the event text follows it to Off.
        restored.toggle();
        event = AccessibilityEvent.obtain();
        restored.onPopulateAccessibilityEvent(event);
        assertEquals("Off", event.getText().get(0).toString());
    }
}
