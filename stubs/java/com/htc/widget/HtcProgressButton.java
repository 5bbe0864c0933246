// Stand-in: the vendor framework's progress button (com.htc.widget.HtcProgressButton), a horizontal progress bar with long/float setters.
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A determinate horizontal ProgressBar whose long and float setters cast to int and call
 * ProgressBar's setters.
 */
public class HtcProgressButton extends ProgressBar {

    public HtcProgressButton(Context context) {
        this(context, null);
    }

    public HtcProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public HtcProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIndeterminate(false);
    }

    public HtcProgressButton(Context context, boolean isFromPhoneSkin, int layoutResID) {
        this(context, null);
    }

    public void setMax(long max) {
        setMax((int) max);
    }

    public void setProgress(long progress) {
        setProgress((int) progress);
    }

    public void setProgress(float progress) {
        setProgress((int) progress);
    }
}
