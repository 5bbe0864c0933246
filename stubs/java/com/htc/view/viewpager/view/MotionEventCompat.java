// Stand-in: the vendor framework's pointer helpers (com.htc.view.viewpager.view.MotionEventCompat).
package com.htc.view.viewpager.view;

import android.view.MotionEvent;

public class MotionEventCompat {
    public static float getX(MotionEvent event, int pointerIndex) {
        return event.getX(pointerIndex);
    }

    public static float getY(MotionEvent event, int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
