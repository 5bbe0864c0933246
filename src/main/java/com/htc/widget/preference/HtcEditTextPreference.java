/*
 * An edit-text preference themed through a context wrapper with a fixed theme id, which stores its
 * layout id locally. onCreateView gives that id and a callback building the superclass's own view
 * to HtcPreference.adjustCreateView, and the view it returns becomes this preference's view.
 */
package com.htc.widget.preference;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

public class HtcEditTextPreference extends EditTextPreference{
    
    /**
     * Assigned only after super construction completes, so it holds 0 until setLayoutResource runs
     * after construction.
     */
    private int mCustomLayoutResId = 0;

    public HtcEditTextPreference(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, 33751487), attrs);
    }

    public HtcEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(new ContextThemeWrapper(context, 33751487), attrs, defStyle);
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
                return HtcEditTextPreference.super.onCreateView(parent);
            }
        });
    }
    
    @Override
    public void setLayoutResource(int layoutResId) {
        mCustomLayoutResId = layoutResId;
    }
}
