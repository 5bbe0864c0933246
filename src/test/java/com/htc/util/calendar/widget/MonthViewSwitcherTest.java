/*
 * Drives a month-grid switcher in a 700 x 600 window backed by a fake event service, and reads
 * drawn pixels to check the result. setUp installs the service, sizes the view and sets its
 * drawing resources, so every cell sits on a 100 px pitch. Tests bind the service and then poll:
 * queries are recorded on the service's thread while the main looper is pumped by hand. The other
 * tests check a tap that opens a day, swipes to the next month and holiday text, each located by
 * the cell it falls in.
 */
package com.htc.util.calendar.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.htc.util.calendar.EventInstance;
import com.htc.util.calendar.service.IEventService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import device.CalendarDevice;
import device.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonthViewSwitcherTest {
    /**
     * Distinct opaque colours, so that a single pixel read shows which element was drawn there.
     */
    private static final int TODAY_COLOR = 0xffff0000;
    private static final int EVENT_COLOR = 0xff0000ff;
    private static final int HOLIDAY_COLOR = 0xff00c000;
    /**
     * Synchronized because the service is called off the main thread while the test thread polls
     * its size.
     */
    private final List<int[]> queries = Collections.synchronizedList(new ArrayList<>());
    // The calendar's event service: one event, 12:00-13:00, in grid cell (row 2, column 3).
    private final IEventService.Stub service = new IEventService.Stub() {
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public List<EventInstance> getEventsByDay(int first, int last, long time, int widgetId) {
            // Records the requested cell range and the widget id so the first query can be checked
            // against the month's grid.
            queries.add(new int[] {first, last, widgetId});
            // 720 and 780 are minutes of the day; start and end day are both the cell 17 days
            // after the grid's first cell.
            return List.of(new EventInstance(first + 17, first + 17, 720, 780, false));
        }

        @Override
        public List<EventInstance> getEventsByTime(long begin, long end) {
            return List.of();
        }
    };
    private Activity activity;
    private MonthViewSwitcher switcher;

    @Before
    public void setUp() throws Exception {
        Device.boot();
        CalendarDevice.install(service);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        switcher = new MonthViewSwitcher(activity);
        // 700 x 600 holds the 7 x 6 grid at 100 px per cell.
        root.addView(switcher, new FrameLayout.LayoutParams(700, 600));
        activity.setContentView(root);
        // 2 px dividers make 98 x 98 cells on a 100 px pitch.
        switcher.setDrawingResources(new Intent().putExtra("box_frame_width", 4)
                .putExtra("today_rect_color", TODAY_COLOR).putExtra("event_color", EVENT_COLOR)
                .putExtra("event_background_color", 0xffeeeeee).putExtra("normal_event_width", 10)
                .putExtra("normal_event_margin_left", 20).putExtra("allday_event_left_margin", 0)
                .putExtra("allday_event_top_margin", 0).putExtra("allday_event_bottom_margin", 0)
                .putExtra("horizontal_divider_height", 2).putExtra("vertical_divider_width", 2)
                .putExtra("month_font_size", 20).putExtra("current_time_width", 5)
                .putExtra("month_current_font_color", 0xff000000).putExtra("holiday_font_size", 20)
                .putExtra("holiday_font_size_small", 16)
                .putExtra("japan_holiday_font_color", HOLIDAY_COLOR));
        // The widget id set here comes back as the third value of each recorded query.
        switcher.setWidgetId(42);
        // Measuring and laying out explicitly gives the month views their size before anything is
        // drawn.
        switcher.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        switcher.layout(0, 0, 700, 600);
    }

    private MonthView shown() {
        return (MonthView) switcher.getCurrentView();
    }

    private Bitmap draw() {
        // Runs pending main-thread work first, so the drawing reflects any results that have been
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(700, 600, Bitmap.Config.ARGB_8888);
        shown().draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Lets the main looper and the view's worker thread run until the service has been asked count times. */
    private void awaitQueries(int count) throws InterruptedException {
        // Polls for up to 500 x 10 ms, about 5 s, pumping the main looper so posted results can
        // trigger further queries.
        for (int i = 0; i < 500 && queries.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, queries.size());
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        switcher.dispatchTouchEvent(event);
        event.recycle();
    }

    private void dragUp() {
        // A 200 px upward drag from the middle of the grid.
        touch(MotionEvent.ACTION_DOWN, 350, 400);
        touch(MotionEvent.ACTION_MOVE, 350, 300);
        touch(MotionEvent.ACTION_MOVE, 350, 200);
        touch(MotionEvent.ACTION_UP, 350, 200);
    }

    @Test
    public void monthIsDrawnWithTodayAndTheServicesEvents() throws Exception {
        Time now = new Time();
        now.setToNow();
        MonthDisplayHelper month = new MonthDisplayHelper(now.year, now.month);
        // Cell origin is column or row times the 100 px pitch, taken from the platform's month
        // helper.
        int left = month.getColumnOf(now.monthDay) * 100;
        int top = month.getRowOf(now.monthDay) * 100;
        Bitmap before = draw();
        // x = left + 1 hits the left edge of the today frame, and y = top + 97 hits its bottom
        // edge inside the 98 px cell.
        assertEquals(TODAY_COLOR, before.getPixel(left + 1, top + 50));
        assertEquals(TODAY_COLOR, before.getPixel(left + 50, top + 97));

        switcher.setRemoteService(CalendarDevice.EVENT_SERVICE);
        // Binding the service is expected to cause exactly two queries.
        awaitQueries(2);
        Time first = new Time();
        first.set(1, now.month, now.year);
        // Julian day of the 1st minus the month's offset gives the Julian day of the grid's first
        // cell; the range spans 42 = 6 x 7 cells.
        int firstCell = Time.getJulianDay(first.normalize(true), first.gmtoff) - month.getOffset();
        assertArrayEquals(new int[] {firstCell, firstCell + 42, 42}, queries.get(0));
        // Cell (2, 3) starts at (300, 200); 12:00-13:00 covers y 249-253 of its 98 px.
        Bitmap after = draw();
        // Results arrive from a worker thread, so redraw every 10 ms for up to about 5 s until the
        // event band shows up.
        for (int i = 0; i < 500 && after.getPixel(325, 251) != EVENT_COLOR; i++) {
            Thread.sleep(10);
            after = draw();
        }
        assertEquals(EVENT_COLOR, after.getPixel(325, 251));
        // Higher in the same cell, outside the event's time band, only the event background colour
        // is expected.
        assertEquals(0xffeeeeee, after.getPixel(325, 230));

        // After 5 s of idle time, two service connections are expected to have been unbound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void tapOpensTheDay() {
        // (325, 250) lies in row 2, column 3, which is cell index 2 x 7 + 3 = 17.
        touch(MotionEvent.ACTION_DOWN, 325, 250);
        touch(MotionEvent.ACTION_UP, 325, 250);
        Time day = new Time(shown().getTime());
        // Day of month = cell index minus the month's leading offset, plus 1, because days start
        // at 1.
        day.monthDay = 17 - new MonthDisplayHelper(day.year, day.month).getOffset() + 1;
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The URI ends with that day in milliseconds, as normalize returns.
        assertEquals(Uri.parse("content://com.android.calendar/day-events-list/" + day.normalize(true)), intent.getData());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    // From January 31 the swipes give February, then March.
    @Test
    public void swipeUpShowsTheNextMonth() throws Exception {
        Time jan31 = new Time();
        // Time.set takes second, minute, hour, day, month, year, and months count from 0, so this
        // is January 31.
        jan31.set(0, 0, 12, 31, 0, 2027);
        shown().setSelectedTime(jan31);
        switcher.setRemoteService(CalendarDevice.EVENT_SERVICE);
        awaitQueries(2);
        dragUp();
        awaitQueries(3);
        // The switcher alternates between its two children, so the displayed index goes 1, then 0.
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals(1, shown().getTime().month);
        dragUp();
        // Each swipe is expected to add exactly one query, for the new month.
        awaitQueries(4);
        assertEquals(0, switcher.getDisplayedChild());
        assertEquals(2, shown().getTime().month);
        assertEquals(2027, shown().getTime().year);
    }

    // May 2027: the 3rd (row 1, column 1) is a Japanese holiday, the 6th (row 1, column 4) the lunar fourth month's first day.
    @Test
    public void holidayTypeShowsJapanHolidaysOrLunarDays() {
        Time may = new Time();
        // Time.set(day, month, year) with month 4 means May 3.
        may.set(3, 4, 2027);
        shown().setSelectedTime(may);
        // Type 2 is expected to draw Japanese holidays and type 1 lunar days. The assertions check
        // both, reading the same cells.
        CalendarDevice.setHolidayType(2);
        Bitmap japan = draw();
        assertTrue(lowerHalfPixels(japan, 1, 1, HOLIDAY_COLOR) > 0);
        // Under type 2 the lunar cell must have no pixel of the lunar day's text colour in its
        // lower half.
        assertEquals(0, lowerHalfPixels(japan, 1, 4, 0xff000000));
        CalendarDevice.setHolidayType(1);
        assertTrue(lowerHalfPixels(draw(), 1, 4, 0xff000000) > 0);
    }

    /** Pixels of the colour in the lower half of grid cell (row, column), where a holiday's text goes. */
    private static int lowerHalfPixels(Bitmap bitmap, int row, int column, int color) {
        int count = 0;
        // Scans rows from the cell's midline down to its 98th pixel, and 98 columns, leaving out
        // the 2 px dividers.
        for (int y = row * 100 + 50; y < row * 100 + 98; y++) {
            for (int x = column * 100; x < column * 100 + 98; x++) {
                if (bitmap.getPixel(x, y) == color) {
                    count++;
                }
            }
        }
        return count;
    }
}
