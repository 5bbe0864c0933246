/*
 * Robolectric tests for PopupBubbleWindow, which wraps a content view in a bubble with a pointing
 * triangle. It is shown as a drop-down under a 100 x 50 anchor. The tests check the added window's
 * height, its animation resource and its position after update. They also check that dismiss, an
 * outside touch or a released back key each take it down and call the dismiss listener. Windows
 * are counted through Robolectric's window manager shadow. show idles the main looper so the
 * window is added before the checks run.
 */
package com.htc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class PopupBubbleWindowTest {
    private Activity activity;
    private View anchor;
    private TextView content;
    /**
     * Filled by the dismiss listener that each show sets. JUnit makes a new instance for each
     * test, so the list starts empty every time.
     */
    private final List<String> dismissed = new ArrayList<String>();

    @Before
    public void setUp() {
        Device.boot();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same theme as the field tests, applied before the anchor and the content are made.
        activity.setTheme(0x02030069);
        anchor = new View(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(anchor, new FrameLayout.LayoutParams(100, 50));
        activity.setContentView(root);
        content = new TextView(activity);
        content.setText("Copy");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call makes a new 300 x 200 popup, sets the listener and shows it at offset 0, 0 from
     * the anchor.
     */
    private PopupBubbleWindow show() {
        PopupBubbleWindow popup = new PopupBubbleWindow(content, 300, 200);
        popup.setOnDismissListener(() -> dismissed.add("dismissed"));
        popup.showAsDropDown(anchor, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return popup;
    }

    /**
     * The views held by the shadowed WindowManager. The newest popup window is always the last
     * entry.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                activity.getSystemService(WindowManager.class))).getViews();
    }

    @Test
    public void shownUnderTheAnchorWithItsTriangleThenDismissed() {
        // Counted first because the activity's own window is also in the list.
        int before = windows().size();
        PopupBubbleWindow popup = show();
        assertTrue(popup.isShowing());
        assertEquals(before + 1, windows().size());
        ViewGroup bubble = (ViewGroup) windows().get(windows().size() - 1);
        // The newest window's root carries the WindowManager.LayoutParams the popup was added
        // with. Its height is the 200 px body plus the 10 px triangle, 210.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
        // the bubble opens downward: the 10 px up-pointing triangle sits on top of the 200 px body
        assertEquals(210, params.height);
        assertEquals(0x020301b6, params.windowAnimations);
        assertTrue(content.isAttachedToWindow());

        // update moves the bubble body; the window keeps the triangle's top
        popup.update(20, 300, -1, -1);
        // Only x is checked. The -1 width and height are passed through as they stand.
        assertEquals(20, ((WindowManager.LayoutParams) bubble.getLayoutParams()).x);

        popup.dismiss();
        assertFalse(popup.isShowing());
        assertFalse(content.isAttachedToWindow());
        assertEquals(before, windows().size());
        assertEquals(List.of("dismissed"), dismissed);
    }

    @Test
    public void outsideTouchAndBackKeyDismiss() {
        PopupBubbleWindow popup = show();
        View bubble = windows().get(windows().size() - 1);
        long now = SystemClock.uptimeMillis();
        // An ACTION_OUTSIDE event at (5, 5) on the bubble's root dismisses it without any key.
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 5, 5, 0));
        assertFalse(popup.isShowing());

        popup = show();
        bubble = windows().get(windows().size() - 1);
        bubble.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The key press alone leaves the popup up; it closes on the release.
        assertTrue(popup.isShowing());
        bubble.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(popup.isShowing());
        // One entry per show, so the listener ran exactly once for each dismissal.
        assertEquals(List.of("dismissed", "dismissed"), dismissed);
    }
}
