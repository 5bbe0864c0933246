// Stand-in: the vendor framework's image button (com.htc.widget.HtcImageButton).
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class HtcImageButton extends ImageButton {

    public HtcImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int mOverlayColor;
    private int mCategoryColor;

    public HtcImageButton(Context context, int mode, boolean isAutoMotive) {
        super(context);
    }

    /** The colour that multiplies the button's background while pressed. */
    public void setCustomOverlayColor(int color) {
        mOverlayColor = color;
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mOverlayColor != 0 && getBackground() != null) {
            if (isPressed()) {
                getBackground().setColorFilter(mOverlayColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            } else {
                getBackground().clearColorFilter();
            }
        }
    }

    public void setCustomCategoryColor(int color) {
        mCategoryColor = color;
        if (getDrawable() != null) getDrawable().mutate().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
    }

    public void setIconResource(int resId) {
        setImageResource(resId);
        if (mCategoryColor != 0) setCustomCategoryColor(mCategoryColor);
    }
}
