/*
 * Builds one cloud, fog or wind layer from an image resource and an optional mask resource, and
 * moves it along x through intro, loop and outro positions taken from an Anim entry. Type entries
 * hold the resources, float amplitude, phase and fog flag, and create combines a Type with an Anim
 * into a Cloud. makeContent wraps the sprites in a Floating group whose Time property drives the
 * loop. reset returns the layer to its intro pose, and the package-visible Inner and floating
 * methods let a composite run several clouds together.
 */
package com.htc.android.animation.timeline.weather;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;

import com.htc.android.animation.timeline.Layer;

class Cloud extends Weather {
    /**
     * Created on first need from dpToPx. The same object is then shared by every cloud built
     * without an anchor, whereas a supplied anchor is copied.
     */
    private static PointF sDefaultAnchor;

    private int mCloudRes, mMaskRes;
    private Anim mAnim;
    private final PointF mAnchor;
    private final boolean mIsFog;
    private final float mPhaseX,
                        mPhaseY,
                        mFloatX,
                        mFloatY;

    private Cloud(Context context, int cloudRes, int maskRes, Anim anim, PointF anchor, PointF floatVec, PointF phaseVec, boolean isFog) {
        super(context);

        mCloudRes = cloudRes;
        mMaskRes = maskRes;
        mAnim = anim;
        mIsFog = isFog;

        if (anchor != null)
            mAnchor = new PointF(anchor.x, anchor.y);
        else {
            if(sDefaultAnchor == null)
                sDefaultAnchor = new PointF(dpToPx(66.5f), dpToPx(66.5f));
            mAnchor = sDefaultAnchor;
        }

        // A missing phase becomes -1 on both axes and a missing float vector becomes 0. create
        // passes both as null when floating is off.
        if (phaseVec != null) {
            mPhaseX = phaseVec.x;
            mPhaseY = phaseVec.y;
        } else
            mPhaseX = mPhaseY = -1;

        if (floatVec != null) {
            mFloatX = floatVec.x;
            mFloatY = floatVec.y;
        } else
            mFloatX = mFloatY = 0;

        init(context.getResources());
    }

    /**
     * Returns null unless the content is a Floating group with a non-zero float on at least one
     * axis. Each pass runs Time linearly from 0 to 2π, and the repeat count adds extra passes, so
     * loopCount 2 plays 3 cycles.
     */
    Animator getFloatingAnimation(int loopCount) {
        Layer content = getContent();
        ObjectAnimator floating = null;

        if(content instanceof Weather.Floating
                && (mFloatX != 0 || mFloatY != 0)) {
            floating = ObjectAnimator.ofFloat(content, "Time", new float[] { 0, (float)(Math.PI * 2) });
            floating.setDuration(Floating.DURATION_LOOP);
            floating.setRepeatCount(loopCount);
            floating.setInterpolator(new LinearInterpolator());
        }

        return floating;
    }

    /**
     * Continues from the current Time to 2π, with the duration scaled to the share that is left:
     * at Time π it gets DURATION_LOOP * π / 2π, which is half a loop. It ignores the float
     * amplitude, sets no repeat, and returns null only when the content is not Floating.
     */
    Animator getFloatingResume() {
        Layer content = getContent();
        ObjectAnimator floating = null;

        if(content instanceof Weather.Floating) {
            float originalTime = ((Floating)content).getTime();
            floating = ObjectAnimator.ofFloat(content, "Time", new float[] { originalTime, (float)(Math.PI * 2) });
            floating.setDuration(Math.round(Floating.DURATION_LOOP * ((float)(Math.PI * 2) - originalTime) / (float)(Math.PI * 2)));
            floating.setInterpolator(new LinearInterpolator());
        }

        return floating;
    }

    @Override
    protected Layer.Group makeContent(Resources res) {
        Floating floating = new Floating(mAnchor, mFloatX, mFloatY, mPhaseX, mPhaseY);

        // A non-zero mask id adds the mask sprite before the cloud sprite; id 0 gives a lone cloud
        // sprite.
        if(mMaskRes != 0) {
            Bitmap maskBmp = BitmapFactory.decodeResource(res, mMaskRes);
            Layer.Sprite mask = new Layer.Sprite(new Layer.XferDrawable(res, maskBmp, PorterDuff.Mode.DST_OUT));
            floating.addChild(mask);

            Bitmap cloudBmp = BitmapFactory.decodeResource(res, mCloudRes);
            BitmapDrawable cloudDwb = new BitmapDrawable(res, cloudBmp);
            cloudDwb.setGravity(Gravity.CENTER);
            Layer.Sprite cloud = new Layer.Sprite(cloudDwb);
            floating.addChild(cloud);
        } else {
            Bitmap cloudBmp = BitmapFactory.decodeResource(res, mCloudRes);
            BitmapDrawable cloudDwb = new BitmapDrawable(res, cloudBmp);
            cloudDwb.setGravity(Gravity.CENTER);
            Layer.Sprite cloud = new Layer.Sprite(cloudDwb);
            floating.addChild(cloud);
        }

        return floating;
    }

    @Override
    protected Animator makeIntro(Layer.Group content) {
        return makeIntroInner(true);
    }

    /**
     * When from0 is true the move starts at the Anim intro x with alpha 0; when false it resumes
     * from the layer's current x and alpha. The distance is always the full intro-to-loop span,
     * for example CLOUDY_XL gives |0.8 - 21.25| = 20.45 dp in pixels.
     */
    Animator makeIntroInner(boolean from0) {
        float startX = dpToPx(mAnim.mIntroPos.x),
              endX = dpToPx(mAnim.mLoopPos.x);

        Layer root = getContent();
        Animator welcomeMotion = makeXMove(root, from0 ? startX : root.getX(), endX, Math.abs(endX - startX));
        float fromAlpha = from0 ? 0 : root.getAlpha();
        // Fog clouds settle at alpha 0.4 instead of fully opaque.
        float midAlpha = (mIsFog) ? 0.4F : 1F;
        float toAlpha = (mIsFog) ? 0.4F : 1F;
        ObjectAnimator welcomeFade = makeFade(root, fromAlpha, midAlpha, toAlpha);
        AnimatorSet welcomeIntro = new AnimatorSet();
        welcomeIntro.playTogether(welcomeMotion, welcomeFade);

        return welcomeIntro;
    }

    @Override
    protected Animator makeIntroResume(Layer.Group content) {
        return makeIntroInner(false);
    }

    @Override
    protected Animator makeLoop(Layer.Group content) {
        return getFloatingAnimation(2);
    }

    @Override
    protected Animator makeLoopResume(Layer.Group content) {
        return getFloatingResume();
    }

    @Override
    protected Animator makeOutro(Layer.Group content) {
        return makeOutroInner(true);
    }

    /**
     * Mirrors makeIntroInner, moving from the loop x to the outro x. A fresh outro starts from the
     * alpha the intro ends on: 0.4 for fog, 1 otherwise.
     */
    Animator makeOutroInner(boolean from0) {
        float startX = dpToPx(mAnim.mLoopPos.x),
              endX = dpToPx(mAnim.mOutroPos.x);

        Layer root = getContent();
        Animator outroMotion = makeXMove(root, from0 ? startX : root.getX(), endX, Math.abs(endX - startX));
        ObjectAnimator outroFade = makeFade(root, from0 ? mIsFog ? 0.4F : 1F : root.getAlpha(), 0F, 1F);

        AnimatorSet welcomeIntro = new AnimatorSet();
        welcomeIntro.playTogether(outroMotion, outroFade);
        return welcomeIntro;
    }

    @Override
    protected Animator makeOutroResume(Layer.Group content) {
        return makeOutroInner(false);
    }

    @Override
    void reset() {
        float x = dpToPx(mAnim.mIntroPos.x),
              y = dpToPx(mAnim.mIntroPos.y);
        Layer.Group root = getControl();

        if(root instanceof Floating)
            ((Floating)root).setTime(0f);

        root.setX(x).setY(y).setAlpha(0f);
    }

    /**
     * Holds three dp points per entry, in intro, loop and outro order. Motion reads only x, while
     * reset also reads the intro y.
     */
    protected static enum Anim {
        // Intro, Loop, Outro
        CLOUDY_XL(new PointF(21.25f, -10.55f), new PointF(.8f, -10.55f), new PointF(-23.75f, -10.55f)),
        CLOUDY_SOLID_M(new PointF(1f, 4.25f), new PointF(20.6f, 4.25f), new PointF(41f, 4.25f)),
        PARTLY_SUNNY_CLOUD_S(new PointF(-43.55f, -21.75f), new PointF(-22.35f, -21.75f), new PointF(15.45f, -21.75f)),
        PARTLY_SUNNY_CLOUD_M(new PointF(37.1f, 1.65f), new PointF(26.75f, 1.65f), new PointF(-46.4f, 1.65f)),
        MOSTLY_SUNNY_CLOUD_L(new PointF(40.5f, 6f), new PointF(26f, 6f), new PointF(-4.5f, 6f)),
        INTERMITTENT_CLOUD_XS(new PointF(42.85f, -6.35f), new PointF(32.5f, -6.35f), new PointF(-40.65f, -6.35f)),
        INTERMITTENT_CLOUD_S(new PointF(-42.8f, -18f), new PointF(-21.6f, -18f), new PointF(16.2f, -18f)),
        INTERMITTENT_CLOUD_M(new PointF(-19.85f, 20.15f), new PointF(-6.85f, 20.15f), new PointF(57.15f, 20.15f)),
        DREARY_SOLID_S(new PointF(45.1f, -.35f), new PointF(34.75f, -.35f), new PointF(-44.9f, -.35f)),
        DREARY_SOLID_L(new PointF(-32.55f, -12f), new PointF(-11.35f, -12f), new PointF(43.95f, -12f)),
        DREARY_SOLID_M(new PointF(-4.75f, 12.9f), new PointF(5.15f, 12.9f), new PointF(57.5f, 12.9f)),
        ONE_CLOUD_XL(new PointF(25f, -20.45f), new PointF(4.5f, -20.45f), new PointF(-20f, -20.45f)),
        WINDY_WIND1(new PointF(-65f, -26.85f), new PointF(0f, -26.85f), new PointF(96f, -26.85f)),
        WINDY_WIND2(new PointF(-63.5f, 3.85f), new PointF(1.5f, 3.85f), new PointF(124.5f, 3.85f)),
        WINDY_WIND3(new PointF(-68f, 14.55f), new PointF(-10.5f, 14.55f), new PointF(95f, 14.55f));

        protected final PointF mIntroPos, mLoopPos, mOutroPos;
        Anim(final PointF introDpPos, final PointF loopDpPos, final PointF outroDpPos) {
            mIntroPos = introDpPos;
            mLoopPos = loopDpPos;
            mOutroPos = outroDpPos;
        }
    }

    /**
     * Each entry holds an image id, a mask id, a float amount on x and y, a phase on x and y, and
     * the fog flag. A mask id of 0 means no mask layer. XLARGE has zero float, so its loop
     * animator is null. The fog entries reuse the solid entries' image ids with the fog flag set.
     */
    public static enum Type {
        // Cloud
        XSMALL(2130837616, 2130837615, 12F, 0F, 0F, 0F, false),
        SMALL(2130837609, 2130837608, 12F, 0F, 2F, 1F, false),
        MIDDLE(2130837607, 2130837606, 12F, 0F, 1F, 2F, false),
        LARGE(2130837605, 2130837604, 12F, 0F, 0F, 2F, false),
        XLARGE(2130837614, 2130837613, 0F, 0F, 0F, 0F, false),
        // Solid
        SMALL_SOLID(2130837612, 0, 12F, 0F, 1F, 2F, false),
        MIDDLE_SOLID(2130837611, 0, 12F, 0F, 0F, 1F, false),
        LARGE_SOLID(2130837610, 0, 12F, 0F, 2F, 0F, false),
        // Fog
        SMALL_FOG(2130837612, 0, 12F, 0F, 1F, 2F, true),
        MIDDLE_FOG(2130837611, 0, 12F, 0F, 0F, 1F, true),
        LARGE_FOG(2130837610, 0, 12F, 0F, 2F, 0F, true),
        // Wind
        WIND1(2130837678, 0, 4F, 0F, 2F, 2F, false),
        WIND2(2130837679, 0, 4F, 0F, 3F, 1F, false),
        WIND3(2130837680, 0, 4F, 0F, 0F, 3F, false);

        final int mImage, mMask;
        final PointF mPhase;
        final PointF mFloatXy;
        final boolean mIsFog;

        Type(final int image, final int mask, final float floatXDp, final float floatYDp, final float phaseX, final float phaseY, final boolean isFog) {
            mImage = image;
            mMask = mask;
            mPhase = new PointF(phaseX, phaseY);
            mFloatXy = new PointF(floatXDp, floatYDp);
            mIsFog = isFog;
        }

        /**
         * Passes no anchor, so the shared default is used, and turns floating on.
         */
        Cloud create(Context context, Anim anim) {
            return create(context, anim, null, true);
        }

        /**
         * With isFloating false the float and phase vectors go in as null, so the cloud gets zero
         * float and no loop animator.
         */
        Cloud create(Context context, Anim anim, PointF anchor, boolean isFloating) {
            int image = mImage,
                mask = mMask;
            PointF floatXy = (isFloating) ? mFloatXy : null,
                    phase = (isFloating) ? mPhase : null;

            return new Cloud(context, image, mask, anim, anchor, floatXy, phase, mIsFog);
        }
    }
}
