package com.htc.android.home.view;

import android.content.Context;

/**
 * Masthead text helpers.
 */
public class Masthead {
    /** Upper-cases the text in the locale of the context's configuration. */
    public static CharSequence toUpperCase(Context context, String text) {
        return text.toUpperCase(context.getResources().getConfiguration().getLocales().get(0));
    }
}
