// Stand-in: the vendor framework's two-line stamp at the end of a list item.
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HtcListItem2LineStamp extends HtcListItem2LineText {
    public HtcListItem2LineStamp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
