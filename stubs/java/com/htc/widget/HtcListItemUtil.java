// Stand-in: the vendor framework's list item metrics (com.htc.widget.HtcListItemUtil).
package com.htc.widget;

import android.content.Context;
import android.content.res.Resources;

public class HtcListItemUtil {
    /** Row height: 64 dp, or 48 dp for mode 1 (compact). */
    public static int getDesiredListItemHeight(int mode) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return Math.round((mode == 1 ? 48 : 64) * density);
    }

    /** Width of the action strip at a row's end: 56 dp, 64 dp in automotive mode (device mode 2). */
    public static int getActionButtonWidth(Context context, int deviceMode, int mode) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round((deviceMode == 2 ? 64 : 56) * density);
    }
}
