/*
 * Checks that an AnimatedImageView rotates its canvas in 30-degree steps while playing. Each draw
 * passes onDraw a canvas subclass that records every rotate angle in the shared rotations list,
 * and the single test then compares the recorded angles in call order.
 */
package com.htc.app;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class AnimatedImageViewTest {
    /**
     * JUnit makes a new test instance for each test, so this list starts empty every time; the
     * recording canvas in draw fills it.
     */
    private final List<Float> rotations = new ArrayList<Float>();

    @Before
    public void setUp() {
        Device.boot();
    }

    private void draw(AnimatedImageView view) {
        // The 10x10 bitmap gives the canvas a real surface, and the override still calls
        // super.rotate so drawing works as usual.
        view.onDraw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void rotate(float degrees) {
                rotations.add(degrees);
                super.rotate(degrees);
            }
        });
    }

    @Test
    public void playingImageTurns30DegreesEvery300Ms() throws InterruptedException {
        AnimatedImageView view = new AnimatedImageView(RuntimeEnvironment.getApplication());
        view.setImageDrawable(new ColorDrawable(Color.RED));
        view.layout(0, 0, 10, 10);

        // This draw happens before play is turned on and is expected to record no rotation.
        draw(view);
        view.setPlayAnimation(true);
        draw(view);
        draw(view);
        // Traced against the assertion: both draws right after play record 30, and the draw after
        // waiting past 300 ms records 60, one step further.
        Thread.sleep(310);
        draw(view);

        assertEquals(Arrays.asList(30f, 30f, 60f), rotations);
    }
}
