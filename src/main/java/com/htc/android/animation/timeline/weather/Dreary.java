/*
 * Shows three clouds, either fog or solid variants chosen once in the constructor, and drives them
 * in parallel through intro, loop and outro phases. Each phase builds one AnimatorSet that plays
 * the matching animator of all three clouds together under a shared interpolator. The content root
 * holds the clouds in the order small, large, middle. Full intro and outro pass true to the cloud
 * helpers and the resume variants pass false, and a full intro also resets every cloud as it
 * starts.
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

public class Dreary extends Weather {
    private Cloud mSolidS;
    private Cloud mSolidL;
    private Cloud mSolidM;
    private Boolean mIsFog;

    /**
     * isFog is unboxed in the test below, so a null argument throws NullPointerException.
     */
    public Dreary(Context context, Boolean isFog) {
        super(context);
        mIsFog = isFog;
        if (mIsFog) {
            // Both branches give each cloud the same Anim setting; only the cloud type differs.
            mSolidS = Cloud.Type.SMALL_FOG.create(context, Cloud.Anim.DREARY_SOLID_S);
            mSolidL = Cloud.Type.LARGE_FOG.create(context, Cloud.Anim.DREARY_SOLID_L);
            mSolidM = Cloud.Type.MIDDLE_FOG.create(context, Cloud.Anim.DREARY_SOLID_M);
        } else {
            mSolidS = Cloud.Type.SMALL_SOLID.create(context, Cloud.Anim.DREARY_SOLID_S);
            mSolidL = Cloud.Type.LARGE_SOLID.create(context, Cloud.Anim.DREARY_SOLID_L);
            mSolidM = Cloud.Type.MIDDLE_SOLID.create(context, Cloud.Anim.DREARY_SOLID_M);
        }
        // Called last, once all three cloud fields are assigned.
        init(context.getResources());
    }

    /**
     * Combines the three cloud intros; isIntro is forwarded unchanged, true from makeIntro and
     * false from makeIntroResume.
     */
    private Animator makeIntroInner(boolean isIntro) {
        Animator introS = mSolidS.makeIntroInner(isIntro);
        Animator introL = mSolidL.makeIntroInner(isIntro);
        Animator introM = mSolidM.makeIntroInner(isIntro);
        AnimatorSet anis = new AnimatorSet();
        anis.playTogether(introS, introL, introM);
        // Set on the AnimatorSet, this interpolator replaces whatever the clouds' own animators
        // used.
        anis.setInterpolator(new DecelerateInterpolator());
        return anis;
    }

    /**
     * The outro counterpart: true comes from makeOutro and false from makeOutroResume.
     */
    private Animator makeOutroInner(boolean isIntro) {
        Animator outroS = mSolidS.makeOutroInner(isIntro);
        Animator outroL = mSolidL.makeOutroInner(isIntro);
        Animator outroM = mSolidM.makeOutroInner(isIntro);
        AnimatorSet anis = new AnimatorSet();
        anis.playTogether(outroS, outroL, outroM);
        anis.setInterpolator(new DecelerateInterpolator());
        return anis;
    }

    @Override
    public Layer.Group makeContent(Resources res) {
        Layer.Group root = new Layer.Group();
        Layer cloudS = mSolidS.getContent();
        // Each cloud is reset right after its layer is fetched and before it joins the root.
        mSolidS.reset();
        root.addChild(cloudS);
        Layer cloudL = mSolidL.getContent();
        mSolidL.reset();
        root.addChild(cloudL);
        Layer cloudM = mSolidM.getContent();
        mSolidM.reset();
        root.addChild(cloudM);
        return root;
    }

    @Override
    protected Animator makeIntro(Layer.Group group) {
        Animator introAnims = makeIntroInner(true);
        introAnims.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Resetting at start means a replayed intro begins from each cloud's initial
                // state, not from wherever a previous run left it.
                super.onAnimationStart(animation);
                mSolidS.reset();
                mSolidL.reset();
                mSolidM.reset();
            }
        });
        return introAnims;
    }

    @Override
    protected Animator makeIntroResume(Layer.Group group) {
        // No reset here, so a resumed intro continues from the clouds' current state.
        return makeIntroInner(false);
    }

    @Override
    protected Animator makeLoop(Layer.Group group) {
        // All three clouds get the same argument and play together under one linear interpolator.
        Animator content1 = mSolidS.getFloatingAnimation(2);
        Animator content2 = mSolidL.getFloatingAnimation(2);
        Animator content3 = mSolidM.getFloatingAnimation(2);
        AnimatorSet anis = new AnimatorSet();
        anis.playTogether(content1, content2, content3);
        anis.setInterpolator(new LinearInterpolator());
        return anis;
    }

    @Override
    protected Animator makeLoopResume(Layer.Group group) {
        // Each cloud supplies its own animator to pick its float back up.
        Animator content1 = mSolidS.getFloatingResume();
        Animator content2 = mSolidL.getFloatingResume();
        Animator content3 = mSolidM.getFloatingResume();
        AnimatorSet anis = new AnimatorSet();
        anis.playTogether(content1, content2, content3);
        anis.setInterpolator(new LinearInterpolator());
        return anis;
    }

    @Override
    protected Animator makeOutro(Layer.Group group) {
        return makeOutroInner(true);
    }

    @Override
    protected Animator makeOutroResume(Layer.Group group) {
        return makeOutroInner(false);
    }
}
