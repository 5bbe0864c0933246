/*
 * Tests the flip clock widget inflated from its layout. Its eight ImageViews, an upper and a lower
 * half for each of four digits, are read back as ColorDrawable colours and compared with each
 * digit value's placeholder colour. setTime takes four digits, with a negative entry hiding that
 * digit. On an attached clock with animation on, the lower halves keep the old digits until the
 * main looper runs the flip, while forceNoAnimation sets the digits at once. Further tests cover
 * input checks, the focus frame and the press scale.
 */
package com.htc.android.home.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import device.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DigitalClockTest {
    /**
     * Indexes 0 to 3 are the upper halves of the four digit positions and 4 to 7 the lower halves,
     * so image(i) and image(i + 4) make up digit i.
     */
    private static final int[] IMAGES = {R.id.clockUpperImage1, R.id.clockUpperImage2, R.id.clockUpperImage1M,
            R.id.clockUpperImage2M, R.id.clockLowerImage1, R.id.clockLowerImage2, R.id.clockLowerImage1M,
            R.id.clockLowerImage2M};
    private Activity activity;
    private DigitalClock clock;

    @Before
    public void setUp() {
        Device.boot();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        clock = (DigitalClock) LayoutInflater.from(activity).inflate(R.layout.homewidgets_clock, null);
    }

    private ImageView image(int i) {
        return clock.findViewById(IMAGES[i]);
    }

    /** The colour of image i, or -2 while it is hidden. */
    private int shown(int i) {
        ImageView view = image(i);
        return view.getVisibility() != View.VISIBLE ? -2 : ((ColorDrawable) view.getDrawable()).getColor();
    }

    /** The placeholder colour of the upper (or lower) half of a digit, read from its pinned id. */
    private int digit(boolean upper, int value) {
        // The id is a base id plus the digit value, so digit 3 of an upper half reads the upper
        // base plus 3; values outside 0 to 9 would read another id.
        return ((ColorDrawable) activity.getDrawable((upper ? 0x7f0200a4 : 0x7f020099) + value)).getColor();
    }

    /**
     * Checks all four positions; a negative entry expects both halves hidden. For example, -1
     * first expects shown(0) and shown(4) to return -2.
     */
    private void assertTime(int... digits) {
        for (int i = 0; i < 4; i++) {
            assertEquals("upper " + i, digits[i] < 0 ? -2 : digit(true, digits[i]), shown(i));
            assertEquals("lower " + i, digits[i] < 0 ? -2 : digit(false, digits[i]), shown(i + 4));
        }
    }

    @Test
    public void digitsAreSetDirectly() {
        // A freshly inflated clock shows no digit.
        assertTime(-1, -1, -1, -1);
        clock.setTime(new int[] {1, 2, 3, 4}, false);
        assertTime(1, 2, 3, 4);
        clock.setTime(new int[] {-1, 9, 5, 9}, false);
        // A hidden leading digit makes the clock report three digits.
        assertTrue(clock.isThreeDigits());
        assertTime(-1, 9, 5, 9);
    }

    @Test
    public void attachedClockFlipsToTheLatestTime() {
        activity.setContentView(clock);
        // The second animated call arrives while the first flip is still turning.
        clock.setTime(new int[] {1, 2, 3, 4}, true);
        clock.setTime(new int[] {1, 3, 3, 5}, true);
        // The lower halves keep the old digits while the leaves turn.
        assertEquals(digit(false, 2), shown(5));
        assertEquals(digit(false, 4), shown(7));
        clock.setTime(new int[] {1, 3, 3, 6}, true);
        // After a third call and one second of looper time, every half shows 13:36, so the pending
        // flips end on the newest time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTime(1, 3, 3, 6);

        clock.forceNoAnimation(true);
        // With forceNoAnimation set, even an animated call sets the digits without running the
        // looper.
        clock.setTime(new int[] {2, 0, 0, 0}, true);
        assertTime(2, 0, 0, 0);
    }

    // The focus frame is drawn over the digits, tinted: x 23 lies between two digit images.
    @Test
    public void focusedClockDrawsTheTintedFrameOnTop() {
        activity.setContentView(clock);
        clock.setTime(new int[] {1, 2, 3, 4}, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Unfocused, the pixel at x 23 is fully transparent; once focused it has alpha 0x80 and no
        // red.
        assertEquals(0, draw().getPixel(23, 10));
        clock.setFocusableInTouchMode(true);
        assertTrue(clock.requestFocus());
        int frame = draw().getPixel(23, 10);
        assertEquals(0x80, Color.alpha(frame));
        assertEquals(0, Color.red(frame));
    }

    /**
     * Renders the clock at its laid-out size, so it must be in the activity's layout first.
     */
    private Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(clock.getWidth(), clock.getHeight(), Bitmap.Config.ARGB_8888);
        clock.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void wrongInputThrows() {
        // Three digits instead of four, and a digit of 10, each throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> clock.setTime(new int[] {1, 2, 3}, false));
        assertThrows(IllegalArgumentException.class, () -> clock.setTime(new int[] {1, 2, 10, 0}, false));
    }

    @Test
    public void touchesShrinkAClickableClock() {
        // A clickable clock scales to 0.96 on down and back to 1 on up.
        clock.setClickable(true);
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(0.96f, clock.getScaleX(), 0f);
        touch(MotionEvent.ACTION_UP);
        assertEquals(1f, clock.getScaleX(), 0f);
    }

    /**
     * Calls onTouchEvent directly at (5, 5), without going through dispatch.
     */
    private void touch(int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 5, 5, 0);
        clock.onTouchEvent(event);
        event.recycle();
    }
}
