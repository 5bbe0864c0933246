// Stand-in: the vendor framework's check box (com.htc.widget.HtcCheckBox).
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class HtcCheckBox extends CheckBox {
    public HtcCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
