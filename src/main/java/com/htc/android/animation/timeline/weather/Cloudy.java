/*
 * Shows a cloudy sky by composing two Cloud instances, an extra-large cloud and a solid middle
 * cloud, whose content layers become children of this group. Intro and outro play both clouds'
 * animators together under a decelerate interpolator. The loop and its resume animate only the
 * solid cloud's floating, since the extra-large type has no float amplitude.
 */
package com.htc.android.animation.timeline.weather;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.htc.android.animation.timeline.Layer;

public class Cloudy extends Weather {
    private final int mLoopCount;
    private Cloud mXl, mSolidM;

    public Cloudy(Context context) {
        // A loop count of 2 adds two extra passes, giving three floating cycles per loop.
        this(context, 2);
    }

    Cloudy(Context context, int loopCount) {
        super(context);

        mLoopCount = loopCount;
        mXl = Cloud.Type.XLARGE.create(context, Cloud.Anim.CLOUDY_XL);
        mSolidM = Cloud.Type.MIDDLE_SOLID.create(context, Cloud.Anim.CLOUDY_SOLID_M);
        init(context.getResources());
    }

    private Animator makeIntroInner(boolean from0) {
        AnimatorSet aniSet = new AnimatorSet();

        Animator xlIntro = mXl.makeIntroInner(from0);
        Animator solidMIntro = mSolidM.makeIntroInner(from0);

        aniSet = new AnimatorSet();
        aniSet.playTogether(xlIntro, solidMIntro);
        aniSet.setInterpolator(new DecelerateInterpolator());
        return aniSet;
    }

    private Animator makeOutroInner(boolean outro0) {
        Animator xlOutro = mXl.makeOutroInner(outro0);
        Animator solidOutro = mSolidM.makeOutroInner(outro0);

        AnimatorSet aniSet = new AnimatorSet();
        aniSet.playTogether(xlOutro, solidOutro);
        aniSet.setInterpolator(new DecelerateInterpolator());
        return aniSet;
    }

    @Override
    public Layer.Group makeContent(Resources res) {
        Layer.Group root = new Layer.Group();

        Layer xl = mXl.getContent();
        // Each cloud is reset to its intro pose with alpha 0 before it is attached, so the first
        // fresh intro starts where the layers already are.
        mXl.reset();
        root.addChild(xl);

        Layer solidM = mSolidM.getContent();
        mSolidM.reset();
        root.addChild(solidM);

        return root;
    }

    @Override
    protected Animator makeIntro(Layer.Group content) {
        Animator animator = makeIntroInner(true);
        // Resetting both clouds at start restores the intro y and the floating Time, as well as x
        // and alpha, before a replayed intro runs.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mXl.reset();
                mSolidM.reset();
            }
        });
        return animator;
    }

    @Override
    protected Animator makeIntroResume(Layer.Group content) {
        return makeIntroInner(false);
    }

    @Override
    protected Animator makeLoop(Layer.Group content) {
        // Only the solid cloud floats here; with mLoopCount 2 its Time sweeps from 0 to 2π three
        // times.
        Animator loop = mSolidM.getFloatingAnimation(mLoopCount);
        loop.setInterpolator(new LinearInterpolator());
        return loop;
    }

    @Override
    protected Animator makeLoopResume(Layer.Group content) {
        Animator loopResume = mSolidM.getFloatingResume();
        loopResume.setInterpolator(new LinearInterpolator());
        return loopResume;
    }

    @Override
    protected Animator makeOutro(Layer.Group content) {
        return makeOutroInner(true);
    }

    @Override
    protected Animator makeOutroResume(Layer.Group content) {
        return makeOutroInner(false);
    }
}
