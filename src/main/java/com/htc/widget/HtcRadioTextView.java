package com.htc.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * TextView that draws a two-layer circular indicator, centred in an action-button-wide column at
 * its right end, and implements Checkable by tinting the inner layer while checked.
 */
@Deprecated
public class HtcRadioTextView extends TextView implements Checkable {
    private Drawable mOuterDrawable = null;
    private Drawable mRestDrawable = null;
    /**
     * Gap between the view's right edge and the outer drawable, chosen so the drawable sits
     * centred in the action-button column: a 60 px column and a 40 px drawable give (60 - 40) / 2
     * = 10.
     */
    private int mMargin;
    private int mTextPaddingLeft;
    private int mTextPaddingRight;
    private int mColor;
    /**
     * Built once from mColor with SRC_ATOP, so only the drawable's opaque pixels take the colour;
     * onDraw applies it to the rest drawable only while checked.
     */
    private PorterDuffColorFilter mPorterDuffColorFilter;
    /**
     * Set by onSizeChanged and cleared by onDraw, so drawable bounds are recomputed once per size
     * change rather than on every frame.
     */
    private boolean mIsSizeChanged;
    private int mDrawableCenterX;
    private int mDrawableCenterY;
    /**
     * Half of each drawable's intrinsic size; integer division drops a pixel on odd sizes, so a 41
     * px drawable gets offset 20 and 40 px bounds.
     */
    private int mOuterxOffset;
    private int mOuteryOffset;
    private int mRestxOffset;
    private int mRestyOffset;
    private boolean mChecked = false;
    private int mDeviceMode = 2000;
    private int mMode = 0;

    public HtcRadioTextView(Context context) {
        super(context);
        this.mMargin = 0;
        this.mTextPaddingLeft = 0;
        this.mTextPaddingRight = 0;
        this.mColor = 0;
        this.mIsSizeChanged = false;
        this.mDrawableCenterX = 0;
        this.mDrawableCenterY = 0;
        this.mOuterxOffset = 0;
        this.mOuteryOffset = 0;
        this.mRestxOffset = 0;
        this.mRestyOffset = 0;
        // Each constructor zeroes the layout state after super() and then runs the same init.
        init(context, null);
    }

    public HtcRadioTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mMargin = 0;
        this.mTextPaddingLeft = 0;
        this.mTextPaddingRight = 0;
        this.mColor = 0;
        this.mIsSizeChanged = false;
        this.mDrawableCenterX = 0;
        this.mDrawableCenterY = 0;
        this.mOuterxOffset = 0;
        this.mOuteryOffset = 0;
        this.mRestxOffset = 0;
        this.mRestyOffset = 0;
        init(context, attrs);
    }

    public HtcRadioTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mMargin = 0;
        this.mTextPaddingLeft = 0;
        this.mTextPaddingRight = 0;
        this.mColor = 0;
        this.mIsSizeChanged = false;
        this.mDrawableCenterX = 0;
        this.mDrawableCenterY = 0;
        this.mOuterxOffset = 0;
        this.mOuteryOffset = 0;
        this.mRestxOffset = 0;
        this.mRestyOffset = 0;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setUpResources(context, attrs, "common_circle_outer", "common_circle_pressed", "common_circle_rest", "common_radiobutton_rest", "common_radiobutton_on");
        setMinimumHeight(HtcListItemUtil.getDesiredListItemHeight(0));
    }

    private void setUpResources(Context context, AttributeSet attrs, String outterMaskId, String pressedMaskId, String filterMaskId, String offId, String onId) {
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                this.mColor = HtcButtonUtil.getCategoryColor(context, attrs);
                this.mPorterDuffColorFilter = new PorterDuffColorFilter(this.mColor, PorterDuff.Mode.SRC_ATOP);
                // mutate() gives each drawable its own state, so the setBounds and setColorFilter
                // calls in onDraw do not change other users of the same drawable resource.
                this.mOuterDrawable = HtcButtonUtil.getButtonDrawable(context, attrs, 0, 2);
                if (this.mOuterDrawable != null) {
                    this.mOuterDrawable.mutate();
                }
                this.mRestDrawable = HtcButtonUtil.getButtonDrawable(context, attrs, 0, 8);
                if (this.mRestDrawable != null) {
                    this.mRestDrawable.mutate();
                }
                if (this.mOuterDrawable != null) {
                    this.mOuterxOffset = this.mOuterDrawable.getIntrinsicWidth() / 2;
                    this.mOuteryOffset = this.mOuterDrawable.getIntrinsicHeight() / 2;
                    // Computed only when the outer drawable loaded; otherwise mMargin stays 0.
                    this.mMargin = (HtcListItemUtil.getActionButtonWidth(context, this.mDeviceMode, this.mMode) - this.mOuterDrawable.getIntrinsicWidth()) / 2;
                }
                if (this.mRestDrawable != null) {
                    this.mRestxOffset = this.mRestDrawable.getIntrinsicWidth() / 2;
                    this.mRestyOffset = this.mRestDrawable.getIntrinsicHeight() / 2;
                }
                this.mTextPaddingLeft = resources.getDimensionPixelSize(33882151);
                // Right padding equals the full action-button width, keeping text out of the
                // column where the indicator is drawn.
                this.mTextPaddingRight = HtcListItemUtil.getActionButtonWidth(context, this.mDeviceMode, this.mMode);
                setPadding(this.mTextPaddingLeft, 0, this.mTextPaddingRight, 0);
            }
        }
    }

    public boolean isChecked() {
        return this.mChecked;
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.mIsSizeChanged) {
            // Example: measured width 500, margin 10, outer offset 20 give centre x 470 and outer
            // bounds 450..490, leaving 10 px to the right edge.
            this.mDrawableCenterX = (getMeasuredWidth() - this.mMargin) - this.mOuterxOffset;
            this.mDrawableCenterY = getMeasuredHeight() / 2;
            // Bounds are set only when both drawables exist, yet the flag is still cleared below;
            // drawing is skipped under the same condition, so nothing is drawn with unset bounds.
            if (!(this.mOuterDrawable == null || this.mRestDrawable == null)) {
                this.mOuterDrawable.setBounds(this.mDrawableCenterX - this.mOuterxOffset, this.mDrawableCenterY - this.mOuteryOffset, this.mDrawableCenterX + this.mOuterxOffset, this.mDrawableCenterY + this.mOuteryOffset);
                this.mRestDrawable.setBounds(this.mDrawableCenterX - this.mRestxOffset, this.mDrawableCenterY - this.mRestyOffset, this.mDrawableCenterX + this.mRestxOffset, this.mDrawableCenterY + this.mRestyOffset);
            }
            this.mIsSizeChanged = false;
        }
        if (this.mOuterDrawable != null && this.mRestDrawable != null) {
            // Outer layer is drawn first so the rest layer paints on top of it.
            this.mOuterDrawable.draw(canvas);
            if (this.mChecked) {
                // The filter is reassigned on every draw, so the tint always follows mChecked
                // without setChecked touching the drawable.
                this.mRestDrawable.setColorFilter(this.mPorterDuffColorFilter);
            } else {
                this.mRestDrawable.setColorFilter(null);
            }
            this.mRestDrawable.draw(canvas);
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mIsSizeChanged = true;
    }

    public void setChecked(boolean checked) {
        // Redraw is requested only on an actual state change; repeated calls with the same value
        // do nothing.
        if (this.mChecked != checked) {
            this.mChecked = checked;
            invalidate();
        }
    }

    public void toggle() {
        // Goes through setChecked so a toggle always changes state and therefore always
        // invalidates.
        setChecked(!this.mChecked);
    }
}
