/*
 * Robolectric tests for the text field and the radio row, run with native graphics so that drawn
 * pixels can be read. Each test boots Device, builds a plain Activity and places views in it, then
 * checks padding, pixel colours, focus and alpha. Pixels are read by drawing the whole view into a
 * new bitmap. Touches go straight to a view's dispatchTouchEvent. The main looper must be idled
 * after setContentView so the views get a size, and idled for a set time so timed fades can
 * finish.
 */
package com.htc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import device.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HtcEditTextTest {
    private Activity activity;

    @Before
    public void setUp() {
        Device.boot();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set after the activity is built and before any test creates its views, so every field
        // and radio made from this context takes that theme.
        activity.setTheme(0x02030069);
    }

    /**
     * Renders the whole view on each call, so the result reflects the state at that moment. The
     * view must already be laid out, because Bitmap.createBitmap rejects a width or height of
     * zero.
     */
    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /**
     * Sends one event at (20, 20) in the view's own coordinates, with the down time equal to the
     * event time. DOWN and UP are separate calls, so a tap takes two calls.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 20, 20, 0));
    }

    @Test
    public void pressedFieldDrawsTheTintedLayerInsideItsPaddingAndATapFocusesIt() {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        HtcEditText first = new HtcEditText(activity);
        HtcEditText edit = new HtcEditText(activity);
        column.addView(first, new LinearLayout.LayoutParams(200, 60));
        column.addView(edit, new LinearLayout.LayoutParams(200, 60));
        activity.setContentView(column);
        // Runs the pending layout pass so both fields get their 200 x 60 size before padding or
        // pixels are read.
        shadowOf(Looper.getMainLooper()).idle();
        // padding: M2 at the sides, the field art's own at top and bottom
        assertEquals(8, edit.getPaddingLeft());
        assertEquals(6, edit.getPaddingTop());
        // (2, 2) lies inside the 8 px left and 6 px top padding, so it shows the field's untinted
        // fill and not its text.
        assertEquals(0xfff5f5f5, pixel(edit, 2, 2));
        touch(edit, MotionEvent.ACTION_DOWN);
        // the tint starts transparent and fades in over 300 ms
        assertEquals(0xfff5f5f5, pixel(edit, 2, 2));
        // Advancing the main looper clock by exactly the fade length brings the tint to full
        // colour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0xff00a0e0, pixel(edit, 2, 2));
        touch(edit, MotionEvent.ACTION_UP);
        // the tap focuses the field, which keeps the tint until the other field is tapped
        assertTrue(edit.isFocused());
        assertEquals(0xff00a0e0, pixel(edit, 2, 2));
        // Tapping the other field moves focus away from edit, and the read below shows edit's tint
        // back to the plain fill.
        touch(first, MotionEvent.ACTION_DOWN);
        touch(first, MotionEvent.ACTION_UP);
        assertTrue(first.isFocused());
        assertEquals(0xfff5f5f5, pixel(edit, 2, 2));
    }

    @Test
    public void tapOnAnInputFieldFocusesItsEditor() {
        HtcSpecificInputField field = new HtcSpecificInputField(activity);
        activity.setContentView(field);
        shadowOf(Looper.getMainLooper()).idle();
        touch(field, MotionEvent.ACTION_DOWN);
        touch(field, MotionEvent.ACTION_UP);
        assertTrue(field.findViewWithTag("editor").isFocused());
    }

    @Test
    public void disabledFieldFadesByMode() {
        HtcEditText edit = new HtcEditText(activity);
        edit.setEnabled(false);
        assertEquals(0.5f, edit.getAlpha(), 0f);
        // Mode 1 changes the disabled alpha. setEnabled(false) is called again so that alpha is
        // applied under the new mode before it is read.
        edit.setMode(1);
        edit.setEnabled(false);
        assertEquals(0.4f, edit.getAlpha(), 0f);
        edit.setEnabled(true);
        assertEquals(1f, edit.getAlpha(), 0f);
    }

    @Test
    public void checkedRadioTintsItsCircleWithTheCategoryColour() {
        HtcRadioTextView radio = new HtcRadioTextView(activity);
        radio.setText("Loud");
        // The strip spans x 244 to 300 of the 300 px row, so its centre is 244 + 28 = 272. y 32 is
        // half of the 64 px height. That pixel is white while the radio is unchecked.
        activity.setContentView(radio, new LinearLayout.LayoutParams(300, 64));
        shadowOf(Looper.getMainLooper()).idle();
        // the circle is centred in the 56 px action strip at the right end
        assertEquals(0xffffffff, pixel(radio, 272, 32));
        radio.setChecked(true);
        assertEquals(0xff1f6fb2, pixel(radio, 272, 32));
    }
}
