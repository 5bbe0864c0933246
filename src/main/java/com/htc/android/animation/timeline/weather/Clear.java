/*
 * Draws a clear-sky icon as a sun sprite with a mask sprite over it, and builds animators that
 * fade the sun and slide the mask along x between two shared positions. makeContent adds the sun
 * at child index 0 and the mask at index 1, and every animation method fetches them back by those
 * indices, so that order must be kept. The resume variants start from the layers' current alpha
 * and x, so a phase that was cut short continues from where it stopped. Both loop methods return
 * null.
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
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;

import com.htc.android.animation.timeline.Layer;
import com.htc.android.animation.timeline.Timeline;

public class Clear extends Weather {
    /**
     * Shared by all instances and built once. Index 0 is the sun centre, which is also where the
     * mask starts; index 1 gives the mask's rest x, and only its x is ever read.
     */
    private static PointF[] POSITIONS;
    private static final int MASK_MOVE_DURATION = Timeline.calculateTime(2, 0);

    public Clear(Context context) {
        super(context);
        ensurePositions();
        init(context.getResources());
    }

    /**
     * Uses dpToPx of whichever instance is constructed first, and the null check stops later
     * instances from rebuilding it. With these numbers the mask travels 79.6 - 43 = 36.6 dp to the
     * left.
     */
    private void ensurePositions() {
        if(POSITIONS == null) {
            float sunX = dpToPx(79.6f);
            float maskX = dpToPx(43f);
            float y = dpToPx(65f);
            POSITIONS = new PointF[] { new PointF(sunX, y), new PointF(maskX, y) };
        }
    }

    @Override
    public Layer.Group makeContent(Resources res) {
        Layer.Group root = new Layer.Group();

        float sunX = POSITIONS[0].x,
              sunY = POSITIONS[0].y;

        BitmapDrawable sunDwb = new BitmapDrawable(res, BitmapFactory.decodeResource(res, 2130837622));
        sunDwb.setGravity(Gravity.CENTER);

        Layer sun = new Layer.Sprite(sunDwb);
        sun.setX(sunX).setY(sunY).setAlpha(0f);
        root.addChild(sun);

        // The mask starts on the sun's x and 4 dp above it, not at POSITIONS[1]; the intro slides
        // it from here to the rest x.
        float maskX = POSITIONS[0].x,
              maskY = POSITIONS[0].y + dpToPx(-4);

        // DST_OUT is the PorterDuff mode that clears destination pixels where the source is
        // opaque.
        Layer.Sprite mask = new Layer.Sprite(new Layer.XferDrawable(res,
                        BitmapFactory.decodeResource(res, 2130837638), PorterDuff.Mode.DST_OUT));
        mask.setX(maskX).setY(maskY);
        root.addChild(mask);

        return root;
    }

    @Override
    protected Animator makeIntro(Layer.Group content) {
        final Layer sun = content.getChildAt(0);
        ObjectAnimator fadeIn = makeFade(sun, 0, 1, 1);

        final Layer mask = content.getChildAt(1);
        float maskStartX = POSITIONS[0].x,
              maskEndX = POSITIONS[1].x;
        Animator maskMove = makeXMove(mask, maskStartX, maskEndX, Math.abs(maskEndX - maskStartX), MASK_MOVE_DURATION);
        // Resetting at start puts the sun back to transparent and the mask on the sun's x. A
        // replayed intro then begins from the initial pose even after a resume or an outro has
        // moved the layers.
        maskMove.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                sun.setAlpha(0);
                mask.setX(POSITIONS[0].x);
            }
        });

        AnimatorSet aniSet = new AnimatorSet();
        aniSet.playTogether(fadeIn, maskMove);
        aniSet.setInterpolator(new DecelerateInterpolator());
        return aniSet;
    }

    @Override
    protected Animator makeIntroResume(Layer.Group content) {
        Layer sun = content.getChildAt(0);
        ObjectAnimator fadeIn = makeFade(sun, sun.getAlpha(), 1, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());

        Layer mask = content.getChildAt(1);
        float maskStartX = mask.getX(),
              maskEndX = POSITIONS[1].x;
        // The distance argument is the full span between POSITIONS[0] and POSITIONS[1], not the
        // shorter gap left from the mask's current x. The outro resume does the same.
        Animator maskMove = makeXMove(mask, maskStartX, maskEndX, Math.abs(maskEndX - POSITIONS[0].x), MASK_MOVE_DURATION);

        AnimatorSet aniSet = new AnimatorSet();
        aniSet.playTogether(fadeIn, maskMove);
        aniSet.setInterpolator(new DecelerateInterpolator());

        return aniSet;
    }

    @Override
    protected Animator makeLoop(Layer.Group content) {
        // No loop phase is built for clear weather, so null is returned here and in
        // makeLoopResume.
        return null;
    }

    @Override
    protected Animator makeLoopResume(Layer.Group content) {
        return null;
    }

    @Override
    protected Animator makeOutro(Layer.Group content) {
        Layer sun = content.getChildAt(0);
        // The four keyframes are spaced evenly, so the sun stays opaque for the first two thirds
        // of the progress and fades only in the last third while the mask slides back.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(sun, "Alpha",
                new float[] {1, 1, 1, 0});
        fadeOut.setDuration(MASK_MOVE_DURATION);

        Layer mask = content.getChildAt(1);
        float maskStartX = POSITIONS[1].x,
              maskEndX = POSITIONS[0].x;
        Animator maskMove = makeXMove(mask, maskStartX, maskEndX, Math.abs(maskEndX - POSITIONS[1].x), MASK_MOVE_DURATION);

        AnimatorSet aniSet = new AnimatorSet();
        aniSet.playTogether(fadeOut, maskMove);
        aniSet.setInterpolator(new DecelerateInterpolator());
        return aniSet;
    }

    @Override
    protected Animator makeOutroResume(Layer.Group content) {
        Layer sun = content.getChildAt(0);
        ObjectAnimator fadeOut = makeFade(sun, sun.getAlpha(), 0, 1);
        fadeOut.setInterpolator(new DecelerateInterpolator());

        Layer mask = content.getChildAt(1);
        float maskStartX = mask.getX(),
              maskEndX = POSITIONS[0].x;
        Animator maskMove = makeXMove(mask, maskStartX, maskEndX, Math.abs(maskEndX - POSITIONS[1].x), MASK_MOVE_DURATION);

        AnimatorSet aniSet = new AnimatorSet();
        aniSet.playTogether(fadeOut, maskMove);
        aniSet.setInterpolator(new DecelerateInterpolator());
        return aniSet;
    }
}
