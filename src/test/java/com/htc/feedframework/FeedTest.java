/*
 * Covers two parts of the feed framework: the LOG_TAG that HtcFeedService uses when subclassed,
 * and how FeedViewFooter sets up its text and icon at two screen densities. S exposes LOG_TAG
 * through tag() and returns null from onBind, so Robolectric can create it as a service.
 */
package com.htc.feedframework;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.htc.feedframework.view.FeedViewFooter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    public static class S extends com.htc.feedframework.service.HtcFeedService {
        String tag() {
            // Read after create; the test expects "S", the subclass's simple name.
            return LOG_TAG;
        }

        @Override
        public android.os.IBinder onBind(android.content.Intent intent) {
            return null;
        }
    }

    @Before
    public void setUp() {
        Device.boot();
    }

    @Test
    public void feedServiceLogsUnderSubclassName() {
        assertEquals("S", Robolectric.buildService(S.class).create().get().tag());
    }

    @Test
    @Config(qualifiers = "mdpi")
    public void footerIsOneEllipsizedLineWithResizableIcon() {
        FeedViewFooter footer = new FeedViewFooter(RuntimeEnvironment.getApplication());
        // A 40x40 bitmap is given, but the footer sets the icon bounds to 18x18 at mdpi.
        footer.setFooterIcon(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        Drawable icon = footer.getCompoundDrawables()[0];
        assertEquals(18, icon.getBounds().width());
        assertEquals(18, icon.getBounds().height());
        assertEquals(1, footer.getMaxLines());
        assertEquals(TextUtils.TruncateAt.END, footer.getEllipsize());
        // The padding between icon and text is expected to equal the dimension resource
        // 0x02050003.
        assertEquals(footer.getResources().getDimensionPixelSize(0x02050003), footer.getCompoundDrawablePadding());

        // setIconSize changes the bounds of the same drawable fetched earlier, so width and height
        // can differ: 10 by 12 here.
        footer.setIconSize(10, 12);
        assertEquals(10, icon.getBounds().width());
        assertEquals(12, icon.getBounds().height());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void footerIconFollowsDensity() {
        // At xhdpi the static helper returns 30 pixels, compared with the 18-pixel bounds seen at
        // mdpi.
        assertEquals(30, FeedViewFooter.getIconPixelSize(RuntimeEnvironment.getApplication()));
    }
}
