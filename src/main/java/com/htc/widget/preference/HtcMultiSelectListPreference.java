/*
 * A multi-select list preference with a single constructor that wraps the context in a fixed theme
 * id. Its layout id lives in a local field, and onCreateView delegates to
 * HtcPreference.adjustCreateView, passing a callback that creates the superclass's view.
 */
package com.htc.widget.preference;

import android.content.Context;
import android.preference.MultiSelectListPreference;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

public class HtcMultiSelectListPreference extends MultiSelectListPreference{
    /**
     * Initialized after super construction, so it stays 0 until setLayoutResource is called.
     */
    private int mCustomLayoutResId = 0;

    public HtcMultiSelectListPreference(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, 33751487), attrs);
    }
    
    @Override
    public int getLayoutResource() {
        return mCustomLayoutResId;
    }
   
    @Override
    protected View onCreateView(final ViewGroup parent) {
        return HtcPreference.adjustCreateView(getContext(), parent, mCustomLayoutResId, 
                new HtcPreference.ReferenceViewCreater() {
            @Override
            public View onCreateView(ViewGroup parent) {
                return HtcMultiSelectListPreference.super.onCreateView(parent);
            }
        });
    }
    
    @Override
    public void setLayoutResource(int layoutResId) {
        mCustomLayoutResId = layoutResId;
    }
}
