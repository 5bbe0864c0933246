/*
 * Runs a horizontal gallery in which each child is one full-width tab page. Horizontal drags,
 * flings and D-pad left/right keys become one-tab moves through smoothScrollTo. Each scroll
 * session is bracketed by onScrollStart and onScrollEnd, which pause the current tab, turn child
 * drawing caches on and off, and commit the settled index to mHost. Three flags decide when a
 * session ends: mScrolling, mTouchDown and childScaleState. onScrollEnd runs only when all three
 * are idle, and it replays any layout that was deferred while scrolling. Tab views move between
 * this gallery and mHost.mTabHook as they are detached and re-added. setup must supply the host
 * before any of these paths run.
 */
package com.htc.fragment.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;

///////////////////////////////////////////////////////////////////////////////////////////////////

public class CarouselContentGallery extends GalleryTie {

    /**
     * Values of childScaleState. OUT is set once a drag passes the slop and the tap timeout, and
     * it holds off onScrollEnd until the touch is released. startAnimation turns an IN request
     * straight into DONE.
     */
    private static final int    ANIMATION_DONE  = 0;
    private static final int    ANIMATION_IN    = 1;
    private static final int    ANIMATION_OUT   = 2;

    private static boolean[][] canDoAnimation = new boolean[][] {
        { false, false, true },
        { true, false, true },
        { false, true, false }
    };

    /**
     * Evaluated once, when the class loads. When it is false, every debug list further down is
     * null, so each use of those lists has to stay behind this check.
     */
    static final boolean ENABLE_GESTURE_DEBUG = Log.isLoggable("TabGesture", Log.VERBOSE);

    ///////////////////////////////////////////////////////////////////////////////////////////////

    protected CarouselHost  mHost = null;

    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean post (Runnable action) {
        // Run all posted runnables on the next animation frame.
        postOnAnimation(action);
        // Reports success unconditionally, because postOnAnimation returns nothing to check.
        return true;
    }

    @Override
    public void setAdapter (SpinnerAdapter adapter) {
        // While the flag is set, hasFocus reports false during the super call. checkChildFocus
        // then re-syncs mSelectedChild and moves focus onto the new selection if this gallery held
        // focus.
        dontCheckChildFocus();
        super.setAdapter(adapter);
        checkChildFocus();
    }

    @Override
    public void setSelection (int position, boolean animate) {
        if (ENABLE_GESTURE_DEBUG) mDebugMessage.add("  sel: " + position + ", ani: " + animate);
        // Records the target index before the super call. moveToNext, moveToPrevious, jumpToTab
        // and setCurrentTab all work relative to this value.
        mCurrentTabIndex = position;
        dontCheckChildFocus();
        super.setSelection(position, animate);
        checkChildFocus();
    }

    @Override
    protected void removeDetachedView (View child, boolean animate) {
        // Acts only once the child has no parent at all. The child is then parked in
        // mHost.mTabHook, so the tab view is kept rather than dropped.
        if (child.getParent() == null) {
            super.removeDetachedView(child, animate);

            mHost.mTabHook.addViewInLayout(child, -1, child.getLayoutParams(), true);
            // Inside onLayout the layout request is queued through super.post, the plain message
            // queue, instead of being issued in the middle of the pass. The overridden post would
            // route it through postOnAnimation instead.
            if (isOnLayout) {
                super.post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                    }
                });
            }
        }
    }

    /**
     * The tag must be a Boolean: unboxing a null tag throws NullPointerException, so every tab
     * view needs a false tag before it is first added. A true tag means the view has been added
     * before and only needs reattaching.
     */
    @Override
    protected boolean addViewInLayout (View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        // Views tagged true were added before; reattach them instead of adding them again
        if ((Boolean) child.getTag()) {
            attachViewToParent(child, index, params);

            return true;

        } else {
            // Taken out of the host hook first, because a view can have only one parent when super
            // adds it. The tag is then set to true, so the next add takes the reattach branch.
            mHost.mTabHook.removeViewInLayout(child);
            child.setTag(true);
            return super.addViewInLayout(child, index, params, preventRequestLayout);
        }
    }

    /**
     * Clears the suppression flag and refreshes mSelectedChild from the current selection. Focus
     * moves only when the selection changed, this gallery has focus and the new child lacks it.
     * For example, selecting tab 1 while a view in tab 0 is focused makes tab 1 request focus.
     */
    void checkChildFocus() {
        dontCheckFocus = false;
        View old = mSelectedChild;
        mSelectedChild = getSelectedView();
        if (mSelectedChild != null && !mSelectedChild.equals(old) && hasFocus() && !mSelectedChild.hasFocus()) {
            mSelectedChild.requestFocus();
        }
    }

    void dontCheckChildFocus () {
        dontCheckFocus = true;
    }

    @Override
    public boolean hasFocus() {
        // Between dontCheckChildFocus and checkChildFocus, this reports no focus unless the move
        // came from the D-pad. mMoveByKey keeps focus truthful during key-driven scrolls and is
        // cleared in onScrollEnd.
        return (dontCheckFocus && !mMoveByKey) ? false : super.hasFocus();
    }

    @Override
    public boolean dispatchKeyEvent (KeyEvent event) {
        View focusedChild = getFocusedChild ();
        if (focusedChild != null) {
            // Tried in order, stopping at the first that handles the key: the focused descendant,
            // then a focus search inside the selected tab, then this gallery's own handling, which
            // may switch tabs.
            return focusedChild.dispatchKeyEvent(event) || executeKeyEvent(event) || viewGroupDispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Handles only ACTION_DOWN for D-pad left and right. It looks for the next focusable view
     * inside the selected tab and passes the old focused rectangle, in root coordinates, as the
     * hint. Returning false with no candidate lets the caller fall through to switching tabs. The
     * selected view must be a ViewGroup.
     */
    private boolean executeKeyEvent (KeyEvent event) {
        ViewGroup parent = (ViewGroup) getSelectedView();
        if (parent == null) {
            return false;
        }
        int direction = View.FOCUS_LEFT; /* initialize to avoid lint issue */
        View current = parent.findFocus ();
        View newFocus = null;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    newFocus = FocusFinder.getInstance().findNextFocus(
                                            parent, current, direction = View.FOCUS_LEFT);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    newFocus = FocusFinder.getInstance().findNextFocus(
                                            parent, current, direction = View.FOCUS_RIGHT);
                    break;
                default:
                    break;
            }

            // When nothing inside the selected tab holds focus there is nothing to move from, so
            // the method returns false.
            if (current != null) {
                try {
                    Rect bounds = new Rect ();
                    current.getFocusedRect(bounds);
                    // The root cast or the rectangle conversion can throw. The catch logs the
                    // views involved and reports the key as unhandled.
                    ViewGroup currentRoot = (ViewGroup) current.getRootView ();
                    currentRoot.offsetDescendantRectToMyCoords(current, bounds);
                    if (newFocus != null) {
                        boolean next = newFocus.requestFocus(direction, bounds);
                        return next;
                    }
                } catch (Exception e) {
                    Log.w ("CarouselFragment", "root=" + current.getRootView() + ", focused=" + current + ":" + e);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Mirrors View-level key dispatch, with the consistency verifier at nesting level 0.
     * event.dispatch calls back onKeyDown and onKeyUp, and both return false below, so D-pad
     * presses normally reach the tab-switching code.
     */
    public boolean viewDispatchKeyEvent (KeyEvent event) {
        if (mInputEventConsistencyVerifier != null) {
            mInputEventConsistencyVerifier.onKeyEvent(event, 0);
        }

        boolean res = event.dispatch(this, getKeyDispatcherState(), this);
        if (res)
        {
            return true;
        }
        else if (mInputEventConsistencyVerifier != null)
        {
            mInputEventConsistencyVerifier.onUnhandledEvent(event, 0);
        }

        return false;

    }

    /**
     * Mirrors ViewGroup-level dispatch at nesting level 1. Keys act only while hasFocus is true.
     * D-pad left and right set mMoveByKey before moving, so focus stays visible during the scroll.
     * At the first or last tab the move returns false, and the key is left unhandled for the
     * parent.
     */
    public boolean viewGroupDispatchKeyEvent (KeyEvent event) {
        if (mInputEventConsistencyVerifier != null) {
            mInputEventConsistencyVerifier.onKeyEvent(event, 1);
        }

        if (hasFocus()) {
            if (viewDispatchKeyEvent(event)) {
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        mMoveByKey = true;
                        if (moveToPrevious(0)) {
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        mMoveByKey = true;
                        if (moveToNext(0)) {
                            return true;
                        }
                        break;
                }
            }
        }

        if (mInputEventConsistencyVerifier != null) {
            mInputEventConsistencyVerifier.onUnhandledEvent(event, 1);
        }

        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    boolean     ENABLE_OVERSCROLL_BOUNCING  = true;

    /**
     * Target tab index, or -1 before any selection. It changes as soon as a move starts, not when
     * the scroll settles.
     */
    private int                 mCurrentTabIndex = -1;

    private float               mInitialX;
    private float               mInitialY;

    /**
     * Paging touch slop, read in init. The same value serves as the intercept threshold, the
     * first-scroll rebase and the OUT trigger in onScroll.
     */
    private int                 mTouchSlop;
    private ViewConfiguration   config;
    /**
     * A copy of the last ACTION_DOWN. It is replayed to onTouchEvent once interception starts,
     * because onTouchEvent never saw the original down. The copy is needed because the framework
     * reuses MotionEvent objects.
     */
    private MotionEvent         mCurrentDownEvent;
    private boolean             mIgnore;
    /**
     * Set by a D-pad move and cleared in onScrollEnd; it keeps hasFocus honest while suppression
     * is on.
     */
    private boolean             mMoveByKey;
    /**
     * Captured in onScrollStart, so onScrollEnd can give focus back to the selected tab.
     */
    private boolean             mHasFocusBeforeScrolling;

    /**
     * A gallery only intercepts a touch event when the x distance is larger than the y distance
     * and the touch slop.
     */
    @Override
    public boolean onInterceptTouchEvent (MotionEvent ev) {
        boolean                 bInterceptor    = false;

        if (ENABLE_GESTURE_DEBUG) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mInterceptTouchPoint.clear();
                    mTouchPoint.clear();
                    mGesturePoint.clear();
                    mGestureLine.clear();
                    // fall-through
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mInterceptTouchPoint.add(new Point(ev, 0xff00ffff));
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                default:
                    mInterceptTouchPoint.add(new Point(ev, 0xffff0000));
                    break;
            }
            invalidate();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts with no decision made yet; only the first pointer is
                // tracked.
                mIgnore = false;
                mActivePointerId = ev.getPointerId(0);
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mCurrentDownEvent = MotionEvent.obtain(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                // The tracked pointer can be gone from a move event, for example after it lifts in
                // a multi-touch gesture; such moves are skipped.
                if (pointerIndex == -1) {
                    Log.d("CarouselContentGallery", "pointerIndex = -1 !!!!!");
                    break;
                }
                final float dx = Math.abs(ev.getX(pointerIndex) - mInitialX);
                final float dy = Math.abs(ev.getY(pointerIndex) - mInitialY);
                // Recomputed on every move, so a drag first judged vertical can still be taken
                // later. For example, with slop 16, dx 30 and dy 10 is intercepted, dx 10 is
                // ignored, and dx 30 with dy 40 is ignored as vertical.
                mIgnore = (dx < dy || dx < mTouchSlop);
                if (!mIgnore) {
                    // Opens the gate in onTouchEvent before replaying. The stored down and then
                    // this move are fed in, so the gesture detector sees a complete sequence.
                    mAcceptTouchEvent = true;
                    onTouchEvent(mCurrentDownEvent);
                    onTouchEvent(ev);
                    if (ENABLE_GESTURE_DEBUG) mInterceptTouchPoint.add(new Point(ev, 0xffff00ff));
                } else {
                    if (ENABLE_GESTURE_DEBUG) mInterceptTouchPoint.add(new Point(ev, 0xff444444));
                }
                bInterceptor = !mIgnore;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // No break here, so up and cancel also fall into default and reach super.
                mActivePointerId = -1;

            default:
                bInterceptor = super.onInterceptTouchEvent(ev);
                break;
        } // switch

        return bInterceptor;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onAttachedToWindow () {
        super.onAttachedToWindow();
    }

    private long mLastEventTime = -500;

    @Override
    protected void onConfigurationChanged (Configuration newConfig) {
        // Only marks the next layout as required; the scrolling guard in onLayout and
        // requestLayout lets it through.
        needRelayout = true;
    }

    @Override
    protected void onDetachedFromWindow () {
        // Re-enables GC, balancing the disableGc(true) in onScrollStart in case the view leaves
        // mid-scroll. The event time is also reset.
        releaseCpuFreqLocker(true);
        mLastEventTime = -500;
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onDown (MotionEvent e) {
        if (ENABLE_GESTURE_DEBUG) {
            mGesturePoint.add(new Point(e, 0xffff0000));
            mFlingVelocityX = 0;
            mFlingVelocityY = 0;
        }
        return super.onDown(e);
    }

    @Override
    public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (ENABLE_GESTURE_DEBUG) {
            mGesturePoint.add(new Point(e2, 0xffff0000));
            int lineColor = Math.abs(velocityX) > Math.abs(velocityY) ? 0xff00ff00 : 0xffffff00;
            mGestureLine.add(new Line(e2, velocityX, velocityY, lineColor));
            mFlingVelocityX = (int) velocityX;
            mFlingVelocityY = (int) velocityY;
        }

        // Acts only on horizontal-dominant flings whose speed beats mMinVelocity and whose
        // direction matches the finger's travel. For example, with a minimum of 150, velocityX
        // -2000 with e2 left of e1 moves to the next tab. Returns true even when no tab changes.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            if (velocityX < -mMinVelocity && e2.getX() < e1.getX()) {
                if (moveToNext(velocityX)) {
                    CarouselUtil.Log.v("onFling - to next: " + mCurrentTabIndex);
                }
            } else if (velocityX > mMinVelocity && e2.getX() > e1.getX() && moveToPrevious(velocityX)) {
                CarouselUtil.Log.v("onFling - to previous: " + mCurrentTabIndex);
            }
        }
        return true;
    }

    @Override
    protected void onFocusChanged (boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Any focus change also drops the GC block taken for a scroll session.
        releaseCpuFreqLocker(true);
        super.onFocusChanged (gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onGenericMotionEvent (MotionEvent ev) {
        return super.onGenericMotionEvent(ev);
    }

    @Override
    public void onInitializeAccessibilityEvent (AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // A selected child with left 0 sits exactly in place, so the scroll has settled and its
        // description can be announced.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED &&
                getSelectedView() != null && getSelectedView().getLeft() == 0) {
            // report the selected tab once it is fully in place
            event.getText().add(getSelectedView().getContentDescription());
        }
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // Declines every key, so event.dispatch in viewDispatchKeyEvent returns false for key
        // presses.
        return false;
    }

    @Override
    public boolean onKeyUp (int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Set by a configuration change or requestLayoutOnAnimation. It lets requestLayout and
     * onLayout through during a scroll and is cleared after a full layout pass.
     */
    boolean     needRelayout    = false;

    /**
     * Work deferred while scrolling; onScrollEnd replays a blocked request first and then a
     * blocked onLayout.
     */
    private boolean                 postRequestLayout   = false;
    private boolean                 postOnLayout        = false;
    private boolean                 dontCheckFocus      = false;
    /**
     * isOnLayout tells removeDetachedView to post its requestLayout. isOnScroll brackets each
     * invokeTrackMotionScroll call.
     */
    boolean                         isOnLayout          = false;
    boolean                         isOnScroll          = false;

    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b) {
        // Layout is skipped during a scroll unless it was forced, and also when there is no
        // adapter or it is empty. In every skipped case postOnLayout is set, so the pass is
        // replayed at the next scroll end.
        if ((mScrolling && !needRelayout) || getAdapter() == null || getAdapter().getCount() == 0) {
            if (mHost != null && mHost.mLayoutDebug) {
                Log.d("CCLayout", "0:ol " + (mScrolling ? "T" : "F") + (needRelayout ? "T" : "F"));
            }
            CarouselUtil.CCLog.e("Gallery.onLayout, BLOCKED!!!, mScrolling = "+mScrolling+", needRelayout = "+needRelayout);
            postOnLayout = true;
        } else {
            if (mHost != null && mHost.mLayoutDebug) {
                Log.d("CCLayout", "0:ol " + (changed ? "T" : "F") + "," + l + "," + t + "," + r + "," + b);
            }
            CarouselUtil.CCLog.d("+ent Gallery.onLayout, mScrolling = "+mScrolling+", needRelayout = "+needRelayout+", l = "+l+", t = "+t+", r = "+r+", b = "+b);
            // Flag and focus suppression wrap super.onLayout, so views detached during layout
            // trigger only a posted requestLayout, and focus is re-synced once afterwards.
            isOnLayout = true;
            dontCheckChildFocus();
            super.onLayout(changed, l, t, r, b);
            checkChildFocus();
            isOnLayout = false;
            needRelayout = false;
            CarouselUtil.CCLog.d("-ext Gallery.onLayout");
        }
    }
    /**
     * Turns off drawing caches on every tab, both here and in the host hook. Every child in both
     * places must be a CarouselTabContainer.
     */
    void doPause() {
        for (int i=0; i<getChildCount(); ++i) {
            ((CarouselTabContainer)getChildAt(i)).setCacheEnabled(false);
        }

        for (int i=0; i<mHost.mTabHook.getChildCount(); ++i) {
            ((CarouselTabContainer)mHost.mTabHook.getChildAt(i)).setCacheEnabled(false);
        }
    }
    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        CarouselUtil.CCLog.d("+ent Gallery.onMeasure, current w = "+getMeasuredWidth()+", h = "+getMeasuredHeight());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CarouselUtil.CCLog.d("-ext Gallery.onMeasure, new w = "+getMeasuredWidth()+", h = "+getMeasuredHeight());
    }

    private boolean                 bouncingFeedbackPlayed      = false;

    /**
     * Set on ACTION_DOWN. The first onScroll after it removes the slop, which the finger crossed
     * before interception, from the step. For example, distanceX -20 with slop 16 becomes -4.
     */
    private boolean                 reabaseDistanceX    = false;

    @Override
    public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean bResult = true;

        // Scroll offset in pixels, assuming each child is one gallery width. For example, with
        // width 1080, first visible position 1 and child 0 at left -200, it is 1280.
        int currPosition = getCurrentPosition();
        int scrollLeftBound = getScrollLeftBound();
        int scrollRightBound = getScrollRightBound();

        // distanceX is old minus new, so a negative value means the finger moves right. Outward
        // means dragging right at or before the first tab, or left at or past the last.
        final boolean scrollingOutwards =
                (currPosition <= scrollLeftBound && distanceX < 0) ||
                (currPosition >= scrollRightBound && distanceX > 0);

        if (ENABLE_GESTURE_DEBUG) {
            int gestureColor = 0xff00ff00;
            if (scrollingOutwards) gestureColor = 0xffffff00;
            mGesturePoint.add(new Point(e2, gestureColor));
            mGestureLine.add(new Line(e2, distanceX, distanceY, gestureColor));
        }

        if (scrollingOutwards) {
            // Over-scroll bouncing is handled here
            if (!ENABLE_OVERSCROLL_BOUNCING) {
                // With bouncing off, the outward step is refused and nothing moves.
                bResult = false;
            } else {
                // Allow over-scrolling up to a quarter of the width past each end
                final int scrollLeftBoundDecorated = scrollLeftBound - (getWidth() >> 2);
                // One quarter of the width is allowed past each end; at width 1080 the bounds
                // become -270 and rightBound + 270.
                final int scrollRightBoundDecorated = scrollRightBound + (getWidth() >> 2);
                if ((currPosition > scrollLeftBoundDecorated && distanceX < 0) ||
                        (currPosition < scrollRightBoundDecorated && distanceX > 0)) {

                    // Move the children directly, clamped to the extended bounds
                    if (distanceX < 0)
                    {
                        // Clamped so the step stops exactly on the extended bound. For example, at
                        // currPosition -250, distanceX -40 becomes max(-40, -20), which is -20,
                        // ending at -270.
                        distanceX = Math.max(distanceX, scrollLeftBoundDecorated - currPosition);
                    } else if (distanceX > 0)
                    {
                        distanceX = Math.min(distanceX, scrollRightBoundDecorated - currPosition);
                    }

                    // Children are shifted directly, not through invokeTrackMotionScroll, so the
                    // selection is untouched. The onScrollChanged call after the loop pushes the
                    // new offset to the host listener.
                    for (int i = getChildCount() - 1; i >= 0; i--) {
                        getChildAt(i).offsetLeftAndRight((int) -distanceX);
                    }

                    // Invalidate
                    onScrollChanged(0, 0, 0, 0);
                    invalidate();
                } else if (!bouncingFeedbackPlayed)
                {
                    // Past the extended bound nothing moves. The flag is set once per drag and is
                    // cleared on ACTION_DOWN and on any inward step.
                    bouncingFeedbackPlayed = true;
                }
            }

        } else {
            bouncingFeedbackPlayed = false;

            if (reabaseDistanceX) {
                reabaseDistanceX = false;
                if (distanceX < 0){
                    distanceX += mTouchSlop;
                } else if (distanceX > 0){
                    distanceX -= mTouchSlop;
                }
            }

            // A real drag, more than the slop and later than the tap timeout, sets OUT. For
            // example, 40px at 200ms counts, and onScrollEnd then waits for the release to restore
            // DONE.
            if (Math.abs(e1.getX() - e2.getX()) > mTouchSlop && (e2.getEventTime() - e1.getDownTime()) > ViewConfiguration.getTapTimeout()) {
                startAnimation(ANIMATION_OUT);
            }

            if (!mScrolling) {
                // The first real step opens the scroll session, which triggers onScrollStart.
                setIsScrolling(true);
            }

            // Stops any running fling or settle animation, so the finger alone controls the
            // position.
            mScroller.forceFinished(true);
            dontCheckChildFocus();
            isOnScroll = true;
            // Negated because a positive distanceX, finger moving left, must move content left,
            // which is a negative track offset.
            invokeTrackMotionScroll((int) -distanceX);
            isOnScroll = false;
        }

        return bResult;
    }

    @Override
    protected void onScrollChanged (int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Reports the absolute offset, using the same formula as getCurrentPosition. The
        // listener's return value decides whether the session continues, so the host can end it.
        // With no listener, scrolling is reported as true.
        View child = getChildAt(0);
        if(child != null) {
            if(mHost.getOnStateChangedListener() == null) {
                setIsScrolling(true);
            } else {
                setIsScrolling(mHost.getOnStateChangedListener().scrollTo(getFirstVisiblePosition() * getWidth() - child.getLeft()));
            }
        }
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        // A size change also drops the GC block.
        releaseCpuFreqLocker(true);
    }

    /**
     * True between onScrollStart and onScrollEnd.
     */
    public boolean isBusy () {
        return isBusy;
    }

    @Override
    public boolean onTouchEvent (MotionEvent event) {
        boolean result = false;

        // Events are handled only after onInterceptTouchEvent accepted a horizontal drag.
        // Otherwise the result is false and super never sees the event.
        if (mAcceptTouchEvent) {
            if (ENABLE_GESTURE_DEBUG) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mTouchPoint.add(new Point(event, 0xffff0000));
                        break;
                    default:
                        mTouchPoint.add(new Point(event, 0xff0000ff));
                        break;
                }
                invalidate();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // No break, so the down also marks the touch as down in the move branch.
                    bouncingFeedbackPlayed = false;
                    reabaseDistanceX = true;
                case MotionEvent.ACTION_MOVE:
                    setIsTouchDown(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // No break: cancel first drops the GC block, then gets the same cleanup as up.
                    releaseCpuFreqLocker(true); // force release
                case MotionEvent.ACTION_UP:
                    // Closes the gate, so the next gesture must be intercepted again.
                    // startAnimation(IN) resets childScaleState, but mTouchDown is still true, so
                    // the session end comes from setIsTouchDown(false) if scrolling has already
                    // stopped.
                    mAcceptTouchEvent = false;
                    startAnimation(ANIMATION_IN);
                    invalidate();
                    setIsTouchDown(false);
                    break;
            }
            result = super.onTouchEvent(event);
        }

        return result;
    }

    private void init (Context context) {
        setHorizontalFadingEdgeEnabled(false);

        setStaticTransformationsEnabled(false);

        setDrawingCacheEnabled(false);
        setChildrenDrawnWithCacheEnabled(false);
        setAlwaysDrawnWithCacheEnabled(false);
        setCallbackDuringFling(false);

        /* Prepare for touch */
        config = ViewConfiguration.get(context);
        // Paging slop, not the plain touch slop. The fling minimum comes from the same
        // configuration.
        mTouchSlop = config.getScaledPagingTouchSlop();
        mMinVelocity = config.getScaledMinimumFlingVelocity();

        /* Quartic ease-out for fling */
        Interpolator easeout = new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                // Quartic ease-out, 1 - (t - 1)^4. At t = 0.5 it gives 0.9375, so most of the
                // distance is covered in the first half.
                t -= 1.0f;

                return 1 - (t * t * t * t);
            }
        };
        setScroller(new Scroller(context, easeout));

        // The default of 600ms applies until computeAnimationDuration sets a duration for a move.
        setAnimationDuration(norAniDur);

        setFocusable(true);
        // Descendants are offered focus before the gallery itself.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    private int getCurrentPosition () {
        // Returns 0 for an empty adapter or no children, which both bounds treat as at the first
        // tab.
        if (getAdapter().getCount() == 0 || getChildCount() == 0) {
            return 0;
        } else {
            return getFirstVisiblePosition() * getWidth() - getChildAt(0).getLeft();
        }
    }

    private int getScrollLeftBound () {
        return 0;
    }

    private int getScrollRightBound () {
        // Last page offset. For example, 3 tabs at width 1080 give 2160; fewer than 2 tabs give 0,
        // so both bounds coincide.
        if (getAdapter().getCount() < 2) {
            return 0;
        } else {
            return (getAdapter().getCount() - 1) * getWidth();
        }
    }

    private void onScrollStart () {
        // Captured before the host pauses the tab, which could change focus.
        mHasFocusBeforeScrolling = hasFocus();

        CarouselUtil.CCLog.d("+ent onScrollStart");
        // Blocks GC for the whole session; the blocks are lifted in onScrollEnd and
        // releaseCpuFreqLocker.
        CarouselUtil.disableGc(true);

        if (mHost.mScrollListener != null) {
            mHost.mScrollListener.onStart(mHost, mHost.mCurrentTabTag);
        }

        View selected = getSelectedView();
        for (int child_index = 0; child_index < getChildCount(); ++child_index) {
            CarouselTabContainer tab = (CarouselTabContainer) getChildAt(child_index);
            // Each tab saves its state, and only the selected one is told it is selected.
            tab.saveChildState(selected == tab);

            /* Cache drawing of gallery child */
            tab.setCacheEnabled(true);
        }

        /* Cache drawing of host child */
        for (int child_index = 0; child_index < mHost.mTabHook.getChildCount(); ++child_index) {
            ((CarouselTabContainer) mHost.mTabHook.getChildAt(child_index)).setCacheEnabled(true);
        }

        // Keeps selection-change callbacks quiet while pages pass by.
        setSuppressSelectionChanged(true);

        mHost.pauseCurrentTab();

        if (ENABLE_GESTURE_DEBUG) {
            // Debug log trimmed: cleared once it holds more than five entries.
            if (mDebugMessage.size() > 5) {
                mDebugMessage.clear();
            }
        }

        isBusy = true;
        CarouselUtil.CCLog.d("-ext onScrollStart");
    }
    private void onScrollEnd () {
        // Clears the key-move flag first, so hasFocus behaves normally again.
        mMoveByKey = false;
        CarouselUtil.CCLog.d("+ent onScrollEnd");

        isBusy = false;

        // A 1000ms threshold combines this session's frames with the previous window's, when that
        // window is recent enough.
        computeAndResetFPS(1000L);

        // The previous tag is saved before the host changes it, and is passed to onStop as the old
        // tab.
        String current_tag = mHost.mCurrentTabTag;
        // Rounds the offset to the nearest page. For example, at offset 1700 and width 1080, (1700
        // + 540) / 1080 gives tab 2.
        mHost.setCurrentTabUtil((getCurrentPosition() + (getWidth() >> 1)) / getWidth());
        mHost.mBackupCurrentTag = mHost.mCurrentTabTag;

        releaseCpuFreqLocker(true);

        /* deferred layout request */
        if (postRequestLayout) {
            if (mHost != null && mHost.mLayoutDebug) {
                Log.d("CCLayout", "0:dr");
            }
            CarouselUtil.CCLog.d("do requestLayout");
            // postOnLayout is dropped as well, because the full layout requested here covers it.
            postRequestLayout = false;
            postOnLayout = false;
            forceRequestLayout();
        }

        /* deferred layout */
        if (postOnLayout) {
            CarouselUtil.CCLog.d("do onLayout");
            postOnLayout = false;
            // Calls super.onLayout directly, skipping the guard. Every caller reaches onScrollEnd
            // only with mScrolling already false.
            super.onLayout(false, getLeft(), getTop(), getRight(), getBottom());
        }

        /* Restore child state and reset cache drawing of gallery child */
        View selected = getSelectedView();
        for (int child_index = 0; child_index < getChildCount(); ++child_index) {
            CarouselTabContainer tab = (CarouselTabContainer) getChildAt(child_index);
            // Each tab restores the state saved in onScrollStart, and its cache is switched off.
            tab.restoreChildState(selected == tab);
            tab.setCacheEnabled(false);
        }

        /* Reset cache drawing of host child */
        for (int child_index = 0; child_index < mHost.mTabHook.getChildCount(); ++child_index) {
            ((CarouselTabContainer) mHost.mTabHook.getChildAt(child_index)).setCacheEnabled(false);
        }

        if (mHost.mScrollListener != null) {
            mHost.mScrollListener.onStop(mHost, mHost.mCurrentTabTag, current_tag);
        }

        CarouselUtil.CCLog.d("-ext onScrollEnd");

        // Focus returns to the selected tab only if the gallery had it when the scroll began.
        if (mHasFocusBeforeScrolling && selected != null && !selected.hasFocus()) {
            selected.requestFocus(View.FOCUS_FORWARD);
        }
    }

    private void releaseCpuFreqLocker (boolean doUnlock) {
        // With false, nothing is released.
        if (doUnlock) {
            CarouselUtil.disableGc(false);
        }
    }

    private boolean           mScrolling      = false;	// for internal
    private boolean           mTouchDown      = false;	// for internal

    ///////////////////////////////////////////////////////////////////////////////////////////////

    /* Layout and drawing cache control */
    private void setIsScrolling (boolean scrolling) {
        // Acts only on a change of state. A start always runs onScrollStart. A stop runs
        // onScrollEnd only with the finger up and no OUT state; otherwise setIsTouchDown or
        // startAnimation finish the session later.
        if (mScrolling != scrolling) {
            mScrolling = scrolling;
            if (mScrolling) {
                onScrollStart();
            } else if (!mTouchDown && childScaleState == ANIMATION_DONE) {
                onScrollEnd();
            }
        }
    }

    private void setIsTouchDown (boolean touchDown) {
        // Lifting the finger ends the session only if scrolling already stopped and
        // childScaleState is DONE.
        if (mTouchDown != touchDown) {
            mTouchDown = touchDown;
            if (!mTouchDown && !mScrolling && childScaleState == ANIMATION_DONE) {
                onScrollEnd();
            }
        }
    }

    private void startAnimation (int to) {
        // IN collapses straight to DONE and may end the session at once; OUT is only stored.
        if (to == ANIMATION_IN) {
            childScaleState = ANIMATION_DONE;

            if (!mTouchDown && !mScrolling) {
                onScrollEnd();
            }
        } else {
            childScaleState = to;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    // AnimationDuration Control

    private final int           minAniDur   = 450;
    /**
     * Durations in ms, used with the velocity bounds in px/s by computeAnimationDuration.
     */
    private final int           norAniDur   = 600;
    private final int           maxAniDur   = 650;
    private final float         minVel      = 3000.0f;
    private final float         maxVel      = 8000.0f;

    /**
     * True unless CarouselHost.BACKGROUND_DEBUG is set.
     */
    boolean                     needCheckBg         = (CarouselHost.BACKGROUND_DEBUG)   ? false : true;

    private int mFlingVelocityX, mFlingVelocityY;
    /**
     * Duration comes from speed, scaled by the distance in pages clamped to 0.7 to 1.5. For
     * example, at velocity 5500 the base is 650 - 2500 * 200 / 5000, which is 550ms; a factor of
     * 0.3 becomes 0.7, giving 385ms. A speed of zero gives 600ms times the factor.
     */
    private void computeAnimationDuration (float velocity, final float factor) {

        if (velocity < 0) {
            velocity = -velocity;
        }

        float tempVelocity = (factor < 0) ? -factor : factor;
        if (tempVelocity < 0.7f) {
            tempVelocity = 0.7f;
        } else if (tempVelocity > 1.5f) {
            tempVelocity = 1.5f;
        }

        if(velocity == 0){
            setAnimationDuration((int) (norAniDur * tempVelocity));
            return;
        }

        if(velocity < minVel) {
            setAnimationDuration((int) (maxAniDur * tempVelocity));
        }else if(velocity > maxVel) {
            setAnimationDuration((int) (minAniDur * tempVelocity));
        }else {
            setAnimationDuration( (int) (( maxAniDur - (( velocity - minVel ) * ( maxAniDur - minAniDur )) / ( maxVel - minVel)) * tempVelocity));
        }

    }

    /**
     * Gate between onInterceptTouchEvent and onTouchEvent, opened on an intercepted drag and
     * closed on up or cancel.
     */
    private boolean                 mAcceptTouchEvent   = false;

    /**
     * The last selected view seen by checkChildFocus; a focus request is made only when it
     * changes.
     */
    private View                    mSelectedChild;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Debugging
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private class Point {
        private float x;
        private float y;
        private int color;

        /**
         * Debug marker in raw event coordinates; draw subtracts getLeft and getTop.
         */
        Point (MotionEvent e, int color) {
            x = e.getX();
            y = e.getY();
            this.color = color;
        }
    }

    private class Line {
        private float x1;
        private float y1;
        private float x2;
        private float y2;

        private int color;

        /**
         * Debug segment from the event point along the given scroll distance or fling velocity.
         */
        Line (MotionEvent e, float dx, float dy, int color) {
            x1 = e.getX();
            y1 = e.getY();
            x2 = x1 + dx;
            y2 = y1 + dy;

            this.color = color;
        }
    }

    private int[]       mLoc                = new int[2];

    ///////////////////////////////////////////////////////////////////////////////////////////////

    private Shader              fade;
    /**
     * A negative value means the fade shader has not been built yet; draw builds it once and sets
     * gap to 0.
     */
    private int                 gap                 = -1;
    private Matrix              matrix              = new Matrix();

    private View                borderChild;
    private float               offset;
    private float               leftTranslate;
    private float               rightTranslate;
    private float               borderRight;
    private float               borderLeft;

    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void computeAndResetFPS (long threshold) {
        if (frameCountStartTimePre != 0 && (frameCountCurrentTime - frameCountStartTime <= threshold)) {
            if (frameCountCurrentTime - frameCountStartTimePre > threshold) {
                fps = frameCount * 1000.0f / (frameCountCurrentTime - frameCountStartTime);
                frameCountStartTimePre = frameCountStartTime;
                frameCountPre = 0;
            } else {
                fps = (frameCount + frameCountPre) * 1000.0f / (frameCountCurrentTime - frameCountStartTimePre);
                frameCountStartTimePre = frameCountStartTime;
                frameCountPre = frameCount;
            }
        } else {
            fps = -1;
            frameCountStartTimePre = frameCountCurrentTime;
            frameCountPre = 0;
        }
        frameCountStartTime = frameCountCurrentTime;
        frameCount = 1;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    private int                 frameCount          = 0;
    private int                 frameCountPre       = 0;
    private float               fps                 = 0.0f;
    private long                frameCountStartTime = 0;
    private long                frameCountStartTimePre = 0;
    private long                frameCountCurrentTime = 0;

    @Override
    public void draw (Canvas canvas) {
        frameCountCurrentTime = System.currentTimeMillis();
        // Windows last about 300ms before the rate is recomputed against a 3000ms threshold.
        if (frameCountCurrentTime - frameCountStartTime > 300) {
            computeAndResetFPS(3000L);
        } else {
            ++frameCount;
        }

        if (gap < 0) {
            gap = 0;
            int clr_fade = CarouselUtil.Skin.getExpandedBackgroundColor(mContext, null);
            int clr_shadow = CarouselUtil.Skin.getExpandedShadowColor(mContext, null);

            fade = new LinearGradient(0, 0, gap, 0,
                    new int[] { clr_shadow, clr_fade, clr_fade, clr_shadow},
                    new float[] { 0.0f, 0.2f, 0.8f, 1.0f }, Shader.TileMode.REPEAT);
        }

        // Three or more children: the outer two are shifted gap pixels outward, and the middle one
        // is left in place.
        if (getChildCount() > 2) {

            /* hard coded: only 3 children in gallery is expected */
            getChildAt(0).setTranslationX(-gap);
            getChildAt(1).setTranslationX(0);
            getChildAt(2).setTranslationX(gap);

        } else {

            if (getChildCount() > 1) {

                // The shift follows how far child 0 is scrolled. For example, with gap 40, width
                // 1080 and left -540, offset is -20, so the children shift by -20 and 20.
                offset = 1.0f * gap * (getChildAt(0).getLeft() - getChildAt(0).getTranslationX()) / getWidth();
                leftTranslate = offset;
                rightTranslate = offset + gap;
                getChildAt(0).setTranslationX(leftTranslate);
                getChildAt(1).setTranslationX(rightTranslate);

                // Faded area between the two children
                matrix.setTranslate(getChildAt(0).getRight()+leftTranslate, 0);
                fade.setLocalMatrix(matrix);
                mPaint.setShader(fade);
                canvas.drawRect((getChildAt(0).getRight()+leftTranslate), 0, getChildAt(1).getLeft()+rightTranslate, getHeight(), mPaint);
                mPaint.setShader(null);

            } else if (getChildCount() == 1) {
                getChildAt(0).setTranslationX(0);
            }

        }

        /* Edges left of the first child and right of the last child */
        if (getChildCount() > 0) {

            // The left of child 0 plus its translation is where the first page visibly starts; a
            // positive value means space is exposed on the left, as during over-scroll.
            borderChild = getChildAt(0);
            borderRight = borderChild.getLeft()+borderChild.getTranslationX();
            borderLeft = borderRight-(gap>>1);
            if (borderRight > 0) {
                // The exposed area is filled with the page's solid background color, when it has
                // one, before the fade strip half a gap wide is drawn.
                if (borderLeft > 0) {
                    // Overlay padding area
                    if (borderChild.getBackground() instanceof ColorDrawable) {
                        ColorDrawable background = (ColorDrawable) borderChild.getBackground();
                        mPaint.setColor(background.getColor());
                    } else {
                        mPaint.setColor(Color.TRANSPARENT);
                    }
                    canvas.drawRect(0, 0, borderRight, getHeight(), mPaint);
                }
                // Faded edge
                matrix.setTranslate(borderRight-gap, 0);
                fade.setLocalMatrix(matrix);
                mPaint.setShader(fade);
                canvas.drawRect(borderLeft, 0, borderRight, getHeight(), mPaint);
                mPaint.setShader(null);
            }

            // Mirror image for the space right of the last page.
            borderChild = getChildAt(getChildCount() - 1);
            borderLeft = borderChild.getRight()+borderChild.getTranslationX();
            borderRight = borderLeft+(gap>>1);
            if (borderLeft < getWidth()) {
                if (borderRight < getWidth()) {
                    // Overlay padding area
                    if (borderChild.getBackground() instanceof ColorDrawable) {
                        ColorDrawable background = (ColorDrawable) borderChild.getBackground();
                        mPaint.setColor(background.getColor());
                    } else {
                        mPaint.setColor(Color.TRANSPARENT);
                    }
                    canvas.drawRect(borderLeft, 0, getWidth(), getHeight(), mPaint);
                }
                // Faded edge
                matrix.setTranslate(borderLeft+gap, 0);
                fade.setLocalMatrix(matrix);
                mPaint.setShader(fade);
                canvas.drawRect(borderLeft, 0, borderRight, getHeight(), mPaint);
                mPaint.setShader(null);
            }
        }

        // Drawn after the fills, so the children appear on top of them.
        super.draw(canvas);

        if (ENABLE_GESTURE_DEBUG) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(1.0f);

            if (mInterceptTouchPoint.size() > 0) {
                mPaint.setColor(0xffff00ff);
                Point start = mInterceptTouchPoint.get(0);
                // Draws the intercept threshold box around the first down: paging slop
                // horizontally, plain touch slop vertically.
                canvas.drawRect(start.x - getLeft()-mTouchSlop, start.y - getTop()-config.getScaledTouchSlop(),
                        start.x - getLeft() + mTouchSlop, start.y - getTop()+config.getScaledTouchSlop(), mPaint);
            }

            for (Point point : mInterceptTouchPoint) {
                mPaint.setColor(point.color);
                canvas.drawRect(point.x - getLeft() - 7.0f, point.y - getTop() - 7.0f,
                        point.x - getLeft() + 7.0f, point.y - getTop() + 7.0f, mPaint);
            }

            mPaint.setStrokeWidth(5.0f);
            for (Point point : mTouchPoint) {
                mPaint.setColor(point.color);
                canvas.drawPoint(point.x - getLeft(), point.y - getTop(), mPaint);
            }

            mPaint.setStrokeWidth(3.0f);
            for (Point point : mGesturePoint) {
                mPaint.setColor(point.color);
                canvas.drawPoint(point.x - getLeft(), point.y - getTop(), mPaint);
            }

            mPaint.setStrokeWidth(1.0f);
            for (Line line : mGestureLine) {
                mPaint.setColor(line.color);
                canvas.drawLine(line.x1 - getLeft(), line.y1 - getTop(),
                        line.x2 - getLeft(), line.y2 - getTop(), mPaint);
            }

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xffff0000);
            mPaint.setTextSize(20.0f);
            canvas.drawText("vx: " + mFlingVelocityX, 20, 30, mPaint);
            canvas.drawText("vy: " + mFlingVelocityY, 20, 50, mPaint);

            {
                // Debug messages listed from y 100 in steps of 20px.
                int msgY = 100;
                for (String msg: mDebugMessage) {
                    canvas.drawText(msg, 20, msgY, mPaint);
                    msgY += 20;
                }
            }

            mPaint.setColor(0xffffffff);
            canvas.drawRect(200, 80, 340, 180, mPaint);
            mPaint.setColor(0xff000000);
            mPaint.setTextSize(20.0f);
            canvas.drawText("c=" + mCurrentTabIndex + ", a=" + childScaleState, 200, 100, mPaint);
            canvas.drawText("d=" + (mTouchDown ? 1 : 0) + ", s=" + (mScrolling ? 1 : 0), 200, 120, mPaint);
            canvas.drawText("sc=" + childScale, 200, 160, mPaint);
            if (isBusy) {
                canvas.drawText("<< BUSY >>", 200, 140, mPaint);
            }
            canvas.drawText("fps=" + fps, 200, 180, mPaint);
        }

    }
    private Paint mPaint = new Paint();
    private float childScale = 1.0f;
    private int childScaleState = ANIMATION_DONE;
    private boolean isBusy = false;

    private Runnable mScaler = new Runnable () {
        @Override
        public void run() {
            // Keeps invalidating each frame while an OUT scale is above 0.90 or an IN scale is
            // below 1. Once IN reaches 1 it sets DONE and ends the session if the finger is up and
            // scrolling has stopped.
            if ((childScaleState == ANIMATION_OUT && childScale > 0.90f) || (childScaleState == ANIMATION_IN && childScale < 1.0f)) {
                invalidate ();
                postOnAnimation(this);
            } else if (childScaleState == ANIMATION_IN && childScale >= 1.0f) {
                childScaleState = ANIMATION_DONE;
                if (!mTouchDown && !mScrolling) {
                    onScrollEnd ();
                }
            }
        }
    };

    private long animationStartTime = 0;
    private long animationStartTimeOffset = 0;

    ///////////////////////////////////////////////////////////////////////////////////////////////

    private ArrayList<Point> mInterceptTouchPoint = (ENABLE_GESTURE_DEBUG) ? new ArrayList<Point>() : null;
    private ArrayList<Point> mTouchPoint = (ENABLE_GESTURE_DEBUG) ? new ArrayList<Point>() : null;
    private ArrayList<Point> mGesturePoint = (ENABLE_GESTURE_DEBUG) ? new ArrayList<Point>() : null;
    private ArrayList<Line> mGestureLine = (ENABLE_GESTURE_DEBUG) ? new ArrayList<Line>() : null;
    private ArrayList<String> mDebugMessage = (ENABLE_GESTURE_DEBUG) ? new ArrayList<String>() : null;

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public CarouselContentGallery (Context context) {
        super(context);
        init(context);
    }

    public CarouselContentGallery (Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CarouselContentGallery (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public boolean moveToNext(float velocityX) {
        boolean result = false;
        // The index advances only if this is not the last tab, but smoothScrollTo always runs, so
        // a swipe at the end snaps back. The result tells whether the index moved.
        if (mCurrentTabIndex < getAdapter().getCount() - 1) {
            if (ENABLE_GESTURE_DEBUG) mDebugMessage.add("  "+mCurrentTabIndex+" > "+(mCurrentTabIndex + 1));
            mCurrentTabIndex += 1;
            result = true;
        }
        smoothScrollTo(mCurrentTabIndex,velocityX);
        return result;
    }

    public boolean moveToPrevious(float velocityX) {
        boolean result = false;
        // The same rule at the first tab: the index stays put, and the page still snaps back to
        // it.
        if (mCurrentTabIndex > 0) {
            if (ENABLE_GESTURE_DEBUG) mDebugMessage.add("  "+mCurrentTabIndex+" > "+(mCurrentTabIndex-1));
            mCurrentTabIndex -= 1;
            result = true;
        }
        smoothScrollTo(mCurrentTabIndex,velocityX);
        return result;
    }

    public void jumpToTab (final int index) {
        // A jump of more than one tab first selects the neighbour of the target and nudges it 2px
        // toward the target, so the later animated move covers about one page. For example, from 0
        // to 3, tab 2 is selected and tracked by -2. The host's tab content is told of the change
        // 100ms later.
        if (mCurrentTabIndex != index) {
            mScroller.abortAnimation();
            setIsScrolling(true);

            if (mCurrentTabIndex - index > 1) {
                setSelection(index + 1, false);
                dontCheckChildFocus();
                isOnScroll = true;
                invokeTrackMotionScroll(2);
                isOnScroll = false;
            } else if (mCurrentTabIndex - index < -1) {
                setSelection(index - 1, false);
                dontCheckChildFocus();
                isOnScroll = true;
                invokeTrackMotionScroll(-2);
                isOnScroll = false;
            }

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHost.mTabContent.setCurrentTab(index, true);
                }
            }, 100);
        }
    }

    void smoothScrollTo (int pos, float velocity) {
        int startPos = getFirstVisiblePosition();
        int endPos = getFirstVisiblePosition() + getChildCount() - 1;
        // Does nothing when the target is laid out and already at left 0. Otherwise it animates
        // from wherever the children are.
        if (pos < startPos || pos > endPos || getChildAt(pos - getFirstVisiblePosition()).getLeft() != 0) {
            mScroller.forceFinished(true);
            setSuppressSelectionChanged(true);

            if (!mScrolling) {
                setIsScrolling(true);
            }

            dontCheckChildFocus();

            if (pos < startPos) {
                View child = getChildAt(0);
                // The target lies before the first visible page. For example, startPos 2, pos 0,
                // child 0 at left -100 and width 1080 give a distance of 2260 and a factor of
                // 2.09, clamped to 1.5.
                computeAnimationDuration(velocity, ((startPos - pos) * getWidth() - child.getLeft()) * 1.0f / getWidth());
                invokeStartUsingDistance((startPos - pos) * getWidth() - child.getLeft());
            } else if (pos > endPos) {
                View child = getChildAt(getChildCount() - 1);
                // The target lies past the last visible page; the distance is measured from the
                // last child, so it comes out negative.
                computeAnimationDuration(velocity, ((endPos - pos) * getWidth() - child.getLeft()) * 1.0f / getWidth());
                invokeStartUsingDistance((endPos - pos) * getWidth() - child.getLeft());
            } else {
                View child = getChildAt(pos - getFirstVisiblePosition());
                // The target is visible and is brought to left 0. For example, left 300 at width
                // 1080 gives a distance of -300 and a factor of 0.28, clamped to 0.7.
                computeAnimationDuration(velocity, 1.0f * child.getLeft() / getWidth());
                invokeStartUsingDistance(-child.getLeft());
            }
        }
    }

    @Override
    public void requestLayout () {
        // During a scroll the request is only remembered, and onScrollEnd issues it; needRelayout
        // lets it through at once.
        if (mScrolling && !needRelayout) {
            if (mHost != null && mHost.mLayoutDebug) {
                Log.d("CCLayout", "0:r " + (postRequestLayout ? "T" : "F"));
            }
            CarouselUtil.CCLog.e("Gallery.requestLayout, BLOCKED!!!, postRequestLayout = "+postRequestLayout);
            postRequestLayout = true;
        } else {
            forceRequestLayout();
        }
    }

    public void requestLayoutOnAnimation () {
        if (mHost != null && mHost.mLayoutDebug) {
            Log.d("CCLayout", "0:ra " + (mScrolling ? "T" : "F"));
        }
        CarouselUtil.CCLog.w("Gallery.requestLayoutOnAnimation, mScrolling = "+mScrolling);

        // Forcing the flag lets both this request and the onLayout it causes pass the scrolling
        // guard.
        needRelayout = true;
        forceRequestLayout();
    }

    private void forceRequestLayout () {
        // When isBlockLayoutRequests is true, onLayout is run on the next frame with the current
        // bounds. The call goes through this class's onLayout, so its scrolling guard still
        // applies.
        if (isBlockLayoutRequests()) {
            Log.d("CarouselFragment", "block layout");
            CarouselUtil.CCLog.w("Gallery.requestLayout, isBlockLayoutRequests");
            // Layout requests are blocked, so lay out directly on the next animation frame
            postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    Log.d("CarouselFragment", "do layout("+mLeft+", "+mTop+", "+mRight+", "+mBottom+")");
                    CarouselUtil.CCLog.w("Gallery.requestLayout, do layout directly: (" +
                            mLeft + ", " + mTop + ", " + mRight + ", " + mBottom + ")");
                    // layout immediately
                    onLayout(false, mLeft, mTop, mRight, mBottom);
                }
            });
        } else {
            if (mHost != null && mHost.mLayoutDebug) {
                Log.d("CCLayout", "0:fr " + (mScrolling ? "T" : "F") + (needRelayout ? "T" : "F"));
            }
            CarouselUtil.CCLog.w("Gallery.requestLayout, mScrolling = "+mScrolling+", needRelayout = "+needRelayout);
            super.requestLayout();
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent (boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Spacing stays at the default; page math such as getCurrentPosition assumes each child is
     * exactly one gallery width.
     */
    @Override
    public void setSpacing (int spacing) {
        // Spacing is ignored.
    }

    void setup (CarouselHost host) {
        // Must run before any touch, layout or scroll path that reads mHost.
        mHost = host;
    }

    void setCurrentTab (int idx, boolean isHost) {
        if (ENABLE_GESTURE_DEBUG) mDebugMessage.add("  " + mCurrentTabIndex + " --> " + idx);
        CarouselUtil.Log.i("setCurrentTab, idx = " + idx + ", curr = " + mCurrentTabIndex + ", isHost = " + isHost);

        // Indexes at or beyond the item count are refused; the current tab is unchanged.
        if (idx >= getAdapter().getCount()) {
            CarouselUtil.Log.w("BLOCK setCurrentTab! item count = " + getAdapter().getCount());
            return;
        }

        // Re-selecting the current tab while idle just snaps it in place. A request from outside
        // the host jumps immediately and informs the listener. A request from the host animates
        // with the default speed.
        if ((mCurrentTabIndex == idx) && !mScrolling) {
            setSelection(mCurrentTabIndex, false);
        } else if (!isHost) {
            setSelection(idx, false);

            // Report the new current tab to the listener
            if (mHost.getOnStateChangedListener() != null) {
                mHost.getOnStateChangedListener().setCurrent(idx);
            }
        } else {
            smoothScrollTo(idx, 0);
        }
        mCurrentTabIndex = idx;
    }

    private int     mActivePointerId = -1;
    private int     mMinVelocity;
}
