/*
 * Composes a sun or moon with three cloud sprites of different sizes into one scene, and builds
 * each phase's animator by running the matching animators of those parts together. Every phase has
 * a fresh-start and a resume variant, and both share one inner builder that takes an isFreshStart
 * flag. The group from makeContent holds the parts' own content layers, so the parts' animators
 * move what is drawn here. The loop involves only the clouds; the sun or moon has no part in it.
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
import com.htc.android.animation.timeline.Layer.Group;

public class IntermittentClouds extends Weather {

    private Weather mSunMoon;
    private Cloud mCloudXs;
    private Cloud mCloudS;
    private Cloud mCloudM;

    /**
     * isDay picks Sunny or Moon for the celestial layer; all four parts exist before init runs, so
     * anything init reaches through makeContent or the make* methods finds them set.
     */
    public IntermittentClouds(Context context, boolean isDay) {
        super(context);
        if (isDay) {
            mSunMoon = new Sunny(context);
        } else {
            mSunMoon = new Moon(context);
        }
        mCloudXs = Cloud.Type.XSMALL.create(context,
                Cloud.Anim.INTERMITTENT_CLOUD_XS);
        mCloudS = Cloud.Type.SMALL.create(context,
                Cloud.Anim.INTERMITTENT_CLOUD_S);
        mCloudM = Cloud.Type.MIDDLE.create(context,
                Cloud.Anim.INTERMITTENT_CLOUD_M);
        init(context.getResources());

    }

    /**
     * A fresh start reuses the animator the sun or moon stored under "intro", while a resume
     * builds a new one from its current content (for Moon, starting at the layer's current alpha).
     */
    private Animator makeIntroInner(boolean isFreshStart) {
        Animator sunIntroInner = isFreshStart ? mSunMoon.getAnimations().get(
                "intro") : mSunMoon.makeIntroResume((Group) mSunMoon.getContent());
        Animator xsIntroInner = mCloudXs.makeIntroInner(isFreshStart);
        Animator sIntroInner = mCloudS.makeIntroInner(isFreshStart);
        Animator mIntroInner = mCloudM.makeIntroInner(isFreshStart);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(sunIntroInner, xsIntroInner, sIntroInner,
                mIntroInner);
        // Setting the interpolator on the set applies decelerate to the sun and all three cloud
        // animators alike.
        animSet.setInterpolator(new DecelerateInterpolator());
        return animSet;
    }

    /**
     * Unlike intro and outro, the loop collects only the three clouds; a fresh start passes 2 to
     * each cloud's getFloatingAnimation, and a resume asks each cloud for getFloatingResume
     * instead.
     */
    private Animator makeLoopInner(boolean isFreshStart) {
        AnimatorSet animSet = new AnimatorSet();
        Animator xsAnima, sAnima, mAnima;
        if (isFreshStart) {
            xsAnima = mCloudXs.getFloatingAnimation(2);
            sAnima = mCloudS.getFloatingAnimation(2);
            mAnima = mCloudM.getFloatingAnimation(2);
        } else {
            xsAnima = mCloudXs.getFloatingResume();
            sAnima = mCloudS.getFloatingResume();
            mAnima = mCloudM.getFloatingResume();
        }
        animSet.playTogether(xsAnima, sAnima, mAnima);
        // Linear timing here replaces whatever interpolator the cloud animators carry, so the
        // floating keeps an even speed.
        animSet.setInterpolator(new LinearInterpolator());
        return animSet;
    }

    /**
     * Mirrors makeIntroInner: stored "outro" for a fresh start, rebuilt from the current content
     * for a resume.
     */
    private Animator makeOutroInner(boolean isFreshStart) {
        Animator sunOutroInner = isFreshStart ? mSunMoon.getAnimations().get(
                "outro") : mSunMoon.makeOutroResume((Group) mSunMoon.getContent());
        Animator xsOutroInner = mCloudXs.makeOutroInner(isFreshStart);
        Animator sOutroInner = mCloudS.makeOutroInner(isFreshStart);
        Animator mOutroInner = mCloudM.makeOutroInner(isFreshStart);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(sunOutroInner, xsOutroInner, sOutroInner,
                mOutroInner);
        animSet.setInterpolator(new DecelerateInterpolator());
        return animSet;
    }

    @Override
    public Layer.Group makeContent(Resources res) {
        Layer.Group group = new Layer.Group();

        Layer sunMoon = mSunMoon.getContent();
        // The sun or moon layer is shifted 6.5 dp right and 3.5 dp up; here this applies by night
        // as well, whereas MostlySunny shifts only the sun.
        sunMoon.setX(dpToPx(6.5f)).setY(dpToPx(-3.5f));
        group.addChild(sunMoon);

        Layer cloudXs = mCloudXs.getContent();
        // Each cloud is reset before being added, so the first frame shows it in its reset state.
        mCloudXs.reset();
        group.addChild(cloudXs);

        Layer cloudS = mCloudS.getContent();
        mCloudS.reset();
        group.addChild(cloudS);

        Layer cloudM = mCloudM.getContent();
        mCloudM.reset();
        group.addChild(cloudM);

        return group;
    }

    @Override
    protected Animator makeIntro(Layer.Group group) {
        Animator anim = makeIntroInner(true);
        // The fresh intro resets all three clouds when it starts, so a replay after a loop or
        // outro begins from the same state; the resume variants skip this and carry on from where
        // the clouds are.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mCloudXs.reset();
                mCloudS.reset();
                mCloudM.reset();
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
