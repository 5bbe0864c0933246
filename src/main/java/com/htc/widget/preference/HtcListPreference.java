/*
 * A list preference, built only from a context and attributes, whose context is wrapped in a fixed
 * theme id. It keeps its own layout id and routes view creation through
 * HtcPreference.adjustCreateView, with a callback to the superclass's onCreateView.
 */
package com.htc.widget.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

public class HtcListPreference extends ListPreference{
    /**
     * Set to 0 after the superclass constructor runs, and changed only by setLayoutResource.
     */
    private int mCustomLayoutResId = 0;

    public HtcListPreference(Context context, AttributeSet attrs) {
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
            public View onCreateView(final ViewGroup parent) {
                return HtcListPreference.super.onCreateView(parent);
            }
        });
    }
    
    @Override
    public void setLayoutResource(int layoutResId) {
        mCustomLayoutResId = layoutResId;
    }
}
