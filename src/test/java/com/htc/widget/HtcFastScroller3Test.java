/*
 * Robolectric test of the fast scroller attached to HtcListViewCore2, on a 480 x 1000 dp mdpi
 * screen. A list of 50 rows in five sections is first scrolled by a drag. Then the scroller's
 * thumb is grabbed and dragged, and the test checks the scroller's state, one drawn pixel of the
 * section thumb and the row the list lands on. All touch events share the clock kept in time. The
 * scroller is read from the list by reflection.
 */
package com.htc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import device.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1000dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HtcFastScroller3Test {
    /** 50 rows in sections A..E of ten rows each. */
    static class Sections extends HBouncingListViewTest.Rows implements SectionIndexer {
        Sections(Activity activity) {
            super(activity, 50);
        }

        public Object[] getSections() {
            return new String[] { "A", "B", "C", "D", "E" };
        }

        /**
         * Sections start ten rows apart, so section 2 starts at row 20, and any row from 20 to 29
         * maps back to section 2.
         */
        public int getPositionForSection(int section) {
            return section * 10;
        }

        public int getSectionForPosition(int position) {
            return position / 10;
        }
    }

    /**
     * Event time for the next synthetic touch. touch adds 16 ms after each event, so a run of
     * moves arrives as a steady stream of frames.
     */
    private long time;

    private void touch(HtcListViewCore2 list, int action, int x, int y) {
        // Down time stays 0 for every event of a gesture; only the event time advances.
        list.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
        time += 16;
    }

    @Test
    public void draggingTheThumbMovesTheListToTheSection() {
        Device.boot();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HtcListViewCore2 list = new HtcListViewCore2(activity);
        list.setFastScrollEnabled(true);
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(480, 800));
        activity.setContentView(root);
        list.setAdapter(new Sections(activity));
        shadowOf(Looper.getMainLooper()).idle();

        // scrolling the list shows the scroller
        touch(list, MotionEvent.ACTION_DOWN, 200, 500);
        for (int y = 490; y >= 250; y -= 10) touch(list, MotionEvent.ACTION_MOVE, 200, y);
        // Leaves a 500 ms gap between the last move and the release.
        time += 500;
        touch(list, MotionEvent.ACTION_UP, 200, 250);
        shadowOf(Looper.getMainLooper()).idle();
        HtcFastScroller3 scroller = scroller(list);
        // 2 is the state the scroller holds once a list scroll has made it appear. 3, checked
        // below, is its state while the thumb is held.
        assertEquals(2, scroller.getState());

        // the thumb (480 * 8 / 50 = 76 px wide) sits at the bottom, placed by the first visible row
        int first = list.getFirstVisiblePosition();
        // The thumb travels over 480 - 76 = 404 px in proportion to the first visible row, out of
        // the rows that can be first (50 minus the rows on screen). The press lands on the thumb's
        // centre, 38 px in, 5 px above the list's bottom edge.
        int thumbX = (480 - 76) * first / (50 - list.getChildCount());
        touch(list, MotionEvent.ACTION_DOWN, thumbX + 38, 795);
        assertEquals(3, scroller.getState());
        // the section thumb's left at 230 of 432 px: 0.53 of the bar, two thirds into section C
        touch(list, MotionEvent.ACTION_MOVE, 202 + 76 - 10, 795);
        // the section thumb (48 px) is drawn while it is dragged: its left at 268 - 48 + 10
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(screen));
        boolean drawn = false;
        // x 254 is the section thumb's left of 230 plus half of its 48 px width. Any row from 700
        // to 799 that shows this blue counts as drawn.
        for (int y = 700; y < 800; y++) drawn |= screen.getPixel(230 + 24, y) == 0xff1e88e5;
        assertTrue(drawn);
        touch(list, MotionEvent.ACTION_UP, 202 + 76 - 10, 795);
        shadowOf(Looper.getMainLooper()).idle();
        // Section C starts at row 20, and about two thirds of its ten rows further on is row 26.
        assertEquals(26, list.getFirstVisiblePosition());
        assertEquals(2, scroller.getState());
    }

    /**
     * Reads the private mFastScroller field of HtcAbsListView2. If the field is renamed, this
     * fails as an AssertionError instead of returning null.
     */
    private static HtcFastScroller3 scroller(HtcAbsListView2 list) {
        try {
            java.lang.reflect.Field field = HtcAbsListView2.class.getDeclaredField("mFastScroller");
            field.setAccessible(true);
            return (HtcFastScroller3) field.get(list);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
