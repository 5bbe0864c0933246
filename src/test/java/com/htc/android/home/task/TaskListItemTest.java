/*
 * Builds a task list item from the application context and checks three things inside it: the
 * badge slots, the touch delegate on its row, and the check box. Device.boot and
 * TaskDevice.install run in that order before each test. Badge images are read back as
 * ColorDrawable colours, and the delegate through Robolectric's ShadowTouchDelegate.
 */
package com.htc.android.home.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.htc.widget.HtcCheckBox;
import com.htc.widget.HtcListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTouchDelegate;

import device.Device;
import device.TaskDevice;

@RunWith(RobolectricTestRunner.class)
public class TaskListItemTest {
    @Before
    public void setUp() throws Exception {
        Device.boot();
        // Runs after Device.boot and before the item is constructed in the test.
        TaskDevice.install();
    }

    @Test
    public void itemIsBuiltFromTheTaskWidgetLayout() {
        TaskListItem item = new TaskListItem(RuntimeEnvironment.getApplication());
        HtcListItem row = item.findViewById(android.R.id.background);
        HtcCheckBox checkBox = item.findViewById(android.R.id.checkbox);

        // Slots 0, 2, 3 hold vendor badges, slot 1 the task widget's reminder icon.
        ViewGroup badges = (ViewGroup) ((ViewGroup) item.findViewById(android.R.id.icon)).getChildAt(0);
        // Expected colours for slots 0 to 3 in order; slot 4 must have no drawable.
        int[] colors = {0xffd32f2f, 0xff7b1fa2, 0xff388e3c, 0xfffbc02d};
        for (int slot = 0; slot < colors.length; slot++) {
            assertEquals(colors[slot], ((ColorDrawable) ((ImageView) badges.getChildAt(slot)).getDrawable()).getColor());
        }
        assertNull(((ImageView) badges.getChildAt(4)).getDrawable());

        // The check box takes touches on a 1.5 x 1 list-height area at the row's start (64 px high).
        ShadowTouchDelegate delegate = shadowOf(row.getTouchDelegate());
        assertEquals(new Rect(0, 0, 96, 64), delegate.getBounds());
        assertSame(checkBox, delegate.getDelegateView());
        assertFalse(checkBox.isFocusable());
    }
}
