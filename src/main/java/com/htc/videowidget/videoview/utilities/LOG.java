/*
 * Static logging wrapper around android.util.Log. Debug and info output is gated by a flag that is
 * fixed once, when the class loads, from the build flag or the system property. Errors and
 * warnings are always logged. A null tag or message silently suppresses any level.
 */
package com.htc.videowidget.videoview.utilities;

import android.util.Log;

import com.htc.htcjavaflag.HtcBuildFlag;
import com.htc.wrap.android.os.HtcWrapSystemProperties;

public class LOG {
    private static boolean sIsDebug = false;

    static {
        // Debug logging is enabled by the HTC debug build flag
        // or by: setprop profiler.performance 1
        if (HtcBuildFlag.Htc_DEBUG_flag == true || HtcWrapSystemProperties.getInt("profiler.performance", 0) == 1) {
            sIsDebug = true;
        }
    }

    /**
     * Emits only in debug mode.
     */
    public static void D(String tag, String msg) {
        if ((isDebug()) && (tag != null) && (msg != null)) {
            Log.d(tag, msg);
        }
    }

    /**
     * Emits regardless of debug mode.
     */
    public static void E(String tag, String msg) {
        if ((tag != null) && (msg != null)) {
            Log.e(tag, msg);
        }
    }

    public static void I(String tag, String msg) {
        if ((isDebug()) && (tag != null) && (msg != null)) {
            Log.i(tag, msg);
        }
    }

    public static void W(String tag, String msg) {
        if ((tag != null) && (msg != null)) {
            Log.w(tag, msg);
        }
    }

    public static boolean isDebug() {
        return sIsDebug;
    }
}
