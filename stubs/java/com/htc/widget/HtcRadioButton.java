// Stand-in: the vendor framework's radio button.
package com.htc.widget;

import android.content.Context;
import android.widget.RadioButton;

public class HtcRadioButton extends RadioButton {
    public HtcRadioButton(Context context) {
        super(context);
    }
}
