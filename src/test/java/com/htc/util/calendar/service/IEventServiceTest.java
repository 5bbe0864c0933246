/*
 * Checks that the event service's binder proxy carries both calls and their results. A local Stub
 * records its arguments as text and returns fixed EventInstance lists. The test compares the
 * recorded calls, and every event field seen through the proxy, with the values the stub was given
 * or returned.
 */
package com.htc.util.calendar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.os.IBinder;

import com.htc.util.calendar.EventInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class IEventServiceTest {
    private final List<String> calls = new ArrayList<>();
    private final IEventService.Stub service = new IEventService.Stub() {
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public List<EventInstance> getEventsByDay(int first, int last, long time, int filter) {
            calls.add("day " + first + " " + last + " " + time + " " + filter);
            // Each event takes start day, end day, start time, end time and the all-day flag, in
            // the order that fields reads them back: the first event runs from day first to day
            // first+1, from 540 to 630.
            return List.of(new EventInstance(first, first + 1, 540, 630, false), new EventInstance(last, last, 0, 1440, true));
        }

        @Override
        public List<EventInstance> getEventsByTime(long begin, long end) {
            calls.add("time " + begin + " " + end);
            return List.of(new EventInstance(7, 8, 9, 10, true));
        }
    };

    @Before
    public void setUp() {
        Device.boot();
    }

    @Test
    public void proxyCarriesBothCallsAndTheirEvents() throws Exception {
        IEventService proxy = IEventService.Stub.asInterface(service);
        // The returned object must be a distinct proxy, not the stub itself, so calls and results
        // go through a transaction.
        assertNotSame(service, proxy);
        // The large time value checks that a long arrives with all its digits, alongside the day
        // numbers and the filter.
        List<EventInstance> byDay = proxy.getEventsByDay(2460000, 2460042, 1234567890123L, 5);
        List<EventInstance> byTime = proxy.getEventsByTime(100L, 200L);
        assertEquals(List.of("day 2460000 2460042 1234567890123 5", "time 100 200"), calls);
        assertEquals(List.of("2460000 2460001 540 630 false", "2460042 2460042 0 1440 true"), fields(byDay));
        assertEquals(List.of("7 8 9 10 true"), fields(byTime));
        // A null binder gives a null interface.
        assertNull(IEventService.Stub.asInterface(null));
    }

    /**
     * Flattens each event into one space-separated string so whole lists can be compared with
     * equals.
     */
    private static List<String> fields(List<EventInstance> events) {
        List<String> out = new ArrayList<>();
        for (EventInstance e : events) {
            out.add(e.getStartDay() + " " + e.getEndDay() + " " + e.getStartTime() + " " + e.getEndTime() + " " + e.isAllday());
        }
        return out;
    }
}
