/*
 * A checkbox preference whose constructors wrap the given context in a theme with a fixed resource
 * id before passing it, with the attributes and any style, to the superclass.
 */
package com.htc.widget.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

public class HtcCheckBoxPreference extends CheckBoxPreference{

    public HtcCheckBoxPreference(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context,33751487), attrs);
    }

    public HtcCheckBoxPreference(Context context, AttributeSet attrs, int style) {
        super(new ContextThemeWrapper(context,33751487), attrs, style);
    }

}
