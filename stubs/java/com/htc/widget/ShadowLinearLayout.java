// Stand-in: the vendor framework's dialog panel layout (com.htc.widget.ShadowLinearLayout).
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ShadowLinearLayout extends LinearLayout {
    private boolean mFixedWidth = true;

    public ShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A fixed-width panel fills the width it is given; otherwise it wraps its content. */
    public void setFixedWidth(boolean fixedWidth) {
        mFixedWidth = fixedWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mFixedWidth && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
