package com.htc.reminderview;

import static org.junit.Assert.assertEquals;

import com.htc.reminderview.util.ReminderResWrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReminderResWrapTest {
    @Test
    public void withoutTheResourcePackageTheDefaultIdIsReturned() {
        assertEquals(42, ReminderResWrap.getID(RuntimeEnvironment.getApplication(), 3, 42));
        assertEquals("init F: res", ShadowLog.getLogsForTag("RemiResWrap").get(0).msg);
    }
}
