/*
 * Composes a windy scene from three Cloud wind layers and three leaf sprites. The constructor
 * converts the leaf coordinates to pixels, guarded by a static flag, and creates the clouds;
 * makeContent puts the clouds' content and then the leaves into one group. Each phase merges the
 * clouds' own animators with leaf animators: the intro runs only the clouds and hides the leaves
 * at their start points, the loop adds each leaf's delayed flight and spin, and the outro fades
 * the leaves while the clouds play their outro. Resume variants pass false to the same builders.
 */
package com.htc.android.animation.timeline.weather;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.htc.android.animation.timeline.Layer;
import com.htc.android.animation.timeline.Timeline;

public class Windy extends Weather {
    // + leaf 0: -30, 20 -> 176.5, 76.5; 220 -> -314
    // + leaf 1: -21.5, 70 -> 184, 91.5; 220 -> -314
    // + leaf 2: -21.5, 70 -> 184, 91.5; 220 -> -314
    // pin -24, 0

    public Windy(Context context) {
        super(context);
        // Must run before makeContent and the animator builders read LEAF_POSITIONS and LEAF_PIN;
        // the static flag stops later instances from converting them again.
        ensurePositions();
        mWind1 = Cloud.Type.WIND1.create(context, Cloud.Anim.WINDY_WIND1);
        mWind2 = Cloud.Type.WIND2.create(context, Cloud.Anim.WINDY_WIND2);
        mWind3 = Cloud.Type.WIND3.create(context, Cloud.Anim.WINDY_WIND3);
        init(context.getResources());
    }

    @Override
    public Layer.Group makeContent(Resources res) {
        Layer.Group l = new Layer.Group();
        Layer wind1 = mWind1.getContent();
        mWind1.reset();
        l.addChild(wind1);
        Layer wind2 = mWind2.getContent();
        mWind2.reset();
        l.addChild(wind2);
        Layer wind3 = mWind3.getContent();
        mWind3.reset();
        l.addChild(wind3);

        // Leaves
        BitmapDrawable d = new BitmapDrawable(res,
                BitmapFactory.decodeResource(res, R.drawable.widget_weather_full_11_windy_animated_leaf));
        d.setGravity(Gravity.CENTER);
        for (int i = 0, length = mLeaves.length; i < length; ++i) {
            mLeaves[i] = new Fly(d);
            // Every leaf is drawn shifted by the same pin offset, already in pixels.
            mLeaves[i].setPin(LEAF_PIN.x, LEAF_PIN.y);
            l.addChild(mLeaves[i]);
        }
        return l;
    }

    @Override
    protected Animator makeIntro(Layer.Group s) {
        Animator a = makeIntroInner(true);
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mWind1.reset();
                mWind2.reset();
                mWind3.reset();
                for (int i = 0, length = mLeaves.length; i < length; ++i) {
                    PointF p = LEAF_POSITIONS[i][0];
                    mLeaves[i].setXy(p).setRotate(220).setAlpha(0);
                }
            }
        });
        return a;
    }

    @Override
    protected Animator makeIntroResume(Layer.Group s) {
        return makeIntroInner(false);
    }

    @Override
    protected Animator makeLoop(Layer.Group s) {
        return makeLoopInner(true);
    }

    @Override
    protected Animator makeLoopResume(Layer.Group s) {
        return makeLoopInner(false);
    }

    @Override
    protected Animator makeOutro(Layer.Group s) {
        return makeOutroInner(true);
    }

    @Override
    protected Animator makeOutroResume(Layer.Group s) {
        return makeOutroInner(false);
    }

    private Animator makeIntroInner(boolean begin) {
        Animator a1 = mWind1.makeIntroInner(begin);
        Animator a2 = mWind2.makeIntroInner(begin);
        Animator a3 = mWind3.makeIntroInner(begin);
        AnimatorSet a = new AnimatorSet();
        a.playTogether(a1, a2, a3);
        // The set's interpolator is applied to every cloud animator, replacing any they carry.
        a.setInterpolator(new DecelerateInterpolator());
        return a;
    }

    private Animator makeLeafAnim(int i) {
        final Fly f = mLeaves[i];
        // Drives Fly.setXy through the "Xy" property. PointFEvaluator(1) gives straight-line
        // travel between the converted start and end points.
        ObjectAnimator a = ObjectAnimator.ofObject(f,
                "Xy", new Piece.PointFEvaluator(1), LEAF_POSITIONS[i][0], LEAF_POSITIONS[i][1]);
        // Rotation goes from 220 to -314, a decrease of 534, over the same duration as the flight.
        ObjectAnimator a1 = ObjectAnimator.ofFloat(f, "Rotate", 220, -314);
        AnimatorSet s = new AnimatorSet();
        s.playTogether(a, a1);
        // Duration on the set applies to both children and the delay to the set, so position and
        // rotation stay in step.
        s.setDuration(LEAF_FLY_DURATION);
        s.setStartDelay(LEAF_DELAYS[i]);
        s.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Leaves stay hidden from the intro until this listener shows them.
                f.setAlpha(1);
            }
        });
        return s;
    }

    private Animator makeLeavesOutro() {
        Animator[] a = new Animator[mLeaves.length];
        for (int i = 0, length = mLeaves.length; i < length; ++i) {
            // With only an end value, each fade starts from the leaf's current alpha, so leaves
            // still in flight or never shown fade from where they are.
            a[i] = ObjectAnimator.ofFloat(mLeaves[i], "Alpha", 0);
        }
        AnimatorSet s = new AnimatorSet();
        s.playTogether(a);
        s.setDuration(Constants.ANIM_DURATION_INTRO);
        return s;
    }

    private Animator makeLoopInner(boolean begin) {
        Animator a1 = null;
        Animator a2 = null;
        Animator a3 = null;
        // true takes fresh floating animators with a repeat count of 2; false takes the clouds'
        // resume animators.
        if (begin) {
            a1 = mWind1.getFloatingAnimation(2);
            a2 = mWind2.getFloatingAnimation(2);
            a3 = mWind3.getFloatingAnimation(2);
        } else {
            a1 = mWind1.getFloatingResume();
            a2 = mWind2.getFloatingResume();
            a3 = mWind3.getFloatingResume();
        }
        // Leaf flights are rebuilt on every call, so fresh and resumed loops both restart the
        // leaves from their start points.
        Animator aa = makeLeafAnim(0);
        Animator ab = makeLeafAnim(1);
        Animator ac = makeLeafAnim(2);

        AnimatorSet a = new AnimatorSet();
        a.playTogether(a1, a2, a3, aa, ab, ac);
        // Linear timing is applied to the clouds and, through the nested sets, to the leaves'
        // position and spin.
        a.setInterpolator(new LinearInterpolator());
        return a;
    }

    private Animator makeOutroInner(boolean begin) {
        Animator a1 = mWind1.makeOutroInner(begin);
        Animator a2 = mWind2.makeOutroInner(begin);
        Animator a3 = mWind3.makeOutroInner(begin);
        Animator aa = makeLeavesOutro();

        AnimatorSet a = new AnimatorSet();
        a.playTogether(a1, a2, a3, aa);
        a.setInterpolator(new DecelerateInterpolator());
        return a;
    }

    private Cloud mWind1;
    private Cloud mWind2;
    private Cloud mWind3;

    /**
     * Filled by makeContent; makeLeafAnim and makeLeavesOutro read these slots, so content must
     * exist before those animators are built.
     */
    private Fly[] mLeaves = new Fly[3];

    /**
     * Leaf sprite that translates the canvas by its pin before the sprite's own drawing, so only
     * this image is shifted relative to its layer position.
     */
    private static class Fly extends Piece {
        private PointF mPin = new PointF();

        private Fly(Drawable drawable) {
            super(drawable);
        }

        private Fly setPin(float x, float y) {
            mPin.x = x;
            mPin.y = y;
            return this;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.translate(mPin.x, mPin.y);
            super.onDraw(canvas);
        }
    }
    /**
     * Leaf start and end points, in dp until ensurePositions rewrites them to pixels in place.
     * Rows 1 and 2 hold separate PointF objects, so each is converted exactly once even though
     * their values are equal.
     */
    private static final PointF[][] LEAF_POSITIONS = {
        { new PointF(-30, 20), new PointF(176.5f, 76.5f) },
        { new PointF(-21.5f, 70f), new PointF(184f, 91.5f) },
        { new PointF(-21.5f, 70f), new PointF(184f, 91.5f) },
    };
    private static final int LEAF_FLY_DURATION = Timeline.calculateDuration(1, 28, 3, 3);

    /**
     * Static, so the conversion happens once for all instances, matching the static arrays it
     * guards.
     */
    private static boolean sPosInPx = false;

    private void ensurePositions() {
        if (sPosInPx)
            return;
        for (int i = 0, length = LEAF_POSITIONS.length; i < length; ++i) {
            PointF a = LEAF_POSITIONS[i][0];
            PointF b = LEAF_POSITIONS[i][1];
            a.x = dpToPx(a.x);
            a.y = dpToPx(a.y);
            b.x = dpToPx(b.x);
            b.y = dpToPx(b.y);
        }
        LEAF_PIN.x = dpToPx(LEAF_PIN.x);
        LEAF_PIN.y = dpToPx(LEAF_PIN.y);
        sPosInPx = true;
    }

    private static final PointF LEAF_PIN = new PointF(-24, 0);
    /**
     * Start delay of each leaf's flight in the loop, indexed like LEAF_POSITIONS.
     */
    private static final int[] LEAF_DELAYS = new int[] {
        // leaf 0
        Timeline.calculateTime(1, 28),
        // leaf 1
        Timeline.calculateTime(0, 25),
        // leaf 2
        Timeline.calculateTime(1, 3),
    };
}
