/*
 * Reads the DLNA session cookie that DLNAReceiver uses to validate intents, and clears the DLNA
 * output preference file. Both use MODE_MULTI_PROCESS, so changes written by another process are
 * picked up.
 */
package com.htc.videowidget.videoDMC;

import android.content.Context;
import android.content.SharedPreferences;

import com.htc.videowidget.videoview.utilities.LOG;

import java.util.HashMap;

public class DMCUtil {
    private static HashMap<String, Long> maxFileSizeMap = new HashMap<String, Long>();

    /*
     * Returns the stored DLNA session cookie, or -1 if none is stored.
     */
    public static int getSessionCookie(Context context) {
        final String DLNA_SESSION_COOKIE_PREF = "PrefDLNASessionCookie";
        final String PREV_DLNA_SESSION_COOKIE = "previousDlnaSessionCookie";
        int defaultCookie = -1;
        SharedPreferences settings =
                context.getSharedPreferences(DLNA_SESSION_COOKIE_PREF, Context.MODE_MULTI_PROCESS);
        int result = settings.getInt(PREV_DLNA_SESSION_COOKIE, defaultCookie);

        if (LOG.isDebug()) {
            LOG.D("DMCUtil", "getSessionCookie(), cookie = " + result);
        }
        return result;
    }

    public static void removeDLNAPref(Context context) {
        if (context != null) {
            SharedPreferences settings =
                context.getSharedPreferences(
                        "pref_outputing", Context.MODE_MULTI_PROCESS);
            if (settings != null) {
                // Clearing removes every key in "pref_outputing", not only some of them, and apply
                // writes to disk asynchronously.
                settings.edit().clear().apply();
            }
            LOG.D("DMCUtil", "DMCUtil removeDLNAPref");
        }
    }
}
