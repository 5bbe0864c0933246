// Stand-in: the vendor framework's tab bar metrics and skin (com.htc.view.tabbar.TabBarUtils).
package com.htc.view.tabbar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class TabBarUtils {

    public static class Screen {
        public boolean portrait;
    }

    public static Screen checkScreen(Context context) {
        Screen screen = new Screen();
        screen.portrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        return screen;
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static class dimen {
        /** Header: 48dp, 64dp in automotive mode. */
        public static int headerHeight(Context context, boolean automotive) {
            return dp(context, automotive ? 64 : 48);
        }

        /** Tab bar: 40dp, 56dp in automotive mode. */
        public static int height(Context context, boolean automotive) {
            return dp(context, automotive ? 56 : 40);
        }
    }

    public static class color {
        public static int backgroundLight(Context context) {
            return 0xFFF2F2F2;
        }
    }

    public static class drawable {
        public static Drawable headerBackground(Context context) {
            return new ColorDrawable(0xFF252525);
        }

        public static Drawable background(Context context) {
            return new ColorDrawable(0xFF3A3A3A);
        }
    }
}
