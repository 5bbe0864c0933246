/*
 * Robolectric tests for thin wrappers over platform APIs. They cover integer system properties
 * with a default, a scroll view whose drag flag makes it intercept moves, and settings classes
 * that list secure keys and build settings content URIs.
 */
package com.htc.wrap.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.view.MotionEvent;

import com.htc.wrap.android.os.HtcWrapSystemProperties;
import com.htc.wrap.android.widget.HtcWrapScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class WrappersTest {
    @Test
    public void systemPropertyIntFallsBackToTheDefault() {
        // The key x is never set, so the default 7 comes back. Once widgets.level is set to the
        // string 12, the value is parsed to 12.
        assertEquals(7, HtcWrapSystemProperties.getInt("x", 7));
        SystemProperties.set("widgets.level", "12");
        assertEquals(12, HtcWrapSystemProperties.getInt("widgets.level", 7));
    }

    @Test
    public void dragStateMakesTheScrollViewTakeMoves() {
        HtcWrapScrollView view = new HtcWrapScrollView(RuntimeEnvironment.getApplication());
        long now = SystemClock.uptimeMillis();
        MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0);
        // A lone MOVE with no earlier DOWN is not intercepted until the drag flag is set by hand.
        assertFalse(view.onInterceptTouchEvent(move));
        view.setIsBeingDraggedStatus(true);
        assertTrue(view.onInterceptTouchEvent(move));
    }

    @Test
    public void settingsKeyListsAndUris() {
        HashSet<String> keys = new HashSet<String>();
        keys.add("boot_lock");
        // The set starts with one key and ends with 11, so initStaticScope adds keys to the
        // caller's set. A key that is already present is counted once.
        HtcISettingsSecure.Agent.initStaticScope(keys);
        assertEquals(11, keys.size());
        assertTrue(keys.contains("screenshot_blocked"));
        assertEquals(Uri.parse("content://settings/system/cal_notification"),
                HtcISettingsSystem.DEFAULT_CALENDAR_NOTIFICATION_URI);
        assertEquals(Uri.parse("content://settings/secure/adb_blocked"),
                HtcPublicSettings.Secure.getUriFor("adb_blocked"));
    }
}
