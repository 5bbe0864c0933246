// Stand-in: the vendor framework's action bar title.
package com.htc.widget;

import android.content.Context;
import android.widget.TextView;

public class ActionBarText extends TextView {
    public ActionBarText(Context context) {
        super(context);
        setTextSize(20f);
        setTextColor(0xffffffff);
    }

    public void setPrimaryText(int resId) {
        setText(resId);
    }
}
