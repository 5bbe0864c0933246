// Stand-in: the vendor framework's button helpers (com.htc.widget.HtcButtonUtil): theme colours and button art.
package com.htc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class HtcButtonUtil {
    /** The theme's overlay colour (attr com.htc:overlay_color), or 0. */
    public static int getOverlayColor(Context context, AttributeSet attrs) {
        return themeColor(context, attrs, 0x02010055);
    }

    /** The theme's category colour (attr com.htc:multiply_color), or 0. */
    public static int getCategoryColor(Context context, AttributeSet attrs) {
        return themeColor(context, attrs,
                context.getResources().getIdentifier("multiply_color", "attr", "com.htc"));
    }

    /**
     * The vendor art of one button part: 2 outer circle, 8 rest circle (drawables common_circle_* of
     * com.htc); null when the part has no art.
     */
    public static Drawable getButtonDrawable(Context context, AttributeSet attrs, int type, int part) {
        String name;
        switch (part) {
            case 2: name = "common_circle_outer"; break;
            case 8: name = "common_circle_rest"; break;
            default: return null;
        }
        int id = context.getResources().getIdentifier(name, "drawable", "com.htc");
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }

    private static int themeColor(Context context, AttributeSet attrs, int attr) {
        if (attr == 0) return 0;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { attr });
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }
}
