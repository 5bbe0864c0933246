package com.htc.wrap.android.provider;

import android.content.ContentResolver;

/**
 * Public entry to the device's settings under the wrapper's names.
 */
public class HtcWrapSettings {

    public static class System extends HtcPublicSettings.System {

        public static int getInt(ContentResolver resolver, String name, int def) {
            return android.provider.Settings.System.getInt(resolver, name, def);
        }
    }
}
