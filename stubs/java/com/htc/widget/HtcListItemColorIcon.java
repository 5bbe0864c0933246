// Stand-in: the vendor framework's list item icon.
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HtcListItemColorIcon extends ImageView {
    public HtcListItemColorIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorIconImageResource(int resId) {
        setImageResource(resId);
    }
}
