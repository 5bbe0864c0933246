// Stand-in: the vendor framework's two-line list item text.
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HtcListItem2LineText extends LinearLayout {
    private final TextView mPrimary;
    private final TextView mSecondary;
    private int mItemMode;

    public HtcListItem2LineText(Context context) {
        this(context, null);
    }

    public HtcListItem2LineText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPrimary = new TextView(context);
        mPrimary.setTextSize(18f);
        mPrimary.setTextColor(0xff202020);
        addView(mPrimary);
        mSecondary = new TextView(context);
        mSecondary.setTextSize(14f);
        mSecondary.setTextColor(0xff606060);
        addView(mSecondary);
    }

    public void setPrimaryText(String text) {
        mPrimary.setText(text);
    }

    public void setPrimaryText(int resId) {
        mPrimary.setText(resId);
    }

    public void setSecondaryText(String text) {
        mSecondary.setText(text);
    }

    public void setSecondaryText(int resId) {
        mSecondary.setText(resId);
    }

    public void setSecondaryTextVisibility(int visibility) {
        mSecondary.setVisibility(visibility);
    }

    /** The list style the item is shown in (e.g. 4 in a popup menu); the stand-in only keeps it. */
    public void notifyItemMode(int mode) {
        mItemMode = mode;
    }
}
