/*
 * Provides an EditText whose default background is a two-layer drawable: a front layer that is
 * always drawn, and a multiply layer drawn over it while the field is pressed or focused and
 * tinted with a color in modes other than 1. Construction reads styled attributes into padding,
 * mode, background resource ids and tint color, then setMode builds the layered drawable for that
 * mode and applies padding and text appearance. Touch events drive the pressed state: a down fades
 * the multiply layer in through the animated drawableAlpha property, and lifting or dragging past
 * the touch slop clears it. Any other background puts the field in custom mode, where mode changes
 * leave background, padding and text appearance alone.
 */
package com.htc.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;

import com.htc.internal.R;

public class HtcEditText extends EditText {
    /**
     * Layout mode, kept to 0, 1 or 2 by setMode; it picks which pair of background drawables is
     * used and how disabled alpha and tinting behave.
     */
    private int mMode = 0;
    /**
     * Six lazily loaded drawables in three pairs (0-1 for mode 1, 2-3 for mode 0, 4-5 for mode 2);
     * the even slot of each pair is the multiply layer and the odd slot is the front layer.
     */
    private Drawable[] mAllBackgroundAssets;
    /**
     * Resource ids matching mAllBackgroundAssets slot for slot, filled by initBackgroundIdList
     * from the styled background array.
     */
    private int[] mAllBackgroundResourceIds;
    private ScaleDimDrawable mBackground;

    private AnimatorSet mDownAnimatorSet;
    private boolean mInit = false;
    /**
     * True from a touch down until the touch is lifted, cancelled or leaves the view; draw uses it
     * together with focus to decide whether the multiply layer appears.
     */
    private boolean mIsDown = false;
    /**
     * Set once a drag leaves the view plus the touch slop, so later moves and the final up are
     * ignored until the next down.
     */
    private boolean mIsMove = false;
    private boolean mIsUserSetAlpha = false;
    private int mMultiplyColor;
    private int mTouchSlop;
    
    private ObjectAnimator mDownAlphaAnimator;
    private LinearInterpolator mDownInterpolator;
    /**
     * Uniform padding from XML; when it is 0 or more it overrides every per-side value in setMode.
     */
    private int mUserPadding = -1;//-1 means use default
    private int mUserPaddingLeft = -1;
    private int mUserPaddingTop = -1;
    private int mUserPaddingRight = -1;
    private int mUserPaddingBottom = -1;
    /**
     * Default paddings come from the layered background: left and right from a dimension resource,
     * top and bottom from the front drawable's own padding.
     */
    private int mDefaultPaddingLeft = -1;
    private int mDefaultPaddingTop = -1;
    private int mDefaultPaddingRight = -1;
    private int mDefaultPaddingBottom = -1;
    private boolean mIsDownAnimating = false;

    /**
     * True when the view shows a background other than the internal layered drawable, in which
     * case setMode does not rebuild the background or touch the padding.
     */
    private boolean mIsCustomBackground;

    /**
     * Layered background for the current mode; it takes its pair of drawables and the tint filter
     * at construction, so a mode change has to build a new instance.
     */
    private class ScaleDimDrawable extends Drawable {
        private int mColor;
        private Drawable mFrontDrawable;
        private Drawable mMutiplyDrawable;
        private PorterDuffColorFilter mPorterDuffColorFilter;
        private Rect mRestPadding;

        public ScaleDimDrawable(Context applicationContext) {
            // Loads the mode's pair if not cached; the if-chain below uses the same slot mapping
            // as checkBackgroundAssets for the three valid modes.
            checkBackgroundAssets(mMode);
            if (mMode == 1) {
                if (mAllBackgroundAssets != null) {
                    mMutiplyDrawable = mAllBackgroundAssets[0];
                    mFrontDrawable = mAllBackgroundAssets[1];
                }
            } else if (mMode == 2) {
                if (mAllBackgroundAssets != null) {
                    mMutiplyDrawable = mAllBackgroundAssets[4];
                    mFrontDrawable = mAllBackgroundAssets[5];
                }
            } else {
                if (mAllBackgroundAssets != null) {
                    mMutiplyDrawable = mAllBackgroundAssets[2];
                    mFrontDrawable = mAllBackgroundAssets[3];
                }
            }
            // mColor starts at 0, so the filter is created only when the multiply color is
            // nonzero; init replaces a zero XML color with a resource color before this runs.
            if (mColor != mMultiplyColor) {
                mColor = mMultiplyColor;
                mPorterDuffColorFilter = new PorterDuffColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
            }
            initPadding();
        }


        /**
         * Needs mFrontDrawable to be set, so it runs after the pair is chosen; it also writes the
         * outer view's default padding fields that setMode reads.
         */
        private void initPadding() {
            mDefaultPaddingLeft = getResources().getDimensionPixelSize(33882113);
            mDefaultPaddingRight = mDefaultPaddingLeft;

            mRestPadding = new Rect();
            mFrontDrawable.getPadding(mRestPadding);
            mDefaultPaddingTop = mRestPadding.top;
            mDefaultPaddingBottom = mRestPadding.bottom;
        }

        public void draw(Canvas canvas) {
            if (mFrontDrawable.isVisible()) {
                mFrontDrawable.draw(canvas);
                // The multiply layer is drawn only while pressed or focused; its alpha is driven
                // by the down animation, so a press fades it in from 0 to 255.
                if (mIsDown || isFocused()) {
                    if (mMode != 1) {
                        mMutiplyDrawable.setColorFilter(mPorterDuffColorFilter);
                    }
                    mMutiplyDrawable.draw(canvas);
                } else if (mMode != 1) {
                    mMutiplyDrawable.clearColorFilter();
                }
            }
        }

        public int getIntrinsicHeight() {
            return mFrontDrawable.getIntrinsicHeight();
        }

        public int getIntrinsicWidth() {
            return mFrontDrawable.getIntrinsicWidth();
        }

        public int getOpacity() {
            return 1;
        }

        /**
         * Reports the default paddings computed in initPadding instead of the front drawable's own
         * left and right padding.
         */
        public boolean getPadding(Rect padding) {
            boolean flag = false;
            if (mFrontDrawable != null) {
                padding.left = mDefaultPaddingLeft;
                padding.top = mDefaultPaddingTop;
                padding.right = mDefaultPaddingRight;
                padding.bottom = mDefaultPaddingBottom;
                flag = true;
            }
            return flag;
        }

        public boolean isStateful() {
            return true;
        }

        /**
         * Both layers share the same bounds so the multiply layer covers the front layer exactly.
         */
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            mMutiplyDrawable.setBounds(bounds);
            mFrontDrawable.setBounds(bounds);
        }

        protected boolean onStateChange(int[] stateSet) {
            return super.onStateChange(stateSet);
        }

        public void setAlpha(int alpha) {
            mIsUserSetAlpha = true;
            mMutiplyDrawable.setAlpha(alpha);
            mFrontDrawable.setAlpha(alpha);
        }

        public void setColorFilter(ColorFilter cf) {
        }

        public boolean setVisible(boolean visible, boolean restart) {
            boolean sp = false;
            mMutiplyDrawable.setVisible(visible, restart);
            sp = mFrontDrawable.setVisible(visible, restart);
            return sp;
        }
    }

    private void onDownAnimationEnd() {
        mIsDownAnimating = false;
    }

    /**
     * Setter for the "drawableAlpha" property that the down animator drives by name; it changes
     * only the multiply layer, then invalidates to redraw.
     */
    public void setDrawableAlpha(int alpha) {
        mBackground.mMutiplyDrawable.setAlpha(alpha);
        invalidate();
    }

    private void onDownAnimationStart() {
        mIsDownAnimating = true;
    }

    /**
     * If a previous press is still animating, end() jumps it to its final value first so start()
     * restarts the fade from 0.
     */
    private void startDownAnimation() {
        mIsDown = true;
        if (mIsDownAnimating) {
            mDownAnimatorSet.end();
        }
        mDownAnimatorSet.start();
    }

    private void startMoveAnimation() {
        mIsDown = false;
        invalidate();
    }

    private void startUpAnimation() {
        mIsDown = false;
        invalidate();
    }

    /**
     * Loads both drawables of the mode's pair from their resource ids the first time the even slot
     * is found empty; later calls reuse the cached pair.
     */
    private void checkBackgroundAssets(int mode) {
        int backgroundAssetsIndex = 4;
        if (mode == 1) {
            backgroundAssetsIndex = 0;
        } else if (mode == 0) {
            backgroundAssetsIndex = 2;
        }
        if (mAllBackgroundAssets[backgroundAssetsIndex] == null) {
            Resources res = getResources();
            for (int i = backgroundAssetsIndex; i < backgroundAssetsIndex + 2; i++) {
                mAllBackgroundAssets[i] = res.getDrawable(mAllBackgroundResourceIds[i]);
            }
        }
    }

    /**
     * Runs after the superclass constructor, so getBackground() reflects any background set by XML
     * or the style, and such a background marks the field as custom.
     */
    private void init(Context context, AttributeSet atts, int defaultStyle) {
        mIsCustomBackground = getBackground() != null;

        Resources resource = context.getResources();
        TypedArray array = context.obtainStyledAttributes(atts, R.styleable.HtcEditText, defaultStyle, 33751197);
        
        // Styled indices 1 to 5 are uniform, left, top, right and bottom padding; -1 means not
        // set.
        mUserPadding = array.getDimensionPixelSize(1, -1);
        mUserPaddingLeft = array.getDimensionPixelSize(2, -1);
        mUserPaddingTop = array.getDimensionPixelSize(3, -1);
        mUserPaddingRight = array.getDimensionPixelSize(4, -1);
        mUserPaddingBottom = array.getDimensionPixelSize(5, -1);

        mMode = HtcInputFieldUtil.mapXMLMode(array.getInt(6, 0));
        TypedArray backgroundArray = resource.obtainTypedArray(array.getResourceId(0, 34471947));
        if (!mIsCustomBackground) {
            initBackgroundIdList(backgroundArray);
        }
        backgroundArray.recycle();

        if (!mIsCustomBackground) {
            mMultiplyColor = array.getColor(7, 0);
            if (mMultiplyColor == 0) {
                mMultiplyColor = resource.getColor(33947651);
            }
        }
        array.recycle();
        // mMode was assigned just above but mInit is still false, so setMode does not return early
        // and builds the background for this mode.
        setMode(mMode);
        if (!mIsCustomBackground) {
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            
            mDownAnimatorSet = new AnimatorSet();
            mDownInterpolator = new LinearInterpolator();
            // Animates the drawableAlpha property, which calls setDrawableAlpha, from 0 to 255
            // linearly over the 300 ms set below.
            mDownAlphaAnimator = ObjectAnimator.ofInt(this, "drawableAlpha", new int[] { 0, 255 });
            mDownAlphaAnimator.setInterpolator(mDownInterpolator);
    
            mDownAnimatorSet.playTogether(new Animator[] { mDownAlphaAnimator });
            mDownAnimatorSet.setDuration(300);
    
            mDownAnimatorSet.addListener(new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator animation) {
                    onDownAnimationCancel();
                }
    
                public void onAnimationEnd(Animator animation) {
                    onDownAnimationEnd();
                }
    
                public void onAnimationRepeat(Animator animation) {
    
                }
    
                public void onAnimationStart(Animator animation) {
                    onDownAnimationStart();
                }
            });
        }
    }

    /**
     * Refills all six ids, falling back to built-in ids if reading the array throws, then clears
     * every cached drawable so checkBackgroundAssets reloads from the new ids.
     */
    private void initBackgroundIdList(TypedArray backgroundArray) {
        if (mAllBackgroundResourceIds == null) {
            mAllBackgroundResourceIds = new int[6];
            mAllBackgroundAssets = new Drawable[6];
        }
        try {
            mAllBackgroundResourceIds[0] = backgroundArray.getResourceId(0, 34078733);
            mAllBackgroundResourceIds[1] = backgroundArray.getResourceId(1, 34078734);
            mAllBackgroundResourceIds[2] = backgroundArray.getResourceId(2, 34078831);
            mAllBackgroundResourceIds[3] = backgroundArray.getResourceId(3, 34078832);
            mAllBackgroundResourceIds[4] = backgroundArray.getResourceId(4, 34078829);
            mAllBackgroundResourceIds[5] = backgroundArray.getResourceId(5, 34078830);
        } catch (Exception e) {
            mAllBackgroundResourceIds[0] = 34078733;
            mAllBackgroundResourceIds[1] = 34078734;
            mAllBackgroundResourceIds[2] = 34078831;
            mAllBackgroundResourceIds[3] = 34078832;
            mAllBackgroundResourceIds[4] = 34078829;
            mAllBackgroundResourceIds[5] = 34078830;
        }
        for (int drawableId = 0; drawableId < 6; drawableId++) {
            mAllBackgroundAssets[drawableId] = null;
        }
    }

    void onDownAnimationCancel() {
        mIsDownAnimating = false;
    }

    public HtcEditText(Context context) {
        this(context, null);
    }

    public HtcEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 33620047);
    }

    public HtcEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public boolean onTouchEvent(MotionEvent event) {
        Drawable drawable = getBackground();
        // Press feedback applies only to an enabled view showing the internal layered background;
        // the event always reaches the superclass afterwards.
        if (isEnabled() && drawable != null && (drawable instanceof ScaleDimDrawable) && drawable.isVisible()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mIsMove = false;
                startDownAnimation();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                if (!mIsMove) {
                    startUpAnimation();
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && !mIsMove) {
                int evX = (int) event.getX();
                int evY = (int) event.getY();
                int touchSlop = mTouchSlop;
                // Leaving the view by more than the slop ends the press; with width 200 and slop
                // 16, x = -17 or x = 216 triggers it, while x = -16 or 215 does not.
                if (evX < 0 - touchSlop || evX >= getWidth() + touchSlop || evY < 0 - touchSlop
                        || evY >= getHeight() + touchSlop) {
                    mIsMove = true;
                    startMoveAnimation();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        if (background instanceof ScaleDimDrawable) {
            mIsCustomBackground = false;
        } else {
            mIsCustomBackground = true;
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        if (background instanceof ScaleDimDrawable) {
            mIsCustomBackground = false;
        } else {
            mIsCustomBackground = true;
        }
    }
    
    public void setEnabled(boolean enabled) {
        // Disabled fields are faded to 0.4 alpha in mode 1 and 0.5 in other modes, and restored to
        // full opacity when enabled again.
        if (!enabled) {
            if (mMode == 1)
                setAlpha(0.4f);
            else
                setAlpha(0.5f);
        } else {
            setAlpha(1.0f);
        }
        
        super.setEnabled(enabled);
    }

    public void setMode(int mode) {        
        // The early return only applies after the first complete setup, since mInit is false until
        // the end of this method.
        if (mMode == mode && mInit == true)
            return;
        
        // unknown modes fall back to mode 0
        if (mode == 1 || mode == 0 || mode == 2) {
        } else {
            mode = 0;
        }
        // Cleared during the rebuild so padding applied while the background changes is not
        // recorded as user padding by the setPadding override.
        mInit = false;
        mMode = mode;
        
        if (!mIsCustomBackground) {
            mBackground = new ScaleDimDrawable(this.getContext());
            super.setBackground(mBackground);
            // Padding precedence: uniform XML padding first, else per-side values with defaults
            // for unset sides, e.g. only left = 8 gives (8, default top, default right, default
            // bottom); with nothing set this method applies no padding.
            if (mUserPadding >= 0) {
                super.setPadding(mUserPadding, mUserPadding, mUserPadding, mUserPadding);
            } else if (mUserPaddingLeft >= 0 || mUserPaddingTop >= 0 || mUserPaddingRight >= 0
                    || mUserPaddingBottom >= 0) {
                super.setPadding(
                        (mUserPaddingLeft >= 0) ? mUserPaddingLeft : mDefaultPaddingLeft, 
                        (mUserPaddingTop >= 0) ? mUserPaddingTop : mDefaultPaddingTop, 
                        (mUserPaddingRight >= 0) ? mUserPaddingRight : mDefaultPaddingRight, 
                        (mUserPaddingBottom >= 0) ? mUserPaddingBottom : mDefaultPaddingBottom);
            }

            // Text appearance follows the mode through the helper's default font style, so every
            // mode change with the internal background resets the text style.
            setTextAppearance(mContext, HtcInputFieldUtil.getDefaultFontStyleByMode(mMode));
        }

        mInit = true;
    }
    
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        if (mInit) {
            mUserPaddingLeft = left;
            mUserPaddingTop = top;
            mUserPaddingRight = right;
            mUserPaddingBottom = bottom;
        }
    }
}
