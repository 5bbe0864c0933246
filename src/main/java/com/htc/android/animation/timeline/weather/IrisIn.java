/*
 * Base for weather icons made of a centered sprite with a shadow, revealed through a mask drawable
 * built with PorterDuff DST_IN, which keeps already drawn pixels only where the mask covers them.
 * Subclasses pass three resource ids to makeContentInner, which adds shadow, content and mask in
 * that order; every animator fetches them by child index 0, 1 and 2. The intro fades shadow and
 * content in while scaling the mask from 0.53 to 1.20, the loop turns shadow and content from 0 to
 * 45 degrees, and the outro reverses the intro. Resume variants start from the layers' current
 * alpha, scale or angle and shorten durations to match the distance left.
 */
package com.htc.android.animation.timeline.weather;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.htc.android.animation.timeline.Layer;
import com.htc.android.animation.timeline.Layer.Group;

public abstract class IrisIn extends Weather{
    /**
     * Time for one full 0 to 45 degree turn in the loop: 1.8 times the shared loop duration.
     */
    private static final int ROTATE_DURATION = (int) (Constants.ANIM_DURATION_LOOP * 1.8f);
    /**
     * Time for a full mask scale between 0.53 and 1.20; buildMaskScale scales it down for shorter
     * ranges.
     */
    private static final int MASK_SCALE_DURATION = calculateTime(0, 10);

    public IrisIn(Context context) {
        super(context);
    }

    /**
     * Scales the mask uniformly on both axes; a null listener is simply not attached.
     */
    private AnimatorSet buildMaskScale(Layer mask, float from, float to, AnimatorListener listener) {
        ObjectAnimator scaleX = ObjectAnimator
                .ofFloat(mask, "scaleX", from, to);
        ObjectAnimator scaleY = ObjectAnimator
                .ofFloat(mask, "scaleY", from, to);

        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.playTogether(scaleX, scaleY);
        // Duration is proportional to the part of the full mask scale range covered.
        float duration = 1.20f - 0.53f;
        // Example: 0.53 to 1.20 covers the full 0.67 and takes all of MASK_SCALE_DURATION; a
        // resume from 0.865 covers 0.335 and takes half of it.
        scaleSet.setDuration(Math.round(Math.abs(to - from) / duration
                * MASK_SCALE_DURATION));
        if (listener != null) {
            scaleSet.addListener(listener);
        }
        return scaleSet;
    }

    protected Group makeContentInner(Resources res, int contentResId,
            int shadowResId, int maskResId) {
        Group group = new Group();

        float cx = dpToPx(70);
        float cy = dpToPx(60);

        Drawable shadowDrawable = new BitmapDrawable(res,
                BitmapFactory.decodeResource(res, shadowResId));
        Layer shadow = new Layer.Sprite(shadowDrawable);
        ((BitmapDrawable) shadowDrawable).setGravity(Gravity.CENTER);
        // Shadow and content share the center point, the shadow sitting 1.5 dp lower; both start
        // at alpha 0, so nothing shows until the intro fades them in.
        shadow.setX(cx).setY(cy + dpToPx(1.5f)).setAlpha(0);
        group.addChild(shadow);

        Drawable contentDrawable = new BitmapDrawable(res,
                BitmapFactory.decodeResource(res, contentResId));
        Layer content = new Layer.Sprite(contentDrawable);
        ((BitmapDrawable) contentDrawable).setGravity(Gravity.CENTER);
        content.setX(cx).setY(cy).setAlpha(0);
        group.addChild(content);

        Drawable maskDrawable = new Layer.XferDrawable(res,
                BitmapFactory.decodeResource(res, maskResId), PorterDuff.Mode.DST_IN);
        Layer mask = new Layer.Sprite(maskDrawable);
        mask.setX(cx).setY(cy);
        // The mask must stay the third child, since every animator below fetches it with
        // getChildAt(2).
        group.addChild(mask);

        return group;
    }

    @Override
    protected Animator makeIntro(final Group group) {
        final Layer shadow = group.getChildAt(0);
        ObjectAnimator alpha1 = makeFade(shadow, 0, 1, 1);
        final Layer content = group.getChildAt(1);
        ObjectAnimator alpha2 = makeFade(content, 0, 1, 1);

        final Layer mask = group.getChildAt(2);
        // The start listener clears any rotation left by the loop and snaps the mask back to 0.53,
        // so a replayed intro always begins from the same state.
        AnimatorSet scaleSet = buildMaskScale(mask, 0.53f, 1.20f,
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Reset the initial state before the intro starts.
                        shadow.setRotate(0);
                        content.setRotate(0);
                        mask.setScaleX(0.53f).setScaleY(0.53f);
                    }

                });

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(alpha1, alpha2, scaleSet);
        animSet.setInterpolator(new DecelerateInterpolator());

        return animSet;
    }

    @Override
    protected Animator makeIntroResume(Group group) {
        Layer shadow = group.getChildAt(0);
        ObjectAnimator alpha1 = makeFade(shadow, shadow.getAlpha(), 1, 1);
        Layer content = group.getChildAt(1);
        ObjectAnimator alpha2 = makeFade(content, content.getAlpha(), 1, 1);

        Layer mask = group.getChildAt(2);
        // Starting from the mask's current scale makes buildMaskScale shorten the duration to the
        // part of the range still left.
        AnimatorSet scaleSet = buildMaskScale(mask, mask.getScaleX(), 1.20f, null);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(alpha1, alpha2, scaleSet);
        animSet.setInterpolator(new DecelerateInterpolator());

        return animSet;
    }

    @Override
    protected Animator makeLoop(Group group) {
        Layer shadow = group.getChildAt(0);
        // The "Rotate" property makes ObjectAnimator drive Layer's setRotate; shadow and content
        // turn together.
        ObjectAnimator rotate1 = ObjectAnimator.ofFloat(shadow, "Rotate", 0f,
                45f);

        Layer content = group.getChildAt(1);
        ObjectAnimator rotate2 = ObjectAnimator.ofFloat(content, "Rotate", 0f,
                45f);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(rotate1, rotate2);

        animSet.setDuration(ROTATE_DURATION);
        animSet.setInterpolator(new LinearInterpolator());
        return animSet;
    }

    @Override
    protected Animator makeLoopResume(Group group) {
        Layer shadow = group.getChildAt(0);
        float startDegree = shadow.getRotate();
        ObjectAnimator rotate1 = ObjectAnimator.ofFloat(shadow, "Rotate",
                startDegree, 45f);
        // Example: at 15 degrees the remaining 30 of 45 degrees takes two thirds of
        // ROTATE_DURATION, keeping the speed of a full turn.
        long remainDuration = Math.round((45f - startDegree) / 45f * ROTATE_DURATION);
        rotate1.setDuration(remainDuration);

        Layer content = group.getChildAt(1);
        startDegree = content.getRotate();
        ObjectAnimator rotate2 = ObjectAnimator.ofFloat(content, "Rotate",
                startDegree, 45f);

        // The content's duration comes from its own angle, so the two layers each finish their
        // turn at the fresh-loop speed even if their angles differ.
        remainDuration = Math.round((45f - startDegree) / 45f * ROTATE_DURATION);
        rotate2.setDuration(remainDuration);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(rotate1, rotate2);
        animSet.setInterpolator(new LinearInterpolator());

        return animSet;
    }

    @Override
    protected Animator makeOutro(Group group) {
        Layer shadow = group.getChildAt(0);
        // The fresh outro assumes fully visible layers and starts at alpha 1; makeOutroResume
        // starts from the current alpha instead.
        ObjectAnimator alpha1 = makeFade(shadow, 1, 0, 1);

        Layer content = group.getChildAt(1);
        ObjectAnimator alpha2 = makeFade(content, 1, 0, 1);

        Layer mask = group.getChildAt(2);
        AnimatorSet scaleSet = buildMaskScale(mask, 1.20f, 0.53f, null);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(alpha1, alpha2, scaleSet);
        animSet.setInterpolator(new DecelerateInterpolator());

        return animSet;
    }

    @Override
    protected Animator makeOutroResume(Group group) {
        Layer shadow = group.getChildAt(0);
        ObjectAnimator alpha1 = makeFade(shadow, shadow.getAlpha(), 0, 1);

        Layer content = group.getChildAt(1);
        ObjectAnimator alpha2 = makeFade(content, content.getAlpha(), 0, 1);

        Layer mask = group.getChildAt(2);
        AnimatorSet scaleSet = buildMaskScale(mask, mask.getScaleX(), 0.53f, null);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(alpha1, alpha2, scaleSet);
        animSet.setInterpolator(new DecelerateInterpolator());

        return animSet;
    }

}
