package com.htc.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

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
        activity.setTheme(0x02030069);
    }

    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void pressedFieldDrawsTheTintedLayerInsideItsPadding() {
        HtcEditText edit = new HtcEditText(activity);
        activity.setContentView(edit, new LinearLayout.LayoutParams(200, 60));
        edit.clearFocus();
        shadowOf(Looper.getMainLooper()).idle();
        // padding: M2 at the sides, the field art's own at top and bottom
        assertEquals(8, edit.getPaddingLeft());
        assertEquals(6, edit.getPaddingTop());
        assertEquals(0xfff5f5f5, pixel(edit, 2, 2));
        long now = SystemClock.uptimeMillis();
        edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        assertEquals(0xff00a0e0, pixel(edit, 2, 2));
        edit.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        assertEquals(0xfff5f5f5, pixel(edit, 2, 2));
    }

    @Test
    public void disabledFieldFadesByMode() {
        HtcEditText edit = new HtcEditText(activity);
        edit.setEnabled(false);
        assertEquals(0.5f, edit.getAlpha(), 0f);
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
        activity.setContentView(radio, new LinearLayout.LayoutParams(300, 64));
        shadowOf(Looper.getMainLooper()).idle();
        // the circle is centred in the 56 px action strip at the right end
        assertEquals(0xffffffff, pixel(radio, 272, 32));
        radio.setChecked(true);
        assertEquals(0xff1f6fb2, pixel(radio, 272, 32));
    }
}
