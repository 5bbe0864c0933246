package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The vendor list: an HtcAbsListView2 that can show a position at a given distance from its
 * start.
 */
public class HtcListViewCore2 extends HtcAbsListView2 {
    public HtcListViewCore2(Context context) {
        super(context);
    }

    public HtcListViewCore2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcListViewCore2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows position with its top y pixels below the list's top padding (next layout). */
    public void setSelectionFromTop(int position, int y) {
        setSelectionAt(position, y);
    }

    /** Shows position with its left x pixels right of the list's left padding (next layout). */
    public void setSelectionFromLeft(int position, int x) {
        setSelectionAt(position, x);
    }
}
