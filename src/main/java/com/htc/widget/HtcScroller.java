package com.htc.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * The scroller of the vendor lists' flings and spring-backs.
 */
public class HtcScroller extends OverScroller {
    public HtcScroller(Context context) {
        super(context);
    }

    public HtcScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }
}
