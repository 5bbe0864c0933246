package com.htc.android.home.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shrinks a touched view to the given scale while the finger is down and restores it on release.
 */
public class TouchFeedbackHelper {
    private final float mScale;

    public TouchFeedbackHelper(float scale) {
        mScale = scale;
    }

    public void onTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.setScaleX(mScale);
                view.setScaleY(mScale);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                break;
            default:
                break;
        }
    }
}
