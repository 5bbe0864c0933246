/*
 * Offers three animation hooks for click, drop and drag-back; each returns false without using its
 * view, listener or params, and the listener is never called.
 */
package com.htc.reminderview.drag;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

/** @hide */
public class DragAnimation {
	public boolean playClickAnimation(View view, Animation.AnimationListener listener, Bundle params) {
		return false;
	}

	public boolean playDropAnimation(View view, Animation.AnimationListener listener, Bundle params) {
		return false;
	}

	public boolean playDragBackAnimation(View view, Animation.AnimationListener listener, Bundle params) {
		return false;
	}
}
