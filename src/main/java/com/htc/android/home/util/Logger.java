/*
 * Routes log calls and systrace sections through the build's debug flag: debug messages and trace
 * sections appear only when the flag is set, while warnings and errors are always logged. Calls to
 * beginTrace and endTrace must come in matching pairs on the same thread.
 */
package com.htc.android.home.util;

import android.os.Trace;
import android.util.Log;

import com.htc.htcjavaflag.HtcBuildFlag;

public class Logger {
    public static final boolean LOGD = HtcBuildFlag.Htc_DEBUG_flag;

    public static void beginTrace(String methodName) {
        if (LOGD) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, methodName);
        }
    }

    public static void d(String tag, String msg) {
        if (LOGD) {
            Log.d(tag, msg);
        }
    }

    /**
     * Formatting runs only inside the check, so builds without the flag skip the String.format
     * cost.
     */
    public static void d(String tag, String format, Object... args) {
        if (LOGD) {
            Log.d(tag, String.format(format, args));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void endTrace() {
        if (LOGD) {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * The format is applied in every build, so a mismatched format string always throws.
     */
    public static void w(String tag, String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }
}
