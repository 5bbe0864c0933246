/*
 * Tests HBouncingListView's overscroll bounce and scrolling in both vertical and horizontal
 * styles, plus text filtering. The Rows adapter gives fixed 100 px items, and the list sits at 480
 * by 800 with 10 px top and bottom padding. touch() sends events along the active axis at a fixed
 * cross position of 200 and advances a shared clock 16 ms per event. drag() builds slow gestures
 * out of touch().
 */
package com.htc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1000dp-mdpi")
public class HBouncingListViewTest {
    /** Rows of 100 px (columns of 100 px in the horizontal style). */
    static class Rows extends ArrayAdapter<String> {
        Rows(Context context, int count) {
            super(context, 0, new ArrayList<String>());
            for (int i = 0; i < count; i++) add("Item " + i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled view when one is given, and gives every row the same fixed size.
            TextView row = convertView != null ? (TextView) convertView : new TextView(getContext());
            row.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
            row.setText(getItem(position));
            return row;
        }
    }

    private Activity activity;
    private HBouncingListView list;
    /**
     * Synthetic event time; each touch advances it, so velocities come from a steady 16 ms
     * spacing.
     */
    private long time;

    @Before
    public void setUp() {
        Device.boot();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new HBouncingListView(activity);
        list.setBouncingEnabled(true);
        list.setPadding(0, 10, 0, 10);
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(480, 800));
        activity.setContentView(root);
    }

    private void show(int count) {
        list.setAdapter(new Rows(activity, count));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, int pos) {
        boolean horizontal = list.isHorizontalStyle();
        // The drag position goes on x in the horizontal style and on y otherwise, with the other
        // axis held at 200.
        list.dispatchTouchEvent(MotionEvent.obtain(0, time, action, horizontal ? pos : 200, horizontal ? 200 : pos, 0));
        time += 16;
    }

    /** Drags from y0 to y1 (x in the horizontal style) in 10 px steps, slowly enough not to fling, and lifts. */
    private void drag(int y0, int y1, boolean lift) {
        touch(MotionEvent.ACTION_DOWN, y0);
        int step = y1 > y0 ? 10 : -10;
        // Worked numbers: drag(100, 400) moves at 110, 120 and so on up to 400, thirty moves
        // ending exactly on y1.
        for (int y = y0 + step; y != y1 + step; y += step) touch(MotionEvent.ACTION_MOVE, y);
        if (lift) {
            // A half-second pause before lifting keeps the release from being read as a fling.
            time += 500;
            touch(MotionEvent.ACTION_UP, y1);
        }
    }

    @Test
    public void dragPastTheTopMovesHalfAsFarAndSpringsBack() {
        show(3);
        // The first row starts at the top padding, 10.
        assertEquals(10, list.getChildAt(0).getTop());
        drag(100, 400, false);
        int top = list.getChildAt(0).getTop();
        // Overscroll resists the finger, so a 300 px drag leaves the row top between 100 and 300
        // rather than at 310.
        assertTrue("top " + top, top > 100 && top < 300);
        touch(MotionEvent.ACTION_UP, 400);
        // After release, 600 ms is enough for the spring-back to return the row to the padding
        // offset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(10, list.getChildAt(0).getTop());
    }

    @Test
    public void longListScrollsAndAFlingStopsAtTheTop() {
        show(50);
        drag(700, 100, true);
        assertTrue(list.getFirstVisiblePosition() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // a fast swipe down flings back to the first item and stops there
        time += 1000;
        touch(MotionEvent.ACTION_DOWN, 100);
        // Moves of 150 px every 16 ms are fast enough to fling; the fling must stop on item 0
        // without leaving an overscroll gap.
        for (int y = 150; y <= 600; y += 150) touch(MotionEvent.ACTION_MOVE, y);
        touch(MotionEvent.ACTION_UP, 600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals(10, list.getChildAt(0).getTop());
    }

    @Test
    public void horizontalStyleBouncesAtTheLeftEdgeAndScrolls() {
        list.setHorizontalStyle(true);
        show(50);
        drag(100, 400, true);
        int left = list.getChildAt(0).getLeft();
        assertTrue("left " + left, left > 100 && left < 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The list has no left padding, so the row springs back to x 0.
        assertEquals(0, list.getChildAt(0).getLeft());
        drag(450, 50, true);
        assertTrue(list.getFirstVisiblePosition() > 0);
    }

    @Test
    public void filterTextFiltersTheAdapter() throws InterruptedException {
        show(50);
        list.setFilterText("Item 4");
        // Adapter filtering runs off the main thread, so the loop sleeps and idles until the count
        // changes, giving up after 100 tries of 20 ms.
        for (int i = 0; i < 100 && list.getCount() == 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Prefix matching on "Item 4" keeps Item 4 and Item 40 to Item 49, eleven rows.
        assertEquals(11, list.getCount());
        assertEquals("Item 4", ((TextView) list.getChildAt(0)).getText().toString());
    }
}
