/*
 * Checks several small video widget helpers under Robolectric. The player resource lookup returns
 * the menu label text, and the category colour is 0 for a null context and for the plain
 * application. The LOG wrapper passes only warning and error calls through to android.util.Log.
 * MessageFactory delivers a message carrying a boolean to a real handler and does nothing visible
 * for a null one.
 */
package com.htc.videowidget.videoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.htc.videowidget.res.R;
import com.htc.videowidget.videoview.utilities.LOG;
import com.htc.videowidget.videoview.utilities.UIHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import device.Device;
import device.VideoDevice;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private Application app;

    @Before
    public void setUp() {
        Device.boot();
        VideoDevice.install();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void videoResourcesCategoryColourLogAndMessage() {
        assertEquals("More options", HtcPlayerUtil.getResource(app).getString(R.string.menu_button_label));
        assertEquals(0, UIHelper.getCategoryColor(null));
        assertEquals(0, UIHelper.getCategoryColor(app));

        // Clears earlier log entries so the level list below holds only what these four calls
        // emit.
        ShadowLog.clear();
        LOG.D("vt", "d");
        LOG.I("vt", "i");
        LOG.W("vt", "w");
        LOG.E("vt", "e");
        List<Integer> levels = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("vt")) levels.add(item.type);
        // The debug and info calls leave no entry for the tag, so only two levels remain, in call
        // order.
        assertEquals(List.of(Log.WARN, Log.ERROR), levels);

        List<Message> got = new ArrayList<>();
        MessageFactory.sendMessageWithBoolean(7, true, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the looper recycles the original once
                // handleMessage returns.
                got.add(Message.obtain(msg));
            }
        });
        // A null handler must not throw and must not deliver anything, so the count below stays at
        // one.
        MessageFactory.sendMessageWithBoolean(8, true, null);
        // Runs the queued main-looper work so the posted message reaches handleMessage before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals(7, got.get(0).what);
        assertTrue(got.get(0).getData().getBoolean("boolean"));
    }
}
