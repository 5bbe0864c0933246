/*
 * Combines a haze sprite, a sun or moon scene chosen by isDay, and two drifting overlay sprites
 * drawn with DST_OUT. makeContent fixes the root's child order: haze at index 0, sun or moon
 * content at 1, first overlay group at 2, second overlay group at 3. The builders fetch layers by
 * these indices. Intro and outro fade the haze while playing the sun or moon's own matching
 * animator. The loop adds the sun or moon loop when one exists and pulses each overlay's alpha
 * along its own keyframe track while it floats.
 */
package com.htc.android.animation.timeline.weather;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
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
import com.htc.android.animation.timeline.Timeline;

public class Hazy extends Weather {
    /**
     * Given in dp; converted with dpToPx where it is used.
     */
    private final static PointF HAZE_POS = new PointF(70, 60);
    /**
     * Length of one pass of the overlay alpha tracks; every keyframe fraction below is a time
     * divided by it.
     */
    private final static int HAZY_FADE_DURATION = Timeline.calculateDuration(0, 20, 9, 10);
    /**
     * The cast makes the division floating point, so fractions between 0 and 1 survive instead of
     * truncating to 0. First overlay track: fade 1 to 0.4, back to 1, hold, fade to 0.4, hold,
     * back to 1. It ends at its starting alpha, so the next repeat begins without a jump.
     */
    private final static Keyframe HAZY1_FADE1_START = Keyframe.ofFloat((float) Timeline.calculateTime(0, 0) / HAZY_FADE_DURATION, 1);
    private final static Keyframe HAZY1_FADE1_END = Keyframe.ofFloat((float) Timeline.calculateTime(1, 0) / HAZY_FADE_DURATION, 0.4f);
    /**
     * Reuses the previous end keyframe, so this rise starts exactly where the fade stopped at 0.4.
     */
    private final static Keyframe HAZY1_FADE2_START = HAZY1_FADE1_END;
    private final static Keyframe HAZY1_FADE2_END = Keyframe.ofFloat((float) Timeline.calculateTime(3, 0) / HAZY_FADE_DURATION, 1);
    private final static Keyframe HAZY1_FADE3_START = Keyframe.ofFloat((float) Timeline.calculateTime(4, 0) / HAZY_FADE_DURATION, 1);
    private final static Keyframe HAZY1_FADE3_END = Keyframe.ofFloat((float) Timeline.calculateTime(5, 5) / HAZY_FADE_DURATION, 0.4f);
    private final static Keyframe HAZY1_FADE4_START = Keyframe.ofFloat((float) Timeline.calculateTime(6, 25) / HAZY_FADE_DURATION, 0.4f);
    private final static Keyframe HAZY1_FADE4_END = Keyframe.ofFloat((float) Timeline.calculateTime(8, 20) / HAZY_FADE_DURATION, 1);
    /**
     * Second overlay track: fade 1 to 0.4, hold, back to 1, straight down to 0.4 and up to 1, also
     * ending where it starts.
     */
    private final static Keyframe HAZY2_FADE1_START = Keyframe.ofFloat((float) Timeline.calculateTime(0, 0) / HAZY_FADE_DURATION, 1);
    private final static Keyframe HAZY2_FADE1_END = Keyframe.ofFloat((float) Timeline.calculateTime(3, 15) / HAZY_FADE_DURATION, 0.4f);
    private final static Keyframe HAZY2_FADE2_START = Keyframe.ofFloat((float) Timeline.calculateTime(4, 15) / HAZY_FADE_DURATION, 0.4f);
    private final static Keyframe HAZY2_FADE2_END = Keyframe.ofFloat((float) Timeline.calculateTime(6, 0) / HAZY_FADE_DURATION, 1);
    /**
     * Shared keyframe objects chain the fades with no hold between them.
     */
    private final static Keyframe HAZY2_FADE3_START = HAZY2_FADE2_END;
    private final static Keyframe HAZY2_FADE3_END = Keyframe.ofFloat((float) Timeline.calculateTime(7, 20) / HAZY_FADE_DURATION, 0.4f);
    private final static Keyframe HAZY2_FADE4_START = HAZY2_FADE3_END;
    private final static Keyframe HAZY2_FADE4_END = Keyframe.ofFloat((float) Timeline.calculateTime(8, 20) / HAZY_FADE_DURATION, 1);
    private final boolean mIsDay;
    /**
     * A Sunny or a Moon instance, fixed for the lifetime of this object.
     */
    private Weather mSunMoon;

    public Hazy(Context context, boolean isDay) {
        super(context);
        mIsDay = isDay;
        if (mIsDay) {
            mSunMoon = new Sunny(context);
        } else {
            mSunMoon = new Moon(context);
        }
        init(context.getResources());
    }

    private Animator makeIntroInner(final Layer.Group group, boolean isIntro) {
        // Index 0 is the haze sprite, per the child order makeContent builds.
        final Layer haze = group.getChildAt(0);
        final float fromAlpha = 0;
        final float toAlpha = 1;
        // Always 1 here, so a resume passes the same duration factor even when the haze is already
        // partly faded in.
        float duration = toAlpha - fromAlpha;
        Animator fade = makeFade(haze, isIntro ? fromAlpha : haze.getAlpha(), toAlpha, duration);
        if (isIntro) {
            // Indices 2 and 3 are the Floating groups that wrap the overlays.
            final Floating hazy1 = (Floating) group.getChildAt(2);
            final Floating hazy2 = (Floating) group.getChildAt(3);
            fade.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Reset at start, so a replayed intro fades the haze up from transparent and
                    // restarts both overlays' float from time 0.
                    haze.setAlpha(0);
                    hazy1.setTime(0);
                    hazy2.setTime(0);
                }
            });
        }
        // A full intro reuses the sun or moon's prebuilt "intro" animator from its map; a resume
        // builds a fresh one from that scene's current state.
        Animator sunMoon = isIntro ? mSunMoon.getAnimations().get("intro") : mSunMoon.makeIntroResume((Layer.Group) mSunMoon.getContent());
        AnimatorSet anis = new AnimatorSet();
        anis.playTogether(fade, sunMoon);
        anis.setInterpolator(new DecelerateInterpolator());
        return anis;
    }

    private Animator makeOutroInner(Layer.Group group, boolean isOutro) {
        Layer haze = group.getChildAt(0);
        final float fromAlpha = 1;
        final float toAlpha = 0;
        // Math.abs keeps the factor positive, 1 for this descending fade.
        float duration = Math.abs(toAlpha - fromAlpha);
        Animator fade = makeFade(haze, isOutro ? fromAlpha : haze.getAlpha(), toAlpha, duration);
        // Chosen the same way as in the intro: the stored "outro" animator, or a freshly built
        // resume.
        Animator sunMoonOutro = isOutro ? mSunMoon.getAnimations().get("outro") : mSunMoon.makeOutroResume((Layer.Group) mSunMoon.getContent());
        AnimatorSet anis = new AnimatorSet();
        anis.playTogether(fade, sunMoonOutro);
        anis.setInterpolator(new DecelerateInterpolator());
        return anis;
    }

    @Override
    public Layer.Group makeContent(Resources res) {
        Layer.Group root = new Layer.Group();
        Drawable d = new BitmapDrawable(res, BitmapFactory.decodeResource(res, 2130837623));
        ((BitmapDrawable) d).setGravity(Gravity.CENTER);
        Layer haze = new Layer.Sprite(d);
        if (mIsDay) {
            // Day haze is shrunk to 0.75.
            haze.setX(dpToPx(HAZE_POS.x)).setY(dpToPx(HAZE_POS.y)).setAlpha(0);
            haze.setScaleX(0.75f).setScaleY(0.75f);
        } else {
            // Night haze is unscaled and placed 5 dp higher; screen y grows downward.
            haze.setX(dpToPx(HAZE_POS.x)).setY(dpToPx(HAZE_POS.y - 5f)).setAlpha(0);
        }
        root.addChild(haze);
        // The sun or moon scene goes in at index 1, between the haze and the overlays.
        root.addChild(mSunMoon.getContent());
        // DST_OUT removes pixels already drawn wherever the overlay is opaque.
        Layer hazy1 = new Layer.Sprite(new Layer.XferDrawable(res, BitmapFactory.decodeResource(res, 2130837624), PorterDuff.Mode.DST_OUT));
        // Both float groups get this same PointF instance and differ only in their fourth
        // constructor argument.
        PointF hazePos = new PointF(dpToPx(HAZE_POS.x), dpToPx(HAZE_POS.y));
        Floating hazyFloat = new Floating(hazePos, 8, 0, 1, 0);
        hazyFloat.addChild(hazy1);
        root.addChild(hazyFloat);
        Layer hazy2 = new Layer.Sprite(new Layer.XferDrawable(res, BitmapFactory.decodeResource(res, 2130837625), PorterDuff.Mode.DST_OUT));
        hazyFloat = new Floating(hazePos, 8, 0, 0, 0);
        hazyFloat.addChild(hazy2);
        root.addChild(hazyFloat);
        return root;
    }

    @Override
    protected Animator makeIntro(Layer.Group group) {
        return makeIntroInner(group, true);
    }

    @Override
    protected Animator makeIntroResume(Layer.Group group) {
        return makeIntroInner(group, false);
    }

    @Override
    protected Animator makeLoop(Layer.Group group) {
        // May be null; the branch below then leaves it out of the set.
        Animator loop = mSunMoon.getAnimations().get("loop");
        PropertyValuesHolder f = PropertyValuesHolder.ofKeyframe(
                                     "Alpha",
                                     HAZY1_FADE1_START,
                                     HAZY1_FADE1_END,
                                     HAZY1_FADE2_START,
                                     HAZY1_FADE2_END,
                                     HAZY1_FADE3_START,
                                     HAZY1_FADE3_END,
                                     HAZY1_FADE4_START,
                                     HAZY1_FADE4_END
                                 );
        // Read through getContent() rather than the group parameter. Index 2 is the Floating
        // wrapper, so the alpha keyframes and the float motion both target the wrapper, not the
        // sprite inside it.
        Layer hazy1 = ((Layer.Group) getContent()).getChildAt(2);
        Animator haze1Anis = ObjectAnimator.ofPropertyValuesHolder(hazy1, f);
        haze1Anis.setDuration(HAZY_FADE_DURATION);
        ((ObjectAnimator) haze1Anis).setRepeatCount(2);
        Animator haze1FloatAnis = makeFloatingAnimation(hazy1, 2);
        f = PropertyValuesHolder.ofKeyframe(
                "Alpha",
                HAZY2_FADE1_START,
                HAZY2_FADE1_END,
                HAZY2_FADE2_START,
                HAZY2_FADE2_END,
                HAZY2_FADE3_START,
                HAZY2_FADE3_END,
                HAZY2_FADE4_START,
                HAZY2_FADE4_END
        );
        // Index 3 is the second overlay's Floating wrapper; it is animated the same way with its
        // own track.
        Layer hazy2 = ((Layer.Group) getContent()).getChildAt(3);
        Animator haze2Anis = ObjectAnimator.ofPropertyValuesHolder(hazy2, f);
        haze2Anis.setDuration(HAZY_FADE_DURATION);
        ((ObjectAnimator) haze2Anis).setRepeatCount(2);
        Animator haze2FloatAnis = makeFloatingAnimation(hazy2, 2);
        AnimatorSet anis = new AnimatorSet();
        if (loop != null) {
            anis.playTogether(loop, haze1Anis, haze1FloatAnis, haze2Anis, haze2FloatAnis);
        } else {
            anis.playTogether(haze1Anis, haze1FloatAnis, haze2Anis, haze2FloatAnis);
        }
        // Linear, so the keyframe times take effect as written instead of being eased.
        anis.setInterpolator(new LinearInterpolator());
        return anis;
    }

    @Override
    protected Animator makeLoopResume(Layer.Group group) {
        return null;
    }

    @Override
    protected Animator makeOutro(Layer.Group group) {
        return makeOutroInner(group, true);
    }

    @Override
    protected Animator makeOutroResume(Layer.Group group) {
        return makeOutroInner(group, false);
    }
}
