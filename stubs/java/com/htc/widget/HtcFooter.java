// Stand-in: the vendor framework's footer bar (com.htc.widget.HtcFooter): a row of footer buttons.
package com.htc.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HtcFooter extends LinearLayout {
    public HtcFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** In landscape the buttons are stacked in reverse order when set. */
    public void ReverseLandScapeSequence(boolean reverse) {
        boolean land = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        setOrientation(land ? VERTICAL : HORIZONTAL);
        setLayoutDirection(land && reverse ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
    }
}
