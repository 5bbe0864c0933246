// Stand-in: the vendor framework's seek bar (com.htc.widget.HtcSeekBar).
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Both constructors only pass through to SeekBar.
 */
public class HtcSeekBar extends SeekBar {
    public HtcSeekBar(Context context) {
        super(context);
    }

    public HtcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
