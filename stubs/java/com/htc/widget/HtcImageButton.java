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

    public void setCustomOverlayColor(int color) {
        mOverlayColor = color;
        invalidate();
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
