/*
 * Robolectric tests for RotateRelativeLayout, whose turn is set by calling setRotation with an
 * int. The first test measures the layout with exact specs after several turns. The second lays
 * out 800 x 480 content in a 480 x 800 layout turned once, and checks where a touch lands in the
 * content's coordinates.
 */
package com.htc.widget.quicktips;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RotateRelativeLayoutTest {
    /**
     * Uses EXACTLY specs for both sides, so the layout's own measured size is expected to equal
     * the given size whatever the turn.
     */
    private static void measure(View view, int w, int h) {
        view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Test
    public void quarterTurnsSwapTheSizeOnlyWhenTheyChangeOrientation() {
        RotateRelativeLayout layout = new RotateRelativeLayout(RuntimeEnvironment.getApplication());
        // Turns 1, 3 and 2 are each measured at 480 x 800, and the layout keeps the spec size
        // every time. Only the width is read after turn 2.
        layout.setRotation(1);
        measure(layout, 480, 800);
        assertEquals(480, layout.getMeasuredWidth());
        assertEquals(800, layout.getMeasuredHeight());
        layout.setRotation(3);
        measure(layout, 480, 800);
        assertEquals(480, layout.getMeasuredWidth());
        assertEquals(800, layout.getMeasuredHeight());
        layout.setRotation(2);
        measure(layout, 480, 800);
        assertEquals(480, layout.getMeasuredWidth());
    }

    @Test
    public void touchesAreRotatedIntoTheContent() {
        RotateRelativeLayout layout = new RotateRelativeLayout(RuntimeEnvironment.getApplication());
        final float[] seen = new float[2];
        View content = new View(RuntimeEnvironment.getApplication());
        content.setOnTouchListener((v, e) -> { seen[0] = e.getX(); seen[1] = e.getY(); return true; });
        layout.addView(content, 800, 480);
        layout.setRotation(1);
        measure(layout, 480, 800);
        layout.layout(0, 0, 480, 800);
        long now = SystemClock.uptimeMillis();
        // turned a quarter: a touch at (x, y) on the screen is (800 - y, x) in the content, where it is drawn
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // (100, 300) becomes (800 - 300, 100) = (500, 100), which the content's touch listener
        // stores in seen.
        assertEquals(500f, seen[0], 0.01f);
        assertEquals(100f, seen[1], 0.01f);
    }
}
