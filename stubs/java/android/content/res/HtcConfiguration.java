// Stand-in: the vendor addition android.content.res.HtcConfiguration (UI structure, vendor font scale).
package android.content.res;

import android.content.Context;

public class HtcConfiguration {
    /** The device's current UI structure index (the row of array 0x020e0013). */
    public static int getHtcThemeId() {
        return android.os.SystemProperties.getInt("ro.htc.theme.structure", 0);
    }

    /** The device keeps no separate vendor font scale, so there is nothing to apply. */
    public static boolean applyHtcFontscale(Context context) {
        return false;
    }

    /** Whether the font scale now in effect differs from the one recorded. */
    public static boolean checkHtcFontscaleChanged(Context context, float fontScale) {
        return context.getResources().getConfiguration().fontScale != fontScale;
    }
}
