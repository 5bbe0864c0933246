package com.htc.android.home.res;

public final class R {
    public static final class styleable {
        public static final int[] MastheadView = {
                0x7f010000
        };
        public static final int MastheadView_DisplayMode = 0;
    }
}
