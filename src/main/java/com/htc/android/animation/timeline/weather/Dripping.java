/*
 * Builds weather animations out of small sprites: showers, rain, sleet, snow, thunder bolts, and
 * mixes of these with each other or with a single fixed sprite. Each concrete Dripping creates
 * Drop timelines whose Piece sprites are driven by keyframe tracks from Anim, anchors them in
 * makeContent, and assembles intro, loop and outro animators from the drops' own animators.
 * endLoop jumps straight to an end pose without animating. RainSnowMixed, ThunderShowers and
 * FreezingRain own other Dripping instances and merge those parts' animators with their own. Every
 * weather constructor calls the relevant Constants init methods before it touches Drop.Type,
 * because Anim captures the Prop keyframe arrays once, when it loads.
 */
package com.htc.android.animation.timeline.weather;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemProperties;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.htc.android.animation.timeline.Layer;
import com.htc.android.animation.timeline.Timeline;
import com.htc.android.animation.timeline.weather.Constants.ShowerProp;
import com.htc.android.animation.timeline.weather.Constants.SnowProp;
import com.htc.android.animation.timeline.weather.Constants.ThunderProp;

import java.util.Map;

/**
 * Subclasses fill mDrops, and usually mPosition and mDropCount, in their constructors before
 * calling init. The shared make* methods here only iterate mDrops, so a subclass that leaves it
 * null overrides makeIntro and makeOutroInner, as ThunderShowers and FreezingRain do.
 */
public abstract class Dripping extends Weather {
    /**
     * Integer percentages read from system properties and divided by 100. With the properties
     * unset, the three end-row scales are 0.47, 0.78 and 1.10. They are read once, when the class
     * is initialised, so a running process ignores later property changes.
     */
    private static final float END_ROW0_SCALE = (float) SystemProperties.getInt("debug.rain.scale2", 47) / 100;
    private static final float END_ROW1_SCALE = (float) SystemProperties.getInt("debug.rain.scale1", 78) / 100;
    private static final float END_ROW2_SCALE = (float) SystemProperties.getInt("debug.rain.scale2", 110) / 100;
    /**
     * Start-delay step between ending rows: in Rain the second drop of each column waits one step
     * and the ending drops wait two.
     */
    private static final int END_ROW_DELAY = Timeline.calculateTime(0, 7);
    /**
     * Length of one loop cycle. normalizeTime divides by it, and Drop, Rain, Shower and Thunder
     * loop sets use it as their duration.
     */
    private static final int DRIPPING_DURATION = calculateTime(8, 0);

    /**
     * Anchor of the first drop column. It is copied from the caller's PointF, so later changes to
     * the argument do not move the drops.
     */
    protected PointF mPosition;
    /**
     * Drop timelines owned by this instance. ThunderShowers and FreezingRain leave it null and
     * work through their parts instead.
     */
    protected Drop[] mDrops;
    /**
     * For Rain and Shower this is the number of two-drop columns, and a value below 6 selects the
     * partly evaluator. Thunder, Snow and ColdSnow store their plain drop count.
     */
    protected int mDropCount;

    Dripping(Context context) {
        super(context);
    }

    @Override
    protected Animator makeIntro(Layer.Group content) {
        int length = mDrops.length;
        Animator[] animators = new Animator[length];
        for (int i = 0; i < length; ++i) {
            animators[i] = mDrops[i].makeIntro();
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        return animatorSet;
    }

    @Override
    protected Animator makeOutro(Layer.Group content) {
        return makeOutroInner();
    }

    @Override
    protected Animator makeIntroResume(Layer.Group content) {
        return null;
    }

    @Override
    protected Animator makeOutroResume(Layer.Group content) {
        return makeOutroInner();
    }

    /**
     * Drop.makeOutro supplies only the end value 0, so each piece's current alpha is read when its
     * animator starts, and drops that are already hidden stay hidden. ThunderShowers calls this
     * method directly on its parts, and composite subclasses override it to fade their parts too.
     */
    Animator makeOutroInner() {
        int length = mDrops.length;
        Animator[] animators = new Animator[length];
        for (int i = 0; i < length; ++i) {
            animators[i] = mDrops[i].makeOutro();
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        return animatorSet;
    }

    /**
     * Picks one of Piece's two PointF evaluators for the Xy track and passes sizeScale through
     * unchanged. Rain loops use 0.7 here, and its end rows use the END_ROW scales.
     */
    private static TypeEvaluator<PointF> getEvaluator(boolean isPartly, float sizeScale) {
        return isPartly ? new Piece.PartlyPointFEvaluator(sizeScale) : new Piece.PointFEvaluator(sizeScale);
    }

    /**
     * Converts a frame plus tenth offset into a fraction of one loop cycle through calculateTime,
     * suitable as a Keyframe fraction. normalizeTime(8, 0) is exactly 1 because DRIPPING_DURATION
     * is calculateTime(8, 0).
     */
    static float normalizeTime(int frame, int offsetTenth) {
        return (float) calculateTime(frame, offsetTenth) / DRIPPING_DURATION;
    }

    /**
     * Gives the same fraction one calculateTime unit earlier, a keyframe just before the one
     * normalizeTime gives for the same arguments. For example, normalizePreTime(8, 0) is just
     * under 1.
     */
    static float normalizePreTime(int frame, int offsetTenth) {
        return (float) (calculateTime(frame, offsetTenth) - 1) / DRIPPING_DURATION;
    }

    /**
     * Maps a weather condition to the Drop.Type drawn for it. NONE and THUNDER carry null, so code
     * that uses getDropType has to handle a null result.
     */
    public enum Type {
        NONE(null),
        SHOWER(Drop.Type.SHOWER),
        THUNDER(null),
        RAIN(Drop.Type.RAIN),
        FLURRIES(Drop.Type.FLURRY),
        SLEET(Drop.Type.SLEET),
        ICE(Drop.Type.FLURRY),
        SNOW(Drop.Type.FLURRY),
        FREEZING_RAIN(Drop.Type.SHOWER),
        RAIN_SNOW_MIXED(Drop.Type.RAIN)
        ;

        private final Drop.Type mDropType;

        private Type(Drop.Type dropType) {
            mDropType = dropType;
        }

        Drop.Type getDropType() {
            return mDropType;
        }
    }

    /**
     * Rain-and-snow mix. An inner Rain without an ending supplies the falling drops, and this
     * class's six drops (three snow/rain pairs) fade in at fixed SnowProp end positions once that
     * rain loop is over.
     */
    static class RainSnowMixed extends Dripping {
        /**
         * Inner Rain built with its ending switched off, so its loop stops after the falling phase
         * and this class supplies the end pose.
         */
        private Dripping mRain;

        RainSnowMixed(Context context, int dropCount, PointF p1, PointF p2) {
            super(context);
            // Prop init runs before any Drop.Type is touched. Drop.Type's constants reference
            // Anim, and Anim stores the Prop keyframe array references when its class loads.
            Constants.ShowerProp.init();
            Constants.SnowProp.init();
            // The inner rain alternates RAIN and FLURRY drops and is anchored at p1.
            mRain = new Rain(context, Drop.Type.RAIN, Drop.Type.FLURRY, dropCount, p1, false);
            // Six slots filled as pairs, with SNOW0 in even slots and RAIN in odd slots. endLoop
            // and makeFade depend on this order and on the even length.
            mDrops = new Drop[6];
            // Each bitmap is decoded once and shared by the three drops of its kind.
            Bitmap snow = Drop.Type.SNOW0.loadBitmap(context);
            Bitmap rain = Drop.Type.RAIN.loadBitmap(context);
            for (int i = 0, len = mDrops.length; i < len; ++i) {
                mDrops[i] = Drop.Type.SNOW0.create(context, snow);
                // The pre-increment fills the odd slot in the same pass, so the loop runs three
                // times for six slots.
                mDrops[++i] = Drop.Type.RAIN.create(context, rain);
            }
            mPosition = new PointF(p2.x, p2.y);
            init(context.getResources());
        }

        @Override
        void endLoop() {
            // Jumps straight to the mixed end pose. Pair k puts its snow drop at
            // POSITIONS_SNOW_MIXED_END[k] with SCALES_END[k], and its rain drop at
            // POSITIONS_RAIN_MIXED_END[k] with the RAIN end scale of 0.68. k runs from 0 to 2, so
            // these arrays need three entries.
            for (int i = 0, len = mDrops.length, k = 0; i < len; ++i, ++k) {
                endDrop(mDrops[i], SnowProp.POSITIONS_SNOW_MIXED_END[k], SnowProp.SCALES_END[k]);
                endDrop(mDrops[++i], SnowProp.POSITIONS_RAIN_MIXED_END[k], mDrops[i].mType.mEndScale);
            }
        }

        @Override
        protected Layer.Group makeContent(Resources resources) {
            Layer.Group group = new Layer.Group();
            group.addChild(mRain.getContent());
            for (int i = 0, len = mDrops.length; i < len; ++i) {
                final Drop drop = mDrops[i];
                drop.reset();
                group.addChild((Piece) drop.getContent());
            }
            return group;
        }

        @Override
        protected Animator makeIntro(Layer.Group content) {
            // The inner rain's intro and this class's hide-and-reset intro start together.
            Animator rainIntro = mRain.makeIntro(mRain.getControl());
            Animator superIntro = super.makeIntro(content);
            AnimatorSet mixAnimatorSet = new AnimatorSet();
            mixAnimatorSet.playTogether(rainIntro, superIntro);
            return mixAnimatorSet;
        }

        @Override
        protected Animator makeLoop(Layer.Group content) {
            // The rain falls for its full loop, and only then do the six mixed drops fade in at
            // their end positions.
            Animator rainLoop = mRain.makeLoop(mRain.getControl());
            Animator fadeAnimatorSet = makeFade(true);
            AnimatorSet mixAnimatorSet = new AnimatorSet();
            mixAnimatorSet.playSequentially(rainLoop, fadeAnimatorSet);
            mixAnimatorSet.setInterpolator(new LinearInterpolator());
            return mixAnimatorSet;
        }

        @Override
        Animator makeOutroInner() {
            // Rain and mixed drops fade out together. makeFade(false) starts each drop from the
            // alpha it has when this animator is built.
            Animator rainOutro = mRain.makeOutro(mRain.getControl());
            Animator fadeAnimatorSet = makeFade(false);
            AnimatorSet mixAnimatorSet = new AnimatorSet();
            mixAnimatorSet.playTogether(rainOutro, fadeAnimatorSet);
            return mixAnimatorSet;
        }

        /**
         * reset sets alpha to 0 first, and the chained setters then place the piece and make it
         * fully opaque.
         */
        private void endDrop(Drop drop, PointF p, float scale) {
            drop.reset();
            Piece piece = (Piece) drop.getContent();
            piece.setXy(p).setScale(scale).setAlpha(1.0f);
        }

        /**
         * Builds one alpha animator per drop, running from its alpha at build time to end (1 for
         * fading in, 0 for fading out). i advances twice per pass and y once, so y indexes the
         * SnowProp end arrays by pair.
         */
        private Animator makeFade(boolean fadeIn) {
            final float end = fadeIn ? 1f : 0f;
            int length = mDrops.length;
            Animator[] animators = new Animator[length];
            for (int i = 0, y = 0; i < length; ++i) {
                float scale;
                PointF pos;
                float alphaStart;
                // The start alpha is read now, not when the animator starts. The start listener
                // later snaps the piece back to this value.
                alphaStart = ((Piece) mDrops[i].getContent()).getAlpha();
                scale = SnowProp.SCALES_END[y];
                pos = SnowProp.POSITIONS_SNOW_MIXED_END[y];
                animators[i] = makeDropFade(mDrops[i], pos, scale, alphaStart, end);

                ++i;
                Drop drop = mDrops[i];
                alphaStart = ((Piece) drop.getContent()).getAlpha();
                // Rain drops keep their type's end scale, while snow drops take the per-pair
                // SCALES_END value.
                scale = drop.mType.mEndScale;
                pos = SnowProp.POSITIONS_RAIN_MIXED_END[y];
                animators[i] = makeDropFade(drop, pos, scale, alphaStart, end);
                ++y;
            }

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            // setDuration on an AnimatorSet applies to each child, so every fade runs for
            // ANIM_DURATION_INTRO.
            animatorSet.setDuration(Constants.ANIM_DURATION_INTRO);
            return animatorSet;
        }

        @Override
        protected Animator makeLoopResume(Layer.Group content) {
            return null;
        }

        /**
         * Animates the piece's Alpha setter. On start the listener resets the drop and then places
         * it at p with the given scale and start alpha, so the fade begins from the end pose
         * rather than from wherever the loop left the drop.
         */
        private Animator makeDropFade(final Drop drop, final PointF p, final float scale, float start, float end) {
            final Piece piece = (Piece) drop.getContent();
            ObjectAnimator animator = ObjectAnimator.ofFloat(piece, "Alpha", start, end);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    drop.reset();
                    piece.setXy(p).setScale(scale).setAlpha(start);
                }
            });
            return animator;
        }
    }

    /**
     * Composite of a one-bolt Thunder and a shower or rain part. It has no drops of its own and
     * forwards every phase to its two parts.
     */
    static class ThunderShowers extends Dripping {

        /**
         * Column offset of 10 dp horizontally and 0 vertically. It is computed on the first
         * construction and then shared by every ThunderShowers.
         */
        private static PointF sDiff;
        private Dripping[] mParts;

        ThunderShowers(Context context, PointF thunderPos, Drop.Type type, int dropCount, PointF p) {
            super(context);
            Constants.ThunderProp.init();
            Constants.ShowerProp.init();
            if (sDiff == null)
                sDiff = new PointF(dpToPx(10f), dpToPx(0f));

            mParts = new Dripping[2];
            // A dropCount of 1 makes Thunder create only its main bolt.
            mParts[0] = new Thunder(context, 1, thunderPos);
            // SHOWER yields a Shower and SLEET a Rain, both with endings, anchored 3 × 10 dp = 30
            // dp to the right of p.
            switch (type) {
                case SHOWER:
                    mParts[1] = new Shower(context, type, dropCount, new PointF(p.x + sDiff.x * 3, p.y + sDiff.y * 3));
                    break;
                case SLEET:
                    mParts[1] = new Rain(context, type, dropCount, new PointF(p.x + sDiff.x * 3, p.y + sDiff.y * 3));
                    break;
                default:
                    break;
            }
            init(context.getResources());
        }

        @Override
        protected Layer.Group makeContent(Resources resources) {
            final Layer.Group group = new Layer.Group();
            for (int i = 0, length = mParts.length; i < length; ++i) {
                // Stacks each part's content layer, thunder first.
                group.addChild(mParts[i].getContent());
            }
            return group;
        }

        @Override
        protected Animator makeIntro(Layer.Group content) {
            int length = mParts.length;
            Animator[] animators = new Animator[length];
            for (int i = 0; i < length; ++i) {
                // Passes this group to each part. Dripping.makeIntro, which Thunder, Shower and
                // Rain inherit, never reads its argument.
                animators[i] = mParts[i].makeIntro(content);
            }
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            return animatorSet;
        }

        @Override
        protected Animator makeLoop(Layer.Group content) {
            int length = mParts.length;
            Animator[] animators = new Animator[length];
            for (int i = 0; i < length; ++i) {
                animators[i] = mParts[i].makeLoop(content);
            }
            // Stretches the thunder loop to 1.5 × DRIPPING_DURATION using integer math; for
            // example, 1001 becomes 1501. setDuration on the thunder's set reaches each nested
            // drop track and replaces the DRIPPING_DURATION set there.
            animators[0].setDuration(DRIPPING_DURATION * 3 / 2);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            animatorSet.setInterpolator(new LinearInterpolator());
            return animatorSet;
        }

        @Override
        protected Animator makeLoopResume(Layer.Group content) {
            return null;
        }

        @Override
        Animator makeOutroInner() {
            int length = mParts.length;
            Animator[] animators = new Animator[length];
            for (int i = 0; i < length; ++i) {
                animators[i] = mParts[i].makeOutroInner();
            }
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            return animatorSet;
        }

        @Override
        void endLoop() {
            // Guards against an empty or missing parts array, then snaps each part to its own end
            // pose.
            if (mParts == null || mParts.length == 0)
                return;
            mParts[0].endLoop();
            if (mParts.length > 1)
                mParts[1].endLoop();
        }
    }

    /**
     * Lightning bolt drops sharing one anchor. The main bolt is always created, and a dropCount
     * above 1 adds two small bolts.
     */
    static class Thunder extends Dripping {

        Thunder(Context context, int dropCount, PointF position) {
            super(context);
            Constants.ThunderProp.init();
            mDrops = new Drop[dropCount];
            // create(context) without a bitmap makes each bolt decode its own copy of its
            // resource.
            mDrops[0] = Drop.Type.THUNDER_M.create(context);
            // Slots 1 and 2 are filled only when dropCount is above 1, so a count of 3 fills the
            // array exactly.
            if (dropCount > 1) {
                mDrops[1] = Drop.Type.THUNDER_S1.create(context);
                mDrops[2] = Drop.Type.THUNDER_S2.create(context);
            }
            mPosition = new PointF(position.x, position.y);
            mDropCount = dropCount;
            init(context.getResources());
        }

        @Override
        protected Layer.Group makeContent(Resources resources) {
            final Layer.Group group = new Layer.Group();
            for (int i = 0, length = mDrops.length; i < length; ++i) {
                Layer piece = mDrops[i].getContent();
                ((Piece) piece).setAnchor(mPosition.x, mPosition.y);
                mDrops[i].reset();
                group.addChild(piece);
            }
            return group;
        }

        @Override
        protected Animator makeLoop(Layer.Group content) {
            int length = mDrops.length;
            Animator[] animators = new Animator[length];
            for (int i = 0; i < length; ++i) {
                animators[i] = mDrops[i].makeLoop(0, getEvaluator(false, 1f));
            }
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.setDuration(DRIPPING_DURATION);
            return animatorSet;
        }

        @Override
        protected Animator makeLoopResume(Layer.Group content) {
            return null;
        }

        @Override
        protected Animator makeOutro(Layer.Group content) {
            AnimatorSet animatorSet = null;
            if (mDrops != null && mDrops.length > 0) {
                int length = mDrops.length;
                Animator[] animators = new Animator[length];
                for (int i = 0; i < length; ++i) {
                    Piece piece = (Piece) mDrops[i].getContent();
                    animators[i] = ObjectAnimator.ofFloat(piece, "Alpha", 0.0f, 0.0f);
                }
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animators);
            }
            return animatorSet;
        }

        @Override
        protected void endLoop() {
            for (int i = 0, length = mDrops.length; i < length; ++i) {
                mDrops[i].end(null);
            }
        }
    }

    /**
     * A shower without an ending followed by one extra sprite at p2, which fades in after the
     * shower loop and stays visible until the outro.
     */
    static class FreezingRain extends Dripping {
        private Dripping mShower;
        /**
         * Sprite created in makeContent. Intro, loop, endLoop and outro only change its alpha.
         */
        private Layer mFreezingRain;

        FreezingRain(Context context, int dropCount, PointF p1, PointF p2) {
            super(context);
            Constants.ShowerProp.init();
            // The private Shower constructor always uses SHOWER drops and no ending, so the shower
            // loop stops after its falling phase.
            mShower = new Shower(context, dropCount, new PointF(p1.x, p1.y));
            mPosition = new PointF(p2.x, p2.y);
            init(context.getResources());
        }

        @Override
        protected Layer.Group makeContent(Resources resources) {
            Layer.Group group = new Layer.Group();
            group.addChild(mShower.getContent());
            // Decodes the resource id directly with BitmapFactory. The drawable is centred, and
            // the sprite starts at mPosition with alpha 0.
            Bitmap bitmap = BitmapFactory.decodeResource(resources, 2130837621);
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            drawable.setGravity(Gravity.CENTER);
            mFreezingRain = new Layer.Sprite(drawable);
            mFreezingRain.setX(mPosition.x).setY(mPosition.y).setAlpha(0f);
            group.addChild(mFreezingRain);
            return group;
        }

        @Override
        protected Animator makeIntro(Layer.Group content) {
            // Returns the shower's intro unchanged apart from an extra start listener, which hides
            // the sprite again whenever the intro plays.
            Animator showerIntro = mShower.makeIntro(mShower.getControl());
            showerIntro.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    mFreezingRain.setAlpha(0f);
                }
            });
            return showerIntro;
        }

        @Override
        protected Animator makeLoop(Layer.Group content) {
            // Passes this group to the shower; Shower.makeLoop never reads its argument.
            Animator showerLoop = mShower.makeLoop(content);
            // The sprite fades from 0 to 1 only after the shower loop has finished.
            ObjectAnimator fadeAnimatorSet = ObjectAnimator.ofFloat(mFreezingRain, "Alpha", 0f, 1f);
            fadeAnimatorSet.setDuration(Constants.ANIM_DURATION_INTRO);

            AnimatorSet mixAnimatorSet = new AnimatorSet();
            mixAnimatorSet.playSequentially(showerLoop, fadeAnimatorSet);
            mixAnimatorSet.setInterpolator(new LinearInterpolator());
            return mixAnimatorSet;

        }

        @Override
        protected void endLoop() {
            // Only the sprite is set to its final alpha.
            mFreezingRain.setAlpha(1.f);
        }

        @Override
        protected Animator makeLoopResume(Layer.Group content) {
            return null;
        }

        @Override
        Animator makeOutroInner() {
            Animator showerOutro = mShower.makeOutroInner();
            // The start alpha is read when this animator is built. If the sprite is still at 0 at
            // that point, the fade stays at 0.
            Animator fadeAnimatorSet = ObjectAnimator.ofFloat(mFreezingRain, "Alpha", mFreezingRain.getAlpha(), 0.f);
            AnimatorSet mixAnimatorSet = new AnimatorSet();
            mixAnimatorSet.playTogether(showerOutro, fadeAnimatorSet);
            return mixAnimatorSet;
        }

    }

    /**
     * Columns of two drops each, spaced 10 dp apart, plus a row of ending drops that take part
     * only in the ending phase.
     */
    static class Rain extends Dripping {
        private static PointF sDiff;
        /**
         * NEGATIVE_INFINITY marks the FLURRY lift as not yet computed; makeContent then sets it to
         * -3 dp once.
         */
        private static float sSnowYOffset = Float.NEGATIVE_INFINITY;
        /**
         * False only when the mixed-type constructor gets flag false, as in RainSnowMixed's inner
         * rain; makeLoop then returns only the falling phase.
         */
        private final boolean mHasEnding;

        Rain(Context context, Drop.Type type, int dropCount, PointF p) {
            this(context, type, dropCount, p, dropCount);
        }

        Rain(Context context, Drop.Type type, int dropCount, PointF p, int puddleCount) {
            super(context);
            Constants.ShowerProp.init();
            // Slots 0 to 2·dropCount−1 hold the drop columns and the rest are ending drops. For
            // example, dropCount 4 with the default puddleCount gives 8 column drops and 4 ending
            // drops, 12 in all.
            mDrops = new Drop[dropCount * 2 + puddleCount];
            // One decoded bitmap is shared by every drop of this Rain.
            Bitmap bitmap = type.loadBitmap(context);
            for (int i = 0, length = mDrops.length; i < length; ++i) {
                mDrops[i] = type.create(context, bitmap);
            }
            mPosition = new PointF(p.x, p.y);
            mDropCount = dropCount;
            mHasEnding = true;
            init(context.getResources());
        }

        Rain(Context context, Drop.Type type1, Drop.Type type2, int dropCount, PointF p) {
            this(context, type1, type2, dropCount, p, true);
        }

        private Rain(Context context, Drop.Type type1, Drop.Type type2, int dropCount, PointF p, boolean flag) {
            super(context);
            Constants.ShowerProp.init();
            // Holds dropCount columns of two plus dropCount ending drops. Each pass of the fill
            // loop writes two slots, so dropCount must be even for 3·dropCount slots to fill
            // without writing past the end.
            mDrops = new Drop[dropCount * 3];
            Drop.Type[] types = new Drop.Type[] { type1, type2 };
            Bitmap[] bitmaps = new Bitmap[] { type1.loadBitmap(context), type2.loadBitmap(context) };
            int k = 1;
            // Pair order alternates within the drop rows; the remaining pairs keep one order
            for (int i = 0, length = mDrops.length, j = 0; i < length;) {
                mDrops[i] = types[j].create(context, bitmaps[j]);
                ++i;
                mDrops[i] = types[k].create(context, bitmaps[k]);
                if (i >= dropCount * 2) {
                    int n = k;
                    k = j;
                    j = n;
                }
                ++i;
                int n = k;
                k = j;
                j = n;
            }
            mPosition = new PointF(p.x, p.y);
            mDropCount = dropCount;
            mHasEnding = flag;
            init(context.getResources());
        }

        @Override
        protected Layer.Group makeContent(Resources resources) {
            Layer.Group group = new Layer.Group();
            float x = mPosition.x, y = mPosition.y;
            if (sDiff == null)
                sDiff = new PointF(dpToPx(10f), dpToPx(0f));
            if (sSnowYOffset == Float.NEGATIVE_INFINITY)
                sSnowYOffset = dpToPx(-3f);
            Drop drop;
            Piece piece;
            for (int i = 0, length = mDropCount * 2; i < length; i += 2) {
                for (int j = 0; j < 2; ++j) {
                    drop = mDrops[i + j];
                    piece = (Piece) drop.getContent();
                    piece.setAnchor(x, drop.mType == Drop.Type.FLURRY ? y + sSnowYOffset : y);
                    drop.reset();
                    group.addChild(piece);
                }
                x += sDiff.x;
                y += sDiff.y;
            }
            x = mPosition.x;
            y = mPosition.y;
            // Ending drops are not reset here; their ending animators reset them when they start.
            for (int i = mDropCount * 2, length = mDrops.length; i < length; ++i) {
                drop = mDrops[i];
                piece = (Piece) drop.getContent();
                piece.setAnchor(x, drop.mType == Drop.Type.FLURRY ? y + sSnowYOffset : y);
                group.addChild(piece);
                x += sDiff.x;
                y += sDiff.y;
            }
            return group;
        }

        @Override
        protected Animator makeLoop(Layer.Group content) {
            // Only the column drops loop; the ending drops are left for the ending phase.
            int length = mDropCount * 2, index = 0;
            Animator[] animators = new Animator[length];
            int multiplier = ShowerProp.DELAY_MS.length, delay = 0;
            // Fewer than six columns selects the partly evaluator here and a 1.2 end-row factor
            // further down.
            final boolean isPartly = (mDropCount < 6);
            for (int i = 0; i < length; ++i) {
                animators[i] = mDrops[i].makeLoop(ShowerProp.DELAY_MS[delay], getEvaluator(isPartly, 0.7f));
                ++delay;
                // Delay indexes run from 0 to multiplier−2 and then wrap to index, which stays 0,
                // so the last DELAY_MS entry is never used. With four entries the drops get
                // indexes 0, 1, 2, 0, 1, 2 and so on.
                if (delay >= multiplier - 1)
                    delay = index;
            }

            AnimatorSet dropLoopAnimatorSet = new AnimatorSet();
            dropLoopAnimatorSet.playTogether(animators);
            dropLoopAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    for (int j = 0; j < length; ++j) {
                        final Drop drop = mDrops[j];
                        final Piece piece = (Piece) drop.getContent();
                        // Rescaled on every start of this set: each column drop gets its type's
                        // end scale times a random factor in [0.6, 1.3). For RAIN (0.68) that
                        // gives 0.408 up to just under 0.884.
                        final float scale = drop.mType.mEndScale * (0.6f + (float) Math.random() * 0.7f);

                        piece.setScaleX(scale).setScaleY(scale);
                    }
                }
            });
            // setDuration on the set is applied to each child, matching the DRIPPING_DURATION each
            // drop loop already carries.
            dropLoopAnimatorSet.setDuration(DRIPPING_DURATION);

            // RainSnowMixed's inner rain stops here, and its owner supplies the end pose.
            if (!mHasEnding) {
                return dropLoopAnimatorSet;
            }

            // With the property defaults, the row scales are 1.10, 0.78 and 0.47. The partly
            // factor raises them to 1.32, 0.936 and 0.564.
            float factor = isPartly ? 1.2f : 1f;
            Animator[] fadeAnimators = new Animator[mDrops.length];
            TypeEvaluator<PointF> evaluator_12 = getEvaluator(isPartly, END_ROW0_SCALE * factor);
            TypeEvaluator<PointF> evaluator_7 = getEvaluator(isPartly, END_ROW1_SCALE * factor);
            TypeEvaluator<PointF> evaluator_2 = getEvaluator(isPartly, END_ROW2_SCALE * factor);
            // The first drop of each column ends at once with evaluator_2, and the second after
            // END_ROW_DELAY with evaluator_7. The ending drops wait twice that and use
            // evaluator_12. Because length is even, i always lands on a column's first drop.
            for (int i = 0; i < length; ++i) {
                fadeAnimators[i] = makeDropEnding(mDrops[i], 0, evaluator_2);
                ++i;
                fadeAnimators[i] = makeDropEnding(mDrops[i], END_ROW_DELAY, evaluator_7);
            }
            for (int i = length, len = fadeAnimators.length; i < len; ++i) {
                fadeAnimators[i] = makeDropEnding(mDrops[i], END_ROW_DELAY * 2, evaluator_12);
            }
            AnimatorSet fadeAnimatorSet = new AnimatorSet();
            fadeAnimatorSet.playTogether(fadeAnimators);
            // This duration replaces each child's own duration, but start delays are kept, so the
            // rows still stagger.
            fadeAnimatorSet.setDuration(Constants.ANIM_DURATION_INTRO);

            AnimatorSet loopAnimatorSet = new AnimatorSet();
            // The falling phase plays first, then the staggered endings.
            loopAnimatorSet.playSequentially(dropLoopAnimatorSet, fadeAnimatorSet);
            loopAnimatorSet.setInterpolator(new LinearInterpolator());
            return loopAnimatorSet;
        }

        @Override
        void endLoop() {
            int length = mDropCount * 2, i = 0;
            final int len = mDrops.length;
            final boolean isPartly = (mDropCount < 6);
            final float factor = isPartly ? 1.2f : 1f;
            TypeEvaluator<PointF> evaluator_12 = getEvaluator(isPartly, END_ROW0_SCALE * factor);
            TypeEvaluator<PointF> evaluator_7 = getEvaluator(isPartly, END_ROW1_SCALE * factor);
            TypeEvaluator<PointF> evaluator_2 = getEvaluator(isPartly, END_ROW2_SCALE * factor);
            for (i = 0; i < length; ++i) {
                mDrops[i].end(evaluator_2);
                ++i;
                mDrops[i].end(evaluator_7);
            }

            // length is even, so the for loop exits with i equal to length, and this loop
            // continues at the first ending drop.
            while (i < len) {
                mDrops[i].end(evaluator_12);
                ++i;
            }
        }

        @Override
        protected Animator makeLoopResume(Layer.Group content) {
            return null;
        }

        /**
         * Pairs the drop's ending keyframes (positions only for the shower-style types) with an
         * alpha track from ShowerProp.OPACITIES_END, both delayed by the row delay. On start the
         * drop is reset and given its type's end scale, which replaces the random loop scale.
         */
        private Animator makeDropEnding(final Drop drop, int delay, TypeEvaluator<PointF> evaluator) {
            Animator animator = drop.makeEnding(delay, evaluator);
            final Piece piece = (Piece) drop.getContent();
            Animator endAnimator = ObjectAnimator.ofPropertyValuesHolder(piece,
                    PropertyValuesHolder.ofKeyframe("Alpha", ShowerProp.OPACITIES_END));
            endAnimator.setStartDelay(delay);
            endAnimator.setDuration(Constants.ANIM_DURATION_INTRO);
            AnimatorSet ending = new AnimatorSet();
            ending.playTogether(animator, endAnimator);
            ending.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    drop.reset();
                    piece.setScaleX(drop.mType.mEndScale).setScaleY(drop.mType.mEndScale);
                }
            });
            return ending;
        }
    }

    /**
     * Columns of two same-type drops spaced 10 dp apart. Only the first drop of each column has an
     * ending.
     */
    static class Shower extends Dripping {

        private static PointF sDiff;
        /**
         * False only through the three-argument private constructor, which FreezingRain uses.
         */
        private final boolean mHasEnding;

        private Shower(Context context, int dropCount, PointF p) {
            this(context, Drop.Type.SHOWER, dropCount, p, false);
        }

        Shower(Context context, Drop.Type type, int dropCount, PointF p) {
            this(context, type, dropCount, p, true);
        }

        private Shower(Context context, Drop.Type type, int dropCount, PointF p, boolean hasEnding) {
            super(context);
            Constants.ShowerProp.init();
            // dropCount columns of two drops each; for example, dropCount 5 gives 10 drops in 5
            // columns.
            mDrops = new Drop[dropCount * 2];
            Bitmap bitmap = type.loadBitmap(context);
            for (int i = 0, length = mDrops.length; i < length; ++i) {
                mDrops[i] = type.create(context, bitmap);
            }
            mPosition = new PointF(p.x, p.y);
            mDropCount = dropCount;
            mHasEnding = hasEnding;
            init(context.getResources());
        }

        @Override
        protected Layer.Group makeContent(Resources resources) {
            Layer.Group group = new Layer.Group();
            float x = mPosition.x, y = mPosition.y;
            if (sDiff == null)
                sDiff = new PointF(dpToPx(10f), dpToPx(0f));
            Piece piece;
            for (int i = 0, length = mDrops.length; i < length; i += 2) {
                piece = (Piece) mDrops[i].getContent();
                piece.setAnchor(x, y);
                group.addChild(piece);
                piece = (Piece) mDrops[i + 1].getContent();
                piece.setAnchor(x, y);
                group.addChild(piece);
                x += sDiff.x;
                y += sDiff.y;
            }

            return group;
        }

        @Override
        protected Animator makeLoop(Layer.Group content) {
            int length = mDrops.length;
            Animator[] animators = new Animator[length];
            // Delay indexes count down from the last DELAY_MS entry and wrap, so unlike Rain every
            // entry is used. With four entries the drops get indexes 3, 2, 1, 0, 3 and so on.
            int multiplier = ShowerProp.DELAY_MS.length, delay = multiplier - 1;
            final boolean isPartly = (mDropCount < 6);
            for (int i = 0; i < length; ++i) {
                animators[i] = mDrops[i].makeLoop(ShowerProp.DELAY_MS[delay], getEvaluator(isPartly, 1f));
                if (--delay < 0)
                    delay = multiplier - 1;
            }
            AnimatorSet loopAnimatorSet = new AnimatorSet();
            loopAnimatorSet.playTogether(animators);
            loopAnimatorSet.setDuration(DRIPPING_DURATION);

            // FreezingRain's shower stops here, and a linear interpolator is set only on this
            // path.
            if (!mHasEnding) {
                loopAnimatorSet.setInterpolator(new LinearInterpolator());
                return loopAnimatorSet;
            }

            // Only even slots, the first drop of each column, get an ending; for example, 10 drops
            // give 5 ending animators.
            Animator[] fadeAnimators = new Animator[length / 2];
            for (int i = 0, j = 0, len = fadeAnimators.length; i < len; ++i, j += 2) {
                fadeAnimators[i] = makeDropEnding(mDrops[j], isPartly);
            }
            AnimatorSet fadeAnimatorSet = new AnimatorSet();
            fadeAnimatorSet.playTogether(fadeAnimators);
            fadeAnimatorSet.setDuration(Constants.ANIM_DURATION_INTRO);

            AnimatorSet dropLoopAnimatorSet = new AnimatorSet();
            dropLoopAnimatorSet.playSequentially(loopAnimatorSet, fadeAnimatorSet);
            dropLoopAnimatorSet.setInterpolator(new LinearInterpolator());
            return dropLoopAnimatorSet;
        }

        @Override
        protected Animator makeLoopResume(Layer.Group content) {
            return null;
        }

        @Override
        void endLoop() {
            int length = mDrops.length;
            for (int i = 0; i < length; i += 2) {
                mDrops[i].end(null);
            }

        }

        /**
         * Drop.makeEnding already resets the drop to alpha 0 on start. For the full pattern, a
         * second start listener is added after that one, so it runs after it and sets alpha back
         * to 1. For partly patterns, the drop instead fades to 1 alongside the ending, and the
         * pair starts 100 ms late.
         */
        private Animator makeDropEnding(final Drop drop, boolean isPartly) {
            Animator ending = drop.makeEnding(0, getEvaluator(isPartly, 1f));
            if (!isPartly) {
                ending.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        final Layer piece = drop.getContent();
                        piece.setAlpha(1f);

                    }
                });
            } else {
                final Layer piece = drop.getContent();
                Animator fade = ObjectAnimator.ofFloat(piece, "Alpha", 1f);
                fade.setDuration(calculateTime(0, 1));
                AnimatorSet d = new AnimatorSet();
                d.playTogether(ending, fade);
                d.setStartDelay(100);
                return d;
            }
            return ending;
        }
    }

    /**
     * Up to thirteen flakes, each with its own SNOW type and keyframe set, all anchored at one
     * point. After the loop, the first three settle at fixed end positions.
     */
    static class Snow extends Dripping {

        /**
         * Drop i uses types[i], so dropCount must not exceed the 13 entries here.
         */
        private static final Drop.Type[] types = new Drop.Type[] { Drop.Type.SNOW0, Drop.Type.SNOW1, Drop.Type.SNOW2, Drop.Type.SNOW3, Drop.Type.SNOW4, Drop.Type.SNOW5,
                Drop.Type.SNOW6, Drop.Type.SNOW7, Drop.Type.SNOW8, Drop.Type.SNOW9, Drop.Type.SNOW10, Drop.Type.SNOW11, Drop.Type.SNOW12 };

        Snow(Context context, int dropCount, PointF p) {
            super(context);
            Constants.SnowProp.init();
            mDrops = new Drop[dropCount];
            // Every SNOW type names the same resource id, so one decoded bitmap serves all flakes.
            Bitmap bitmap = types[0].loadBitmap(context);
            for (int i = 0; i < dropCount; ++i) {
                mDrops[i] = types[i].create(context, bitmap);
            }
            mPosition = new PointF(p.x, p.y);
            mDropCount = dropCount;
            init(context.getResources());
        }

        @Override
        protected Layer.Group makeContent(Resources resources) {
            Layer.Group group = new Layer.Group();
            // All flakes share one anchor and differ only through their keyframe tracks.
            float x = mPosition.x, y = mPosition.y;
            Piece piece;
            for (int i = 0, length = mDrops.length; i < length; ++i) {
                piece = (Piece) mDrops[i].getContent();
                piece.setAnchor(x, y);
                group.addChild(piece);
            }
            return group;
        }

        @Override
        protected Animator makeLoop(Layer.Group content) {
            Animator[] animators = new Animator[mDrops.length];
            for (int i = 0, length = animators.length; i < length; ++i)
                animators[i] = mDrops[i].makeLoop(0, getEvaluator(false, 1f));
            AnimatorSet loopAnimatorSet = new AnimatorSet();
            loopAnimatorSet.playTogether(animators);
            loopAnimatorSet.setDuration(SnowProp.ANIM_DURATION);
            loopAnimatorSet.setInterpolator(new LinearInterpolator());

            // Only SNOW0 to SNOW2 define ending keyframes, and those animate alpha only; for other
            // types makeEnding returns null. The ending therefore covers the first three flakes
            // and needs a dropCount of at least 3.
            final int length = 3;
            animators = new Animator[length];
            for (int i = 0; i < length; ++i) {
                animators[i] = mDrops[i].makeEnding(0, getEvaluator(false, 1f));
            }
            AnimatorSet fadeAnimatorSet = new AnimatorSet();
            fadeAnimatorSet.playTogether(animators);
            fadeAnimatorSet.setDuration(Constants.ANIM_DURATION_INTRO);
            // When the ending set starts, the first three flakes are moved to their SnowProp end
            // positions and scales, and every flake's alpha is set to 0.
            fadeAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    Piece piece;
                    for (int i = 0, length = mDrops.length; i < length; ++i) {
                        piece = (Piece) mDrops[i].getContent();
                        if (i < 3) {
                            piece.setXy(SnowProp.POSITIONS_END[i]).setScale(SnowProp.SCALES_END[i]);
                        }
                        piece.setAlpha(0f);
                    }
                }
            });

            AnimatorSet dropLoopAnimatorSet = new AnimatorSet();
            dropLoopAnimatorSet.playSequentially(loopAnimatorSet, fadeAnimatorSet);
            dropLoopAnimatorSet.setInterpolator(new LinearInterpolator());
            return dropLoopAnimatorSet;
        }

        @Override
        void endLoop() {
            Piece piece;
            for (int i = 0, length = mDrops.length; i < length; ++i) {
                piece = (Piece) mDrops[i].getContent();
                if (i < 3) {
                    piece.setXy(SnowProp.POSITIONS_END[i]).setScale(SnowProp.SCALES_END[i]).setAlpha(1f);
                } else
                    piece.setAlpha(0f);
            }

        }

        @Override
        protected Animator makeLoopResume(Layer.Group content) {
            return null;
        }

    }

    /**
     * Three SNOW_M flakes at fixed anchors from SnowProp.COLD_ANCHOR, looping with staggered
     * delays and no ending phase.
     */
    static class ColdSnow extends Dripping {

        ColdSnow(Context context) {
            super(context);
            SnowProp.init();
            mDrops = new Drop[3];
            Bitmap bitmap = Drop.Type.SNOW_M.loadBitmap(context);
            for (int i = 0; i < 3; ++i) {
                mDrops[i] = Drop.Type.SNOW_M.create(context, bitmap);
            }
            mPosition = new PointF(0, 0);
            mDropCount = 3;
            init(context.getResources());
        }

        @Override
        protected Layer.Group makeContent(Resources resources) {
            Layer.Group group = new Layer.Group();
            Piece piece;
            for (int i = 0, length = mDrops.length; i < length; ++i) {
                piece = (Piece) mDrops[i].getContent();
                piece.setAnchor(SnowProp.COLD_ANCHOR[i].x, SnowProp.COLD_ANCHOR[i].y);
                group.addChild(piece);
            }
            return group;
        }

        @Override
        protected Animator makeLoop(Layer.Group content) {
            Animator[] animators = new Animator[mDrops.length];
            for (int i = 0, length = animators.length; i < length; ++i)
                animators[i] = mDrops[i].makeLoop(SnowProp.DELAY_M[i], getEvaluator(false, 1f));
            AnimatorSet loopAnimatorSet = new AnimatorSet();
            loopAnimatorSet.playTogether(animators);
            loopAnimatorSet.setDuration(SnowProp.ANIM_DURATION);
            loopAnimatorSet.setInterpolator(new LinearInterpolator());
            return loopAnimatorSet;
        }

        @Override
        protected Animator makeLoopResume(Layer.Group content) {
            return null;
        }

    }

    /**
     * One sprite plus its keyframe recipe. Type picks the bitmap, the Anim tracks and an end
     * scale, and the make* methods turn those tracks into animators on the Piece returned by
     * getContent.
     */
    static class Drop extends Timeline {

        /**
         * Track order shared by Anim's arrays: slot 0 is Xy, 1 Alpha, 2 Scale and 3 Rotate.
         * ObjectAnimator resolves each name to the matching setter on Piece.
         */
        private static final String[] ANIM_PROP_NAMES = new String[] { "Xy", "Alpha", "Scale", "Rotate" };

        /**
         * Keyframe tracks per drop style: loop tracks in mKeyframes and ending tracks in
         * mEndingKeyframes, both indexed like ANIM_PROP_NAMES. Absent tracks stay null and
         * makePropAnim skips them. The Prop arrays are referenced, not copied, when this enum
         * loads.
         */
        private enum Anim {
            SHOWER(ShowerProp.POSITIONS, ShowerProp.OPACITIES, ShowerProp.POSITIONS_END), THUNDER_S1(ThunderProp.S1_POSITIONS, ThunderProp.S1_OPACITIES,
                    null), THUNDER_S2(ThunderProp.S2_POSITIONS, ThunderProp.S2_OPACITIES, null), THUNDER_M(ThunderProp.M_POSITIONS, ThunderProp.M_OPACITIES,
                                    null), RAIN(ShowerProp.POSITIONS_RAIN, ShowerProp.OPACITIES_RAIN, ShowerProp.POSITIONS_END), SNOW0(SnowProp.POSITIONS[0],
                                            SnowProp.OPACITIES[0], SnowProp.SCALES[0], SnowProp.ROTATIONS[0], SnowProp.OPACITIES_END), SNOW1(
                                                            SnowProp.POSITIONS[1], SnowProp.OPACITIES[1], SnowProp.SCALES[1], SnowProp.ROTATIONS[1],
                                                                            SnowProp.OPACITIES_END), SNOW2(SnowProp.POSITIONS[2], SnowProp.OPACITIES[2], SnowProp.SCALES[2],
                                                                                            SnowProp.ROTATIONS[2], SnowProp.OPACITIES_END), SNOW3(SnowProp.POSITIONS[3], SnowProp.OPACITIES[3],
                                                                                                            SnowProp.SCALES[3], SnowProp.ROTATIONS[3]), SNOW4(SnowProp.POSITIONS[4], SnowProp.OPACITIES[4], SnowProp.SCALES[4],
                                                                                                                            SnowProp.ROTATIONS[4]), SNOW5(SnowProp.POSITIONS[5], SnowProp.OPACITIES[5], SnowProp.SCALES[5], SnowProp.ROTATIONS[5]), SNOW6(
                                                                                                                            SnowProp.POSITIONS[6],
                                                                                                                                            SnowProp.OPACITIES[6],
                                                                                                                                            SnowProp.SCALES[6],
                                                                                                                                            SnowProp.ROTATIONS[6]), SNOW7(SnowProp.POSITIONS[7], SnowProp.OPACITIES[7], SnowProp.SCALES[7], SnowProp.ROTATIONS[7]), SNOW8(
                                                                                                                                                            SnowProp.POSITIONS[8],
                                                                                                                                                                            SnowProp.OPACITIES[8],
                                                                                                                                                                            SnowProp.SCALES[8],
                                                                                                                                                                            SnowProp.ROTATIONS[8]), SNOW9(
                                                                                                                                                                                            SnowProp.POSITIONS[9],
                                                                                                                                                                                            SnowProp.OPACITIES[9],
                                                                                                                                                                                            SnowProp.SCALES[9],
                                                                                                                                                                                            SnowProp.ROTATIONS[9]), SNOW10(
                                                                                                                                                                                                            SnowProp.POSITIONS[10],
                                                                                                                                                                                                            SnowProp.OPACITIES[10],
                                                                                                                                                                                                            SnowProp.SCALES[10],
                                                                                                                                                                                                            SnowProp.ROTATIONS[10]), SNOW11(
                                                                                                                                                                                                                            SnowProp.POSITIONS[11],
                                                                                                                                                                                                                            SnowProp.OPACITIES[11],
                                                                                                                                                                                                                            SnowProp.SCALES[11],
                                                                                                                                                                                                                            SnowProp.ROTATIONS[11]), SNOW12(
                                                                                                                                                                                                                                            SnowProp.POSITIONS[12],
                                                                                                                                                                                                                                            SnowProp.OPACITIES[12],
                                                                                                                                                                                                                                            SnowProp.SCALES[12],
                                                                                                                                                                                                                                            SnowProp.ROTATIONS[12]), SNOW_M(
                                                                                                                                                                                                                                                            SnowProp.POSITIONS_M,
                                                                                                                                                                                                                                                            SnowProp.OPACITIES_M,
                                                                                                                                                                                                                                                            SnowProp.SCALES_M,
                                                                                                                                                                                                                                                            SnowProp.ROTATIONS_M);

            private final Keyframe[][] mKeyframes = new Keyframe[ANIM_PROP_NAMES.length][];
            private final Keyframe[][] mEndingKeyframes = new Keyframe[ANIM_PROP_NAMES.length][];

            /**
             * Loop position and alpha plus an ending position track, which is null for the thunder
             * styles.
             */
            private Anim(Keyframe[] positions, Keyframe[] opacities, Keyframe[] positionsEnding) {
                mKeyframes[0] = positions;
                mKeyframes[1] = opacities;
                mEndingKeyframes[0] = positionsEnding;
            }

            /**
             * Four loop tracks with no ending.
             */
            private Anim(Keyframe[] positions, Keyframe[] opacities, Keyframe[] scales, Keyframe[] rotations) {
                mKeyframes[0] = positions;
                mKeyframes[1] = opacities;
                mKeyframes[2] = scales;
                mKeyframes[3] = rotations;
            }

            /**
             * Four loop tracks plus an ending alpha track; SNOW0 to SNOW2 use this form.
             */
            private Anim(Keyframe[] positions, Keyframe[] opacities, Keyframe[] scales, Keyframe[] rotations, Keyframe[] endingOpacities) {
                mKeyframes[0] = positions;
                mKeyframes[1] = opacities;
                mKeyframes[2] = scales;
                mKeyframes[3] = rotations;
                mEndingKeyframes[1] = endingOpacities;
            }
        }

        /**
         * Each constant pairs a drawable resource id with an Anim and the scale used in the end
         * pose. SHOWER, RAIN, FLURRY and SLEET all use Anim.SHOWER and differ only in bitmap and
         * end scale.
         */
        enum Type {
            SHOWER(2130837633, Anim.SHOWER, 1f), RAIN(2130837628, Anim.SHOWER, 0.68f), FLURRY(
                            2130837635, Anim.SHOWER, .11f), SLEET(2130837634, Anim.SHOWER, .75f), THUNDER_S1(
                                            2130837642, Anim.THUNDER_S1, 1f), THUNDER_S2(2130837642,
                                                            Anim.THUNDER_S2, 1f), THUNDER_M(2130837641, Anim.THUNDER_M, 1), SNOW0(
                                                                            2130837635, Anim.SNOW0, 1f), SNOW1(2130837635,
                                                                                            Anim.SNOW1, 1f), SNOW2(2130837635, Anim.SNOW2, 1f), SNOW3(
                                                                                                            2130837635, Anim.SNOW3, 1f), SNOW4(2130837635, Anim.SNOW4,
                                                                                                                            1f), SNOW5(2130837635, Anim.SNOW5, 1f), SNOW6(2130837635,
                                                                                                                                            Anim.SNOW6, 1f), SNOW7(2130837635, Anim.SNOW7, 1f), SNOW8(
                                                                                                                                                            2130837635, Anim.SNOW8, 1f), SNOW9(2130837635,
                                                                                                                                                                            Anim.SNOW9, 1f), SNOW10(2130837635,
                                                                                                                                                                                            Anim.SNOW10, 1f), SNOW11(2130837635, Anim.SNOW11, 1f), SNOW12(
                                                                                                                                                                                                            2130837635,
                                                                                                                                                                                                            Anim.SNOW12, 1f), SNOW_M(
                                                                                                                                                                                                                            2130837635,
                                                                                                                                                                                                                            Anim.SNOW_M, 1f);

            private final int mImage;
            private final Anim mAnim;
            private final float mEndScale;

            private Type(int bitmapResId, Anim anim, float scale) {
                mImage = bitmapResId;
                mAnim = anim;
                mEndScale = scale;
            }

            /**
             * Without a bitmap the Drop decodes its own copy of the resource; Thunder uses this
             * path.
             */
            private Drop create(Context context) {
                return create(context, null);
            }

            private Drop create(Context context, Bitmap bitmap) {
                return bitmap == null ? new Drop(context, this) : new Drop(context, this, bitmap);
            }

            /**
             * Decodes a fresh bitmap on every call, so the Dripping constructors decode once and
             * pass the result to create for each drop.
             */
            private Bitmap loadBitmap(Context context) {
                return BitmapFactory.decodeResource(context.getResources(), mImage);
            }
        }

        /**
         * May be shared with other drops of the same Dripping; each drop wraps it in its own
         * BitmapDrawable.
         */
        private final Bitmap mBitmap;
        /**
         * The Dripping subclasses read mEndScale and the FLURRY identity from this.
         */
        private Type mType;

        private Drop(Context context, Type type) {
            super(context);
            mType = type;
            mBitmap = BitmapFactory.decodeResource(context.getResources(), type.mImage);
            init(context.getResources());
        }

        private Drop(Context context, Type type, Bitmap bitmap) {
            super(context);
            mType = type;
            mBitmap = bitmap;
            init(context.getResources());
        }

        @Override
        public Layer onCreateContent(Resources r) {
            Drawable drawable = new BitmapDrawable(r, mBitmap);
            ((BitmapDrawable) drawable).setGravity(Gravity.CENTER);
            Piece piece = new Piece(drawable);
            piece.setAlpha(0.0f);
            return piece;
        }

        /**
         * Prefers the ending positions and falls back to the loop positions. With an evaluator,
         * the pose is evaluator.evaluate(1, first, last), so Piece's evaluator can apply its size
         * scale; with null it is the last keyframe value. Alpha becomes 1 and scale the type's end
         * scale.
         */
        void end(TypeEvaluator<PointF> evaluator) {
            Piece p = (Piece) getContent();
            Keyframe[] k = mType.mAnim.mEndingKeyframes[0] == null ? mType.mAnim.mKeyframes[0] : mType.mAnim.mEndingKeyframes[0];
            final int length = k.length - 1;
            PointF s = (PointF) k[0].getValue();
            PointF e, v = (PointF) k[Math.max(length, 0)].getValue();
            e = evaluator != null ? evaluator.evaluate(1f, s, v) : v;
            p.setXy(e).setAlpha(1.0f).setScaleX(mType.mEndScale).setScaleY(mType.mEndScale);
        }

        /**
         * Returns the piece to its first loop position with alpha 0; scale and rotation keep their
         * current values.
         */
        void reset() {
            Piece p = (Piece) getContent();
            p.setXy((PointF) mType.mAnim.mKeyframes[0][0].getValue()).setAlpha(0.0f);
        }

        @Override
        public Map<String, Animator> onCreateAnimation(Layer content) {
            return null;
        }

        /**
         * Alpha stays at 0 throughout. The animator exists so that its start listener resets the
         * drop whenever the intro plays.
         */
        private Animator makeIntro() {
            Piece p = (Piece) getContent();
            ObjectAnimator animator = ObjectAnimator.ofFloat(p, "Alpha", 0.0f, 0.0f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    reset();
                }
            });
            return animator;
        }

        /**
         * Returns null when the Anim has no loop tracks. Otherwise the tracks run together after
         * delay for DRIPPING_DURATION, which an enclosing set's setDuration may replace.
         */
        private Animator makeLoop(int delay, TypeEvaluator<PointF> evaluator) {
            Piece p = (Piece) getContent();
            AnimatorSet animatorSet = makePropAnim(p, mType.mAnim.mKeyframes, evaluator);
            if (animatorSet != null) {
                animatorSet.setStartDelay(delay);
                animatorSet.setDuration(DRIPPING_DURATION);
            }
            return animatorSet;
        }

        /**
         * Returns null for styles without ending tracks, namely the thunder styles and SNOW3 and
         * above. On start the drop is reset, so an ending always begins from the first loop
         * position at alpha 0.
         */
        private Animator makeEnding(int delay, TypeEvaluator<PointF> evaluator) {
            Piece p = (Piece) getContent();
            AnimatorSet animatorSet = makePropAnim(p, mType.mAnim.mEndingKeyframes, evaluator);
            if (animatorSet != null) {
                animatorSet.setStartDelay(delay);
                animatorSet.setDuration(Constants.ANIM_DURATION_INTRO);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        reset();
                    }
                });
            }
            return animatorSet;
        }

        /**
         * Only the end value is given, so the start alpha is read from the piece when the animator
         * starts.
         */
        Animator makeOutro() {
            final Piece p = (Piece) getContent();
            ObjectAnimator animator = ObjectAnimator.ofFloat(p, "Alpha", 0.0f);
            return animator;
        }

        /**
         * Builds one ObjectAnimator per non-null track and plays them together. Only the Xy track
         * in slot 0 gets the PointF evaluator; the others interpolate floats. Returns null when
         * every track is null.
         */
        private AnimatorSet makePropAnim(Piece target, Keyframe[][] keyframes, TypeEvaluator<PointF> evaluator) {
            ObjectAnimator animator = null;
            AnimatorSet animatorSet = null;
            AnimatorSet.Builder builder = null;
            for (int i = 0, length = keyframes.length; i < length; ++i) {
                if (keyframes[i] == null)
                    continue;
                animator = ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofKeyframe(ANIM_PROP_NAMES[i], keyframes[i]));
                if (i == 0)
                    animator.setEvaluator(evaluator);
                if (animatorSet == null) {
                    animatorSet = new AnimatorSet();
                    builder = animatorSet.play(animator);
                } else
                    builder.with(animator);
            }
            return animatorSet;
        }
    }
}
