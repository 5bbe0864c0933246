// Stand-in: the vendor framework's footer text button (com.htc.widget.HtcFooterTextButton).
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HtcFooterTextButton extends Button {
    public HtcFooterTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
