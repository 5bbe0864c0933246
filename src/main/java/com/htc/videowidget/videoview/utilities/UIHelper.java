/*
 * Reads the theme's category color through the styleable attributes of the separate resource
 * package.
 */
package com.htc.videowidget.videoview.utilities;

import android.content.Context;
import android.content.res.TypedArray;

import com.htc.videowidget.res.R;

public class UIHelper {
    private static int miPortraitActionBarHeight = -1;
    private static int miLandscapeActionBarHeight = -1;
    private final static String TAG = UIHelper.class.getSimpleName();

    public static int getCategoryColor(Context context) {
        int color = 0;
        if (context != null) {
            int[] themeAttrs = R.styleable.htc_theme;
            TypedArray ta = context.obtainStyledAttributes(themeAttrs);

            // Falls back to 0, a fully transparent color, when the theme lacks the attribute. The
            // method also returns 0 when the context is null.
            color = ta.getColor(R.styleable.htc_theme_com_htc_category_color, 0);

            ta.recycle(); // Always recycle the TypedArray
        }
        return color;
    }
}
