/*
 * Checks which Logger calls reach android.util.Log, as recorded by Robolectric's ShadowLog under
 * the tag "T". It compares each entry's level and message in call order.
 */
package com.htc.android.home.util;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    @Before
    public void setUp() {
        Device.boot();
    }

    // The debug flag is off on the device: warnings and errors are logged, debug lines and traces are not.
    @Test
    public void debugLinesOnlyWithTheDebugFlag() {
        // Drops entries logged during boot, so only this test's lines are counted.
        ShadowLog.clear();
        Logger.beginTrace("m");
        Logger.d("T", "plain");
        Logger.d("T", "x=%d", 1);
        Logger.endTrace();
        // Format arguments are applied before logging: "w=%d" with 2 is recorded as "w=2".
        Logger.w("T", "w=%d", 2);
        Logger.w("T", "warn");
        Logger.e("T", "err");
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) {
            lines.add(item.type + ":" + item.msg);
        }
        // Only the two warnings and the error appear, in call order; the trace calls and both
        // debug lines add nothing.
        assertEquals(List.of(Log.WARN + ":w=2", Log.WARN + ":warn", Log.ERROR + ":err"), lines);
    }
}
