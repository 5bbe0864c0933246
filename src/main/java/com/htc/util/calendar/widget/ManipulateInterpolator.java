/*
 * Maps animation time to a progress value that is set from outside rather than computed from time.
 * After reset, progress is the drag offset divided by a maximum. After finish, each new time value
 * moves progress halfway to 1; once progress passes 0.99 it snaps to 1 and the listener fires
 * once.
 */
package com.htc.util.calendar.widget;

import android.view.animation.Interpolator;

public class ManipulateInterpolator implements Interpolator {

    private float mMax = 300.0f;
    private float mOffset = 0;
    private float mCurrentInterpolator = 1.0f;
    // If the offset changed, change the interpolation at the next time getInterpolation called.
    boolean mChanged = false; 
    private boolean mFinish = true;
	private boolean mInterpolatorEnd = false;
    private float mTimeInterpolator = -1;
    private InterpolatorListener mInterpolatorListener;

    public interface InterpolatorListener {
        public void onInterpolatorEnd();
    }

    public void finish() {
        mFinish = true;
    }

    @Override
    public float getInterpolation(float time) {
        if(!mFinish) {
            if(mChanged) {
                // With max 300, an offset of 150 gives 0.5, and an offset of 450 is clamped to 1.
                mCurrentInterpolator = mOffset / mMax;
                if(mCurrentInterpolator > 1.0f) {
                    mCurrentInterpolator = 1.0f;
                }
                mChanged = false;
            }
		} else {
			// A repeated call with the same time returns the cached value, so one frame cannot
			// advance progress twice.
			if(mTimeInterpolator == time) {
                return mCurrentInterpolator;
            } else {
                mTimeInterpolator = time;
            }
			// Starting from 0.5, this gives 0.75, 0.875 and so on; the sixth step reaches
			// 0.9921875, which snaps to 1.
			mCurrentInterpolator = (mCurrentInterpolator + 1.0f) / 2.0f;
			if(!mInterpolatorEnd && mCurrentInterpolator > 0.99f) {
			    mCurrentInterpolator = 1.0f;
                mInterpolatorEnd = true;
                if(null != mInterpolatorListener) {
                    mInterpolatorListener.onInterpolatorEnd();
                }
			}
        }
        return mCurrentInterpolator;
    }
   
    public ManipulateInterpolator() {
    }
    
    public ManipulateInterpolator(float max) {
    	// Requiring a positive max keeps the division in getInterpolation from failing or flipping
    	// sign.
    	if(max <= 0) {
    		throw new IllegalArgumentException("The max interpolation should be greater than 0");
    	}
    	mMax = max;
    }
    
    public void reset() {
        mOffset = 0;
        // Progress restarts at 0 and follows setCurrentInterpolation until finish is called.
        mCurrentInterpolator = 0;
        mChanged = true;
        mFinish = false;
        mInterpolatorEnd = false;
    }
    
    public void setCurrentInterpolation(float offset) {
        mChanged = true;
        
        if(offset < 0.0f) {
            offset = 0.0f;
        }
        
        mOffset = offset;
    }
    
    public void setOnInterpolatorListener(InterpolatorListener listener) {
        mInterpolatorListener = listener;
    }
}
