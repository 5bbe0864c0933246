/*
 * Looks up an integer system property through SystemProperties, falling back to def.
 */
package com.htc.wrap.android.os;

import android.os.SystemProperties;

public class HtcWrapSystemProperties {
	public static int getInt(String key, int def) {
		return SystemProperties.getInt(key, def);
	}
}
