/*
 * A PopupWindow subclass whose constructors hand their arguments straight to the matching
 * PopupWindow constructors.
 */
package com.htc.wrap.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupWindow;

public class HtcWrapPopupWindow extends PopupWindow {
    public HtcWrapPopupWindow() {
    }

    public HtcWrapPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcWrapPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
