/*
 * Animates one flake sprite, clipped by a scaling mask, together with a snow effect through the
 * intro, loop and outro phases that Weather asks for. The flake and mask share one Floating group,
 * and the snow layer sits beside that group under the root built by makeContent. The animator
 * builders read mFlake, mMask and mFloat, which only makeContent assigns, so it must have run
 * before any of them. Intro and outro fade the flake and scale the mask between 0.53 and 1. The
 * resume variants start from the alpha and scale the layers hold at that moment, so an interrupted
 * transition reverses without a jump.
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
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.htc.android.animation.timeline.Layer;

public class Cold extends Weather {
    /**
     * Static, so the first instance converts it with its own display density and every later
     * instance reuses that same PointF.
     */
    private static PointF mPosition;
    private final static int MASK_SCALE_DURATION = calculateTime(0, 10);
    /**
     * The multiplication happens before the integer division, so only the final result is
     * truncated; the loop rotation lasts one eighth longer than the base loop duration.
     */
    private final static int ROTATE_DURATION = Constants.ANIM_DURATION_LOOP * 9/8;
    private Layer mFlake;
    private Layer mMask;
    private Floating mFloat;
    private Dripping mSnow;

    public Cold(Context context) {
        super(context);
        if (mPosition == null) {
            mPosition = new PointF(dpToPx(63f), dpToPx(71f));
        }
        mSnow = new Dripping.ColdSnow(context);
        init(context.getResources());
    }

    /**
     * Scales the mask evenly on both axes, with a duration proportional to the distance covered.
     * 0.47000003 is the span of a full 0.53 to 1 sweep, so a full sweep takes MASK_SCALE_DURATION.
     * A resume from 0.8 to 1 takes 0.2 / 0.47, about 43 percent of it, and equal from and to
     * values give a duration of 0.
     */
    private AnimatorSet buildMaskScale(Layer mMask, float from, float to, Animator.AnimatorListener l) {
        AnimatorSet anis = new AnimatorSet();
        Animator x = ObjectAnimator.ofFloat(mMask, "scaleX", from, to);
        Animator y = ObjectAnimator.ofFloat(mMask, "scaleY", from, to);
        anis.playTogether(x, y);
        anis.setDuration(Math.round(Math.abs(to - from) / 0.47000003f * MASK_SCALE_DURATION));
        if (l != null) {
            anis.addListener(l);
        }
        return anis;
    }

    @Override
    protected void endLoop() {
        // Returns the flake to upright, which is also the final value of the loop's rotation
        // keyframes.
        mFlake.setRotate(0);
    }

    @Override
    protected Layer.Group makeContent(Resources res) {
        Layer.Group root = new Layer.Group();
        mFloat = new Floating(mPosition, dpToPx(1.33f), dpToPx(0.66f), 0, 2.00f);
        Drawable d = new BitmapDrawable(res, BitmapFactory.decodeResource(res, 2130837536));
        mFlake = new Layer.Sprite(d);
        ((BitmapDrawable) d).setGravity(Gravity.CENTER);
        // DST_IN keeps only the pixels already drawn under the mask's opaque areas, and the mask
        // is added to the group after the flake.
        d = new Layer.XferDrawable(res, BitmapFactory.decodeResource(res, 2130837638), PorterDuff.Mode.DST_IN);
        mMask = new Layer.Sprite(d);
        // Starts invisible; the intro fade brings it to 1.
        mFlake.setAlpha(0);
        mFloat.addChild(mFlake);
        mFloat.addChild(mMask);
        root.addChild(mFloat);
        // The snow layer is a sibling of the floating group, so the float motion does not carry
        // it.
        root.addChild(mSnow.getContent());
        return root;
    }

    @Override
    protected Animator makeIntro(Layer.Group group) {
        Animator anis = null;
        /* Flake */
        Animator a1 = makeFade(mFlake, 0, 1, 1);
        /* Mask */
        Animator a2 = buildMaskScale(mMask, 0.53f, 1, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator anim) {
                        // Resets state when the intro starts so each full intro replays from the
                        // same pose: -10 is the loop's first rotation keyframe, the float restarts
                        // at time 0, and the mask snaps to its collapsed scale.
                        mFlake.setRotate(-10);
                        mFloat.setTime(0);
                        mMask.setScaleX(0.53f).setScaleY(0.53f);
                    }});
        Animator a3 = mSnow.makeIntro(mSnow.getControl());
        /* Play together */
        anis = new AnimatorSet();
        ((AnimatorSet) anis).playTogether(a1, a2, a3);
        // On an AnimatorSet this interpolator is given to every child animator, including the
        // snow's, replacing their own.
        anis.setInterpolator(new DecelerateInterpolator());
        return anis;
    }

    @Override
    protected Animator makeIntroResume(Layer.Group group) {
        Animator anis = null;
        /* Flake */
        float startAlpha = mFlake.getAlpha();
        Animator a1 = makeFade(mFlake, startAlpha, 1, 1);
        /* Mask */
        float startScale = mMask.getScaleX();
        // buildMaskScale shortens the duration to match the remaining distance to 1.
        Animator a2 = buildMaskScale(mMask, startScale, 1, null);
        Animator a3 = mSnow.makeIntro(mSnow.getControl());
        /* Play together */
        anis = new AnimatorSet();
        ((AnimatorSet) anis).playTogether(a1, a2, a3);
        anis.setInterpolator(new DecelerateInterpolator());
        return anis;
    }

    @Override
    protected Animator makeLoop(Layer.Group group) {
        Animator anis = null;
        /* Flake */
        Animator a1 = ObjectAnimator.ofFloat(mFlake, "Rotate", -10, 10, -10, 10, 0);
        a1.setDuration(ROTATE_DURATION);
        /* Float */
        Animator a2 = makeFloatingAnimation(mFloat, 2);
        /* Snow */
        Animator a3 = mSnow.makeLoop(mSnow.getControl());
        /* Play + Interpolator */
        anis = new AnimatorSet();
        ((AnimatorSet) anis).playTogether(a1, a2, a3);
        // Linear, so the rotation keyframes and the float advance at constant speed.
        anis.setInterpolator(new LinearInterpolator());
        return anis;
    }

    @Override
    protected Animator makeLoopResume(Layer.Group group) {
        return null;
    }

    @Override
    protected Animator makeOutro(Layer.Group group) {
        Animator anis = null;
        /* Flake */
        Animator a1 = makeFade(mFlake, 1, 0, 1);
        /* Mask */
        Animator a2 = buildMaskScale(mMask, 1, 0.53f, null);
        Animator a3 = mSnow.makeOutro(mSnow.getControl());
        /* Play + Interpolator */
        anis = new AnimatorSet();
        ((AnimatorSet) anis).playTogether(a1, a2, a3);
        anis.setInterpolator(new DecelerateInterpolator());
        return anis;
    }

    @Override
    protected Animator makeOutroResume(Layer.Group group) {
        Animator anis = null;
        /* Flake */
        float startAlpha = mFlake.getAlpha();
        Animator a1 = makeFade(mFlake, startAlpha, 0, 1);
        /* Mask */
        float startScale = mMask.getScaleX();
        // Shrinks from the current scale; the duration shrinks in proportion to the distance left
        // to 0.53.
        Animator a2 = buildMaskScale(mMask, startScale, 0.53f, null);
        Animator a3 = mSnow.makeOutro(mSnow.getControl());
        /* Play + Interpolator */
        anis = new AnimatorSet();
        ((AnimatorSet) anis).playTogether(a1, a2, a3);
        anis.setInterpolator(new DecelerateInterpolator());
        return anis;
    }
}
