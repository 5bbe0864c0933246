/*
 * Builds bitmap snapshots of views and windows so they can stand in for live content while it
 * changes, and supplies small helpers for property animators. For a window exit,
 * doWindowExitTransition snapshots the activity's decor from the top of its content down. It puts
 * that image in a non-touchable, non-focusable window added on top with the given window
 * animation, and records the window in mCacheWindows. When the window attaches, its callback posts
 * the caller's hook and then the window's removal to mHandler, and detaching runs the caller's end
 * hook. removeCacheWindows and the posted removal share mCacheWindows under its own lock, and only
 * whichever takes a window from the list removes its view.
 */
package com.htc.app.mf;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.internal.policy.PhoneWindow;

import java.util.ArrayList;

/**
 * Helpers for pane animations and window exit transitions.
 */
public class Animation
{
    /**
     * Bound to the looper of the thread that constructs this object, which is where the attach
     * runner's posted tasks run.
     */
    private Handler mHandler = new Handler();

    /**
     * Parameters
     */
    public static class Params {}

    /**
     * Pane resize parameters.
     */
    public static class ResizeParams extends Params
    {
        /**
         * The resizing timing.
         */
        public enum ResizeTiming
        {
            /**
             * Do resizing before starting fragment animation.
             */
            BeforeAnimation,

            /**
             * Do resizing at the same time with fragment animation.
             */
            WithAnimation,

            /**
             * Do resizing after ending fragment animation.
             */
            AfterAnimation,
        }
    }

    /**
     * Pairs a view with the layout params it has at construction; the cast needs the view to
     * already hold FrameLayout.LayoutParams and throws ClassCastException otherwise.
     */
    static class LayoutWrapper {
        FrameLayout.LayoutParams mLps;
        View mView;

        public LayoutWrapper(View v) {
            mView = v;
            mLps = (FrameLayout.LayoutParams) v.getLayoutParams();
        }
    }

    /*
     * Cache Window
     */
    private ArrayList<Window> mCacheWindows = new ArrayList<Window>();

    /*package private*/ void doWindowExitTransition(
            Activity activity, Runnable whenAttached, Runnable whenAnimEnd) {
        WindowManager windowManager = activity.getWindowManager();
        Window activityWindow = activity.getWindow();
        // The snapshot is taken now, from the activity window's current decor, before the cache
        // window is shown.
        Window cacheWin = newCacheWindow(activity, activityWindow);

        // exit animation resource of the cache window
        int exitAnim = 33751463;
        // No callback is wrapped, so every forwarded dispatch returns false or null and the cache
        // window reports no event as handled; only the two runners act.
        WindowCallback cb = new WindowCallback(null);
        cb.setOnAttachedRunner(new Ext_CacheWin_OnAttached_Runner(cacheWin, activityWindow, whenAttached));
        cb.setOnAnimationEndRunner(new Ext_CacheWin_OnAnimEnd_Runner(whenAnimEnd));
        cacheWin.setCallback(cb);
        // The animation resource is stored in the window's attributes before addView, because
        // those attributes are what addView receives.
        addWindowToForeground(windowManager, cacheWin, exitAnim);
        synchronized (mCacheWindows) {
            mCacheWindows.add(cacheWin);
        }
    }

    /**
     * Adds the decor view as an ordinary application window using the window's own attributes,
     * which carry the flags set in newCacheWindow and the animation resource set here.
     */
    private void addWindowToForeground(
            WindowManager wm, Window window, int animRes) {
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        window.setWindowAnimations(animRes);
        wm.addView(window.getDecorView(), window.getAttributes());
    }

    /**
     * Runs when the cache window attaches, splitting its work into two tasks on mHandler.
     */
    private class Ext_CacheWin_OnAttached_Runner implements Runnable {
        private Window mCacheW;
        private Window mActivityW;
        private Runnable mWhenCacheWinAttached;
        public Ext_CacheWin_OnAttached_Runner(Window cacheW,
                Window activityW, Runnable whenAttached) {
            mCacheW = cacheW;
            mActivityW = activityW;
            mWhenCacheWinAttached = whenAttached;
        }
        
        @Override
        public void run() {
            MfLog.d("Cache window " + mCacheW + " attached!!");
            // Both tasks go to the same handler, so the caller's hook runs before the cache window
            // is removed; a null hook is skipped.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mWhenCacheWinAttached != null)
                        mWhenCacheWinAttached.run();
                }
            });
            
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean cached;
                    // Only the task that takes the window out of the list also removes its view,
                    // so a window already taken down by removeCacheWindows is not removed from the
                    // window manager twice.
                    synchronized (mCacheWindows) {
                        cached = mCacheWindows.remove(mCacheW);
                    }
                    if (cached)
                        mActivityW.getWindowManager().removeView(mCacheW.getDecorView());
                }
            });
        }
        
    }
    /**
     * Runs when the cache window's decor detaches, forwarding to the caller's end hook if one was
     * given.
     */
    private class Ext_CacheWin_OnAnimEnd_Runner implements Runnable {
        private Runnable mWhenCacheWinAnimEnd;
        public Ext_CacheWin_OnAnimEnd_Runner(Runnable whenAnimEnd) {
            mWhenCacheWinAnimEnd = whenAnimEnd;
        }
        
        @Override
        public void run() {
            if(mWhenCacheWinAnimEnd != null)
                mWhenCacheWinAnimEnd.run();
        }
        
    }
    /**
     * Drains mCacheWindows from the front, removing each decor view through this activity's window
     * manager; an empty list does nothing, and a window leaves the list even if its decor view is
     * null. Holding the lock for the whole loop keeps a posted removal from interleaving with it.
     */
    void removeCacheWindows(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        synchronized (mCacheWindows) {
            while (mCacheWindows.size() != 0) {
                View decorView = mCacheWindows.remove(0).getDecorView();
                if (decorView != null) {
                    wm.removeView(decorView);
                }
            }
        }
    }

     /**
      * An attach runner that fires after this finds its window gone from the list and skips the
      * removal.
      */
     void cancelWindowTransition(Activity activity) {
         removeCacheWindows(activity);
     }
    
    /**
     * Wraps an optional Window.Callback, forwarding every event and returning false or null when
     * there is none; on attach and on detach it first runs its own runner, then forwards.
     */
    private class WindowCallback implements Window.Callback
    {
        private Object mLock = new Object();
        private Window.Callback mWrapped; // The source call back
        private Runnable mOnAttachedRunner;
        private Runnable mOnAnimationEndRunner;
        
        public WindowCallback(Window.Callback callback)
        {
            mWrapped = callback;
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return mWrapped != null ? mWrapped.dispatchGenericMotionEvent(event) : false;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return mWrapped != null ? mWrapped.dispatchKeyEvent(event) : false;
        }
        
        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            return mWrapped != null ? mWrapped.dispatchKeyShortcutEvent(event) : false;
        }
        
        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            return mWrapped != null ? mWrapped.dispatchPopulateAccessibilityEvent(event) : false;
        }
        
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            return mWrapped != null ? mWrapped.dispatchTouchEvent(ev) : false;
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent event) {
            return mWrapped != null ? mWrapped.dispatchTrackballEvent(event) : false;
        }
        
        @Override
        public void onActionModeFinished(ActionMode mode) {
            if (mWrapped != null) mWrapped.onActionModeFinished(mode);
        }
        
        @Override
        public void onActionModeStarted(ActionMode mode) {
            if (mWrapped != null) mWrapped.onActionModeStarted(mode);
        }

        @Override
        public void onAttachedToWindow() {
            MfLog.d("window attached!!");
            if(mOnAttachedRunner != null)
                mOnAttachedRunner.run();
            if ( mWrapped != null ) mWrapped.onAttachedToWindow();
        }

        @Override
        public void onContentChanged() {
            if (mWrapped != null) mWrapped.onContentChanged();
        }
        
        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return mWrapped != null ? mWrapped.onCreatePanelMenu(featureId, menu) : false;
        }
        
        @Override
        public View onCreatePanelView(int featureId) {
            return mWrapped != null ? mWrapped.onCreatePanelView(featureId) : null;
        }
        
        @Override
        public void onDetachedFromWindow() {
            // The end runner fires on every detach, whether the view was removed by the posted
            // task or by removeCacheWindows.
            if (mOnAnimationEndRunner != null) mOnAnimationEndRunner.run();
            if (mWrapped != null) mWrapped.onDetachedFromWindow();
        }
        
        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return mWrapped != null ? mWrapped.onMenuItemSelected(featureId, item) : false;
        }
    
        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return mWrapped != null ? mWrapped.onMenuOpened(featureId, menu) : false;
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            if (mWrapped != null) mWrapped.onPanelClosed(featureId, menu);
        }

        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            return mWrapped != null ?mWrapped.onPreparePanel(featureId, view, menu) : false;
        }

        @Override
        public boolean onSearchRequested() {
            return mWrapped != null ? mWrapped.onSearchRequested() : false;
        }

        @Override
        public boolean onSearchRequested(SearchEvent searchEvent) {
            return mWrapped != null ? mWrapped.onSearchRequested(searchEvent) : false;
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            if (mWrapped != null) mWrapped.onWindowAttributesChanged(attrs);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            if (mWrapped != null) mWrapped.onWindowFocusChanged(hasFocus);
        }
        
        @Override
        public ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback) {
            return mWrapped != null ? mWrapped.onWindowStartingActionMode(callback) : null;
        }
        
        @Override
        public ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback, int type) {
            return mWrapped != null ? mWrapped.onWindowStartingActionMode(callback, type) : null;
        }

        /**
         * Set before the window is added in doWindowExitTransition; a runner set after its event
         * has fired would never run.
         */
        public void setOnAnimationEndRunner(Runnable onAnimationEndRunner)
        {
            mOnAnimationEndRunner = onAnimationEndRunner;
        }
        
        public void setOnAttachedRunner(Runnable onAttachedRunner)
        {
            mOnAttachedRunner = onAttachedRunner;
        }
    }

    /**
     * With a single target value, ObjectAnimator.ofInt animates the named int property from its
     * current value, read through the object's getter when the animation starts, to toVal; the
     * object needs a matching setter.
     */
    static Animator createObjAnim(Object object, String propName, int toVal) {
        ObjectAnimator aniToPad = ObjectAnimator.ofInt(object, propName, toVal);
        MfLog.v("anim " + object + ", " + propName + "->" + toVal);
        return aniToPad;
    }

    static Animator createAnimSet(ArrayList<Animator> anims) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(anims);
        return set;
    }

    /**
     * setFrameDelay is static, so the frame interval changes for every animator in the process,
     * while the duration and the decelerate interpolator, whose factor 3.0 eases out more sharply
     * than the default 1.0, apply only to anim.
     */
    static void setTiming(Animator anim, long timeInterval, long durationMs) {
        ObjectAnimator.setFrameDelay(timeInterval);
        anim.setDuration(durationMs);
        anim.setInterpolator(new DecelerateInterpolator(3.0f));
    }

    /**
     * Returns null when the source has no context; otherwise an ImageView holding the source's
     * drawing cache with topBarOffset rows cut from the top, or an empty ImageView if no cache
     * could be built, which is logged with the maximum cache size and screen size.
     */
    private static View newCacheView(View source, int topBarOffset) {
        ImageView imgView = null;
        Context ctx = source.getContext();
        if (ctx != null) {
            long beginT = System.currentTimeMillis();
            imgView = new ImageView(ctx);
            boolean isEnabled = source.isDrawingCacheEnabled();
            // Turning the cache off and back on drops any stale cache, so getDrawingCache builds a
            // fresh one from the current content.
            source.setDrawingCacheEnabled(false);
            source.setDrawingCacheEnabled(true);
            source.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
            Bitmap bitmap = source.getDrawingCache();
            if (null != bitmap) {
                // For example, a 1280-pixel-high cache with an offset of 50 keeps rows 50 to 1279,
                // a 1230-pixel-high crop; the offset must be smaller than the bitmap height, since
                // createBitmap rejects a height of zero or less.
                int rH = bitmap.getHeight()-topBarOffset;
                Bitmap cropBitmap = Bitmap.createBitmap(bitmap, 0, topBarOffset, bitmap.getWidth(), rH);
                imgView.setImageBitmap(cropBitmap);
            } else {
                DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
                MfLog.e("drawing cache is null" +
                        ", maxCacheSize=" + ViewConfiguration.get(ctx).getScaledMaximumDrawingCacheSize() +
                        ", device.w" + dm.widthPixels + ", device.h" + dm.heightPixels);
            }
            // Puts back the caller's own drawing-cache setting.
            source.setDrawingCacheEnabled(isEnabled);
            long endT = System.currentTimeMillis();
            MfLog.v("cache view, time=" + (endT - beginT));
        }
        return imgView;
    }

    /**
     * The flags let touches and focus pass to the windows below, so the snapshot window never
     * takes input from the activity.
     */
    private static Window newCacheWindow(Activity activity,
            Window activityWin) {
        Window win = new PhoneWindow(activity);
        win.requestFeature(Window.FEATURE_NO_TITLE);
        win.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // The offset is the content view's top within its window; it stays 0 when there is no
        // content view, and the snapshot is then uncropped.
        View content = activity.findViewById(android.R.id.content);
        int offset = 0;
        if (null != content) {
            int[] location = new int[2];
            content.getLocationInWindow(location);
            offset = location[1];
        }
        View cache = newCacheView(activityWin.getDecorView(), offset);
        
        win.setContentView(cache);
        return win;
    }

    /**
     * Swaps a view for a snapshot of itself in the same parent and back: apply adds the snapshot
     * and detaches the source, and restore reverses it, both appending to the end of the parent's
     * children. restore does nothing unless apply found a parent.
     */
    static class ViewCacheHdr
    {
        View mSource;
        View mCache;
        ViewGroup mPane;

        ViewCacheHdr(View source) {
            mSource = source;
        }

        void apply() {
            if (mSource != null) {
                // The snapshot is taken while the source is still attached, before it is removed.
                mCache = newCacheView(mSource, 0);

                mPane = (ViewGroup) mSource.getParent();
                if (mPane != null) {
                    mPane.addView(mCache);
                    mPane.removeView(mSource);
                    MfLog.d("use view cache");
                }
            }
        }

        void restore() {
            if (mSource != null && mPane != null) {
                mPane.removeView(mCache);
                mPane.addView(mSource);
                MfLog.d("restore real view");
            }
        }
    }
}
