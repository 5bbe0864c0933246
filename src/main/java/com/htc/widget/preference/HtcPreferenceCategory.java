/*
 * A preference category whose two constructors wrap the given context in the platform Holo Light
 * theme before passing it, the attributes and any style to the superclass.
 */
package com.htc.widget.preference;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

public class HtcPreferenceCategory extends PreferenceCategory {
    
    public HtcPreferenceCategory(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light), attrs);
    }

    public HtcPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light), attrs, defStyle);
    }
}
