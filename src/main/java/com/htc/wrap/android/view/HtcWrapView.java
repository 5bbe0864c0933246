/*
 * A View subclass that makes View.PRESSED_STATE_SET public and passes each constructor straight to
 * View. Corner, pen and rounded-corner settings come in two forms: static setters that take the
 * target view as their first argument, and instance setters for this view. Every setter body is
 * empty, so no state is kept between calls and call order does not matter.
 */
package com.htc.wrap.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class HtcWrapView extends View {
    /**
     * View declares this array as protected; redeclaring it public lets code outside any View
     * subclass read the same array object.
     */
    public static final int[] PRESSED_STATE_SET = View.PRESSED_STATE_SET;
    public HtcWrapView(Context context) {
        super(context);
    }

    public HtcWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcWrapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The static setters take any View, not only an HtcWrapView, and their empty bodies leave that
     * view as it was.
     */
    public static void setCornerAntiAliased(View view, boolean antiAliased) {
    }

    public static void setCornerRadius(View view, int radius) {
    }

    public static void setCornerStrokeColor(View view, int color) {
    }

    public static void setCornerStrokeWidth(View view, int width) {
    }

    public static void setDispatchPenEvent(View view, String event) {
    }

    public static void setOnPenEvent(View view, String event) {
    }

    public static void setOnPenListener(View view, View.OnTouchListener listener) {
    }

    public static void setPenAsTouch(View view, boolean penAsTouch) {
    }

    public static void setRoundedCornerEnabled(View view, boolean enabled) {
    }

    public static void setRoundedCornerEnabled(View view, boolean enabled, boolean option) {
    }

    /**
     * Instance counterparts of the static setters above, also with empty bodies.
     */
    public void setCornerAntiAliased(boolean antiAliased) {
    }

    public void setCornerRadius(int radius) {
    }

    public void setCornerStrokeColor(int color) {
    }

    public void setCornerStrokeWidth(int width) {
    }

    public void setDispatchPenEvent(String event) {
    }

    public void setOnPenEvent(String event) {
    }

    public void setOnPenListener(View.OnTouchListener listener) {
    }

    public void setPenAsTouch(boolean penAsTouch) {
    }

    public void setRoundedCornerEnabled(boolean enabled) {
    }

    public void setRoundedCornerEnabled(boolean enabled, boolean option) {
    }
}
