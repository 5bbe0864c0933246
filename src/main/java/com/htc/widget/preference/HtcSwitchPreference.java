/*
 * Supplies a switch preference whose constructors wrap the given context in a ContextThemeWrapper
 * with a fixed theme resource before handing it to SwitchPreference, so its views are built with
 * that theme.
 */
package com.htc.widget.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

/**
 * A {@link android.preference.SwitchPreference android.preference.SwitchPreference}
 * whose context is wrapped with a fixed theme.
 */
public class HtcSwitchPreference extends SwitchPreference {
	
    public HtcSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(new ContextThemeWrapper(context, 0x20301bf), attrs, defStyleAttr);
    }

    public HtcSwitchPreference(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, 0x20301bf), attrs);
    }

}
