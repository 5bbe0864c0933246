/*
 * Draws weather timelines after their intro into a 133 by 133 bitmap using Robolectric's native
 * graphics, then checks single pixels. Nonzero values are expected where a shape should show, and
 * 0, a fully transparent pixel, where a mask or the empty background leaves nothing.
 */
package com.htc.android.animation.timeline.weather;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.htc.android.animation.timeline.Timeline;
import com.htc.android.animation.timeline.TimelineView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import device.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineDrawTest {
    private Context ctx;

    @Before
    public void setUp() {
        Device.boot();
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * Binds the timeline, plays the intro and stops it, then lays out and draws the view at the
     * same 133 px size as the bitmap. Pixel coordinates in the tests are therefore view
     * coordinates.
     */
    private Bitmap drawAfterIntro(Timeline t) {
        TimelineView view = new TimelineView(ctx);
        view.setTimeline(t, null);
        view.play("intro", false);
        view.stop();
        view.layout(0, 0, 133, 133);
        Bitmap bitmap = Bitmap.createBitmap(133, 133, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void sunnyShowsTheSunThroughItsMask() {
        Bitmap b = drawAfterIntro(new Sunny(ctx));
        assertEquals(0xFF475DB2, b.getPixel(70, 60));
        // the shadow peeks out 2 px around the sun, the mask keeps it
        assertEquals(0xFF185DF2, b.getPixel(70, 60 + 39));
        // A corner pixel stays transparent, so nothing is drawn outside the picture.
        assertEquals(0, b.getPixel(5, 5));
    }

    @Test
    public void clearMaskCutsTheSunWhereItLies() {
        Bitmap b = drawAfterIntro(new Clear(ctx));
        assertEquals(0xFF18F218, b.getPixel(100, 65));
        // Expected empty, because the mask cuts the sun at this point.
        assertEquals(0, b.getPixel(70, 65));
    }

    @Test
    public void cloudMaskErasesTheMoonAroundTheCloud() {
        // Moon 60x60 at (79.6, 60); cloud 66x40 and its 70x44 mask at (104.5, 72.5).
        Bitmap b = drawAfterIntro(new MostlySunny(ctx, false));
        assertEquals(0xFF18F274, b.getPixel(60, 72));
        // The middle pixel is expected empty while the pixels on either side show color, so the
        // cloud's mask removes the moon only in the band around the cloud.
        assertEquals(0, b.getPixel(70, 72));
        assertEquals(0xFFF27F60, b.getPixel(100, 72));
    }
}
