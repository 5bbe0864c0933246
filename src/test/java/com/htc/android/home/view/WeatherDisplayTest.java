/*
 * Tests the weather display, whose child 0 is a TimelineView that plays a timeline's named
 * segments "intro", "loop" and "outro". Icon and text views are added as further children only
 * while they are set. An animated setWeatherAnimation plays the new timeline's intro at once when
 * nothing is shown. When a timeline is already shown, it first plays that one's outro and queues
 * the new timeline, and only the newest queued one is used. The tests move from one segment to the
 * next by calling stop on the TimelineView. Other tests cover forced stillness and replay, the
 * layer type, icon layout, text chosen from WeatherInfo, the press scale and the tinted focus
 * indicator.
 */
package com.htc.android.home.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.android.animation.timeline.Layer;
import com.htc.android.animation.timeline.TimelineView;
import com.htc.android.animation.timeline.weather.Moon;
import com.htc.android.animation.timeline.weather.Sunny;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import device.Device;
import device.WeatherDevice;

@RunWith(RobolectricTestRunner.class)
public class WeatherDisplayTest {
    private Context ctx;
    private WeatherDisplay wd;
    private TimelineView tv;

    @Before
    public void setUp() {
        Device.boot();
        // The weather resources are installed before the display is built.
        WeatherDevice.installResources();
        ctx = RuntimeEnvironment.getApplication();
        wd = new WeatherDisplay(ctx);
        tv = (TimelineView) wd.getChildAt(0);
    }

    @Test
    public void playsIntroThenSwapsThroughTheOutroAndClearsOnNull() {
        Moon moon = new Moon(ctx);
        // Without animation the timeline is set still: nothing plays and its first layer is fully
        // opaque.
        wd.setWeatherAnimation(moon, false);
        assertSame(moon, tv.getTimeline());
        assertEquals(1f, ((Layer.Group) moon.getContent()).getChildAt(0).getAlpha(), 0);
        assertNull(tv.getNowPlayingName());

        Sunny sunny = new Sunny(ctx);
        // With Moon showing, the animated call first plays Moon's outro; stopping it swaps in
        // Sunny and starts its intro, and stopping that moves on to its loop.
        wd.setWeatherAnimation(sunny, true);
        assertEquals("outro", tv.getNowPlayingName());
        tv.stop();
        assertSame(sunny, tv.getTimeline());
        assertEquals("intro", tv.getNowPlayingName());
        tv.stop();
        assertEquals("loop", tv.getNowPlayingName());

        // Null hides the TimelineView and drops its timeline.
        wd.setWeatherAnimation(null, true);
        assertEquals(View.INVISIBLE, tv.getVisibility());
        assertNull(tv.getTimeline());
    }

    @Test
    public void aNewerTimelineReplacesTheQueuedOneAndHidingLeavesTheLoopsEnd() {
        wd.setWeatherAnimation(new Moon(ctx), true);
        assertEquals("intro", tv.getNowPlayingName());
        // The second Moon is queued behind the playing intro and then replaced by latest, so a
        // single stop shows the newest timeline.
        wd.setWeatherAnimation(new Moon(ctx), true);
        Sunny latest = new Sunny(ctx);
        wd.setWeatherAnimation(latest, true);
        tv.stop();
        assertSame(latest, tv.getTimeline());

        // Hiding stops playback and leaves layer 1 at the loop's end pose, a 45 degree rotation.
        wd.changeVisibility(View.GONE);
        assertNull(tv.getNowPlayingName());
        assertEquals(45f, ((Layer.Group) latest.getContent()).getChildAt(1).getRotate(), 1e-4);
    }

    @Test
    public void stopReplayForcedStillnessAndLayerType() {
        Sunny sunny = new Sunny(ctx);
        wd.forceNoAnimation(true);
        // forceNoAnimation keeps even an animated call still; playAgain starts the intro anyway,
        // and stopAnimation stops it with layer 1 left fully opaque.
        wd.setWeatherAnimation(sunny, true);
        assertNull(tv.getNowPlayingName());
        wd.playAgain();
        assertEquals("intro", tv.getNowPlayingName());
        wd.stopAnimation();
        assertNull(tv.getNowPlayingName());
        assertEquals(1f, ((Layer.Group) sunny.getContent()).getChildAt(1).getAlpha(), 0);

        wd.setWeatherLayerType(View.LAYER_TYPE_SOFTWARE);
        // 7 is not a layer type, so the software layer set just before stays.
        wd.setWeatherLayerType(7);
        assertEquals(View.LAYER_TYPE_SOFTWARE, tv.getLayerType());
    }

    @Test
    public void showsTheIconAndTheTextUpperCased() {
        wd.setWeatherIcon(new ColorDrawable(0xFF00FF00));
        ImageView icon = (ImageView) wd.getChildAt(1);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) icon.getLayoutParams();
        // The icon width is the shared display width of 133 minus the 10 px left padding, and that
        // padding becomes its left margin.
        assertEquals(133 - 10, lp.width);
        assertEquals(10, lp.leftMargin);

        wd.setWeatherText("sunny");
        assertEquals("SUNNY", ((TextView) wd.getChildAt(2)).getText().toString());
        // Null icon and null text remove both views, leaving only the TimelineView.
        wd.setWeatherIcon(null);
        wd.setWeatherText((CharSequence) null);
        assertEquals(1, wd.getChildCount());
    }

    @Test
    public void weatherInfoPicksTheTextAndStyle() {
        WeatherTimeKeeper.WeatherInfo info = new WeatherTimeKeeper.WeatherInfo();
        info.mIsLocationEnabled = false;
        info.mIsAutoSync = true;
        info.mText = "rain";
        info.mText2 = "location off";
        // Not clickable, the display shows mText in up to 3 lines at 18 px in 0xFFF5F5F5; once
        // clickable, with location off and auto sync on, the same info shows mText2 in up to 6
        // lines.
        wd.setWeatherText(info);
        TextView text = (TextView) wd.getChildAt(1);
        assertEquals("RAIN", text.getText().toString());
        assertEquals(3, text.getMaxLines());
        assertEquals(18f, text.getTextSize(), 0);
        assertEquals(0xFFF5F5F5, text.getCurrentTextColor());

        wd.setClickable(true);
        wd.setWeatherText(info);
        assertEquals("LOCATION OFF", text.getText().toString());
        assertEquals(6, text.getMaxLines());
    }

    @Test
    public void touchShrinksAClickableDisplay() {
        // Down on a non-clickable display leaves the scale at 1; once clickable, down shrinks it
        // to 0.96 and up restores it.
        wd.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(1f, wd.getScaleX(), 0);
        wd.setClickable(true);
        wd.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(0.96f, wd.getScaleX(), 0);
        wd.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1f, wd.getScaleX(), 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void focusDrawsTheTintedIndicator() {
        FrameLayout parent = new FrameLayout(ctx);
        // The parent measures and lays out the display at 40x40 so it fills the 40x40 bitmap;
        // unfocused, the centre pixel is transparent.
        parent.addView(wd, 40, 40);
        parent.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 40, 40);
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        wd.draw(new Canvas(b));
        assertEquals(0, b.getPixel(20, 20));

        // Calls onFocusChanged directly; the centre pixel then takes the RGB of the colour
        // resource read by its numeric id, at alpha about 0x80, within a small tolerance for
        // blending.
        wd.onFocusChanged(true, View.FOCUS_DOWN, null);
        wd.draw(new Canvas(b));
        int tint = ctx.getResources().getColor(33947651);
        int p = b.getPixel(20, 20);
        // the half-transparent indicator takes the tint's colour
        assertEquals(0x80, Color.alpha(p), 1);
        assertEquals(Color.red(tint), Color.red(p), 2);
        assertEquals(Color.green(tint), Color.green(p), 2);
        assertEquals(Color.blue(tint), Color.blue(p), 2);
    }
}
