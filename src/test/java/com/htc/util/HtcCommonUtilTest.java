/*
 * Checks that an observer registered for id 7 receives only the data sent to id 7: notifying 7
 * with "x" and 8 with "y" leaves just "x" in its list.
 */
package com.htc.util;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class HtcCommonUtilTest {
    @Before
    public void setUp() {
        Device.boot();
    }

    @Test
    public void observerIsToldOfChangesToItsIdOnly() {
        List<Object> seen = new ArrayList<>();
        HtcCommonUtil.addObserver(7, (o, data) -> seen.add(data));
        HtcCommonUtil.notifyObservers(7, "x");
        HtcCommonUtil.notifyObservers(8, "y");
        assertEquals(List.of("x"), seen);
    }
}
