/*
 * Covers four small video widgets. It checks SlowMotionButton's icon and content description per
 * mode, including the tint it takes under themed contexts. It also checks VideoSpeedIndicator's
 * two-layer badges, SeekBarContainer's moving of touches onto its tagged seek bar, and
 * TextContainer hosting a SubtitleTrack.RenderingWidget. Each widget is built directly on a
 * context, with no activity. The tint test draws into a real bitmap so it can read pixel colours.
 */
package com.htc.videowidget.videoview.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.SubtitleTrack;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;

import com.htc.videowidget.videoview.utilities.UIHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class VideoWidgetsTest {
    private Application app;

    @Before
    public void setUp() {
        Device.boot();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void slowMotionButtonIconAndDescriptionPerMode() {
        SlowMotionButton button = new SlowMotionButton(app);
        // Mode 2 is slow motion; modes 1 and 0 both read as normal speed, and mode 0 leaves no
        // icon.
        button.setIconResource(2);
        assertEquals("Slow motion", button.getContentDescription());
        assertNotNull(button.getDrawable());
        button.setIconResource(1);
        assertEquals("Normal speed", button.getContentDescription());
        button.setIconResource(0);
        assertNull(button.getDrawable());
        assertEquals("Normal speed", button.getContentDescription());
    }

    /**
     * Native graphics mode makes the drawable really rasterize into the bitmap, so getPixel
     * returns the painted colour.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void vendorThemesTintTheSlowMotionIconWithTheirCategoryColour() {
        // The category colour comes from the given context's theme; the plain application gave 0
        // in HelpersTest.
        assertEquals(0xff1f6fb2, UIHelper.getCategoryColor(new ContextThemeWrapper(app, 0x02030069)));
        SlowMotionButton button = new SlowMotionButton(new ContextThemeWrapper(app, 0x0203012e));
        button.setIconResource(2);
        Bitmap bitmap = Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888);
        // A drawable's bounds start empty, so they must be set before draw or nothing is painted
        // into the 36 by 36 bitmap.
        button.getDrawable().setBounds(0, 0, 36, 36);
        button.getDrawable().draw(new Canvas(bitmap));
        assertEquals(0xffc62828, bitmap.getPixel(18, 18));
    }

    /**
     * Reads the solid colour of one GradientDrawable layer of a badge.
     */
    private static int layerColor(LayerDrawable d, int layer) {
        return ((GradientDrawable) d.getDrawable(layer)).getColor().getDefaultColor();
    }

    @Test
    public void speedIndicatorShowsTwoLayerBadges() {
        VideoSpeedIndicator indicator = new VideoSpeedIndicator(app);
        // The indicator starts hidden, with an image child that has no drawable.
        assertEquals(View.GONE, indicator.getVisibility());
        ImageView image = (ImageView) indicator.getChildAt(0);
        assertNull(image.getDrawable());
        // Modes 1 and 4 both give two-layer badges that differ in their base layer colour, while
        // mode 5 gives no drawable.
        indicator.setImageResource(1);
        LayerDrawable forward = (LayerDrawable) image.getDrawable();
        assertEquals(2, forward.getNumberOfLayers());
        assertEquals(0xffe53935, layerColor(forward, 0));
        indicator.setImageResource(4);
        assertEquals(0xff1e88e5, layerColor((LayerDrawable) image.getDrawable(), 0));
        indicator.setImageResource(5);
        assertNull(image.getDrawable());
    }

    @Test
    public void seekBarContainerMovesTouchToBarCentre() {
        SeekBarContainer container = new SeekBarContainer(app);
        View bar = new View(app);
        bar.setTag("cmd_bar_seekbar");
        container.addView(bar);
        // The bar spans y 40 to 60, so its vertical centre is 50.
        bar.layout(0, 40, 100, 60);
        // The touch at y 5 lies above the bar; the container still accepts it and rewrites the
        // same event's y to the bar centre.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0);
        assertTrue(container.dispatchTouchEvent(down));
        assertEquals(50f, down.getY(), 0f);
    }

    @Test
    public void textContainerAttachesSizesAndDrawsWidget() {
        TextContainer container = new TextContainer(app);
        int[] size = new int[2];
        int[] draws = new int[1];
        // One-element arrays let the anonymous widget write results back to the test.
        SubtitleTrack.RenderingWidget.OnChangedListener[] listener = new SubtitleTrack.RenderingWidget.OnChangedListener[1];
        container.setSubtitleWidget(new SubtitleTrack.RenderingWidget() {
            public void setOnChangedListener(OnChangedListener l) { listener[0] = l; }
            public void setSize(int w, int h) { size[0] = w; size[1] = h; }
            public void setVisible(boolean visible) {}
            public void draw(Canvas canvas) { draws[0]++; }
            public void onAttachedToWindow() {}
            public void onDetachedFromWindow() {}
        });
        // Idling runs the posted attach work, after which the container has registered its change
        // listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(listener[0]);

        // The video size sets the aspect ratio: with the width fixed at 1000, height is 1000 *
        // 1080 / 1920 = 562.5, truncated to 562.
        container.setViewSize(1920, 1080);
        container.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY));
        assertEquals(562, container.getMeasuredHeight());
        container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());
        // Layout passes the measured size on to the rendering widget.
        assertEquals(1000, size[0]);
        assertEquals(562, size[1]);
        container.draw(new Canvas(Bitmap.createBitmap(1000, 562, Bitmap.Config.ARGB_8888)));
        // One draw of the container draws the widget once.
        assertEquals(1, draws[0]);
    }
}
