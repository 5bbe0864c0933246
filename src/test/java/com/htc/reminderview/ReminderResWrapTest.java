/*
 * Checks how the reminder resource wrapper maps an index to a drawable id. With the reminder
 * resource package installed, indices 3 and 90 resolve to two platform drawables. Without it, the
 * supplied default of 42 comes back and an initialisation failure is logged under the wrapper's
 * tag.
 */
package com.htc.reminderview;

import static org.junit.Assert.assertEquals;

import com.htc.reminderview.util.ReminderResWrap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import device.ReminderDevice;

@RunWith(RobolectricTestRunner.class)
public class ReminderResWrapTest {
    /** The wrapper loads once per process; each test starts from a fresh process state. */
    @Before
    public void forgetTheLoadedArray() throws Exception {
        // Resets the static S_INIT to false and mResArray to null by reflection; without this, the
        // first test's load would carry into the next test.
        for (String name : new String[] { "S_INIT", "mResArray" }) {
            Field field = ReminderResWrap.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("S_INIT") ? Boolean.FALSE : null);
        }
    }

    @Test
    public void idsComeFromTheReminderResourcePackage() throws Exception {
        // Installed before the first getID call, because the wrapper loads on first use.
        ReminderDevice.install();
        assertEquals(android.R.drawable.ic_menu_close_clear_cancel,
                ReminderResWrap.getID(RuntimeEnvironment.getApplication(), 3, 42));
        assertEquals(android.R.drawable.ic_menu_add, ReminderResWrap.getID(RuntimeEnvironment.getApplication(), 90, 42));
    }

    @Test
    public void withoutTheResourcePackageTheDefaultIdIsReturned() {
        assertEquals(42, ReminderResWrap.getID(RuntimeEnvironment.getApplication(), 3, 42));
        assertEquals("init F: res", ShadowLog.getLogsForTag("RemiResWrap").get(0).msg);
    }
}
