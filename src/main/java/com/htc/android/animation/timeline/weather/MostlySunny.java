/*
 * Shows a sun or moon with one large cloud, playing both parts' intro and outro animators together
 * while only the cloud floats during the loop. Fresh phases reuse the sun or moon's stored "intro"
 * and "outro" animators and the cloud's own builders; resume phases rebuild from each part's
 * current state. The cloud is reset when the content is built and again each time the fresh intro
 * starts, so every fresh run begins from the same cloud state.
 */
package com.htc.android.animation.timeline.weather;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;
import android.view.animation.DecelerateInterpolator;

import com.htc.android.animation.timeline.Layer;
import com.htc.android.animation.timeline.Layer.Group;

public class MostlySunny extends Weather {

    private Weather mSunMoon;
    private Cloud mCloud;
    private final boolean mIsDay;

    public MostlySunny(Context context, boolean isDay) {
        super(context);
        mIsDay = isDay;
        if (isDay) {
            mSunMoon = new Sunny(context);
        } else {
            mSunMoon = new Moon(context);
        }
        // The large cloud is created with the animation set for mostly-sunny, separate from the
        // sets IntermittentClouds uses.
        mCloud = Cloud.Type.LARGE.create(context,
                Cloud.Anim.MOSTLY_SUNNY_CLOUD_L);
        init(context.getResources());
    }

    /**
     * Fresh start takes the stored "intro" of the sun or moon; resume builds one from its current
     * content.
     */
    private Animator makeIntroInner(boolean isFreshStart) {
        Animator sunIntroInner = isFreshStart ? mSunMoon.getAnimations().get(
                "intro") : mSunMoon.makeIntroResume((Group) mSunMoon.getContent());
        Animator cloudIntroInner = mCloud.makeIntroInner(isFreshStart);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(sunIntroInner, cloudIntroInner);
        animSet.setInterpolator(new DecelerateInterpolator());
        return animSet;
    }

    /**
     * Only the cloud moves in the loop; a fresh start passes 2 to getFloatingAnimation, and a
     * resume takes getFloatingResume.
     */
    private Animator makeLoopInner(boolean isFreshStart) {
        Animator anima;
        if (isFreshStart) {
            anima = mCloud.getFloatingAnimation(2);
        } else {
            anima = mCloud.getFloatingResume();
        }
        AnimatorSet animSet = new AnimatorSet();
        // A set with a single child; no interpolator is set, so the cloud animator keeps its own
        // timing.
        animSet.play(anima);
        return animSet;
    }

    private Animator makeOutroInner(boolean isFreshStart) {
        Animator sunOutroInner = isFreshStart ? mSunMoon.getAnimations().get(
                "outro") : mSunMoon.makeOutroResume((Group) mSunMoon.getContent());
        Animator cloudOutroInner = mCloud.makeOutroInner(isFreshStart);

        AnimatorSet animSet = new AnimatorSet();
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.playTogether(sunOutroInner, cloudOutroInner);
        return animSet;

    }

    @Override
    public Layer.Group makeContent(Resources res) {
        Layer.Group group = new Layer.Group();

        Layer sunMoon = mSunMoon.getContent();
        group.addChild(mSunMoon.getContent());

        Layer cloud = mCloud.getContent();
        // slightly adjustment for sun position.
        if (mIsDay) {
            // Only the sun is shifted, 6.5 dp right and 3.5 dp up; the moon keeps its own
            // position.
            sunMoon.setX(dpToPx(6.5f)).setY(dpToPx(-3.5f));
        }
        // Reset before the cloud is added, so the first frame shows it in its reset state.
        mCloud.reset();
        group.addChild(cloud);

        return group;
    }

    @Override
    protected Animator makeIntro(Group group) {
        Animator anim = makeIntroInner(true);
        // Resets the cloud as the fresh intro begins, clearing any offset a loop or outro left;
        // the resume intro skips this and continues from the cloud's current state.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mCloud.reset();
            }
        });
        return anim;
    }

    @Override
    protected Animator makeIntroResume(Group group) {
        return makeIntroInner(false);
    }

    @Override
    protected Animator makeLoop(Group group) {
        return makeLoopInner(true);
    }

    @Override
    protected Animator makeLoopResume(Group group) {
        return makeLoopInner(false);
    }

    @Override
    protected Animator makeOutro(Group group) {
        return makeOutroInner(true);
    }

    @Override
    protected Animator makeOutroResume(Group group) {
        return makeOutroInner(false);
    }

}
