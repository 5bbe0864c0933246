/*
 * Renders a four-digit flip clock from sixteen image views: an upper and a lower half for each
 * digit position, plus a matching pair of flip overlays. setTime stores the requested digits in
 * mAnimateDigits. It then either draws them at once through setDigits or calls
 * playDigitAnimations, which flips only the hour pair and/or the minute pair that differ from the
 * shown mDigits. Each flip is a two-phase AnimatorSet built on first use: the old upper half folds
 * down, then the new lower half unfolds. The end or cancel listener commits the pending digits
 * into mDigits, and a delayed runnable forces that commit if a flip is still flagged as running.
 * While focused, the view also draws a tinted focus drawable, trimmed to the part of the view
 * inside its parent.
 */
package com.htc.android.home.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.android.home.util.Logger;

/**
 * Expects inflated children with the clock image ids looked up in init; a digit value of -1 means
 * that position is blank.
 */
class DigitalClock extends RelativeLayout
{
    /**
     * Drawable ids indexed by digit value 0-9; the upper array holds top halves and the lower
     * array holds bottom halves.
     */
    private static final int DIGIT_UPPER_RES_IDS[];
    private static final int DIGIT_LOWER_RES_IDS[];
    /**
     * Written by onFocusChanged and read by dispatchDraw to decide whether the focus drawable is
     * painted.
     */
    private boolean mDrawFocusIndicator;
    private Drawable mFocusIndicator;
    /**
     * When true, setTime ignores its animate argument and draws directly.
     */
    private boolean mNoAnimation;
    /**
     * While true, the next setTime draws without animation and then clears this flag.
     */
    private boolean m1stTime;
    /**
     * True when the hour tens digit of the last setTime was -1, i.e. the clock shows only three
     * digits.
     */
    private boolean m3digits;
    /**
     * Digits currently shown, -1 for blank; playDigitAnimations compares against these to choose
     * which pairs flip, and only setDigits updates them.
     */
    private int mDigits[];
    /**
     * Target digits of the latest setTime; the hour listeners read it when a flip starts, and the
     * end handlers commit it, so a setTime during a flip changes what gets committed.
     */
    private int mAnimateDigits[];
    /**
     * Indices 0-3 are the upper halves of hour tens, hour ones, minute tens and minute ones;
     * indices 4-7 are the lower halves in the same order, so position + 4 is always the lower
     * half.
     */
    private ImageView mDigitImgs[];
    /**
     * Same index layout as mDigitImgs; the upper overlay carries the old digit as it folds away,
     * and the lower overlay carries the new digit as it unfolds.
     */
    private ImageView mFlipImgs[];
    /**
     * Created once by ensureAnimHour and ensureAnimMin on the first animated update, then reused
     * for later flips.
     */
    private Animator mDigitAnimHour;
    private Animator mDigitAnimMin;
    /**
     * Each flag is true from the start of a flip until onEndFlipHour or onEndFlipMin; the fallback
     * runnable acts only on flags that are still set.
     */
    private boolean mIsPlayHour;
    private boolean mIsPlayMinute;
    private TouchFeedbackHelper mTouchFeedbackHelper;
    
    
	public DigitalClock(Context context, AttributeSet attrs) 
	{
        this(context, attrs, 0);
    }
    
	
    /**
     * setFocusable(true) runs last and goes through this class's override, so the focus drawable
     * is loaded during construction.
     */
    public DigitalClock(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        mNoAnimation = false;
        m1stTime = true;
        m3digits = false;
        mDigits = new int[4];
        mAnimateDigits = new int[4];
        mDigitImgs = new ImageView[8];
        mFlipImgs = new ImageView[8];
        mIsPlayHour = false;
        mIsPlayMinute = false;
        mTouchFeedbackHelper = new TouchFeedbackHelper(0.96F);
        setFocusable(true);
    }
    
    /**
     * getHandler() returns null when the view is not attached, and in that case no fallback is
     * posted. Otherwise, after delayMs, each pair still flagged as playing has its overlays hidden
     * and its pending digits committed, exactly as the normal end listeners would.
     */
    private void FixAnimationEnd(int delayMs)
    {
        if(getHandler() == null)
            return;

        // Safety net: force the end state in case an animation end callback never arrives
        Runnable runnable = new Runnable() {
        
        	
        	public void run() 
        	{
                if(mIsPlayHour)
                {
                    setFlipVisibility(0, 2, false);
                    setFlipVisibility(4, 6, false);
                    onEndFlipHour();
                    Logger.w("MastheadClock", "Finish clock animation of Hour");
                }
                if(mIsPlayMinute)
                {
                    setFlipVisibility(2, 4, false);
                    setFlipVisibility(6, 8, false);
                    onEndFlipMin();
                    Logger.w("MastheadClock", "Finish clock animation of Minute");
                }
            }
        };

        postDelayed(runnable, delayMs);
    }
    
    /**
     * first is the first position of a digit pair (0 for hours, 2 for minutes). Indices first + 4
     * and first + 5 address the lower halves of the same pair.
     */
    private void buildDigitFlipAnimationPhase1(int first, AnimatorSet phase)
    {
        // The old digit's upper overlay rotates from flat to edge-on around the bottom pivot set
        // in prepareDigit, while the new upper digits fade in to half opacity and the old lower
        // halves fade out.
        ObjectAnimator foldFirst = ObjectAnimator.ofFloat(mFlipImgs[first], "rotationX", new float[] {
            0.0F, -90F
        });
        ObjectAnimator foldSecond = ObjectAnimator.ofFloat(mFlipImgs[first + 1], "rotationX", new float[] {
            0.0F, -90F
        });
        ObjectAnimator showFirst = ObjectAnimator.ofFloat(mDigitImgs[first], "alpha", new float[] {
            0.0F, 0.5F
        });
        ObjectAnimator showSecond = ObjectAnimator.ofFloat(mDigitImgs[first + 1], "alpha", new float[] {
            0.0F, 0.5F
        });
        ObjectAnimator hideLowerFirst = ObjectAnimator.ofFloat(mDigitImgs[first + 4], "alpha", new float[] {
            1.0F, 0.0F
        });
        hideLowerFirst.setDuration(150L);
        ObjectAnimator hideLowerSecond = ObjectAnimator.ofFloat(mDigitImgs[first + 5], "alpha", new float[] {
            1.0F, 0.0F
        });
        hideLowerSecond.setDuration(150L);
        phase.playTogether(new Animator[] {
            foldFirst, foldSecond, showFirst, showSecond, hideLowerFirst, hideLowerSecond
        });
        phase.setInterpolator(new LinearInterpolator());
    }
    
    /**
     * Mirrors phase 1: the lower overlays, which prepareDigit loaded with the new digit's bottom
     * half, rotate from edge-on to flat around their top pivot while the new upper digits finish
     * fading in.
     */
    private void buildDigitFlipAnimationPhase2(int first, AnimatorSet phase)
    {
        ObjectAnimator unfoldFirst = ObjectAnimator.ofFloat(mFlipImgs[first + 4], "rotationX", new float[] {
            90F, 0.0F
        });
        ObjectAnimator unfoldSecond = ObjectAnimator.ofFloat(mFlipImgs[first + 5], "rotationX", new float[] {
            90F, 0.0F
        });
        ObjectAnimator showFirst = ObjectAnimator.ofFloat(mDigitImgs[first], "alpha", new float[] {
            0.5F, 1.0F
        });
        ObjectAnimator showSecond = ObjectAnimator.ofFloat(mDigitImgs[first + 1], "alpha", new float[] {
            0.5F, 1.0F
        });
        phase.playTogether(new Animator[] {
            unfoldFirst, unfoldSecond, showFirst, showSecond
        });
        phase.setInterpolator(new AccelerateInterpolator());
    }
    
    /**
     * Builds the hour flip as phase 1 then phase 2, 450 ms each. The start listeners skip overlay
     * 0 (and 4) when the new hour tens digit is blank, so no tens overlay appears. Phase 1 end
     * hides the upper overlays; phase 2 end hides the lower overlays and commits. Only phase 1 has
     * a cancel handler, which commits immediately.
     */
    private void ensureAnimHour()
    {
        if(mDigitAnimHour == null)
        {
            int phaseMs = Math.round(450F);
            AnimatorSet phase1 = new AnimatorSet();
            phase1.setDuration(phaseMs);
            buildDigitFlipAnimationPhase1(0, phase1);
            phase1.addListener(new AnimatorListenerAdapter() {
            
            	@Override
				public void onAnimationCancel(Animator animator) {
            		super.onAnimationCancel(animator);
                    Logger.w("MastheadClock", (new StringBuilder()).append("mDigitAnimHour.onAnimationCancel").toString());
                    onEndFlipHour();
                }
            
                @Override
				public void onAnimationEnd(Animator animator) {
                	super.onAnimationEnd(animator);
                    setFlipVisibility(0, 2, false);
                }
            
                @Override
				public void onAnimationStart(Animator animator) {
                	super.onAnimationStart(animator);
                    int k = 0;
                    if(mAnimateDigits[0] == -1)
                        k = 1;
                    setFlipVisibility(k, 2, true);
                }
            });
            AnimatorSet phase2 = new AnimatorSet();
            phase2.setDuration(phaseMs);
            phase2.setInterpolator(new LinearInterpolator());
            buildDigitFlipAnimationPhase2(0, phase2);
            phase2.addListener(new AnimatorListenerAdapter() {
            
            	@Override
				public void onAnimationEnd(Animator animator) {
            		super.onAnimationEnd(animator);
                    setFlipVisibility(4, 6, false);
                    onEndFlipHour();
                }
            
            	@Override
				public void onAnimationStart(Animator animator) {
            		super.onAnimationStart(animator);
                    int k = 4;
                    if(mAnimateDigits[0] == -1)
                    	k = 5;
                    setFlipVisibility(k, 6, true);
                }
            });
            AnimatorSet flip = new AnimatorSet();
            flip.playSequentially(new Animator[] {
                phase1, phase2
            });
            flip.setInterpolator(new LinearInterpolator());
            mDigitAnimHour = flip;
        }
    }
    
    /**
     * Same two-phase structure as the hour flip, with 300 ms phases. Both minute overlays are
     * shown at each phase start with no blank check, unlike the hour listeners.
     */
    private void ensureAnimMin()
    {
        if(mDigitAnimMin == null)
        {
            AnimatorSet phase1 = new AnimatorSet();
            phase1.setDuration(300L);
            buildDigitFlipAnimationPhase1(2, phase1);
            phase1.addListener(new AnimatorListenerAdapter() {
                
            	@Override
				public void onAnimationCancel(Animator animator) {
            		super.onAnimationCancel(animator);
                    Logger.w("MastheadClock", (new StringBuilder()).append("mDigitAnimMin.onAnimationCancel").toString());
                    onEndFlipMin();
                }
            
            	@Override
				public void onAnimationEnd(Animator animator) {
                	super.onAnimationEnd(animator);
                    setFlipVisibility(2, 4, false);
                }
            
                @Override
				public void onAnimationStart(Animator animator) {
                	super.onAnimationStart(animator);
                    setFlipVisibility(2, 4, true);
                }
            });
            AnimatorSet phase2 = new AnimatorSet();
            phase2.setDuration(300L);
            buildDigitFlipAnimationPhase2(2, phase2);
            phase2.addListener(new AnimatorListenerAdapter() {
            	@Override
				public void onAnimationEnd(Animator animator) {
            		super.onAnimationEnd(animator);
                    setFlipVisibility(6, 8, false);
                    onEndFlipMin();
                }
            
            	@Override
				public void onAnimationStart(Animator animator) {
                	super.onAnimationStart(animator);
                    setFlipVisibility(6, 8, true);
                }
            });
            AnimatorSet flip = new AnimatorSet();
            flip.playSequentially(new Animator[] {
                phase1, phase2
            });
            flip.setInterpolator(new LinearInterpolator());
            mDigitAnimMin = flip;
        }
    }
    
    /**
     * The views must be looked up before setTime, because setDigits writes to them. Passing all -1
     * hides every half and sets mDigits to blank. m1stTime is then reset, because that setTime
     * call cleared it, so the first real time is drawn without a flip.
     */
    private void init()
    {
        mDigitImgs[0] = (ImageView)findViewById(R.id.clockUpperImage1);
        mDigitImgs[1] = (ImageView)findViewById(R.id.clockUpperImage2);
        mDigitImgs[2] = (ImageView)findViewById(R.id.clockUpperImage1M);
        mDigitImgs[3] = (ImageView)findViewById(R.id.clockUpperImage2M);
        mDigitImgs[4] = (ImageView)findViewById(R.id.clockLowerImage1);
        mDigitImgs[5] = (ImageView)findViewById(R.id.clockLowerImage2);
        mDigitImgs[6] = (ImageView)findViewById(R.id.clockLowerImage1M);
        mDigitImgs[7] = (ImageView)findViewById(R.id.clockLowerImage2M);
        mFlipImgs[0] = (ImageView)findViewById(R.id.clockUpperFlipImage1);
        mFlipImgs[1] = (ImageView)findViewById(R.id.clockUpperFlipImage2);
        mFlipImgs[2] = (ImageView)findViewById(R.id.clockUpperFlipImage1M);
        mFlipImgs[3] = (ImageView)findViewById(R.id.clockUpperFlipImage2M);
        mFlipImgs[4] = (ImageView)findViewById(R.id.clockLowerFlipImage1);
        mFlipImgs[5] = (ImageView)findViewById(R.id.clockLowerFlipImage2);
        mFlipImgs[6] = (ImageView)findViewById(R.id.clockLowerFlipImage1M);
        mFlipImgs[7] = (ImageView)findViewById(R.id.clockLowerFlipImage2M);
        setTime(new int[] {
            -1, -1, -1, -1
        }, false);
        m1stTime = true;
    }
    
    /**
     * setDigits with mode 1 shows positions 0-1 and copies them into mDigits. The explicit alpha
     * resets undo phase 1's fade-out even for a blank digit, where setDigits leaves alpha
     * unchanged.
     */
    private void onEndFlipHour()
    {
        Logger.d("MastheadClock", (new StringBuilder()).append("onEndFlipHour ").append(mAnimateDigits[0]).append(", ").append(mAnimateDigits[1]).toString());
        setDigits(mAnimateDigits, 1);
        mDigitImgs[4].setAlpha(1.0F);
        mDigitImgs[5].setAlpha(1.0F);
        mIsPlayHour = false;
    }
    
    private void onEndFlipMin()
    {
        Logger.d("MastheadClock", (new StringBuilder()).append("onEndFlipMin").append(mAnimateDigits[2]).append(", ").append(mAnimateDigits[3]).toString());
        setDigits(mAnimateDigits, 2);
        mDigitImgs[6].setAlpha(1.0F);
        mDigitImgs[7].setAlpha(1.0F);
        mIsPlayMinute = false;
    }
    
    /**
     * mDigits still holds the old time here, so the comparisons find the pairs that change. For
     * example, 09:59 to 10:00 flips both pairs, while 10:00 to 10:01 flips only the minutes. Each
     * prepareDigit call must run before start() so that the overlays hold the right images when
     * phase 1 begins.
     */
    private void playDigitAnimations(int digits[])
    {
        ensureAnimHour();
        ensureAnimMin();
        if((mDigits[0] != digits[0]) || (mDigits[1] != digits[1]))
        {
            prepareDigit(0, digits);
        	// When the new hour tens digit is blank, every view for position 0 is hidden so that
        	// neither the old tens digit nor its overlay stays on screen.
        	if((digits[0] == -1))
            {
                mDigitImgs[0].setVisibility(View.INVISIBLE);
                mDigitImgs[4].setVisibility(View.INVISIBLE);
                mFlipImgs[0].setVisibility(View.INVISIBLE);
                mFlipImgs[4].setVisibility(View.INVISIBLE);
            }
            prepareDigit(1, digits);
            Logger.w("MastheadClock", (new StringBuilder()).append("mDigitAnimHour.start").toString());
            mIsPlayHour = true;
            mDigitAnimHour.start();
        }
        boolean minutesChanged = false;
        if((mDigits[2] != digits[2]) || (mDigits[3] != digits[3]))
        {
            minutesChanged = true;
        }
        if(minutesChanged)
        {
            prepareDigit(2, digits);
            prepareDigit(3, digits);
            Logger.w("MastheadClock", (new StringBuilder()).append("mDigitAnimMin.start").toString());
            mIsPlayMinute = true;
            mDigitAnimMin.start();
        }
        // The fallback fires after 1800 ms, twice the length of the full hour sequence (two 450 ms
        // phases), so the last animation frame has run by then; the minute sequence takes 600 ms.
        // It is posted on every call, even when no digit changed. It only acts on flags that a
        // normal end or cancel has not already cleared.
        FixAnimationEnd(1800);
    }
    
    /**
     * The upper overlay hinges on its bottom edge and the lower overlay on its top edge, so both
     * rotate around the clock's middle line; getHeight() is 0 before layout. The upper overlay
     * gets the old digit, and the upper digit view and lower overlay get the new one. The lower
     * digit view keeps the old digit until the flip commits.
     */
    private void prepareDigit(int position, int digits[])
    {
        int lower = position + 4;
        mFlipImgs[position].setPivotY(mFlipImgs[position].getHeight());
        mFlipImgs[lower].setPivotY(0.0F);
        if(mDigits[position] != -1)
        {
            mFlipImgs[position].setVisibility(View.VISIBLE);
            mFlipImgs[position].setImageResource(DIGIT_UPPER_RES_IDS[mDigits[position]]);
        }
        if(digits[position] != -1)
        {
            mDigitImgs[position].setVisibility(View.VISIBLE);
            mDigitImgs[position].setImageResource(DIGIT_UPPER_RES_IDS[digits[position]]);
            mFlipImgs[lower].setImageResource(DIGIT_LOWER_RES_IDS[digits[position]]);
        } else
        {
            mDigitImgs[position].setVisibility(View.INVISIBLE);
        }
    }

    // i: 1 = hour digits, 2 = minute digits, 3 = all digits
    private void setDigits(int digits[], int mode)
    {
        int from = 0;
        int to = 0;
        if(mode == 1)
        {
            from = 0;
            to = 2;
        } else
        if(mode == 2)
        {
            from = 2;
            to = 4;
        } else
        if(mode == 3)
        {
            from = 0;
            to = 4;
        }
        for(int position = from; position < to; position++)
        {
            
                ImageView upperView = mDigitImgs[position];
                ImageView lowerView = mDigitImgs[position + 4];
                if(digits[position] == -1)
                {
                    upperView.setVisibility(View.INVISIBLE);
                    lowerView.setVisibility(View.INVISIBLE);
                } else                
                if(digits[position] > 9)
                {

                        throw new IllegalArgumentException((new StringBuilder()).append("Digit value at index: ").append(position).append(" is out of bound. Should be 0-9, is ").append(digits[position]).toString());
                } else {
                    upperView.setVisibility(View.VISIBLE);
                    upperView.setImageResource(DIGIT_UPPER_RES_IDS[digits[position]]);
                    upperView.setAlpha(1.0F);
                    lowerView.setVisibility(View.VISIBLE);
                    lowerView.setImageResource(DIGIT_LOWER_RES_IDS[digits[position]]);
                    lowerView.setAlpha(1.0F);
                }

            mDigits[position] = digits[position];
        }

    }
    
    /**
     * Applies to overlay indices in the half-open range from..to-1, so (0, 2) covers the hour
     * upper overlays.
     */
    private void setFlipVisibility(int from, int to, boolean visible)
    {
        int visibility;
        if(visible)
            visibility = View.VISIBLE;
        else
            visibility = View.INVISIBLE;
        
        for(int position = from; position < to; position++)
        {
            ImageView flipView = mFlipImgs[position];
            flipView.setVisibility(visibility);
        }

    }
    
    /**
     * The indicator is drawn after the children, so it sits on top. Its bounds start as the canvas
     * clip and are pulled in by any part of this view lying outside the parent. For example, x =
     * -10 moves left in by 10, and a 100-wide view at x = 250 in a 300-wide parent moves right in
     * by 50.
     */
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        if(mDrawFocusIndicator)
        {
            Rect bounds = canvas.getClipBounds();
            View parent = (View)getParent();
            if(parent != null)
            {
                int parentWidth = parent.getWidth();
                int parentHeight = parent.getHeight();
                int x = Math.round(getX());
                int y = Math.round(getY());
                if(x < 0)
                    bounds.left -= x;
                if(y < 0)
                    bounds.top -= y;
                if(x + getWidth() > parentWidth)
                    bounds.right -= (x + getWidth()) - parentWidth;
                if(y + getHeight() > parentHeight)
                    bounds.bottom -= (y + getHeight()) - parentHeight;
            }
            mFocusIndicator.setBounds(bounds);
            mFocusIndicator.draw(canvas);
        }
    }
    
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        init();
    }
    
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        // gainFocus is stored before the base class handles the change, so any redraw it triggers
        // already sees the new state.
        mDrawFocusIndicator = gainFocus;
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }
    
    /**
     * Touch feedback runs only while the view is clickable; the base class still handles every
     * event and supplies the return value.
     */
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        if(isClickable())
            mTouchFeedbackHelper.onTouchEvent(this, motionevent);
        return super.onTouchEvent(motionevent);
    }
    
    /**
     * The drawable is loaded only once, on the first call with focusable true. mutate() gives this
     * instance its own state, so the color filter does not tint other users of the same drawable.
     */
    public void setFocusable(boolean focusable)
    {
        super.setFocusable(focusable);
        if(focusable && mFocusIndicator == null)
        {
            mFocusIndicator = getContext().getResources().getDrawable(0x208012b);
            if(mFocusIndicator != null)
            {
                mFocusIndicator.mutate();
                mFocusIndicator.setColorFilter(new PorterDuffColorFilter(getResources().getColor(0x2060003), android.graphics.PorterDuff.Mode.SRC_ATOP));
            }
        }
    }

    /**
     * digits must hold at least four entries; entries beyond the fourth are ignored. A -1 in
     * digits[0] marks a three-digit time. The pending copy is made before any drawing because the
     * animation end handlers commit from mAnimateDigits, not from this argument.
     */
    public void setTime(int digits[], boolean animate)
    {
        if(digits.length < mDigits.length)
        {
            throw new IllegalArgumentException("Too few digits");
        }
        if(mNoAnimation)
        {
            animate = false;
        }
        boolean threeDigits = false;
        if(digits[0] == -1)
        {
            threeDigits = true;
        }
        m3digits = threeDigits;
        Logger.d("MastheadClock", (new StringBuilder()).append("setTime: ").append(digits[0]).append(", ").append(digits[1]).append(", ").append(digits[2]).append(", ").append(digits[3]).toString());
        System.arraycopy(digits, 0, mAnimateDigits, 0, mAnimateDigits.length);
        Logger.d("MastheadClock", (new StringBuilder()).append("mAnimateDigits updated").toString());
        // The first call after init always draws directly, because no previous digits exist to
        // flip from.
        if(!m1stTime)
        {
            if(animate)
            {
                playDigitAnimations(digits);
            } else
            {
                setDigits(digits, 3);
            }
        } else
        {
            setDigits(digits, 3);
            m1stTime = false;
        }
    }
    
    
	
    /**
     * Reflects only the most recent setTime call.
     */
    public boolean isThreeDigits()
    {
        return m3digits;
    }
    
    /**
     * setDigits and prepareDigit index these arrays with the digit value, so each array needs
     * exactly ten entries in order 0 to 9.
     */
    static 
    {
        DIGIT_UPPER_RES_IDS = (new int[] {
            2130837668, 2130837669, 2130837670, 2130837671, 2130837672, 2130837673, 2130837674, 2130837675, 2130837676, 2130837677
        });
        DIGIT_LOWER_RES_IDS = (new int[] {            
        	2130837657, 2130837658, 2130837659, 2130837660, 2130837661, 2130837662, 2130837663, 2130837664, 2130837665, 2130837666
        });
    }

    /**
     * Affects only later setTime calls; a flip that is already running continues to its end.
     */
    public void forceNoAnimation(boolean noAnim)
	{
    	 mNoAnimation = noAnim;	
	}
	
}
