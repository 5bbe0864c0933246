// Stand-in: the vendor framework's list item row (com.htc.widget.HtcListItem), with an optional colour bar at its start.
package com.htc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HtcListItem extends LinearLayout {
    private static final int COLOR_BAR_WIDTH = 6;
    private final Paint mColorBarPaint = new Paint();
    private boolean mColorBarEnabled;

    public HtcListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColorBarPaint.setColor(0xff1f6fb2);
    }

    public void setColorBarEnabled(boolean enabled) {
        mColorBarEnabled = enabled;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mColorBarEnabled) {
            canvas.drawRect(0, 0, COLOR_BAR_WIDTH, getHeight(), mColorBarPaint);
        }
    }
}
