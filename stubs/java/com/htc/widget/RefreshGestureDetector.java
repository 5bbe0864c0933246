// Stand-in: the vendor framework's pull-to-refresh detector (com.htc.widget.RefreshGestureDetector).
package com.htc.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class RefreshGestureDetector {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final OnRefreshListener mListener;
    private final int mDistance;
    private float mDownY;
    private boolean mFired;

    public RefreshGestureDetector(Context context, OnRefreshListener listener) {
        mListener = listener;
        mDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    /** Calls onRefresh once per gesture when the pointer is pulled down by the refresh distance. */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            mFired = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mFired
                && event.getY() - mDownY >= mDistance) {
            mFired = true;
            mListener.onRefresh();
        }
        return mFired;
    }
}
