/*
 * Base for weather timelines: a subclass builds a Layer.Group of content and supplies intro, loop
 * and outro animators, and onCreateAnimation gathers the non-null ones under the keys "intro",
 * "loop" and "outro". Helpers derive animator durations from distance and speed. Floating adds a
 * cosine sway, driven by an animated Time property, on top of whatever X and Y it is given, and
 * Piece places sprites relative to an anchor. When the intro or loop animator ends, onAnimationEnd
 * calls endLoop.
 */
package com.htc.android.animation.timeline.weather;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import com.htc.android.animation.timeline.Layer;
import com.htc.android.animation.timeline.Timeline;

import java.util.HashMap;
import java.util.Map;

public abstract class Weather extends Timeline {
    public Weather(Context context) {
        super(context);
    }

    /**
     * Duration scales with how far alpha travels: at speed 1 a full 0→1 fade takes
     * ANIM_DURATION_INTRO, at speed 2 half of that, and equal alphas give zero.
     */
    protected static ObjectAnimator makeFade(final Layer l, final float fromAlpha,
            final float toAlpha, final float speed) {
        ObjectAnimator a = ObjectAnimator.ofFloat(l, "Alpha", fromAlpha, toAlpha);
        long duration = Math.round(Math.abs(toAlpha - fromAlpha) / speed * Constants.ANIM_DURATION_INTRO);
        a.setDuration(duration);
        return a;
    }

    /**
     * Uses ANIM_DURATION_INTRO as the time unit for the speed ratio.
     */
    protected static Animator makeXMove(final Layer l, final float fromX, final float toX, final float speed) {
        return makeXMove(l, fromX, toX, speed, Constants.ANIM_DURATION_INTRO);
    }

    /**
     * Duration is distance divided by speed, times speedRatioDuration, rounded: moving 100 px at
     * speed 50 with ratio 300 lasts 2 × 300 = 600 ms. The absolute value makes direction
     * irrelevant.
     */
    protected static Animator makeXMove(final Layer l, final float fromX, final float toX, final float speed,
            final int speedRatioDuration) {
        Animator a = ObjectAnimator.ofFloat(l, "X", fromX, toX);
        long duration = Math.round(Math.abs(toX - fromX) / speed * speedRatioDuration);
        a.setDuration(duration);
        return a;
    }

    /**
     * Called from onAnimationEnd; it is empty here, and subclasses in the package can override it.
     */
    void endLoop() {
    }

    /**
     * The cast holds while the content comes from makeContent through onCreateContent.
     */
    Layer.Group getControl() {
        return (Layer.Group) getContent();
    }

    protected abstract Layer.Group makeContent(Resources res);

    /**
     * Sweeps Floating's Time through one full cosine period per cycle; with a repeat count of
     * times, the animator plays times + 1 cycles of about 6283 ms each.
     */
    protected Animator makeFloatingAnimation(final Layer layer, final int times) {

        ObjectAnimator a = ObjectAnimator.ofFloat(
                layer, "Time", 0, (float) (Math.PI * 2));
        a.setDuration(Floating.DURATION_LOOP);
        a.setRepeatCount(times);
        return a;
    }

    protected abstract Animator makeIntro(final Layer.Group s);

    protected abstract Animator makeIntroResume(final Layer.Group s);

    protected abstract Animator makeLoop(final Layer.Group s);

    protected abstract Animator makeLoopResume(final Layer.Group s);

    protected abstract Animator makeOutro(final Layer.Group s);

    protected abstract Animator makeOutroResume(final Layer.Group s);

    @Override
    protected void onAnimationEnd(Animator animation) {
        // Compares by identity with the animators registered under "loop" and "intro", so only
        // those exact instances trigger endLoop and the outro does not.
        if (animation == getAnimations().get("loop")) {
            endLoop();
        } else if (animation == getAnimations().get("intro")) {
            endLoop();
        }
    }

    @Override
    public Map<String, Animator> onCreateAnimation(Layer content) {
        Map<String, Animator> m = null;

        // Null content yields a null map rather than an empty one. Resume variants are not
        // requested here, and a phase whose builder returns null gets no key.
        if (content != null) {
            m = new HashMap<String, Animator>();
            Layer.Group s = (Layer.Group) content;
            Animator a = makeIntro(s);
            if (a != null) {
                m.put("intro", a);
            }
            if ((a = makeLoop(s)) != null) {
                m.put("loop", a);
            }
            if ((a = makeOutro(s)) != null) {
                m.put("outro", a);
            }
        }
        return m;
    }

    @Override
    public Layer onCreateContent(Resources res) {
        return makeContent(res);
    }

    void reset() {
    }

    /**
     * Position is anchor + distance × cos(phase + time) plus the offset last passed to setX/setY,
     * so X/Y animators and the Time sway add together instead of overwriting each other. For
     * example, anchor x 66.5, distance 6 and phase -2.6 at time 0 give 66.5 + 6 × cos(-2.6) ≈ 61.4
     * before the offset.
     */
    static class Floating extends Layer.Group {
        /**
         * 2π seconds in milliseconds, rounded to 6283, so Time advances one radian per 1000 ms.
         */
        static final int DURATION_LOOP = Math.round(2 * (float) (Math.PI) * 1000);

        Floating(PointF pos, float distanceX, float distanceY, float phaseX, float phaseY) {
            super();
            mAnchorPos.x = pos.x;
            mAnchorPos.y = pos.y;
            mDistanceX = distanceX;
            mDistanceY = distanceY;
            mPhaseX = phaseX;
            mPhaseY = phaseY;
            // Computes the timed base here, so setX/setY called before any Time change add to a
            // valid value.
            setTime(0);
        }

        float getTime() {
            return mTime;
        }

        void setTime(float time) {
            mTime = time;
            // A zero distance skips the cosine and keeps that axis at the anchor.
            mTimedX = mAnchorPos.x + (mDistanceX != 0 ? mDistanceX * FloatMath.cos(mPhaseX + time) : 0f);
            super.setX(mTimedX + mLayerX);
            mTimedY = mAnchorPos.y + (mDistanceY != 0 ? mDistanceY * FloatMath.cos(mPhaseY + time) : 0f);
            super.setY(mTimedY + mLayerY);
        }

        @Override
        public Layer setX(float x) {
            // Stores the caller's value as an offset and reapplies it on top of the current sway.
            mLayerX = x;
            super.setX(mTimedX + mLayerX);
            return this;
        }

        @Override
        public Layer setY(float y) {
            mLayerY = y;
            super.setY(mTimedY + mLayerY);
            return this;
        }

        private final PointF mAnchorPos = new PointF();
        private final float mDistanceX;
        private final float mDistanceY;
        private final float mPhaseX;
        private final float mPhaseY;
        private float mLayerX;
        private float mLayerY;
        private float mTimedX;
        private float mTimedY;
        private float mTime;
    }

    /**
     * Sprite placed relative to a movable anchor: setXy puts it at the anchor plus the given
     * point, which lets an ObjectAnimator drive an "Xy" property with PointF values.
     */
    protected static class Piece extends Layer.Sprite {
        public Piece(Drawable drawable) {
            super(drawable);
        }

        public void setAnchor(float x, float y) {
            mAnchor.x = x;
            mAnchor.y = y;
        }

        public Piece setScale(float scale) {
            setScaleX(scale);
            setScaleY(scale);
            return this;
        }

        public Piece setXy(PointF point) {
            setX(mAnchor.x + point.x);
            setY(mAnchor.y + point.y);
            return this;
        }

        private PointF mXy = new PointF(0, 0);
        private PointF mAnchor = new PointF(0, 0);

        /**
         * Interpolates linearly between two points with the fraction multiplied by mScale: scale 1
         * gives plain interpolation, and scale 0.5 stops halfway at fraction 1. Every call returns
         * the same mXy instance, so a result is only valid until the next evaluate.
         */
        static class PointFEvaluator implements TypeEvaluator<PointF> {
            PointFEvaluator(float scale) {
                mScale = scale;
            }

            @Override
            public PointF evaluate(float time, PointF startPosition, PointF endPosition) {

                float s = time * mScale;
                mXy.x = startPosition.x + (endPosition.x - startPosition.x) * s;
                mXy.y = startPosition.y + (endPosition.y - startPosition.y) * s;
                return mXy;
            }

            protected PointF mXy = new PointF(0, 0);
            protected final float mScale;
        }

        static class PartlyPointFEvaluator extends PointFEvaluator {
            PartlyPointFEvaluator(float scale) {
                super(scale);
            }

            @Override
            public PointF evaluate(float time, PointF startPosition, PointF endPosition) {
                // Starts 20% of the way along: at fraction 0 the point is start + 0.2 × (end −
                // start), and with scale 1 it reaches end at fraction 1.
                float s = 0.2f + 0.8f * time * mScale;
                mXy.x = startPosition.x + (endPosition.x - startPosition.x) * s;
                mXy.y = startPosition.y + (endPosition.y - startPosition.y) * s;
                return mXy;
            }
        }
    }
}
