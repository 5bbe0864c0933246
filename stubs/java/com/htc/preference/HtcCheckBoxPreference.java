// Stand-in: the vendor framework's checkbox preference, built on the repo's themed one.
package com.htc.preference;

import android.content.Context;
import android.util.AttributeSet;

public class HtcCheckBoxPreference extends com.htc.widget.preference.HtcCheckBoxPreference implements HtcPreference {
    public HtcCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreferenceChangeListener(final HtcPreference.OnPreferenceChangeListener listener) {
        super.setOnPreferenceChangeListener((android.preference.Preference preference, Object newValue) -> listener.onPreferenceChange(this, newValue));
    }
}
