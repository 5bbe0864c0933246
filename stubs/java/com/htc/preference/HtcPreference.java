// Stand-in: the vendor framework's preference type, as far as the app's listeners see it.
package com.htc.preference;

public interface HtcPreference {
    interface OnPreferenceChangeListener {
        boolean onPreferenceChange(HtcPreference preference, Object newValue);
    }
}
