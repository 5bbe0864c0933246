// Stand-in: the vendor framework's text button (com.htc.widget.HtcButton).
package com.htc.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.Button;

public class HtcButton extends Button {
    private int mOverlayColor;
    private boolean mContentMultiplyOn = true;

    public HtcButton(Context context, int mode, boolean isAutoMotive) {
        super(context);
    }

    public void setCustomOverlayColor(int color) {
        mOverlayColor = color;
        invalidate();
    }

    /** The colour of the button's icons. */
    public void setCustomCategoryColor(int color) {
        for (android.graphics.drawable.Drawable icon : getCompoundDrawables()) {
            if (icon != null) icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /** Whether the pressed button tints its content with the overlay colour. */
    public void setContentMultiplyOn(boolean on) {
        mContentMultiplyOn = on;
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (getBackground() != null) {
            if (isPressed() && mContentMultiplyOn && mOverlayColor != 0) {
                getBackground().setColorFilter(mOverlayColor, PorterDuff.Mode.MULTIPLY);
            } else {
                getBackground().clearColorFilter();
            }
        }
    }
}
