// Stand-in: the vendor framework's list row with a control at its end; the text fills the rest.
package com.htc.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CheckableHtcListItem extends LinearLayout {
    public CheckableHtcListItem(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(96);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        LayoutParams lp = new LayoutParams(params.width, params.height);
        if (child instanceof HtcListItem2LineText) {
            lp.width = 0;
            lp.weight = 1;
        }
        super.addView(child, index, lp);
    }
}
