/*
 * Runs weather timeline animations to their end and checks layer properties: alpha, scale,
 * rotation and position. A sweep over condition codes 0 to 55 expects a timeline from the resource
 * lookup exactly for the known codes. It also checks that intro and outro each change the layer
 * tree, and that only Clear, Moon and Tornado lack a loop.
 */
package com.htc.android.animation.timeline.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;

import com.htc.android.animation.timeline.Layer;
import com.htc.android.animation.timeline.Timeline;
import com.htc.android.home.util.ResourceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import device.Device;
import device.WeatherDevice;

@RunWith(RobolectricTestRunner.class)
public class WeatherTimelineTest {
    private Context ctx;

    @Before
    public void setUp() {
        Device.boot();
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * Starting then ending an animator jumps it to its final values at once, so each check sees
     * the end state.
     */
    private static void run(Animator a) {
        a.start();
        a.end();
    }

    @Test
    public void sunnyIntroRevealsTheSunAndTheLoopTurnsIt() {
        Sunny sunny = new Sunny(ctx);
        Layer.Group g = (Layer.Group) sunny.getContent();
        // Layer 1 starts transparent and is fully shown only after the intro.
        assertEquals(0f, g.getChildAt(1).getAlpha(), 0);

        run(sunny.getAnimations().get("intro"));
        assertEquals(1f, g.getChildAt(1).getAlpha(), 0);
        assertEquals(1.2f, g.getChildAt(2).getScaleX(), 1e-4);

        run(sunny.getAnimations().get("loop"));
        assertEquals(45f, g.getChildAt(0).getRotate(), 1e-4);
        assertEquals(45f, g.getChildAt(1).getRotate(), 1e-4);
    }

    @Test
    public void cloudySlidesInAndTheSolidCloudSways() {
        Cloudy cloudy = new Cloudy(ctx);
        Layer.Group g = (Layer.Group) cloudy.getContent();
        run(cloudy.getAnimations().get("intro"));
        assertEquals(67.3f, g.getChildAt(0).getX(), 1e-3);
        assertEquals(1f, g.getChildAt(1).getAlpha(), 0);

        // Half a sway period: the cosine turns from +12 to -12 around anchor 66.5 + 20.6.
        ((ValueAnimator) cloudy.getAnimations().get("loop")).setCurrentPlayTime(3142);
        assertEquals(75.1f, g.getChildAt(1).getX(), 0.01);
    }

    @Test
    public void snowIntroShowsTheFlakes() {
        Showers snow = new Showers(ctx, Dripping.Type.SNOW);
        run(snow.getAnimations().get("intro"));
        Layer.Group flakes = (Layer.Group) ((Layer.Group) snow.getContent()).getChildAt(0);
        // After the intro the first three flakes are shown and the fourth is still hidden.
        for (int i = 0; i < 3; i++) {
            assertEquals(1f, flakes.getChildAt(i).getAlpha(), 0);
        }
        assertEquals(0f, flakes.getChildAt(3).getAlpha(), 0);
    }

    @Test
    public void everyConditionCodeRunsItsSegmentsAndTheLoopOnlyWhereItHasOne() {
        WeatherDevice.installResources();
        List<Timeline> all = new ArrayList<>();
        all.add(new Moon(ctx));
        // Codes outside the listed ranges, such as 0, 9, 27 or 55, must give no timeline.
        for (int code = 0; code <= 55; code++) {
            boolean known = code >= 1 && code <= 8 || code >= 11 && code <= 26 || code >= 29 && code <= 44
                    || code >= 51 && code <= 54;
            Timeline t = ResourceHelper.getWeatherTimeline(ctx, code);
            assertEquals("code " + code, known, t != null);
            if (t != null) {
                all.add(t);
            }
        }
        for (Timeline t : all) {
            String name = t.getClass().getSimpleName();
            Map<String, Animator> anims = t.getAnimations();
            boolean noLoop = t instanceof Clear || t instanceof Moon || t instanceof Tornado;
            assertEquals(name, !noLoop, anims.containsKey("loop"));
            // Snapshots before and after the intro must differ, and the state after the outro must
            // differ from the one the intro showed.
            String before = describe(t.getContent());
            run(anims.get("intro"));
            String shown = describe(t.getContent());
            assertNotEquals(name, before, shown);
            if (!noLoop) {
                run(anims.get("loop"));
            }
            run(anims.get("outro"));
            assertNotEquals(name, describe(t.getContent()), shown);
        }
    }

    /**
     * Writes x, y, alpha, scaleX and rotation for each layer, with the children nested in
     * brackets. A change to any of these on any layer changes the string.
     */
    private static String describe(Layer l) {
        StringBuilder s = new StringBuilder().append(l.getX()).append(',').append(l.getY()).append(',')
                .append(l.getAlpha()).append(',').append(l.getScaleX()).append(',').append(l.getRotate());
        if (l instanceof Layer.Group) {
            for (int i = 0; i < ((Layer.Group) l).getChildCount(); i++) {
                s.append('[').append(describe(((Layer.Group) l).getChildAt(i))).append(']');
            }
        }
        return s.toString();
    }

    @Test
    public void timesCountThirtyFramesASecondInWholeMilliseconds() {
        // Expected values of the frame-to-millisecond conversion at 30 frames a second; results
        // are whole milliseconds.
        assertEquals(1033, Timeline.calculateTime(1, 1));
        // 1000 - 333, not a rounded 666.67
        assertEquals(667, Timeline.calculateDuration(0, 10, 1, 0));
    }
}
