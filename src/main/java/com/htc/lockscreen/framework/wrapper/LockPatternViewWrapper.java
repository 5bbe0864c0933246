/*
 * Wraps a platform LockPatternView built from the given context and attributes, and exposes three
 * of its display modes as plain int ordinals.
 */
package com.htc.lockscreen.framework.wrapper;

import android.content.Context;
import android.util.AttributeSet;

import com.android.internal.widget.LockPatternView;

public class LockPatternViewWrapper{
	/**
	 * Each value is the enum constant's declaration position, so it changes if the platform
	 * reorders DisplayMode.
	 */
	public static final int DISPLAYMODE_CORRECT = LockPatternView.DisplayMode.Correct.ordinal();
	public static final int DISPLAYMODE_ANIMATE = LockPatternView.DisplayMode.Animate.ordinal();
	public static final int DISPLAYMODE_WRONG = LockPatternView.DisplayMode.Wrong.ordinal();

	private String TAG = LockPatternViewWrapper.class.getSimpleName();
	LockPatternView mHtcLockPatternView;

	public LockPatternViewWrapper(Context context, AttributeSet attrs){
		mHtcLockPatternView = new LockPatternView(context, attrs);
	}
}
