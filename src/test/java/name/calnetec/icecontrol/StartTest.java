package name.calnetec.icecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.htc.widget.ActionBarContainer;
import com.htc.widget.HtcListItem2LineText;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsTitleAndThreeRows() throws Exception {
        Device.boot();
        Activity activity = Device.launch().get();
        // Runs the main looper's pending work so that anything posted during launch is done before
        // the views are read.
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.class, activity.getClass());
        ActionBarContainer bar = (ActionBarContainer) activity.getActionBar().getCustomView();
        assertEquals("Ice Control", TestViews.texts(bar).get(0));
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(3, list.getChildCount());
        String[] titles = { "Sony Sound Enhancement", "Dolby Mobile", "SRS TruMedia" };
        for (int i = 0; i < 3; i++) {
            HtcListItem2LineText row = list.getChildAt(i).findViewById(R.id.list_item);
            assertEquals(titles[i], TestViews.texts(row).get(0));
        }
        View barView = activity.getWindow().getDecorView().findViewById(
                activity.getResources().getIdentifier("action_bar_container", "id", "android"));
        int[] barAt = new int[2], rowAt = new int[2];
        barView.getLocationInWindow(barAt);
        list.getChildAt(0).getLocationInWindow(rowAt);
        // Window y coordinates: with a bar at y 0 that is 96 high, the first row must start at y
        // 96 or further down.
        assertTrue(rowAt[1] >= barAt[1] + barView.getHeight());
    }
}
