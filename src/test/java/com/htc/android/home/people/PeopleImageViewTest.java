/*
 * Tests the people image view's press mask and its placeholder crossfade. The view helper builds a
 * laid-out 100x100 view from a colon-separated tag attribute, whose fields decide whether and how
 * the mask is drawn, as shown for "1:0:0", "0:0:0" and "2:5:12". Touches go straight to
 * onTouchEvent, and the mask is read back as the bitmap of the view's background.
 */
package com.htc.android.home.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import device.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeopleImageViewTest {
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        Device.boot();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /**
     * The tag comes in an attribute set, so the view reads it in its constructor; an exact 100x100
     * measure and layout give the mask its size.
     */
    private PeopleImageView view(String tag) {
        PeopleImageView view = new PeopleImageView(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.tag, tag).build());
        root.addView(view, new FrameLayout.LayoutParams(100, 100));
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        return view;
    }

    /**
     * Calls onTouchEvent directly at the centre (50, 50) and returns whether the view consumed the
     * event.
     */
    private static boolean touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, 50, 0);
        boolean handled = view.onTouchEvent(event);
        event.recycle();
        return handled;
    }

    /**
     * Casts the background to BitmapDrawable, so it may only be called while the mask shows; a
     * null background throws NullPointerException.
     */
    private static Bitmap mask(View view) {
        return ((BitmapDrawable) view.getBackground()).getBitmap();
    }

    @Test
    public void pressShowsTheMaskUntilRelease() {
        PeopleImageView rect = view("1:0:0");
        // Down is consumed and the background becomes a mask of translucent white; up removes it
        // again.
        assertTrue(touch(rect, MotionEvent.ACTION_DOWN));
        assertEquals(0x33FFFFFF, mask(rect).getPixel(50, 50));
        touch(rect, MotionEvent.ACTION_UP);
        assertNull(rect.getBackground());

        PeopleImageView none = view("0:0:0");
        // With the first field 0, down is not consumed and no mask appears.
        assertFalse(touch(none, MotionEvent.ACTION_DOWN));
        assertNull(none.getBackground());

        // Rect type 5 rounds only the top-right corner.
        PeopleImageView round = view("2:5:12");
        touch(round, MotionEvent.ACTION_DOWN);
        assertEquals(0x33FFFFFF, mask(round).getPixel(0, 0));
        // The top-right pixel is transparent where that corner is rounded, while the top-left
        // pixel stays filled.
        assertEquals(0, mask(round).getPixel(99, 0));
        assertEquals(0x33FFFFFF, mask(round).getPixel(50, 50));
        // Removing the view from its parent also clears a mask that is showing.
        root.removeView(round);
        assertNull(round.getBackground());
    }

    @Test
    public void photoCrossfadesInOverThePlaceholder() {
        PeopleImageView view = view("1:0:0");
        // A resource image leaves the shared default drawable in place, for both resources tried.
        view.setImageResource(name.calnetec.icecontrol.R.drawable.icecontrol);
        assertSame(PeopleImageView.defaultDrawable, view.getDrawable());
        view.setImageResource(name.calnetec.icecontrol.R.drawable.sony_se);
        assertSame(PeopleImageView.defaultDrawable, view.getDrawable());
        Bitmap photo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // The first bitmap fades in as layer 1 of a TransitionDrawable over the default in layer
        // 0.
        view.setImageBitmap(photo);
        TransitionDrawable fade = (TransitionDrawable) view.getDrawable();
        assertSame(PeopleImageView.defaultDrawable, fade.getDrawable(0));
        assertSame(photo, ((BitmapDrawable) fade.getDrawable(1)).getBitmap());
        // A second bitmap, set while a photo is already showing, becomes a plain BitmapDrawable
        // with no fade.
        view.setImageBitmap(photo);
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
    }
}
