/*
 * Writes a warning-level message to the Android log under the given tag.
 */
package com.htc.reminderview.debug;

import android.util.Log;

public class MyLog {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
