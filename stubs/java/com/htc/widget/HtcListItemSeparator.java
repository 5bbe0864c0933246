// Stand-in: the vendor framework's list section header.
package com.htc.widget;

import android.content.Context;
import android.widget.TextView;

public class HtcListItemSeparator extends TextView {
    public HtcListItemSeparator(Context context) {
        super(context);
        setBackgroundColor(0xff37474f);
        setTextColor(0xffffffff);
        setPadding(16, 8, 16, 8);
    }

    public void setText(int index, String text) {
        setText(text);
    }
}
