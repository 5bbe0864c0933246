/*
 * Draws a sun or moon with a Cloudy layer on top and runs the two parts' intro and outro animators
 * together, while the loop comes from the cloud alone. The public constructor uses a fixed cloud
 * argument, and a package-private one lets MostlyShowers pass another, building it as the night
 * cloud. Fresh phases reuse the animators each part stored under "intro", "loop" and "outro";
 * resume phases rebuild them from each part's current content.
 */
package com.htc.android.animation.timeline.weather;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;

import com.htc.android.animation.timeline.Layer;
import com.htc.android.animation.timeline.Layer.Group;

public class MostlyCloudy extends Weather {

    private Weather mSunMoon;
    private Weather mCloud;
    private final boolean mIsDay;

    public MostlyCloudy(Context context, boolean isDay) {
        // Passes 2 as the cloud argument; MostlyShowers uses the package-private constructor below
        // to pass 1.
        this(context, isDay, 2);
    }

    MostlyCloudy(Context context, boolean isDay, int cloudSpriteResId) {
        super(context);
        mIsDay = isDay;
        if (isDay) {
            mSunMoon = new Sunny(context);
        } else {
            mSunMoon = new Moon(context);
        }
        mCloud = new Cloudy(context, cloudSpriteResId);
        init(context.getResources());
    }

    @Override
    public Layer.Group makeContent(Resources res) {
        Layer.Group group = new Layer.Group();

        Layer sunMoon = mSunMoon.getContent();
        // The sun or moon is added before the cloud, so the cloud comes after it in the group.
        group.addChild(sunMoon);
        // slightly adjustment for sun position.
        if (mIsDay) {
            // Only the sun is shifted; the moon keeps the position Moon's own content gives it.
            sunMoon.setX(dpToPx(6.5f)).setY(dpToPx(-8.5f));
        }

        Layer cloud = mCloud.getContent();
        // Lowers the cloud by 11.75 dp from its own placement.
        cloud.setY(dpToPx(11.75f));
        group.addChild(cloud);

        return group;
    }

    @Override
    protected Animator makeIntro(Group group) {
        Animator sunIntro = mSunMoon.getAnimations().get("intro");
        Animator cloudIntro = mCloud.getAnimations().get("intro");
        AnimatorSet animatorSet = new AnimatorSet();
        // Both parts' stored intros run at once; no interpolator is set, so each keeps its own.
        animatorSet.playTogether(sunIntro, cloudIntro);
        return animatorSet;
    }

    @Override
    protected Animator makeIntroResume(Group group) {
        // Each resume is built from the part's current content, so an interrupted outro turns back
        // from where it stopped.
        Animator sunIntro = mSunMoon.makeIntroResume((Group) mSunMoon.getContent());
        Animator cloudIntro = mCloud.makeIntroResume((Group) mCloud.getContent());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(sunIntro, cloudIntro);
        return animatorSet;
    }

    @Override
    protected Animator makeLoop(Group group) {
        // The loop is the cloud's stored "loop" animator only.
        return mCloud.getAnimations().get("loop");
    }

    @Override
    protected Animator makeLoopResume(Group group) {
        return mCloud.makeLoopResume(group);
    }

    @Override
    protected Animator makeOutro(Group group) {
        Animator sunOutro = mSunMoon.getAnimations()
                .get("outro");
        Animator cloudOutro = mCloud.getAnimations().get("outro");
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(sunOutro, cloudOutro);
        return animatorSet;
    }

    @Override
    protected Animator makeOutroResume(Group group) {
        Animator sunOutro = mSunMoon.makeOutroResume((Group) mSunMoon.getContent());
        Animator cloudOutro = mCloud.makeOutroResume((Group) mCloud.getContent());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(sunOutro, cloudOutro);
        return animatorSet;
    }

}
