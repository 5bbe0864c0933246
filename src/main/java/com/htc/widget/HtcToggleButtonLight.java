/*
 * Draws a two-state switch as a View: an outer track drawable, a pressed highlight, and a sliding
 * knob (RestTextDrawable) that carries the "on" label, while the "off" label is painted on the
 * track. init reads styled attributes, resource dimensions and six background resource ids, then
 * setMode picks one group of three drawables for mode 0 or 1 and loads it lazily. onSizeChanged
 * computes the knob's checked and unchecked centres, places every drawable and rebuilds the
 * animators. setChecked then runs a 100 ms animation that moves the knob through the "centerX"
 * property (setCenterX). Checked state survives through SavedState and is reported to one
 * OnCheckedChangeListener and to accessibility as a Switch.
 */
package com.htc.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.LinearInterpolator;
import android.widget.Checkable;
import android.widget.Switch;

import com.htc.internal.R;

public class HtcToggleButtonLight
  extends View
  implements Checkable
{
  /**
   * Static, and init overwrites it with the triangle width plus a resource integer, so every
   * instance shares the last value loaded.
   */
  private static int TOGGLE_OUTER_SHIFT = 6;
  private static int TOGGLE_TRIANGLE_WIDTH = 6;
  /**
   * Six slots: 0 to 2 belong to mode 1 and 3 to 5 to mode 0, each group ordered outer track,
   * pressed highlight, knob; filled lazily by checkBackgroundAssets.
   */
  private Drawable[] mAllBackgroundAssets;
  private int[] mAllBackgroundResourceIds;
  /**
   * Horizontal centre of the knob's bounds; the animators move it between mUnCheckedCenterX and
   * mCheckedCenterX.
   */
  private int mCenterX;
  private int mCheckedCenterX;
  private LinearInterpolator mInterpolator;
  private int mMode = 0;
  private int mMultiplyColor;
  private ObjectAnimator mOffAnimator;
  private AnimatorSet mOffAnimatorSet;
  private HtcToggleButtonLight.OnCheckedChangeListener mOnCheckedChangeListener;
  private ObjectAnimator mOnAnimator;
  private AnimatorSet mOnAnimatorSet;
  /**
   * View centre as computed in onSizeChanged; the x and y offsets below are half of each
   * drawable's intrinsic size.
   */
  private int mOuterCenterX;
  private int mOuterCenterY;
  private int mOuterHeight;
  private int mOuterWidth;
  private int mOuterxOffset;
  private int mOuteryOffset;
  private int mRestxOffset;
  private int mRestyOffset;
  private Drawable mToggleOuter;
  private Drawable mTogglePressed;
  private Drawable mToggleRest;
  private int mUnCheckedCenterX;
  private boolean mChecked = false;
  /**
   * Re-entrance guard: a listener that calls setChecked changes the state but gets no nested
   * callback.
   */
  private boolean mBroadcasting = false;
  private boolean mIsSizeChanged = false;
  /**
   * Added to the outer width to form the minimum width in setMode.
   */
  private int TOUCH_AREA_MARGIN = 0;

  TextDrawer mTextDrawer = null;
  private int mTextCenterX = 0;
  private Drawable mFocusMask = null;

  public HtcToggleButtonLight(Context context) {
    this(context, null);
  }

  public HtcToggleButtonLight(Context context, AttributeSet attrs)
  {
    this(context, attrs, 33620033);
  }

  public HtcToggleButtonLight(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs, defStyle);
  }

  /**
   * Knob drawable: wraps the mode's knob asset, forwards size and padding to it, and draws the
   * "on" label over it only while the view is checked, so that label slides with the knob.
   */
  private class RestTextDrawable extends Drawable {
    private Drawable mButtonRest;
    private int mCenterYP;
    private int mTextXCenter;
    private int mWidth;

    /**
     * mButtonRest stays null until setMode runs, so setMode must precede any draw or size query;
     * init calls it right after construction.
     */
    public RestTextDrawable(Context context) {
    }

    public void draw(Canvas canvas) {
      this.mButtonRest.draw(canvas);
      if (HtcToggleButtonLight.this.isChecked())
        HtcToggleButtonLight.this.mTextDrawer.drawText(true, canvas, this.mTextXCenter, this.mCenterYP);
    }

    public int getIntrinsicHeight()
    {
      return this.mButtonRest.getIntrinsicHeight();
    }

    public int getIntrinsicWidth() {
      return this.mButtonRest.getIntrinsicWidth();
    }

    public int getOpacity() {
      return 1;
    }

    public boolean getPadding(Rect padding) {
      return this.mButtonRest.getPadding(padding);
    }

    public boolean isStateful() {
      return true;
    }

    protected void onBoundsChange(Rect bounds) {
      super.onBoundsChange(bounds);
      this.mButtonRest.setBounds(bounds);
      this.mCenterYP = ((bounds.top + bounds.bottom) / 2);
      this.mWidth = (bounds.right - bounds.left);
      // Example: left 10, width 60, outer shift 10, triangle width 4 gives 10 + 25 + 1 = 36, left
      // of the 40 middle because the shift is taken off the width first; integer division
      // throughout.
      this.mTextXCenter = (bounds.left + (this.mWidth - HtcToggleButtonLight.TOGGLE_OUTER_SHIFT) / 2 + HtcToggleButtonLight.TOGGLE_TRIANGLE_WIDTH / 4);
    }

    protected boolean onStateChange(int[] state) {
      return super.onStateChange(state);
    }

    public void setAlpha(int alpha) {
    }

    public void setColorFilter(ColorFilter colorFilter) {
    }

    /**
     * Mode 1 takes slot 2 and every other value slot 5; the current bounds are re-applied so a
     * mode switch keeps the knob in place.
     */
    public void setMode(int mode) {
      if (mode == 1)
        this.mButtonRest = HtcToggleButtonLight.this.mAllBackgroundAssets[2];
      else
        this.mButtonRest = HtcToggleButtonLight.this.mAllBackgroundAssets[5];
      this.mButtonRest.setBounds(getBounds());
    }
  }

  /**
   * Holds the on and off labels and one TextPaint; setMode loads the mode's text appearance, and
   * drawText centres a label horizontally through Align.CENTER and vertically by half its height
   * above the baseline.
   */
  private class TextDrawer
  {
    private int mTextOffAlpha = 255;
    private int mTextOffYOffset;
    private int mTextOnYOffset;
    private CharSequence mTextOff = null;
    private CharSequence mTextOn = null;
    private TextPaint mTextPaint = null;
    private int mTextXCenter;
    private int mTextYCenter;
    private Rect mTextbounds;
    private int mTextColor = 0;

      public TextDrawer(Context context) {
    Resources resources = context.getResources();
    this.mTextOn = resources.getString(33817525);
    this.mTextOff = resources.getString(33817526);
    this.mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    this.mTextPaint.density = getResources().getDisplayMetrics().density;
    this.mTextPaint.setCompatibilityScaling(getResources().getCompatibilityInfo().applicationScale);
    this.mTextPaint.setTextAlign(Paint.Align.CENTER);
    this.mTextbounds = new Rect();
  }

    /**
     * Both modes give the off label alpha 166; only the style resource differs. Resetting both y
     * offsets to -1 makes drawText re-measure with the new text size.
     */
    private void initTextPaint(int mode) {
    int i;
      if (mode == 1) {
          i = 33751262;
        this.mTextOffAlpha = 166;
      }
      else {
          i = 33751261;
        this.mTextOffAlpha = 166;
      }
    // Index 3 is read as the colour list, 0 as the size, and 12, 1 and 2 as the family name,
    // typeface index and style passed to setTypefaceFromAttrs.
    TypedArray appearance = HtcToggleButtonLight.this.getContext().obtainStyledAttributes(i, com.android.internal.R.styleable.TextAppearance);
    ColorStateList colors = appearance.getColorStateList(3);
    if (colors != null) {
      this.mTextColor = colors.getDefaultColor();
      this.mTextPaint.setColor(this.mTextColor);
      this.mTextPaint.setTextSize(appearance.getDimensionPixelSize(0, 0));
      String str = appearance.getString(12);
      int j = appearance.getInt(1, -1);
      int k = appearance.getInt(2, -1);
      appearance.recycle();
      setTypefaceFromAttrs(str, j, k);
      this.mTextOnYOffset = -1;
      this.mTextOffYOffset = -1;
    }else{
        // With no text colour the paint cannot be set up, so a NotFoundException is thrown naming
        // the mode's font style.
        if (mode == 1)
            throw new Resources.NotFoundException("The textColor is not defined in common font style: b_toggle_primary_m.");
        else
            throw new Resources.NotFoundException("The textColor is not defined in common font style: toggle_primary_m.");
    }
  }

    /**
     * For style > 0, bits the chosen typeface lacks are faked on the paint. Example: style 3 (bold
     * and italic) with a typeface whose getStyle is 1 leaves 2, so no fake bold but a skew of
     * -0.25.
     */
    private void setTypeface(Typeface typeface, int style) {
    if (style > 0) {
      if (typeface == null)
          typeface = Typeface.defaultFromStyle(style);
      else
          typeface = Typeface.create(typeface, style);
      this.mTextPaint.setTypeface(typeface);
      // Style bits the typeface cannot supply itself are faked on the paint
      int i = style & ~(typeface != null ? typeface.getStyle() : 0);
      this.mTextPaint.setFakeBoldText((i & 0x1) != 0);
      TextPaint paint = this.mTextPaint;
      float f;
      if ((i & 0x2) != 0)
        f = -0.25F;
      else
          f = 0.0F;
      paint.setTextSkewX(f);
    } else {
      this.mTextPaint.setFakeBoldText(false);
      this.mTextPaint.setTextSkewX(0.0F);
      this.mTextPaint.setTypeface(typeface);
    }
  }

  /**
   * A family name that Typeface.create resolves wins outright and skips style faking; otherwise
   * index 1, 2 or 3 picks sans serif, serif or monospace, any other index leaves null, and
   * setTypeface applies the style.
   */
  private void setTypefaceFromAttrs(String familyName, int typefaceIndex, int style){
    Typeface typeface = null;
    if (familyName != null) {
      typeface = Typeface.create(familyName, style);
      if (typeface != null) {
        this.mTextPaint.setTypeface(typeface);
        return;
      }
    }
      switch (typefaceIndex) {
          case 1:
              typeface = Typeface.SANS_SERIF;
              break;

          case 2:
              typeface = Typeface.SERIF;
              break;

          case 3:
              typeface = Typeface.MONOSPACE;
              break;
      }

    setTypeface(typeface, style);
  }

    /**
     * Each label's vertical offset is measured once, marked by a negative value, as minus half of
     * bounds.top. Example: top -20 gives offset 10, so the baseline sits 10 px below centerY and
     * the glyphs straddle the centre.
     */
    public void drawText(boolean isOn, Canvas canvas, int centerX, int centerY) {
        String text;
        int yOffset = 0;
        if (!isOn) {
            text = (String) this.mTextOff;
            if (this.mTextOffYOffset < 0) {
                this.mTextPaint.getTextBounds(text, 0, text.length(), this.mTextbounds);
                this.mTextOffYOffset = (-(this.mTextbounds.top / 2));
            }
            yOffset = this.mTextOffYOffset;
        } else {
            text = (String) this.mTextOn;
            if (this.mTextOnYOffset < 0) {
                this.mTextPaint.getTextBounds(text, 0, text.length(), this.mTextbounds);
                this.mTextOnYOffset = (-(this.mTextbounds.top / 2));
            }
            yOffset = this.mTextOnYOffset;
        }


    this.mTextXCenter = centerX;
      // The off label is drawn at mTextOffAlpha (166), the on label fully opaque.
      if(!isOn)
          this.mTextPaint.setAlpha(this.mTextOffAlpha);
      else
          this.mTextPaint.setAlpha(255);
      this.mTextYCenter= yOffset + centerY;
      canvas.drawText(text, this.mTextXCenter, this.mTextYCenter, this.mTextPaint );

  }

    public CharSequence getTextOff() {
    return this.mTextOff;
  }

    public CharSequence getTextOn() {
    return this.mTextOn;
  }

    public void setMode(int mode) {
    initTextPaint(mode);
  }


  }

  /**
   * Stores the checked flag after the superclass state as a boxed Boolean; readValue must follow
   * the same order that writeToParcel writes.
   */
  static class SavedState extends View.BaseSavedState
  {
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
    {
      public HtcToggleButtonLight.SavedState createFromParcel(Parcel in)
      {
        return new HtcToggleButtonLight.SavedState(in);
      }

      public HtcToggleButtonLight.SavedState[] newArray(int size) {
        return new HtcToggleButtonLight.SavedState[size];
      }
    };
    boolean checked;

    private SavedState(Parcel in) {
      super(in);
      this.checked = ((Boolean)in.readValue(null)).booleanValue();
    }

    SavedState(Parcelable superState) {
      super(superState);
    }

    public String toString() {
      return "HtcToggleButtonLight.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " checked=" + this.checked + "}";
    }

    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      out.writeValue(Boolean.valueOf(this.checked));
    }
  }

    /**
     * Loads the mode's three drawables only when the group's first slot is null, so each group is
     * read from resources once per id list.
     */
    private void checkBackgroundAssets(int mode) {
        int i;
        Resources resources;
        if( mode == 1)
            i = 0;
        else
            i = 3;
        if (this.mAllBackgroundAssets[i] == null) {
            resources = getResources();
            for (int j = i; j < i + 3; j++)
                this.mAllBackgroundAssets[j] = resources.getDrawable(this.mAllBackgroundResourceIds[j]);
        }
    }

    /**
     * Only EXACTLY replaces the suggested size; AT_MOST and UNSPECIFIED keep it. Example: minimum
     * 120 with AT_MOST 400 measures 120.
     */
    public static int getDefaultSize(int size, int measureSpec) {
    int specMode = View.MeasureSpec.getMode(measureSpec);
    int specSize = View.MeasureSpec.getSize(measureSpec);
      switch (specMode ) {
          case MeasureSpec.EXACTLY:
              size = specSize;
              break;
      }

    return size;
  }

    /**
     * Order matters: resource sizes and ids come before setMode, mToggleRest and mTextDrawer must
     * exist before setMode calls into both, and the animator sets must exist before setChecked
     * calls end and start on them.
     */
    private void init(Context context, AttributeSet attrs,int defStyle) {
        boolean isClickable;
        boolean isEnable;
        boolean isChecked;
        mAllBackgroundResourceIds = new int[6];
        mAllBackgroundAssets = new Drawable[6];
        Resources resources = context.getResources();
        // Indices read: 0 enabled, 2 clickable, 3 checked, 1 background id array, 4 mode, 5
        // multiply colour.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HtcToggleButton, defStyle, 33751189);
        isEnable = array.getBoolean(0, true);
        isClickable = array.getBoolean(2, true);
        isChecked = array.getBoolean(3, false);
        TOGGLE_TRIANGLE_WIDTH = resources.getInteger(34406410);
        TOGGLE_OUTER_SHIFT = TOGGLE_TRIANGLE_WIDTH + resources.getInteger(34406409);
        TOUCH_AREA_MARGIN = resources.getDimensionPixelOffset(33882116);
        TypedArray backgroundArray = resources.obtainTypedArray(array.getResourceId(1, 34471954));

        initBackgroundIdList(backgroundArray);
        backgroundArray.recycle();
        this.mMode = array.getInt(4, 0);
        // Unknown modes fall back to mode 0
        if ((this.mMode != 0) && (this.mMode != 1)) {
            this.mMode = 0;
        }
        // A colour of 0 counts as unset and falls back to the resource colour, so fully
        // transparent black cannot be chosen here.
        this.mMultiplyColor = array.getColor(5, 0);
        if(this.mMultiplyColor == 0)
            this.mMultiplyColor = resources.getColor(33947648);
        array.recycle();
        // mutate gives this view its own drawable state, so the SRC_ATOP colour filter does not
        // reach other users of the same resource.
        this.mFocusMask = resources.getDrawable(34079019);
        if(this.mFocusMask != null) {
            this.mFocusMask.mutate();
            this.mFocusMask.setColorFilter(this.mMultiplyColor, PorterDuff.Mode.SRC_ATOP);
        }
        setClickable(isClickable);
        setEnabled(isEnable);
        this.mToggleRest = new RestTextDrawable(getContext());
        this.mTextDrawer = new TextDrawer(getContext());
        setMode(this.mMode);
        this.mOnAnimatorSet = new AnimatorSet();
        this.mOffAnimatorSet = new AnimatorSet();
        this.mInterpolator = new LinearInterpolator();
        setChecked(isChecked);
        /*
          Provide default accessibility
         */
        if(getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

  /**
   * Rebuilt on every size change because the endpoints depend on size; the old sets are cancelled
   * first so a running animation stops driving centerX with stale endpoints.
   */
  private void initAnimation() {
      this.mOnAnimatorSet.cancel();
      this.mOffAnimatorSet.cancel();
      this.mOnAnimatorSet = new AnimatorSet();
      this.mOffAnimatorSet = new AnimatorSet();
      // ObjectAnimator finds setCenterX through the "centerX" property name, so renaming that
      // setter breaks the animation.
      this.mOnAnimator = ObjectAnimator.ofInt(this, "centerX", new int[]{this.mUnCheckedCenterX, this.mCheckedCenterX});
      this.mOnAnimator.setInterpolator(this.mInterpolator);
      this.mOffAnimator = ObjectAnimator.ofInt(this, "centerX", new int[]{this.mCheckedCenterX, this.mUnCheckedCenterX});
      this.mOffAnimator.setInterpolator(this.mInterpolator);
      this.mOnAnimatorSet.playTogether(new Animator[]{this.mOnAnimator});
      this.mOffAnimatorSet.playTogether(new Animator[]{this.mOffAnimator});
      this.mOnAnimatorSet.setDuration(100L);
      this.mOffAnimatorSet.setDuration(100L);
      // Start, end and cancel are forwarded to the private hooks declared below.
      this.mOnAnimatorSet.addListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationCancel(Animator animation) {
              HtcToggleButtonLight.this.onOnAnimationCancel();
          }

          @Override
          public void onAnimationEnd(Animator animation) {
              HtcToggleButtonLight.this.onOnAnimationEnd();
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
          }

          @Override
          public void onAnimationStart(Animator animation) {
              HtcToggleButtonLight.this.onOnAnimationStart();
          }
      });
      this.mOffAnimatorSet.addListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationCancel(Animator animation) {
              HtcToggleButtonLight.this.onOffAnimationCancel();
          }

          @Override
          public void onAnimationEnd(Animator animation) {
              HtcToggleButtonLight.this.onOffAnimationEnd();
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
          }

          @Override
          public void onAnimationStart(Animator animation) {
              HtcToggleButtonLight.this.onOffAnimationStart();
          }
      });
  }

    /**
     * Reads six drawable ids with built-in defaults (slots 1 and 4 share one default); any
     * exception replaces all six with the defaults. Clearing the cache makes checkBackgroundAssets
     * reload from the new ids.
     */
    private void initBackgroundIdList(TypedArray array) {
        int i = 0;
        try {
            this.mAllBackgroundResourceIds[0] = array.getResourceId(0, 34078927);
            this.mAllBackgroundResourceIds[1] = array.getResourceId(1, 34078920);
            this.mAllBackgroundResourceIds[2] = array.getResourceId(2, 34078936);
            this.mAllBackgroundResourceIds[3] = array.getResourceId(3, 34078926);
            this.mAllBackgroundResourceIds[4] = array.getResourceId(4, 34078920);
            this.mAllBackgroundResourceIds[5] = array.getResourceId(5, 34078933);
        } catch ( Exception e) {
            this.mAllBackgroundResourceIds[0] = 34078927;
            this.mAllBackgroundResourceIds[1] = 34078920;
            this.mAllBackgroundResourceIds[2] = 34078936;
            this.mAllBackgroundResourceIds[3] = 34078926;
            this.mAllBackgroundResourceIds[4] = 34078920;
            this.mAllBackgroundResourceIds[5] = 34078933;
        }
        while(i<6) {
            this.mAllBackgroundAssets[i] = null;
            i++;
        }
    }

    private void onOffAnimationCancel() {
  }

    private void onOffAnimationEnd()
  {
  }

  private void onOffAnimationStart()
  {
  }

  private void onOnAnimationCancel()
  {
  }

  private void onOnAnimationEnd()
  {
  }

  private void onOnAnimationStart()
  {
  }

    /**
     * Track and focus mask are centred on the view at intrinsic size; the pressed highlight starts
     * at the track's left edge with its own width; the knob snaps to the checked or unchecked
     * centre without animating. Before the first onSizeChanged all centres are still zero.
     */
    private void setToggleBounds() {
        this.mToggleOuter.setBounds(this.mOuterCenterX - this.mOuterxOffset, this.mOuterCenterY - this.mOuteryOffset, this.mOuterCenterX + this.mOuterxOffset, this.mOuterCenterY + this.mOuteryOffset);
        int i = this.mOuterCenterX - this.mOuterxOffset;
        this.mTogglePressed.setBounds(i, this.mOuterCenterY - this.mOuteryOffset, this.mTogglePressed.getIntrinsicWidth() + i, this.mOuterCenterY + this.mOuteryOffset);
        if (this.mChecked)
            this.mCenterX = this.mCheckedCenterX;
        else
            this.mCenterX = this.mUnCheckedCenterX;
        this.mToggleRest.setBounds(this.mCenterX - this.mRestxOffset, this.mOuterCenterY - this.mRestyOffset, this.mCenterX + this.mRestxOffset, this.mOuterCenterY + this.mRestyOffset);
        if(this.mFocusMask != null)
            this.mFocusMask.setBounds(this.mOuterCenterX - this.mOuterxOffset, this.mOuterCenterY - this.mOuteryOffset, this.mOuterCenterX + this.mOuterxOffset, this.mOuterCenterY + this.mOuteryOffset);
  }

    @Override
    public void draw(Canvas canvas) {
    super.draw(canvas);
    if (this.mIsSizeChanged) {
        this.mIsSizeChanged = false;
    }
  }

  /**
   * Animation target: moves only the knob's bounds and invalidates, so each frame redraws the knob
   * at its new position.
   */
  public void setCenterX(int centerX) {
    this.mCenterX = centerX;
    this.mToggleRest.setBounds(centerX - this.mRestxOffset, this.mOuterCenterY - this.mRestyOffset, centerX + this.mRestxOffset, this.mOuterCenterY + this.mRestyOffset);
    invalidate();
  }

  public CharSequence getTextOff()
  {
    return this.mTextDrawer.getTextOff();
  }

  public CharSequence getTextOn()
  {
    return this.mTextDrawer.getTextOn();
  }

    public boolean isChecked() {
    return this.mChecked;
  }

    /**
     * Paint order: track, then the pressed highlight only once the knob's left edge is right of
     * the track's left minus the triangle width, then the off label only when unchecked, then the
     * knob clipped to the track so it cannot draw outside it while sliding, then the focus mask
     * when focused.
     */
    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      this.mToggleOuter.draw(canvas);
    Rect outerBounds = this.mToggleOuter.getBounds();
      if ( this.mTogglePressed.isVisible() && this.mToggleRest.getBounds().left > outerBounds.left - TOGGLE_TRIANGLE_WIDTH)
          this.mTogglePressed.draw(canvas);
      if (!isChecked())
          this.mTextDrawer.drawText(false, canvas, this.mTextCenterX, this.mOuterCenterY);
    canvas.save();
    canvas.clipRect(outerBounds.left, outerBounds.top, outerBounds.right, outerBounds.bottom);
    this.mToggleRest.draw(canvas);
    canvas.restore();
      if (isFocused() && (this.mFocusMask != null))
          this.mFocusMask.draw(canvas);
  }


  /**
   * Reports the Switch class name so accessibility services treat the view as a switch.
   */
  public void onInitializeAccessibilityEvent(AccessibilityEvent event)
  {
    super.onInitializeAccessibilityEvent(event);
    event.setClassName(Switch.class.getName());
    event.setChecked(isChecked());
  }

  public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info)
  {
    super.onInitializeAccessibilityNodeInfo(info);
    info.setClassName(Switch.class.getName());
    info.setCheckable(true);
    info.setChecked(isChecked());
  }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
          setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec) );
  }

  /**
   * Adds the current state's label to the event text unless it is null or empty.
   */
  public void onPopulateAccessibilityEvent(AccessibilityEvent event)
  {
    super.onPopulateAccessibilityEvent(event);
      CharSequence text;
      if (isChecked())
          text = getTextOn();
      else
          text = getTextOff();

    if (!TextUtils.isEmpty(text))
      event.getText().add(text);
  }

    /**
     * Restoring goes through setChecked, so a changed state animates and notifies the listener.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
    HtcToggleButtonLight.SavedState savedState = (HtcToggleButtonLight.SavedState)state;
    super.onRestoreInstanceState(savedState.getSuperState());
    setChecked(savedState.checked);
    requestLayout();
  }

  public Parcelable onSaveInstanceState()
  {
    SavedState savedState = new SavedState(super.onSaveInstanceState());
    savedState.checked = isChecked();
    return savedState;
  }

    /**
     * Example: w 200, h 80, outer width 120 (offset 60), knob width 70 (offset 35), shift 10:
     * checked centre 100+60-35+10 = 135, unchecked 100-60-35+10 = 15. With triangle width 4 the
     * off label centre is 160 - (120-10+2)/2 = 104.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    this.mIsSizeChanged = true;
    this.mOuterCenterX = (w >> 1);
    this.mOuterCenterY = (h >> 1);
    this.mRestxOffset = (this.mToggleRest.getIntrinsicWidth() >> 1);
    this.mRestyOffset = (this.mToggleRest.getIntrinsicHeight() >> 1);
    this.mCheckedCenterX = (this.mOuterCenterX + this.mOuterxOffset - this.mRestxOffset + TOGGLE_OUTER_SHIFT);
    this.mUnCheckedCenterX = (this.mOuterCenterX - this.mOuterxOffset - this.mRestxOffset + TOGGLE_OUTER_SHIFT);
    setToggleBounds();
    this.mTextCenterX = (this.mToggleOuter.getBounds().right - (this.mToggleOuter.getIntrinsicWidth() - TOGGLE_OUTER_SHIFT + TOGGLE_TRIANGLE_WIDTH / 2) / 2);
    initAnimation();
  }

    @Override
    public boolean performClick() {
    // Toggling before super.performClick means any click listener already sees the new state.
    toggle();
    return super.performClick();
  }

    /**
     * Does nothing when the state is unchanged. Ending the opposite set jumps it to its final
     * value before the new set starts, so two animations never fight over centerX.
     */
    public void setChecked(boolean checked) {
        if (this.mChecked != checked) {
            this.mChecked = checked;
            if (this.mChecked) {
                this.mOffAnimatorSet.end();
                this.mOnAnimatorSet.start();

            } else {
                this.mOnAnimatorSet.end();
                this.mOffAnimatorSet.start();
            }
            if (!this.mBroadcasting) {
                this.mBroadcasting = true;
                if (this.mOnCheckedChangeListener != null)
                    this.mOnCheckedChangeListener.onCheckedChanged(this, this.mChecked);
                this.mBroadcasting = false;
            }
        }
        return;
    }

    /**
     * Disabled alpha is 0.4 in mode 1 and 0.5 otherwise; init calls this after mMode is read, so
     * the mode is already known.
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if(!enabled) {
            if( mMode == 1)
                this.setAlpha(0.4F);
            else
                this.setAlpha(0.5F);
            return;
        }
        this.setAlpha(1.0F);
    }

    /**
     * Values other than 0 and 1 are ignored. The pressed drawable is mutated before tinting with
     * MULTIPLY so the shared resource stays untouched. The checked and unchecked centres are not
     * recomputed here; they come only from onSizeChanged.
     */
    public void setMode(int mode) {
    int i;
      if( mode == 0 || mode == 1   ) {
          checkBackgroundAssets(mode);
          this.mMode = mode;
          if( mode == 1)
              i = 0;
          else {
              this.mMode = 0;
              i =3;
          }
          if(this.mAllBackgroundAssets != null) {
              this.mToggleOuter = this.mAllBackgroundAssets[(i+0)];
              this.mTogglePressed = this.mAllBackgroundAssets[(i+1)];
              ((RestTextDrawable)this.mToggleRest).setMode(mode);
              this.mTextDrawer.setMode(mode);
          }
          this.mTogglePressed.mutate().setColorFilter(this.mMultiplyColor, PorterDuff.Mode.MULTIPLY);
          this.mOuterWidth = this.mToggleOuter.getIntrinsicWidth();
          this.mOuterHeight = this.mToggleOuter.getIntrinsicHeight();
          this.mOuterxOffset = (this.mOuterWidth >> 1);
          this.mOuteryOffset = (this.mOuterHeight >> 1);
          this.setMinimumHeight(this.mOuterHeight);
          this.setMinimumWidth(this.mOuterWidth + this.TOUCH_AREA_MARGIN);
          setToggleBounds();
      }
  }

  public void setOnCheckedChangeListener(HtcToggleButtonLight.OnCheckedChangeListener listener)
  {
    this.mOnCheckedChangeListener = listener;
  }

  /**
   * Padding requests are ignored; placement uses only the view centre and intrinsic drawable
   * sizes.
   */
  public void setPadding(int left, int top, int right, int bottom)
  {
  }

    public void toggle() {
        setChecked(!this.mChecked);
    }

    /**
     * Called after the state changes, at most once per setChecked call and never nested inside
     * itself.
     */
    public static abstract interface OnCheckedChangeListener {
        public abstract void onCheckedChanged( HtcToggleButtonLight button,  boolean isChecked);
    }

}
