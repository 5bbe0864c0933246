/*
 * Holds setting keys: a debug-only set of monitored keys, and a helper that adds fixed
 * secure-setting names to a caller's set.
 */
package com.htc.wrap.android.provider;

import com.htc.htcjavaflag.HtcBuildFlag;

import java.util.HashSet;

interface HtcISettingsSecure {
	abstract class Agent {
        private static String TAG = "Settings:" + Agent.class.getSimpleName();
        static boolean DEBUG = HtcBuildFlag.Htc_DEBUG_flag;

        /**
         * Stays null on non-debug builds, so any reader must null-check it first.
         */
        private static HashSet<String> MONITOR_KEYS;

        static {
        	if (MONITOR_KEYS == null)
        	MONITOR_KEYS = DEBUG ? new HashSet<String>(5) : null;
            // Filled with four keys only when DEBUG was true while the class was initializing.
            if (MONITOR_KEYS != null) {
                MONITOR_KEYS.add("location_providers_allowed");
                MONITOR_KEYS.add("accessibility_enabled");
                MONITOR_KEYS.add("touch_exploration_enabled");
                MONITOR_KEYS.add("enabled_accessibility_services");
            }
        }

		
        /**
         * Adds eleven fixed key names to v, which must be non-null; names already present leave
         * the set unchanged.
         */
        public static void initStaticScope(HashSet<String> v) {
            v.add("sd_encryption");
            v.add("data_encryption");
            v.add("boot_lock");
            v.add("adb_blocked");
            v.add("usb_blocked");
            v.add("admin_locked");
            v.add("ota_delay");
            v.add("emergency_lock");
            v.add("tethering_blocked");
            v.add("screenshot_blocked");
            v.add("apn_locked");
        }
	}
}
