/*
 * Extends the list popup so a caller-supplied listener sees each key event first. Only keys the
 * listener leaves unhandled reach the base popup's own key handling.
 */
package com.htc.video.videowidget.videoview.widget;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;

import com.htc.widget.ListPopupWindow;

public class MoreListPopupWindow extends ListPopupWindow {

    /**
     * Callback set through setListener; returning true consumes the key so the base popup never
     * sees it.
     */
    public interface OnMoreListPopupWindowListener {
        boolean onKey(View view, int keyCode, KeyEvent event);
    }

    private OnMoreListPopupWindowListener mListener = null;

    public MoreListPopupWindow(Context context) {
        // The cast throws ClassCastException unless the given context is a ContextThemeWrapper,
        // for example an Activity.
        super((ContextThemeWrapper) context);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean isKeyHandled = false;
        boolean returnValue = false;

        if (null != mListener) {
            isKeyHandled = mListener.onKey(v, keyCode, event);
        }
        if (!isKeyHandled) {
            returnValue = super.onKey(v, keyCode, event);
        } else {
            returnValue = true;
        }

        return returnValue;
    }

    public void setListener(OnMoreListPopupWindowListener l) {
        mListener = l;
    }
}
