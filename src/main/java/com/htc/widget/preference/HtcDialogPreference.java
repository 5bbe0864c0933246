/*
 * A dialog preference themed through a context wrapper with a fixed theme id, which keeps its
 * layout id in its own field instead of the superclass's. onCreateView passes that id, and a
 * callback that builds the framework's default view, to HtcPreference.adjustCreateView and returns
 * its result.
 */
package com.htc.widget.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

public class HtcDialogPreference extends DialogPreference{
    /**
     * This initializer runs after the superclass constructor returns, so the field reads 0 until
     * setLayoutResource is called on the finished object.
     */
    private int mCustomLayoutResId = 0;

    public HtcDialogPreference(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, 33751487), attrs);
    }

    public HtcDialogPreference(Context context, AttributeSet attrs, int defStyle) {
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
                return HtcDialogPreference.super.onCreateView(parent);
            }
        });
    }
    
    @Override
    public void setLayoutResource(int layoutResId) {
        mCustomLayoutResId = layoutResId;
    }
}
