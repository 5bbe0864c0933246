/*
 * Builds a tornado from fourteen stacked image strips, each wrapped in a Floating layer that sways
 * sideways around a shared anchor, and animates them in and out. ensurePositions converts the
 * static layout to pixels once, before init runs. makeContent then creates the strips at their
 * start points. makeIntro slides and fades each strip in with its own delay while advancing its
 * sway time, and makeOutro slides them further right and fades them out, lowest row first. No loop
 * or resume animators are produced.
 */
package com.htc.android.animation.timeline.weather;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.htc.android.animation.timeline.Layer;
import com.htc.android.animation.timeline.Timeline;

import java.lang.reflect.Array;

public class Tornado extends Weather {

    public Tornado(Context context) {
        super(context);
        ensurePositions();
        init(context.getResources());
    }

    @Override
    public Layer.Group makeContent(Resources res) {
        Layer.Group s = new Layer.Group();

        for (int i = 0; i < 14; ++i) {
            // Strip i sways by sFloatingXs[i] around the shared anchor with phase
            // sFloatingPhaseXs[i]. The phases step by 0.2 from -2.6 to 0, so neighbouring strips
            // swing slightly out of step, and the vertical sway distance is zero.
            Floating f =
                    new Floating(sFloatingAnchor,
                            sFloatingXs[i], 0,
                            sFloatingPhaseXs[i], 0);
            // These setX/setY values are offsets that Floating adds on top of the sway, not
            // absolute positions; each strip starts at its row's begin point and hidden.
            f.setX(sPositions[i][0].x).setY(sPositions[i][0].y).setAlpha(0);
            // Each strip decodes its own frame bitmap; RES, sFloatingXs, sFloatingPhaseXs,
            // INTRO_DELAYS_MS and sPositions are all indexed by the same i, from 0 to 13.
            BitmapDrawable d = new BitmapDrawable(res,
                    BitmapFactory.decodeResource(res, Tornado.RES[i]));
            d.setGravity(Gravity.CENTER);
            f.addChild(new Layer.Sprite(d));

            s.addChild(f);
        }
        return s;
    }

    @Override
    protected Animator makeIntro(final Layer.Group s) {
        int ai = 0;

        // One shared Y animator plus X, Time and Alpha for each strip: 1 + 14 × 3 = 43 slots,
        // filled in that order through ai.
        Animator a[] = new Animator[14 * 3 + 1];

        // Given only an end value, ObjectAnimator reads the start from row 0's current Y, so this
        // brings the first strip back to its start row.
        a[ai++] = ObjectAnimator.ofFloat(s.getChildAt(0), "Y", sPositions[0][0].y);

        Interpolator moveInt = new DecelerateInterpolator();
        Interpolator linInt = new LinearInterpolator();

        for (int i = 0; i < 14; ++i) {
            Layer d = s.getChildAt(i);
            float xBegin = sPositions[i][0].x;
            float xEnd = sPositions[i][1].x;
            // Strips that share a delay enter together; the last seven have no delay.
            int delay = INTRO_DELAYS_MS[i];

            a[ai] = ObjectAnimator.ofFloat(d, "X", xBegin, xEnd);
            a[ai].setDuration(INTRO_DURATION);
            a[ai].setStartDelay(delay);
            a[ai].setInterpolator(moveInt);
            ++ai;

            // Sway time runs from 0 to LOOP_DURATION / 1000 over LOOP_DURATION ms, which is one
            // radian of the cosine per second, the same rate as makeFloatingAnimation. It has no
            // start delay, so the sway is already under way when a delayed strip appears.
            a[ai] = ObjectAnimator.ofFloat(d, "Time", 0, (float) LOOP_DURATION / 1000);
            a[ai].setDuration(LOOP_DURATION);
            a[ai].setInterpolator(linInt);
            ++ai;

            a[ai] = ObjectAnimator.ofFloat(d, "Alpha", 0, 1);
            a[ai].setDuration(INTRO_DURATION);
            a[ai].setStartDelay(delay);
            a[ai].setInterpolator(moveInt);
            ++ai;
        }

        // All 43 animators start together; only the per-strip start delays stagger them.
        AnimatorSet l = new AnimatorSet();
        l.playTogether(a);

        l.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Every strip snaps back to its begin point with alpha 0, so replaying the intro
                // after an outro starts again from the left.
                Layer.Group g = getControl();
                for (int i = 0; i < 14; ++i) {
                    PointF p = sPositions[i][0];
                    g.getChildAt(i).setX(p.x).setY(p.y).setAlpha(0);
                }
            }
        });
        return l;
    }

    @Override
    protected Animator makeIntroResume(final Layer.Group s) {
        return null;
    }

    @Override
    protected Animator makeLoop(Layer.Group s) {
        return null;
    }

    @Override
    protected Animator makeLoopResume(Layer.Group s) {
        return null;
    }

    @Override
    protected Animator makeOutro(Layer.Group s) {
        // One Y animator plus X and Alpha for each strip: 1 + 14 × 2 = 29 slots.
        Animator a[] = new Animator[1 + 14 * 2];
        int ai = 0;
        // Delays count down: strip 0 waits 13 × OUTRO_DEALY and strip 13 gets none, so the lowest
        // row leaves first.
        int delay = OUTRO_DEALY * (14 - 1);

        a[ai++] = ObjectAnimator.ofFloat(s.getChildAt(0), "Y", sPositions[0][0].y);
        for (int i = 0; i < 14; ++i) {
            Layer l = s.getChildAt(i);

            // The strip moves from the intro's end x of 0 to outroEndX1, taking as long as the
            // intro slide.
            a[ai] = ObjectAnimator.ofFloat(l, "X", sPositions[i][1].x, sPositions[i][2].x);
            a[ai].setDuration(INTRO_DURATION);
            a[ai].setStartDelay(delay);
            ++ai;

            a[ai] = ObjectAnimator.ofFloat(l, "Alpha", 1, 0);
            a[ai].setDuration(INTRO_DURATION);
            a[ai].setStartDelay(delay);
            ++ai;

            delay -= OUTRO_DEALY;
        }

        AnimatorSet s1 = new AnimatorSet();
        s1.playTogether(a);
        // The set's interpolator is applied to every child, so all X and Alpha motions decelerate.
        s1.setInterpolator(new DecelerateInterpolator());
        return s1;
    }

    @Override
    protected Animator makeOutroResume(Layer.Group s) {
        return null;
    }

    /**
     * Per row: [0] intro start, [1] intro end and outro start, [2] outro end, in pixels once
     * ensurePositions has run, and null before that.
     */
    private static PointF[][] sPositions;
    private static final int RES[] = {
        R.drawable.widget_weather_full_11_storm_animated_frame_0,
        R.drawable.widget_weather_full_11_storm_animated_frame_1,
        R.drawable.widget_weather_full_11_storm_animated_frame_2,
        R.drawable.widget_weather_full_11_storm_animated_frame_3,
        R.drawable.widget_weather_full_11_storm_animated_frame_4,
        R.drawable.widget_weather_full_11_storm_animated_frame_5,
        R.drawable.widget_weather_full_11_storm_animated_frame_6,
        R.drawable.widget_weather_full_11_storm_animated_frame_7,
        R.drawable.widget_weather_full_11_storm_animated_frame_8,
        R.drawable.widget_weather_full_11_storm_animated_frame_9,
        R.drawable.widget_weather_full_11_storm_animated_frame_10,
        R.drawable.widget_weather_full_11_storm_animated_frame_11,
        R.drawable.widget_weather_full_11_storm_animated_frame_12,
        R.drawable.widget_weather_full_11_storm_animated_frame_13,
    };
    /**
     * Intro start delay for each strip, indexed like RES.
     */
    private static int[] INTRO_DELAYS_MS = new int[] {
        Timeline.calculateTime(  0,  4 ), Timeline.calculateTime(  0,  4 ), Timeline.calculateTime(  0,  4 ), Timeline.calculateTime(  0,  4 ), Timeline.calculateTime(  0,  3 ),
        Timeline.calculateTime(  0,  2 ), Timeline.calculateTime(  0,  2 ), 0, 0, 0,
        0, 0, 0, 0,
    };
    /**
     * Sway centre shared by all strips; ensurePositions overwrites it in place with its pixel
     * value.
     */
    private static PointF sFloatingAnchor = new PointF(66.5f, 25f);

    /**
     * Sway amplitudes in dp, growing by 0.5 from top to bottom so lower strips swing wider; they
     * are converted to pixels in place.
     */
    private static float[] sFloatingXs = {
        6.0f, 6.5f, 7.0f, 7.5f, 8.0f, 8.5f, 9.0f,
        9.5f, 10.0f, 10.5f, 11.0f, 11.5f, 12.0f, 12.5f,
    };
    private static float[] sFloatingPhaseXs = {
        -2.6f, -2.4f, -2.2f, -2.0f, -1.8f, -1.6f, -1.4f,
        -1.2f, -1.0f, -0.8f, -0.6f, -0.4f, -0.2f, 0.0f,
    };

    private static final int INTRO_DURATION = Timeline.calculateTime(0, 25);
    /**
     * Length of the sway-time animator in makeIntro.
     */
    private static final int LOOP_DURATION = Timeline.calculateTime(9, 12) - INTRO_DURATION;
    private static final int OUTRO_DEALY = Timeline.calculateTime(0, 1);

    private static void ensurePositions() {
        // The null check lets the in-place dp-to-pixel conversions below run only once; a second
        // pass would scale the anchor and the amplitudes twice.
        if (sPositions != null)
            return;

        sFloatingAnchor.x = dpToPx(sFloatingAnchor.x);
        sFloatingAnchor.y = dpToPx(sFloatingAnchor.y);

        sPositions = (PointF[][]) Array.newInstance(PointF.class,
                14, 3); // begin, intro end, outro end.
        float xBegin = dpToPx(-124);
        float outroEndX1 = dpToPx(113.5f);
        // Rows are stacked yDup apart starting at 0, so row 13 sits at 13 × 5.5 = 71.5 dp.
        float y = 0;
        float yDup = dpToPx(5.5f);
        for (int i = 0; i < 14; ++i, y += yDup) {
            sPositions[i][0] = new PointF(xBegin, y);
            sPositions[i][1] = new PointF(0, y);
            sPositions[i][2] = new PointF(outroEndX1, y);
            sFloatingXs[i] = dpToPx(sFloatingXs[i]);
        }
    }
}
