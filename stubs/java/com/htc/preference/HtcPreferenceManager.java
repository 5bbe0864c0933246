// Stand-in: the vendor framework's preference manager.
package com.htc.preference;

import android.content.Context;
import android.preference.PreferenceManager;

public class HtcPreferenceManager {
    public interface OnActivityStopListener extends PreferenceManager.OnActivityStopListener {
    }

    public static void setDefaultValues(Context context, int resId, boolean readAgain) {
        PreferenceManager.setDefaultValues(context, resId, readAgain);
    }
}
