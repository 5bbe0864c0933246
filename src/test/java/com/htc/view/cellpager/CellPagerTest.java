/*
 * Tests the cell pager family. CellPager pages vertically through CellLayout pages supplied by a
 * CellPagerProvider, and CellLayout places cells from a Template grid. CellItem switches its
 * layers per section type, and CellTray shows arrows around a pager. The shared Provider records
 * measure, destroy and click callbacks as strings for the assertions. show() places a view at a
 * fixed size, focuses the window and idles the looper so layout has run. touch() and swipeUp()
 * feed synthetic motion events stamped with the current uptime.
 */
package com.htc.view.cellpager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class CellPagerTest {
    /**
     * Two rows of three columns: cell 0 covers the first two columns of row 0, cell 1 the last
     * column, and cell 2 the whole second row.
     */
    private static final int[][] TEMPLATE = {{0, 0, 1}, {2, 2, 2}};
    private ActivityController<Activity> controller;
    private Activity activity;

    /** Pages of three cells laid out by TEMPLATE; records what the pager reports. */
    private class Provider implements CellPager.CellPagerProvider {
        /**
         * Left mutable so a test can shrink the page count before calling notifyDataSetChanged.
         */
        int pages;
        final List<String> events = new ArrayList<>();

        Provider(int pages) { this.pages = pages; }

        public int getPageCount() { return pages; }
        public CellPager.LayoutInfo onCreateLayoutInfo(int page) {
            // Every page gets the same template, with null as the second Template argument.
            return new CellPager.LayoutInfo(new CellLayout.Template(TEMPLATE, null));
        }
        public void onNotifyDataSetChanged() {}
        public void onLayoutCreated(int page, CellLayout layout) {}
        public void onLayoutDestroyed(int page, CellLayout layout) { events.add("destroyed " + page); }
        public View onCreateCell(int page, int cell) { return new View(activity); }
        public void onCellDestroyed(int page, int cell, View view) {}
        public boolean isCellEnabled(int page, int cell) { return true; }
        public void onCellClicked(int page, int cell, View view) { events.add("clicked " + page + "/" + cell); }
        public boolean onCellLongClicked(int page, int cell, View view) { return false; }
        public void onCellMeasured(int page, int cell, View view, int w, int h) {
            events.add("measured " + page + "/" + cell + " " + w + "x" + h);
        }
    }

    @Before
    public void setUp() {
        Device.boot();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    /**
     * Window focus plus a looper idle let layout run, so sizes and positions are real before the
     * caller asserts on them.
     */
    private <T extends View> T show(T view, int width, int height) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both the current uptime, so each event stands alone as a
        // fresh gesture step.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void pagerBuildsPagesOfCellsPagesAndRebuilds() {
        Provider provider = new Provider(3);
        CellPager pager = show(new CellPager(activity), 480, 800);
        pager.setProvider(provider);
        shadowOf(Looper.getMainLooper()).idle();
        // At page 0 of three pages, only two page layouts exist as children.
        assertEquals(2, pager.getChildCount());
        assertEquals(3, ((CellLayout) pager.getChildAt(0)).getChildCount());
        // Cell 0 spans two of three columns and one of two rows on the 480 by 800 page, and is
        // reported as 318 by 398.
        assertTrue(provider.events.toString(), provider.events.contains("measured 0/0 318x398"));

        // Jumping to page 2 without animation drops page 0's layout and scrolls by two page
        // heights, 2 * 800 = 1600.
        pager.setCurrentItem(2, false);
        assertTrue(provider.events.contains("destroyed 0"));
        assertEquals(1600, pager.getScrollY());

        provider.pages = 1;
        // After the count shrinks to one, the rebuild leaves a single layout and puts the current
        // item back to 0.
        pager.notifyDataSetChanged();
        assertEquals(1, pager.getChildCount());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void gridLayoutInfoPlacesEachCellByItsRect() {
        Provider provider = new Provider(1) {
            @Override
            public CellPager.LayoutInfo onCreateLayoutInfo(int page) {
                // Cells get explicit rects here instead of a template; the assertions expect the
                // second cell below the first with the same left edge.
                return new CellPager.LayoutInfo(2, 2, 4, 1,
                        new int[][] {{0, 0, 2, 1}, {0, 1, 2, 1}}, new int[][] {{0, 0, 2, 1}, {2, 0, 2, 1}});
            }
        };
        CellPager pager = show(new CellPager(activity), 480, 800);
        pager.setProvider(provider);
        shadowOf(Looper.getMainLooper()).idle();
        View first = ((CellLayout) pager.getChildAt(0)).getChildAt(0);
        View second = ((CellLayout) pager.getChildAt(0)).getChildAt(1);
        assertEquals(first.getLeft(), second.getLeft());
        assertTrue(second.getTop() >= first.getBottom());
    }

    @Test
    public void dataChangeWhileSettlingWaitsForIdle() {
        Provider provider = new Provider(3);
        CellPager pager = show(new CellPager(activity), 480, 800);
        pager.setProvider(provider);
        shadowOf(Looper.getMainLooper()).idle();
        // The animated move keeps the pager settling when the data change arrives.
        pager.setCurrentItem(1, true);
        provider.pages = 1;
        pager.notifyDataSetChanged();
        // While the pager settles, the change is deferred and all three existing children remain.
        assertEquals(3, pager.getChildCount());
        // Once scrolling stops, the deferred rebuild runs, leaving one page at scroll 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getChildCount());
        assertEquals(0, pager.getScrollY());
    }

    @Test
    public void pullOnFirstPageSwallowsTheGestureUntilRecovered() {
        Provider provider = new Provider(2);
        CellPager pager = show(new CellPager(activity), 480, 800);
        pager.setProvider(provider);
        shadowOf(Looper.getMainLooper()).idle();
        // A 180 px downward drag on the first page is a pull; no cell is clicked even though the
        // finger lifts where it went down.
        touch(pager, MotionEvent.ACTION_DOWN, 400, 100);
        touch(pager, MotionEvent.ACTION_MOVE, 400, 280);
        touch(pager, MotionEvent.ACTION_UP, 400, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(provider.events.toString(), provider.events.stream().noneMatch(e -> e.startsWith("clicked")));

        // After recovery, a plain tap at (400, 100) hits cell 1, the top-right cell of page 0.
        touch(pager, MotionEvent.ACTION_DOWN, 400, 100);
        touch(pager, MotionEvent.ACTION_UP, 400, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(provider.events.contains("clicked 0/1"));
    }

    /** Up from y 700 by distance in 50 px moves 10 ms apart, then still for holdMs, then released. */
    private static void swipeUp(View view, int distance, long holdMs) {
        touch(view, MotionEvent.ACTION_DOWN, 240, 700);
        // Worked numbers: distance 300 gives moves at y 650, 600, 550, 500, 450 and 400.
        for (int y = 650; y >= 700 - distance; y -= 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(view, MotionEvent.ACTION_MOVE, 240, y);
        }
        // A long hold before lifting makes the release slow; holdMs 0 lifts straight after the
        // quick moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        touch(view, MotionEvent.ACTION_MOVE, 240, 700 - distance);
        touch(view, MotionEvent.ACTION_UP, 240, 700 - distance);
    }

    @Test
    public void dragMovesPagesAndSettlesOnNearestOrFlungPage() {
        CellPager pager = show(new CellPager(activity), 480, 800);
        pager.setProvider(new Provider(2));
        shadowOf(Looper.getMainLooper()).idle();
        swipeUp(pager, 300, 200);
        // During the drag the pages follow the finger, so the scroll already exceeds 250 of the
        // 300 px moved.
        assertTrue(pager.getScrollY() > 250);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A slow 300 px drag is under half of the 800 px page, so the pager settles back on page
        // 0.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, pager.getScrollY());

        // A quick 200 px swipe with no hold counts as a fling and advances to page 1, scroll 800.
        swipeUp(pager, 200, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(800, pager.getScrollY());
    }

    @Test
    public void tapClicksCellAfterPressAndKeysClickFocusedCell() {
        Provider provider = new Provider(1);
        CellLayout layout = new CellLayout(activity) {
            @Override
            protected void onCellClicked(int cellIndex, View cellView) { provider.events.add("clicked " + cellIndex); }
        };
        CellLayout.Template template = new CellLayout.Template(TEMPLATE, null);
        // For this template both pairs returned by getSize are 3 and 2, the column and row counts.
        assertArrayEquals(new int[] {3, 2, 3, 2}, template.getSize());
        layout.setTemplate(template);
        for (int i = 0; i < 3; i++) layout.addViewToCellLayout(new View(activity), i);
        show(layout, 480, 800);

        // The tap at (240, 600) lands in the second row, which is cell 2.
        touch(layout, MotionEvent.ACTION_DOWN, 240, 600);
        touch(layout, MotionEvent.ACTION_UP, 240, 600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("clicked 2"), provider.events);

        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        // A D-pad centre key-up on cell 1's view also reaches onCellClicked.
        layout.getChildAt(1).onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, up);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("clicked 2", "clicked 1"), provider.events);
    }

    @Test
    public void longPressGoesToProviderInsteadOfClick() {
        Provider provider = new Provider(1) {
            @Override
            public boolean onCellLongClicked(int page, int cell, View view) { events.add("long " + cell); return true; }
        };
        CellPager pager = show(new CellPager(activity), 480, 800);
        pager.setProvider(provider);
        shadowOf(Looper.getMainLooper()).idle();
        touch(pager, MotionEvent.ACTION_DOWN, 400, 100);
        // Holding for two seconds makes a long press; the provider returns true, so no click
        // follows on release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(pager, MotionEvent.ACTION_UP, 400, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(provider.events.toString(), provider.events.contains("long 1"));
        assertTrue(provider.events.stream().noneMatch(e -> e.startsWith("clicked")));
    }

    @Test
    public void sectionTypesSetLayersAndBackground() {
        CellItem item = new CellItem(activity);
        // TEXT_IMAGE puts a colour drawable in the background region's image view.
        item.setSectionType(CellItem.SectionType.TEXT_IMAGE);
        ImageView card = (ImageView) item.getRegionView(CellItem.Region.BACKGROUND);
        assertEquals(0x40ff8f00, ((ColorDrawable) card.getDrawable()).getColor());

        CellLayout layout = new CellLayout(activity);
        layout.setTemplate(new CellLayout.Template(TEMPLATE, null));
        // Cell 2 is the template's full-width row, and the primary image fills the whole item.
        layout.addViewToCellLayout(item, 2);
        show(layout, 480, 800);
        View image = item.getRegionView(CellItem.Region.PRIMARY_IMAGE);
        assertEquals(item.getWidth(), image.getWidth());
        assertEquals(item.getHeight(), image.getHeight());

        // Switching to TEXT swaps the card for a bitmap and gives the item a gradient background;
        // TEXT_SMALL_IMAGE then hides the card but keeps its space.
        item.setSectionType(CellItem.SectionType.TEXT);
        assertTrue(card.getDrawable() instanceof BitmapDrawable);
        assertTrue(item.getBackground() instanceof GradientDrawable);
        item.setSectionType(CellItem.SectionType.TEXT_SMALL_IMAGE);
        assertEquals(View.INVISIBLE, card.getVisibility());
    }

    @Test
    public void trayArrowsFollowThePage() {
        CellTray tray = new CellTray(activity);
        tray.setProvider(new Provider(3));
        tray.setShowIndicator(true);
        // The tray's children are the left arrow, the pager and the right arrow, in that order.
        View left = tray.getChildAt(0);
        View right = tray.getChildAt(2);
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        ((CellPager) tray.getChildAt(1)).setCurrentItem(2, false);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.INVISIBLE, right.getVisibility());
    }
}
