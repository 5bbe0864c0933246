/*
 * Extends Gallery and reaches into the framework Gallery's private state through reflection, so
 * that subclasses can drive flinging, scrolling, layout blocking and selection suppression
 * directly. Each constructor first reads Gallery's private fling runnable and then pulls the
 * Scroller out of that runnable, so those two calls must stay in that order. Method and field
 * handles are looked up on first use and cached in fields. A lookup or invocation that fails with
 * one of the caught exceptions is logged, and the call then does nothing or returns false. Long
 * presses go through showContextMenuForChild, which records the AdapterContextMenuInfo that
 * getContextMenuInfo later hands out.
 */
package com.htc.fragment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class GalleryTie extends Gallery {

	/**
	 * Scroller that lives inside Gallery's fling runnable. It is null if the lookup failed, and
	 * setScroller keeps it in step with the runnable's own field.
	 */
	protected Scroller mScroller;
	/**
	 * Set by showContextMenuForChild and returned by getContextMenuInfo. It stays null until a
	 * long press lands on a valid adapter position.
	 */
	private AdapterContextMenuInfo mContextMenuInfo;
	/**
	 * Cached reflective handles, filled on first use. A handle that stays null after a failed
	 * lookup is looked up again on the next call.
	 */
	private Method mStartUsingDistance;
	private Method mTrackMotionScroll;
	private Field mBlockLayoutRequests;
	private Field mSuppressSelectionChanged;
	/**
	 * Gallery's own fling runnable instance, read once during construction. The Scroller field and
	 * startUsingDistance are both reached through it.
	 */
	private Runnable mFlingRunnable;

	public GalleryTie(Context context) {
		super(context);
		// Must run before getScroller, which reads its field from this runnable object.
		mFlingRunnable = getFlingRunnable();
		mScroller = getScroller();
	}

	public GalleryTie(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFlingRunnable = getFlingRunnable();
		mScroller = getScroller();
	}

	public GalleryTie(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mFlingRunnable = getFlingRunnable();
		mScroller = getScroller();
	}

	/**
	 * Returns null, after logging, when the name is null or the class cannot be found.
	 * getPrivateField then receives null and also returns null.
	 */
	private Class<?> getClass(String clazzName) {
		Class<?> clazz = null;
		try {
			if (clazzName != null) {
				clazz = Class.forName(clazzName);
			}
		} catch (ClassNotFoundException e) {
			CarouselUtil.Log.e(e.toString());
		}
		return clazz;
	}

	private Runnable getFlingRunnable() {
		Runnable runnable = null;
		Field field = getPrivateField(Gallery.class, "mFlingRunnable");
		if (field != null) {
			try {
				runnable = (Runnable) field.get(this);
			} catch (IllegalArgumentException e) {
				CarouselUtil.Log.e(e.toString());
			} catch (IllegalAccessException e) {
				CarouselUtil.Log.e(e.toString());
			}
		}
		return runnable;
	}

	/**
	 * getDeclaredField sees only fields declared on clazz itself, not inherited ones, which is why
	 * callers pass the declaring class (Gallery, AdapterView) rather than this object's class.
	 */
	private Field getPrivateField(Class<?> clazz, String fieldName) {
		Field field = null;
		if (clazz != null && fieldName != null) {
			try {
				field = clazz.getDeclaredField(fieldName);
				field.setAccessible(true);
			} catch (NoSuchFieldException e) {
				CarouselUtil.Log.e(e.toString());
			}
		}
		return field;
	}

	private Method getPrivateMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
		Method method = null;
		if (clazz != null && methodName != null) {
			try {
				method = clazz.getDeclaredMethod(methodName, parameterTypes);
				method.setAccessible(true);
			} catch (NoSuchMethodException e) {
				CarouselUtil.Log.e(e.toString());
			}
		}
		return method;
	}

	/**
	 * Uses getDeclaredMethod like getPrivateMethod, so it finds only methods declared directly on
	 * the given class.
	 */
	private Method getPublicMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
		Method method = null;
		if (clazz != null && methodName != null) {
			try {
				method = clazz.getDeclaredMethod(methodName, parameterTypes);
				method.setAccessible(true);
			} catch (NoSuchMethodException e) {
				CarouselUtil.Log.e(e.toString());
			}
		}
		return method;
	}

	private Scroller getScroller() {
		Scroller scroller = null;
		// The nested class name uses the binary form with '$', which Class.forName needs.
		Field field = getPrivateField(getClass("android.widget.Gallery$FlingRunnable"), "mScroller");
		if (field != null) {
			try {
				scroller = (Scroller) field.get(mFlingRunnable);
			} catch (IllegalArgumentException e) {
				CarouselUtil.Log.e(e.toString());
			} catch (IllegalAccessException e) {
				CarouselUtil.Log.e(e.toString());
			}
		}
		return scroller;
	}

	/**
	 * Returns true only when invoke completes without one of the three caught exceptions. The
	 * invoked method's own return value is discarded.
	 */
	private boolean invokeMethod(Object object, Method method, Object... args) {
		boolean result = false;
		if (object != null && method != null) {
			try {
				method.invoke(object, args);
				result = true;
			} catch (IllegalArgumentException e) {
				CarouselUtil.Log.e(e.toString());
			} catch (IllegalAccessException e) {
				CarouselUtil.Log.e(e.toString());
			} catch (InvocationTargetException e) {
				CarouselUtil.Log.e(e.toString());
			}
		}
		return result;
	}

	@Override
	protected ContextMenuInfo getContextMenuInfo() {
		return mContextMenuInfo;
	}

	// Calls startUsingDistance on Gallery's private fling runnable via reflection.
	protected void invokeStartUsingDistance(int distance) {
		// Looks the method up on the runtime class of the runnable. If the runnable is null, the
		// handle stays null and invokeMethod does nothing.
		if (mStartUsingDistance == null && mFlingRunnable != null) {
			mStartUsingDistance = getPublicMethod(mFlingRunnable.getClass(), "startUsingDistance", int.class);
		}
		invokeMethod(mFlingRunnable, mStartUsingDistance, distance);
	}

	protected void invokeTrackMotionScroll(int deltaX) {
		if (mTrackMotionScroll == null) {
			mTrackMotionScroll = getPrivateMethod(Gallery.class, "trackMotionScroll", int.class);
		}
		// Invokes Gallery's private method on this view, passing the horizontal delta through
		// unchanged.
		invokeMethod(this, mTrackMotionScroll, deltaX);
	}

	/**
	 * Returns false both when the flag is false and when it cannot be read, so callers cannot tell
	 * those cases apart.
	 */
	protected boolean isBlockLayoutRequests() {
		if (mBlockLayoutRequests == null) {
			mBlockLayoutRequests = getPrivateField(AdapterView.class, "mBlockLayoutRequests");
		}
		if (mBlockLayoutRequests != null) {
			try {
				return mBlockLayoutRequests.getBoolean(this);
			} catch (IllegalArgumentException e) {
				CarouselUtil.Log.e(e.toString());
			} catch (IllegalAccessException e) {
				CarouselUtil.Log.e(e.toString());
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// The child index is the selected position minus the first visible position, for example 7
		// - 5 = child 2. The menu therefore targets the selected item regardless of where the
		// press landed.
		showContextMenuForChild(getChildAt(getSelectedItemPosition() - getFirstVisiblePosition()));
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Returning false reports the tap as not handled, and no item click is performed here.
		return false;
	}

	/**
	 * mScroller is updated only after the reflective write succeeds, so the cached Scroller and
	 * the runnable's Scroller stay the same object.
	 */
	protected void setScroller(Scroller scroller) {
		Field field = getPrivateField(getClass("android.widget.Gallery$FlingRunnable"), "mScroller");
		if (field != null) {
			try {
				field.set(mFlingRunnable, scroller);
				mScroller = scroller;
			} catch (IllegalArgumentException e) {
				CarouselUtil.Log.e(e.toString());
			} catch (IllegalAccessException e) {
				CarouselUtil.Log.e(e.toString());
			}
		}
	}

	protected void setSuppressSelectionChanged(boolean suppress) {
		if (mSuppressSelectionChanged == null) {
			mSuppressSelectionChanged = getPrivateField(Gallery.class, "mSuppressSelectionChanged");
		}
		if (mSuppressSelectionChanged != null) {
			try {
				mSuppressSelectionChanged.setBoolean(this, suppress);
			} catch (IllegalArgumentException e) {
				CarouselUtil.Log.e(e.toString());
			} catch (IllegalAccessException e) {
				CarouselUtil.Log.e(e.toString());
			}
		}
	}

	@Override
	public boolean showContextMenu() {
		// Offers this whole gallery to the parent without building an AdapterContextMenuInfo.
		return this.getParent().showContextMenuForChild(this);
	}

	@Override
	public boolean showContextMenuForChild(View originalView) {
		final int longPressPosition = this.getPositionForView(originalView);
		// A view that is not a child gives a negative position. No menu is requested then, and the
		// previous info stays in place.
		if (longPressPosition >= 0 && this.getAdapter() != null) {
			final long longPressId = this.getAdapter().getItemId(longPressPosition);
			// Stored before asking the parent, so getContextMenuInfo can return it while the
			// parent builds the menu.
			mContextMenuInfo = new AdapterContextMenuInfo(originalView, longPressPosition, longPressId);
			final ViewParent parent = this.getParent();
			return (parent != null && parent.showContextMenuForChild(originalView));
		}
		return false;
	}
}
