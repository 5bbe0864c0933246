// Stand-in: the vendor framework's resource helper (com.htc.util.res.HtcResUtil).
package com.htc.util.res;

import android.content.Context;

public class HtcResUtil {
    /** The device stand-in has no all-caps locales. */
    public static boolean isInAllCapsLocale(Context context) {
        return false;
    }
}
