/*
 * Wraps but is not itself a view: the constructor builds a PasswordEntryKeyboardView from the
 * given context and attributes and keeps it privately.
 */
package com.htc.wrap.com.android.internal.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.android.internal.widget.PasswordEntryKeyboardView;

public class HtcWrapPasswordEntryKeyboardView {
    private PasswordEntryKeyboardView mPasswordEntryKeyboardView;

    public HtcWrapPasswordEntryKeyboardView(Context context, AttributeSet attrs) {
        this.mPasswordEntryKeyboardView = new PasswordEntryKeyboardView(context, attrs);
    }
}
