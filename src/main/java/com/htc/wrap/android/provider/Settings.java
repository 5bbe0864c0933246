package com.htc.wrap.android.provider;

import android.net.Uri;

/**
 * The vendor settings wrapper: Secure and System reach the platform's settings.
 */
public class Settings {
    public static class Secure {
        public static Uri getUriFor(String name) {
            return android.provider.Settings.Secure.getUriFor(name);
        }
    }

    public static class System {
        public static Uri getUriFor(String name) {
            return android.provider.Settings.System.getUriFor(name);
        }
    }
}
