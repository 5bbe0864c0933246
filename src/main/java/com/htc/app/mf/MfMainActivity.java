/*
 * Hosts up to four fragment panes as FrameLayout children of the content view, placed and sized
 * from per-orientation PaneRect arrays, and routes menu, key, touch, search and action-mode
 * callbacks to the fragments in the visible panes. The visible panes form a sliding window:
 * mCurrentHead is the first visible absolute pane index and mCurrentRN the count, and getFragment
 * maps an absolute index to the fragment in the container whose id is a fixed base plus that
 * index. start reads the rects stored by setPaneRects, so those must be in place for any pane to
 * be created. Later layout changes (rotation, full screen, new rects) go through
 * applyNewPaneRects, which relays out at once or builds an animator set, and key and touch input
 * is swallowed while an animator or window transition runs. A back press leaves full screen, else
 * pops the one pane's fragment backstack, else slides to the previous pane, else finishes.
 */
package com.htc.app.mf;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.htc.fragment.widget.CarouselFragment;
import com.htc.fragment.widget.CarouselHost;
import com.htc.widget.ActionBarExt;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The base class of Multiple-Fragments-Activity.<br>
 * MfMainActivity supports animated pane resizing (rotate, full-screen) and dynamic layout changes.<br>
 * <br/>
 * Customize:<br/>
 * Override {@link #setupDefault(int)} to change the default configuration,
 * see {@link MfSpec#setupDefault(int, MfMainActivity)}
 */
@Deprecated
public class MfMainActivity extends Activity {

    /**
     * Fragment manager of this activity, set in onCreate; getFragment returns null until then.
     */
    private FragmentManager mManager                = null;
    /**
     * The android.R.id.content frame; every pane is added to it and positioned by the margins in
     * its FrameLayout.LayoutParams.
     */
    private FrameLayout     mContainer              = null;
    /**
     * Built around mManager; commitFt calls its execList after each commit, and handleSameFragment
     * uses it to pause and resume a reused fragment.
     */
    private FragmentManagerReflection mFmReflection = null;
    private ActionBarExt mActionBarExt              = null;

    /**
     * Carries the deferred menu invalidation, posted animator starts and stack-top polling;
     * onDestroy drops all of its callbacks.
     */
    private Handler     mHandler                    = new Handler();
    /**
     * Runs window exit transitions; onConfigurationChanged and onDestroy cancel one in flight.
     */
    private Animation   mAnimator                   = new Animation();
    /**
     * Pane views in absolute order: entry i has the id base plus i, so it lines up with
     * getFragment(i). Entries are only appended, by addNewPane.
     */
    private ArrayList<View> mPanes                  = new ArrayList<View>();
    /**
     * Fragments told of every dispatched key event; each is called only while present, and none
     * can consume the event.
     */
    private ArrayList<IMfFragment> mDispatchKeyListeners = new ArrayList<IMfFragment>();
    private ArrayList<IMfFragment> mKeyDownListeners= new ArrayList<IMfFragment>();
    private ArrayList<IMfFragment> mKeyUpListeners  = new ArrayList<IMfFragment>();

    // these are all for backstack and hide/show/start/finish operation
    private int mUsingBSIndex       = -1;
    /**
     * Spec bits passed to setupDefault; besides that it only appears in a log message in
     * rearrangePanesOnRotate.
     */
    private int mUsingSpec          = -1;
    /**
     * Initial fragment class names indexed by absolute pane; a null entry leaves that pane empty.
     * mInitFgtArgs is read at the same index, so it needs at least as many entries.
     */
    private String[] mInitFgtNames  = null;
    private Bundle[] mInitFgtArgs   = null;

    // these are all for multiple panes feature
    private PaneRect[] mLandRects   = null;
    /**
     * Clones of the rects given to setPaneRects, per orientation; full screen and pre-resizing
     * build their own arrays and never write into these.
     */
    private PaneRect[] mPortRects   = null;
    /**
     * Read only when setFullScreenInternal builds the rect of the full-screen pane.
     */
    private int mFullScreenPadding[]= new int[] {5, 0, 5, 5}; // left, top, right, bottom padding of the full screen pane
    /**
     * Pane counts per orientation; rearrangePanesOnRotate throws when landscape has fewer panes
     * than portrait.
     */
    private int mLandPaneN          = 0;
    private int mPortPaneN          = 0;
    /**
     * Leading landscape panes hidden in portrait. E.g. land 3, port 1, value 1: turning to
     * portrait hides head+0 and head+2 and moves the head forward by one.
     */
    private int mL2PShowedPane      = 0;
    private int mEntryPane          = 0;


    /**
     * Result of mimicActivityTransition() read once in onCreate; when true and one pane is
     * visible, back navigation runs through a window exit transition and fragment fades are turned
     * off.
     */
    private boolean mMimicActivityTransition= false;
    /**
     * Absolute index of the first visible pane; panes mCurrentHead to mCurrentHead + mCurrentRN -
     * 1 are on screen.
     */
    private int     mCurrentHead          = 0;
    private boolean mIsPortrait           = false;
    /**
     * Rects of the current orientation, indexed relative to mCurrentHead.
     */
    private PaneRect[] mCurrentRects      = null;
    private int mCurrentRN                = 0; // RN means rect num
    /**
     * Main layout size of the current orientation; full screen uses it as the size of the chosen
     * pane and to push the other panes past the edges.
     */
    private int mCurrentWidth             = 0;
    private int mCurrentHeight            = 0;
    /**
     * Set by start; before it onResume skips the orientation refresh, onPrepareOptionsMenu leaves
     * the menu alone and starting a fragment throws.
     */
    private boolean mIsStarted            = false;
    /**
     * Turns true at the first onPostResume and is never reset; setTransition fades only after
     * that.
     */
    private boolean mIsPostResume         = false;
    private boolean mIsOnCreateOptionsMenu= false;
    /**
     * True from invalidateOptionsMenu until the deferred superclass call finishes;
     * onPrepareOptionsMenu rebuilds the menu from the fragments while it is set.
     */
    private boolean mWaitingForInvalidater= false;
    /**
     * False while some initial fragment names lie beyond the visible panes; rotating to landscape
     * then tries to start them.
     */
    private boolean mIsAllInitFgtStarted  = false;
    /**
     * Set when a CarouselFragment replaces a pane; the next commitFt skips its menu invalidation
     * and clears the flag.
     */
    private boolean mIsIgnoringMenuUpdate = false;
    /**
     * Index of the full-screen pane relative to mCurrentHead, or -1 when none.
     */
    private int mFullScreenPane           = -1;
    /**
     * Non-null from the moment a resize animator is posted until its end callback; new resize
     * requests are ignored and all key and touch input is consumed meanwhile.
     */
    private Animator mRunningAnimator     = null;
    /**
     * Runner of the window transition in progress; cleared by mOnWindowTransitionEndRunner or a
     * rotation, and blocks input while set.
     */
    private Runnable mRunningTransition   = null;
    private ActionMode mRunningActionMode       = null;
    private IMfFragment mActionModeStarter      = null;
    /**
     * Fragment that becomes mActionModeStarter when the running action mode finishes; may be null.
     */
    private IMfFragment mNextActionModeStarter  = null;
    private boolean mIsDestroyMyActionMode      = false;
    /**
     * True when any of the four computed main sizes is MATCH_PARENT; full screen then only logs a
     * warning, since it sizes panes from those values.
     */
    private boolean mIsMatchParentInRectsSetting= false;
    /**
     * While false, countMainLayoutWH recomputes the main sizes on each setPaneRects call.
     */
    private boolean mIsMainWHSet                = false;
    /**
     * Default main layout sizes in pixels, kept until countMainLayoutWH replaces them.
     */
    private int mLandWidth                = 1280;
    private int mLandHeight               = 696;
    private int mPortWidth                = 800;
    private int mPortHeight               = 1176;



    // view of the fragment replaced when stacking up; back presses are swallowed while it is still attached
    private View mStackTopView            = null;
    /**
     * When the stack-top view was recorded; mCheckStackTopViewRunner gives up 3000 ms after it.
     */
    private long mAddToStackTime          = 0L;


    /**
     * Posted 30 ms after the last invalidateOptionsMenu call, so a burst of requests reaches the
     * superclass once.
     */
    private Runnable mMenuInvalidater = new Runnable() {
        @Override
        public void run() {
            superInvalidateOptionsMenu();
        }
    };

    /**
     * End callback of window transitions; clearing mRunningTransition lets input through again.
     */
    private Runnable mOnWindowTransitionEndRunner = new Runnable() {
        @Override
        public void run() {
            mRunningTransition = null;
        }
    };


    /**
     * Hands execBackToPreviousPane to doWindowExitTransition as the pane change to perform.
     */
    private class ExecBackToPreviousPaneRunner implements Runnable {
        public void run() { execBackToPreviousPane(); }
    }

    /**
     * Hands execPopFragmentBackStack to doWindowExitTransition as the pane change to perform.
     */
    private class ExecPopFragmentBackStackRunner implements Runnable {
        public void run() { execPopFragmentBackStack(); }
    }

    /**
     * Polls every 100 ms after a stack-up until the replaced fragment's view has no parent or 3
     * seconds have passed, then clears mStackTopView so back presses are handled again. E.g. a
     * view still attached 120 ms after the stack-up is checked again at 220 ms.
     */
    private Runnable mCheckStackTopViewRunner = new Runnable() {
        @Override
        public void run() {
            if (null != mStackTopView) {
                if (null == mStackTopView.getParent()) {
                    mStackTopView = null;
                } else if (System.currentTimeMillis() - mAddToStackTime > 3000) {
                    // the mStackTopView (top Fg) has been in the backstack for 3 seconds, give up detecting
                    mStackTopView = null;
                } else {
                    mHandler.postDelayed(mCheckStackTopViewRunner, 100);
                }
            }
        }
    };

    /**
     * Starts the animator on a later handler turn; mRunningAnimator is already set when it is
     * posted.
     */
    private class AnimatorRunner implements Runnable {
        private Animator mAnim = null;
        public AnimatorRunner(Animator anim) {
            mAnim = anim;
        }
        public void run() {
            mAnim.start();
        }
    }


    /**
     * Listener of one resize animator set: applies view caches on start, restores them on end,
     * applies any post-animation rects, and releases mRunningAnimator.
     */
    private class AnimationListener implements Animator.AnimatorListener {

        private Animation.ViewCacheHdr[] mFvHdrs      = null; // mF means fragment, mV means view
        private Animation.ViewCacheHdr mFvHdr         = null;
        private PaneRect[] mAfterAnimationRects       = null;
        /**
         * Set by onAnimationCancel and reset on start; a cancelled run does not apply the
         * post-animation rects.
         */
        boolean mCancelled                  = false;

        public void onAnimationCancel(Animator animation) {
            MfLog.d("onAnimationCancel()");
            mCancelled = true;
        }

        /**
         * Also reached after a cancel, since Animator reports the end after cancelling, so
         * mRunningAnimator is released either way and input and resizes resume.
         */
        public void onAnimationEnd(Animator animation) {
            MfLog.d("onAnimationEnd()");

            if (null != mFvHdrs) {
                for (Animation.ViewCacheHdr cacheHdr : mFvHdrs) {
                    if (null != cacheHdr) { cacheHdr.restore(); }
                }
            }
            // These rects are only set for resizing after the animation; a cancel here comes from
            // a rotation, after which rearrangePanesOnRotate lays the panes out, or from
            // onDestroy.
            if (!mCancelled && null != mAfterAnimationRects) { changeCurrentPaneLayouts(mAfterAnimationRects); }
            mRunningAnimator = null;
            afterAnimation();
        }

        public void onAnimationRepeat(Animator animation) {
            MfLog.d("onAnimationRepeat()");
        }

        /**
         * Runs the beforeAnimation hook first, then turns on each view cache.
         */
        public void onAnimationStart(Animator animation) {
            MfLog.d("onAnimationStart()");
            mCancelled = false;
            beforeAnimation();

            if (null != mFvHdrs) {
                for (Animation.ViewCacheHdr cacheHdr : mFvHdrs) {
                    if (null != cacheHdr) { cacheHdr.apply(); }
                }
            }
        }

        void setAfterAnimationRects(PaneRect[] rects) { mAfterAnimationRects = rects; }

        /**
         * Wraps each view, including null entries for panes without a fragment view, in its own
         * cache handler.
         */
        void setViewsToCache(View[] views) {
            mFvHdrs = new Animation.ViewCacheHdr[views.length];
            for (int i = 0; i < views.length; i++) { mFvHdrs[i] = new Animation.ViewCacheHdr(views[i]); }
        }
    }


    /**
     * called before every resize animation, you can override this method for your own purpose
     */
    public void beforeAnimation() {}



    /**
     * called after every resize animation, you can override this method for your own purpose
     */
    public void afterAnimation() {}


    /**
     * Subclasses call this overload with spec bits; the one-argument onCreate passes 0. The
     * manager, container and reflection helper are set before setupDefault runs the spec setup,
     * and mimicActivityTransition() is read only here, so later changes to its result have no
     * effect.
     */
    protected void onCreate(Bundle savedInstanceState, int configSpec) {
        super.onCreate(savedInstanceState);

        mManager        = this.getFragmentManager();
        mContainer      = (FrameLayout)this.findViewById(android.R.id.content);
        mFmReflection   = new FragmentManagerReflection(mManager);


        try {
            // clear OPTIONAL_FITS_SYSTEM_WINDOWS on the content view through the hidden View.setFlags()
            Field mField = View.class.getDeclaredField("OPTIONAL_FITS_SYSTEM_WINDOWS");
            mField.setAccessible(true);
            Method method = View.class.getDeclaredMethod("setFlags", int.class, int.class);
            method.setAccessible(true);
            method.invoke(mContainer, 0, mField.get(null));
        }
        catch (Throwable t) { Log.d("MfLog", "setFlags(0, OPTIONAL_FITS_SYSTEM_WINDOWS) failed", t); } // keep going (fall through)


        setupDefault(configSpec);
        mMimicActivityTransition = mimicActivityTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, 0);
    }


    @Override
    protected void onResume() {
        // Before start there are no rects to select, so only the superclass runs.
        if (!mIsStarted) {
            MfLog.w("mf is not started");
            super.onResume();
        } else {
            setCurrentOrientationStatus(getResources().getConfiguration()); // to catch rotation while in background
            setCurrentWHStatus();

            super.onResume();
        }
    }



    /**
     * Defers the menu invalidation by 30ms, so that repeated requests are merged into one.
     */
    @Override
    public void invalidateOptionsMenu() {
        // Removing the pending runnable restarts the 30 ms delay: calls at 0, 10 and 25 ms give
        // one superclass call at about 55 ms.
        mHandler.removeCallbacks(mMenuInvalidater);
        mWaitingForInvalidater = true;
        mHandler.postDelayed(mMenuInvalidater, 30);
    }

    /**
     * The flag is cleared after the superclass call returns, so a prepare pass run inside that
     * call still rebuilds the menu.
     */
    private void superInvalidateOptionsMenu() {
        MfLog.d("super.invalidateOptionsMenu");
        super.invalidateOptionsMenu();
        mWaitingForInvalidater = false;
    }

    /**
     * Default spec is defined in {@link MfSpec#setupDefault(int, MfMainActivity)}
     * <br/>
     * It is a @expert@ method, you should not override unless you know what you do.
     * @param spec a integer bitmap(OR) to identifies what you want. specifications defined in {@link MfSpec}
     */
    protected void setupDefault(int spec) {
        mUsingSpec = spec;
        MfSpec.setupDefault(spec, this);
    }


    /**
     * Subclasses return true to use window transitions for single-pane back navigation.
     */
    protected boolean mimicActivityTransition() { return false; };
    private boolean useActivityTransition() { return mMimicActivityTransition; }

    private void countMainLayoutWH(PaneRect[] landRects, PaneRect[] portRects) {
        // Sizes are the far edges of the rects, taking full screen into account through
        // getMaxWidth and getMaxHeight.
        if (!mIsMainWHSet) {
            mLandWidth = getMaxWidth(landRects);
            mLandHeight = getMaxHeight(landRects);
            mPortWidth = getMaxWidth(portRects);
            mPortHeight = getMaxHeight(portRects);
        }
    }

    /**
     * Returns the full-screen pane's width when one is set, MATCH_PARENT as soon as a rect uses
     * it, else the largest x + width. E.g. rects at x=0 w=400 and x=400 w=880 give 1280; an empty
     * array gives 0.
     */
    private int getMaxWidth(PaneRect[] rects) {
        int width = 0;
        // Bounded by the array length, since the full-screen index belongs to the current
        // orientation and the other orientation may have fewer rects.
        if (mFullScreenPane != -1 && mFullScreenPane < rects.length) {
            PaneRect fullRect = rects[mFullScreenPane];
            if (fullRect != null)
                return fullRect.width;
        }
        for (PaneRect rect : rects) {
            if (rect.width == FrameLayout.LayoutParams.WRAP_CONTENT)
                MfLog.w("PaneRect setting using WRAP_CONTENT");
            if (rect.width == FrameLayout.LayoutParams.MATCH_PARENT)
                return FrameLayout.LayoutParams.MATCH_PARENT;
            width = Math.max(width, rect.x + rect.width);
        }
        return width;
    }

    /**
     * Same rule on the vertical axis: e.g. rects at y=0 h=600 and y=600 h=96 give 696.
     */
    private int getMaxHeight(PaneRect[] rects) {
        int height = 0;
        if (mFullScreenPane != -1 && mFullScreenPane < rects.length) {
            PaneRect fullScreenRect = rects[mFullScreenPane];
            if (fullScreenRect != null)
                return fullScreenRect.height;
        }
        for (PaneRect rect : rects) {
            if (rect.height == FrameLayout.LayoutParams.WRAP_CONTENT)
                MfLog.w("PaneRect setting using WRAP_CONTENT");
            if (rect.height == FrameLayout.LayoutParams.MATCH_PARENT)
                return FrameLayout.LayoutParams.MATCH_PARENT;
            height = Math.max(height, rect.y + rect.height);
        }
        return height;
    }

    /**
     * Override this method if you have defined your own Animation on fragment transaction.
     * Return false would make mf skip default fade in/out.
     * @return return false cause mf skip fade in/out
     */
    protected boolean doFadeInOut() { return true; }


    /**
     * <pre>
     * While changing the panes layout, MfApi hides/shows or detaches/attaches the off-screen fragments.
     * Return true to make MfApi use hide/show, false to use detach/attach.
     * Default return true.
     * </pre>
     * @return return true cause fragment use hide() and show(). return false cause fragment use attach and detach.
     */
    protected boolean onlyHideOffScreenFragment() { return true; }







    /**
     * Selects rects and pane count only; the head is left alone and the sizes need
     * setCurrentWHStatus.
     */
    private void setCurrentOrientationStatus(Configuration conf) {
        mIsPortrait = (conf.orientation == Configuration.ORIENTATION_PORTRAIT);
        if(mIsPortrait) {
            mCurrentRects = mPortRects;
            mCurrentRN = mPortPaneN;
        } else {
            mCurrentRects = mLandRects;
            mCurrentRN = mLandPaneN;
        }
    }

    private void setCurrentWHStatus() {
        if (mIsPortrait) {
            mCurrentWidth = mPortWidth;
            mCurrentHeight = mPortHeight;
        } else {
            mCurrentWidth = mLandWidth;
            mCurrentHeight = mLandHeight;
        }
        // Checks the sizes of both orientations, not only the current one.
        mIsMatchParentInRectsSetting = mLandWidth == FrameLayout.LayoutParams.MATCH_PARENT
                || mLandHeight == FrameLayout.LayoutParams.MATCH_PARENT
                || mPortWidth == FrameLayout.LayoutParams.MATCH_PARENT
                || mPortHeight == FrameLayout.LayoutParams.MATCH_PARENT;
    }

    private void illegalIfNotStarted() {
        if (!mIsStarted)
            throw new RuntimeException("mf is not started");
    }

    /**
     * Starts the initial fragment of each visible pane that has a name but no fragment, addressing
     * it by offset from the head, because startFragmentInternal adds mCurrentHead back. The flag
     * ends false whenever names outnumber visible panes. E.g. 3 names, head 0, RN 1: only name 0
     * starts and the flag stays false.
     */
    private void startUnstartedFragments(FragmentTransaction ft) {

        mIsAllInitFgtStarted = true;

        // in this round, only try to start those unstarted init fragment (from mCurrentHead on)
        if (null != mInitFgtNames) {

            if (mCurrentRN < mInitFgtNames.length) { mIsAllInitFgtStarted = false; }

            for (int fakeIdx = 0, idx = mCurrentHead; fakeIdx < mCurrentRN && idx < mInitFgtNames.length; fakeIdx++, idx++) {
                if (null != mInitFgtNames[idx] && getFragment(idx) == null) {
                    // With a transaction supplied, startFragmentInternal only adds its replace to
                    // it; the caller commits.
                    startFragmentInternal(this, mInitFgtNames[idx], mInitFgtArgs[idx], fakeIdx, ft, null, false, false);
                }
            }
        }
    }

    /**
     * Commits allowing state loss, then runs pending transactions at once so getFragment sees the
     * new fragments right away. A nested call makes executePendingTransactions throw
     * IllegalStateException, which is logged; the commit stays queued in the manager.
     */
    private void commitFt(FragmentTransaction ft, boolean needInvalidMenu) {
        ft.commitAllowingStateLoss();

        try {
            mManager.executePendingTransactions();
        } catch(IllegalStateException exception) {
            MfLog.w("recursive calling execPendingActions()");
        }

        mFmReflection.execList();

        // Menu invalidation is skipped once after a CarouselFragment start, and the skip flag is
        // cleared either way.
        if (needInvalidMenu && !mIsIgnoringMenuUpdate) { invalidateOptionsMenu(); }

        mIsIgnoringMenuUpdate = false;
    }



    /**
     * Returns the current tab fragment of a CarouselFragment that has a host, else null; menu,
     * item and search routing give that tab a turn right after its carousel.
     */
    private Fragment getCarouselTabFragment(Fragment fragment) {
        if (fragment instanceof CarouselFragment) {
            CarouselFragment cf = (CarouselFragment) fragment;
            CarouselHost carouselHost = cf.getCarouselHost();
            if (carouselHost != null)
                return carouselHost.getCurrentTabFragment();
        }
        return null;
    }

    /**
     * Null-safe: counts only a fragment that is added, not hidden and not being removed. Callers
     * cast IMfFragment values to Fragment before asking.
     */
    private boolean isPresent(Fragment fragment) {
        return (fragment != null && fragment.isAdded() && !fragment.isHidden() && !fragment.isRemoving());
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items itself; the flag makes the next prepare pass build the menu from the
        // fragments.
        MfLog.d(this + ", onCreateOptionsMenu");
        mIsOnCreateOptionsMenu = true; // just for record, because when onPrepareOptionsMenu issued, we do not know the reason
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MfLog.d(this + ", onPrepareOptionsMenu");
        // Before start there are no panes, so the menu is left as it is.
        if (!mIsStarted)
            return true;

        // The menu is cleared and rebuilt only after a create or a deferred invalidation; other
        // prepare passes only let each visible fragment update existing items.
        if (mIsOnCreateOptionsMenu || mWaitingForInvalidater) {
            menu.clear();
            MenuInflater mi = getMenuInflater();

            // Visible panes go left to right, each carousel's tab right after its carousel, which
            // is the order items are added.
            for (int i = 0; i < mCurrentRN; i++) {
                Fragment fragment = getFragment(mCurrentHead + i);
                if (isPresent(fragment)) {
                    fragment.onCreateOptionsMenu(menu, mi);

                    Fragment tabFragment = getCarouselTabFragment(fragment);
                    if (isPresent(tabFragment))
                        tabFragment.onCreateOptionsMenu(menu, mi);
                }
            }
            mIsOnCreateOptionsMenu = false;
        }

        for (int i = 0; i < mCurrentRN; i++) {
            Fragment fragment = getFragment(mCurrentHead + i);
            if (isPresent(fragment)) {
                fragment.onPrepareOptionsMenu(menu);

                Fragment tabFragment = getCarouselTabFragment(fragment);
                if (isPresent(tabFragment))
                    tabFragment.onPrepareOptionsMenu(menu);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The first fragment returning true consumes the item, in pane order with a carousel's tab
        // right after it; false leaves it to the framework.
        for (int i = 0; i < mCurrentRN; i++) {
            Fragment fragment = getFragment(mCurrentHead + i);
            if (isPresent(fragment)) {
                if (fragment.onOptionsItemSelected(item))
                    return true;

                Fragment tabFragment = getCarouselTabFragment(fragment);
                if (isPresent(tabFragment))
                    if (tabFragment.onOptionsItemSelected(item))
                        return true;
            }
        }
        return false;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        MfLog.v("AM onStarted, " + mActionModeStarter);
        // The mode is recorded even when the starter is gone; only a present starter is told.
        mRunningActionMode = mode;
        if (isPresent((Fragment) mActionModeStarter))
            mActionModeStarter.onActionModeStarted(mode);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        MfLog.v("AM onWindowStarting, " + mActionModeStarter);
        ActionMode mode = null;
        // A present starter fragment may supply its own ActionMode; otherwise the default window
        // behaviour applies.
        if (isPresent((Fragment) mActionModeStarter))
            mode = mActionModeStarter.onWindowStartingActionMode(callback);
        else
            mode = super.onWindowStartingActionMode(callback);
        return mode;
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        MfLog.v("AM onFinished, " + mActionModeStarter);
        // Unless mIsDestroyMyActionMode is set, the finish is taken as another component's mode
        // and the starter bookkeeping stays as it is.
        if (!mIsDestroyMyActionMode) {
            MfLog.v("AM destroying others action mode");
            return;
        }
        if (isPresent((Fragment) mActionModeStarter))
            mActionModeStarter.onActionModeFinished(mode);
        MfLog.v("AM onFinished, old=" + mActionModeStarter + ", new=" + mNextActionModeStarter);
        // Hands the starter role to the queued fragment, possibly null.
        mActionModeStarter = mNextActionModeStarter;
        mNextActionModeStarter = null;
        mRunningActionMode = null;
    }






    /**
     * pass the search request to the fragments in the current panes first
     */
    @Override
    public boolean onSearchRequested() {
        // Every pane fragment and carousel tab reached here is cast to IMfFragment, so each must
        // implement it or a ClassCastException follows.
        for (int i = 0; i < mCurrentRN; i++) {
            Fragment fragment = getFragment(mCurrentHead + i);
            if (isPresent(fragment)) {

                // we do not need next pane to receive this event.
                if (((IMfFragment)fragment).onSearchRequested())
                    return true;

                Fragment tabFragment = getCarouselTabFragment(fragment);
                if (isPresent(tabFragment))
                    if (((IMfFragment)tabFragment).onSearchRequested())
                        return true;
            }
        }
        return super.onSearchRequested();
    }



    /**
     * Drops the saved fragment state, so the framework does not restore the fragments.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The rest of the saved state is kept; after recreation the fragment manager restores no
        // fragments, and start builds panes and fragments anew.
        if (null != outState.getParcelable("android:fragments")) {
            MfLog.d("remove instance state : android:fragments");
            outState.remove("android:fragments");
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // From here on setTransition may fade.
        mIsPostResume = true;
    }


    /**
     * Swallows key events while a resize animation or window transition is running.<br/>
     * Otherwise the registered fragments receive the event first.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes the event, so nothing reaches views or fragments while panes
        // move.
        if (mRunningAnimator != null || mRunningTransition != null)
            return true;

        for (IMfFragment fragment : mDispatchKeyListeners) {
            if (isPresent((Fragment)fragment))
                fragment.onActivityDispatchKey(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mRunningAnimator != null || mRunningTransition != null)
            return true;

        // Listeners are notified but cannot consume the key; the superclass still handles it.
        for (IMfFragment fragment : mKeyUpListeners) {
            if (isPresent((Fragment) fragment))
                fragment.onActivityKeyUp(keyCode, event);
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mRunningAnimator != null || mRunningTransition != null)
            return true;

        // Listeners are notified but cannot consume the key; the superclass still handles it.
        for (IMfFragment fragment : mKeyDownListeners) {
            if (isPresent((Fragment) fragment))
                fragment.onActivityKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are consumed during resize animations and window transitions.
        if (mRunningAnimator != null || mRunningTransition != null)
            return true;

        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only a real orientation flip is handled; other changes go straight to the superclass.
        // The order is: select the new rects and sizes, stop any running animator or transition,
        // rearrange the panes, then restore full screen.
        boolean wasPortrait = mIsPortrait;
        mIsPortrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);

        if (wasPortrait != mIsPortrait) {

            // Saved before rearrangePanesOnRotate moves the head.
            boolean wasFullScreen   = mFullScreenPane > -1;
            int wasFullScreenPane   = mFullScreenPane;
            int wasCurrentHead      = mCurrentHead;

            setCurrentOrientationStatus(newConfig);
            setCurrentWHStatus();

            if (mRunningAnimator != null) mRunningAnimator.cancel();
            if (mRunningTransition != null) {
                mAnimator.cancelWindowTransition(this);
                mRunningTransition = null;
            }
            rearrangePanesOnRotate();

            if (wasFullScreen) {
                // The index is head-relative. E.g. land 3, port 2, L2P 1, pane 2 full screen at
                // head 0: portrait head 1 gives 2 + 0 - 1 = 1, still visible.
                mFullScreenPane = wasFullScreenPane + wasCurrentHead - mCurrentHead; // keep the same pane in full screen
                if (mFullScreenPane >= 0 && mFullScreenPane < mCurrentRN) {
                    // Duration 0 lays the full-screen rects out at once without an animator.
                    setFullScreenInternal(mFullScreenPane, 0, 0, true, Animation.ResizeParams.ResizeTiming.WithAnimation, false);
                } else {
                    mFullScreenPane = -1; // the full screen pane is off screen in the new orientation
                }
            }

        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Runs after the orientation fields describe the new orientation. When landscape has more
     * panes it hides or shows the surplus panes and moves the head in one transaction; equal
     * counts only relay out, and fewer landscape panes throws. Finally each visible pane gets its
     * new rect.
     */
    private void rearrangePanesOnRotate() { // being called in onConfigChanged()

        PaneRect[] currentRects = mCurrentRects;
        FragmentTransaction ft;
        // Count of panes built so far; landscape may need more than portrait created.
        int wasPN = mPanes.size();

        if (mLandPaneN < mPortPaneN) {
            throw new RuntimeException("LandPane num < PortPane num is not supported currently");
        }

        if (mLandPaneN > mPortPaneN) { // only deal with scenario landPaneN > portPaneN
            ft = mManager.beginTransaction();
            setTransition(ft, true, false);

            if (mIsPortrait) {
                // hide the panes which are off screen in portrait
                for (int idx = 0; idx < mL2PShowedPane; idx++) { showPane(mCurrentHead + idx, false, ft); }
                for (int idx = mL2PShowedPane + mPortPaneN; idx < mLandPaneN; idx++) { showPane(mCurrentHead + idx, false, ft); }
                // move the head past the hidden leading panes
                mCurrentHead = mCurrentHead + mL2PShowedPane;
            }

            else {
                // New head for landscape: 0, or when more panes exist than are visible, head minus
                // L2P clamped to 0..wasPN - RN. E.g. wasPN 4, land 3, port 1, L2P 1, portrait head
                // 2: preHead 1, pane 3 is shown again and the head becomes 1.
                int preHead = 0;

                // Missing panes are created and laid out here with the rect at their own index.
                for (int idx = wasPN; idx < mCurrentRN; idx++) {
                    currentRects = mCurrentRects;
                    addNewPane(currentRects[idx]);
                }

                if (wasPN > mCurrentRN) {

                    preHead = Math.max(mCurrentHead - mL2PShowedPane, 0);

                    if (preHead > (wasPN - mCurrentRN)) { preHead = (wasPN - mCurrentRN); }
                }

                // Shows leading panes that portrait had hidden, then trailing ones past the old
                // portrait window up to preHead + mLandPaneN.
                for (int idx = preHead; idx < mCurrentHead; idx++) { showPane(idx, true, ft); }
                for (int idx = mCurrentHead + mPortPaneN, idx2 = preHead + mLandPaneN; idx < idx2; idx++) { showPane(idx, true, ft); }

                mCurrentHead = preHead;

                // Newly visible panes may have no fragment yet, so pending initial fragments start
                // in the same transaction.
                if (!mIsAllInitFgtStarted) { startUnstartedFragments(ft); }
            }

            // One commit covers every hide, show and start, with menu invalidation since the
            // visible fragments changed.
            commitFt(ft, true);
        }

        // wasPN counts panes before this rotation; panes added above were already laid out by
        // addNewPane, so the loop below stops at wasPN.
        if (mCurrentRN > wasPN) {
            MfLog.w("something wrong, using spec=" + mUsingSpec + ", PN=" + wasPN);
        }

        // Lays out each visible pane with its head-relative rect.
        for (int idx = 0; idx < mCurrentRN && idx < wasPN; idx++) {
            changePaneLayout(mPanes.get(mCurrentHead + idx), currentRects[idx]);
        }
    }


    /**
     * Pops synchronously so the entry count is current; once the stack is empty no pane owns it
     * and another pane may stack up.
     */
    private void execPopFragmentBackStack() {
        mManager.popBackStackImmediate();
        invalidateOptionsMenu();
        if (mManager.getBackStackEntryCount() == 0) { mUsingBSIndex = -1; }
    }


    /**
     * Shifts the visible window one pane left: the pane before the head is shown, the last visible
     * one hidden, and the rects reapplied. E.g. head 2, RN 2: pane 1 shown, pane 3 hidden, head 1,
     * panes 1 and 2 get rects 0 and 1.
     */
    private void execBackToPreviousPane() {
        PaneRect[] currentRects = mCurrentRects;
        FragmentTransaction ft  = mManager.beginTransaction();

        // Fade without an exit animation, since orHistory is false.
        setTransition(ft, true, false);
        final int ft_cur_head = mCurrentHead, ft_rn = mCurrentRN, ft_cur_tail = mCurrentHead + mCurrentRN;

        showPane(ft_cur_head - 1, true, ft);
        showPane(ft_cur_tail - 1, false, ft);
        mCurrentHead = ft_cur_head - 1;

        for (int idx = 0, viewIdx = ft_cur_head - 1; idx < ft_rn; idx ++, viewIdx ++) {
            View pane = mPanes.get(viewIdx);
            changePaneLayout(pane, currentRects[idx]);
        }
        commitFt(ft, true);
    }


    @Override
    public void onBackPressed() {
        MfLog.d("onBackPressed");
        // Each back press takes one step: leave full screen, else pop the pane backstack, else
        // slide to the previous pane if it holds a fragment, else finish.
        if (getFullScreen() != -1) { // reset full screen first
            resetFullScreenInternal(0, 0, true, Animation.ResizeParams.ResizeTiming.WithAnimation, false);
        } else if (!popFragmentBackStack()) {
            // back to pre-page
            if (mCurrentHead > 0 && getFragment(mCurrentHead-1) != null) {
                backToPreviousPane();
            } else {
                this.finish();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Cancels the window transition and resize animator, then drops all handler callbacks so
        // deferred menu invalidation, stack-top polling and posted animator starts never run after
        // destroy.
        mAnimator.cancelWindowTransition(this);
        if (mRunningAnimator != null) mRunningAnimator.cancel();
        mRunningAnimator = null;
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }



    /**
     * Pane ids are the base id plus the pane's list index, matching getFragment; a fifth pane
     * throws. With a null rect the pane is listed but never added to the container.
     */
    private void addNewPane(PaneRect rect) {
        if (mPanes.size() == 4) {
            throw new RuntimeException("currently we don't have design that using more than 4 panes, please let me know if you need more");
        }
        FrameLayout pane = new FrameLayout(this);
        int id = 922223983 + mPanes.size(); // pane view ids are consecutive from this base
        pane.setId(id);
        mPanes.add(pane);
        MfLog.d("addNewPane(), " + pane + ", id=" + id);
        if ( rect != null) {
            mContainer.addView(pane);
            changePaneLayout(pane, rect);
        }
    }


    /**
     * Takes an absolute index; indexes past the created panes are ignored. The view's visibility
     * changes at once, while the fragment's hide/show or detach/attach waits for the commit; with
     * a null transaction only the view changes.
     */
    private void showPane(int fragIdx, boolean show, FragmentTransaction ft) { // for UI behavior
        if (fragIdx < mPanes.size()) {
            View pane = mPanes.get(fragIdx);
            Fragment fragment = getFragment(fragIdx);
            MfLog.d("showPane(), index=" + fragIdx + ", show=" + show + ", pane=" + pane);
            if (show) {
                pane.setVisibility(View.VISIBLE);
                if (null != ft && null != fragment) {
                    if (onlyHideOffScreenFragment()) { ft.show(fragment); }
                    else { ft.attach(fragment); }
                }
            }
            else {
                pane.setVisibility(View.GONE);
                if (null != ft && null != fragment) {
                    if (onlyHideOffScreenFragment()) { ft.hide(fragment); }
                    else { ft.detach(fragment); }
                }
            }
        }
    }


    /**
     * Starts mf: creates the panes of the current orientation and starts the init fragments in
     * them.
     * @param names fragment class names, one per pane
     * @param args arguments of those fragments
     */
    public void start(String[] names, Bundle[] args) {
        // The started flag is set first because startFragmentInternal throws until it is set; then
        // the panes of the current orientation are created with their rects and the visible
        // initial fragments start in one committed transaction.
        mInitFgtNames = names;
        mInitFgtArgs = args;
        mIsStarted = true;
        setCurrentOrientationStatus(getResources().getConfiguration());
        setCurrentWHStatus();
        for (int i = 0; i < mCurrentRN; i++) {
            addNewPane(mCurrentRects[i]);
        }
        FragmentTransaction ft = mManager.beginTransaction();
        startUnstartedFragments(ft);
        commitFt(ft, true);
    }

    /**
     * Shows the previous pane and hides the last current pane.<br/>
     * Does nothing when already at the first pane.
     */
    public void backToPreviousPane() {
        // Returns quietly at the first pane or when the visible window runs past the created
        // panes.
        final int sizeofPane = mPanes.size();

        if (0 == mCurrentHead || (mCurrentHead + mCurrentRN) > sizeofPane) { return; }

        // With one visible pane and window transitions on, the shift runs through
        // doWindowExitTransition and input stays blocked until its end runner clears
        // mRunningTransition.
        if (useActivityTransition() && mCurrentRN == 1) {
            MfLog.d("use window transition in backToPreviousePane");

            ExecBackToPreviousPaneRunner runner = new ExecBackToPreviousPaneRunner();
            mRunningTransition = runner;
            mAnimator.doWindowExitTransition(this, runner, mOnWindowTransitionEndRunner);
        } else {
            execBackToPreviousPane();
        }
    }

    /**
     * return current full screen pane index, -1 cause no fullscreen mode.
     * @return return current full screen pane index, -1 cause no fullscreen mode.
     */
    public int getFullScreen() {
        return mFullScreenPane;
    }



    /**
     * set paddings(in pixel) after full screen.<br/>
     * <pre>
     * The default full screen paddings are :
     *          [left=5, top=0, right=5, bottom=5]
     * Also see {@link PaneRect}
     * </pre>
     * @param left padding-left, default 5
     * @param top padding-top, default 0
     * @param right padding-right, default 5
     * @param bottom padding-bottom, default 5
     */
    public void setFullScreenPadding(int left, int top, int right, int bottom) {
        mFullScreenPadding[0] = left;
        mFullScreenPadding[1] = top;
        mFullScreenPadding[2] = right;
        mFullScreenPadding[3] = bottom;
    }

    /**
     * set how many leading landscape panes are hidden when rotating to portrait
     * @param showedPane number of leading panes hidden in portrait
     */
    public void setLand2PortShowedPane(int showedPane) {
        // Checked only after start; e.g. land 3, port 1 allows values up to 2, and 3 throws.
        checkL2PSetting(mLandPaneN, mPortPaneN, showedPane);
        mL2PShowedPane = showedPane;
    }

    private void checkL2PSetting(int landPaneN, int portPaneN, int showedPane) {
        if (mIsStarted && portPaneN + showedPane > landPaneN) {
            throw new IllegalArgumentException("panes in portrait  + L2PShowedPane > panes in landscape");
        }
    }


    /**
     * set the pane rects for landscape and portrait.
     * @param landRects pane-rects under Landscape mode
     * @param portRects pane-rects under Portrait mode
     */
    public void setPaneRects(PaneRect[] landRects, PaneRect[] portRects) {
        // Duration 0, so started panes jump to the new rects without an animator.
        setPaneRectsInternal(landRects, portRects, 0, 0, true, Animation.ResizeParams.ResizeTiming.WithAnimation, false);
    }


    /**
     * Ignored while a resize animates, and pane counts are fixed after start. Array equals
     * compares identity, so any other array is cloned and later edits by the caller do not reach
     * the stored rects.
     */
    private Animator setPaneRectsInternal(PaneRect[] landRects, PaneRect[] portRects, int duration, int delay, boolean start, Animation.ResizeParams.ResizeTiming timing, boolean useCache) {

        if (mRunningAnimator != null) {
            MfLog.w("another resize operation is running, ignore this");
            return null;
        }

        if (mIsStarted && (landRects.length != mLandPaneN || portRects.length != mPortPaneN)) {
            throw new RuntimeException("cannot change number of rects after mf being started");
        }

        if(!landRects.equals(mLandRects)) { mLandRects = clonePaneRects(landRects); mLandPaneN = mLandRects.length; }
        if(!portRects.equals(mPortRects)) { mPortRects = clonePaneRects(portRects); mPortPaneN = mPortRects.length; }

        // Sizes come from the caller's arrays, which hold the same values as the clones.
        countMainLayoutWH(landRects, portRects);
        if (mIsStarted) {
            // Before start only the stored rects and sizes change; start lays the panes out.
            // mCurrentRects is reassigned because the stored arrays may be fresh clones.
            Animator animator = applyNewPaneRects(mLandRects, mPortRects, duration, delay, start, timing, useCache);
            mCurrentRects = mIsPortrait ? mPortRects : mLandRects;
            return animator;
        }
        return null;
    }


    /**
     * Builds a new array holding a new PaneRect made from each source rect.
     */
    private PaneRect[] clonePaneRects(PaneRect[] rects) {
        int PRN = rects.length;
        PaneRect[] preservedRects = new PaneRect[PRN];
        for (int idx = 0; idx < PRN; idx++) { preservedRects[idx] = new PaneRect(rects[idx]); }
        return preservedRects;
    }


    /**
     * Reuse needs a tag, an IMfFragment already in the pane, exactly the class loaded by name
     * through the given context's class loader (or this activity's), and an equal tag. Classes
     * compare by identity, so a subclass never matches; an unloadable name throws
     * RuntimeException.
     */
    private boolean canReuse(Context context, int idx, String fgName, String tag) {
        if (tag != null) {
            Fragment fg = getFragment(idx);
            if (fg instanceof IMfFragment) {
                Class<?> clazz = null;
                try {
                    if(context!=null){
                        clazz =  context.getClassLoader().loadClass(fgName);
                    }else{
                        clazz = getClassLoader().loadClass(fgName);
                    }
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
                if (fg.getClass() == clazz) {
                    if (tag.equals(fg.getTag())) {
                        MfLog.v(fgName + " is reusable");
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Builds rects for the current orientation: the chosen head-relative pane covers the main size
     * with the full-screen padding, and every other pane keeps its size but moves 2 pixels past
     * the edge on its side. E.g. panes at x=0 w=400 and x=400 w=880, pane 1 full screen: pane 0
     * moves to x=-402.
     */
    private Animator setFullScreenInternal(int pane, int duration, int delay, boolean start, Animation.ResizeParams.ResizeTiming timing, boolean useCache) {

        if (mRunningAnimator != null) {
            MfLog.w("another resize operation is running, ignore this");
            return null;
        }

        if (mIsMatchParentInRectsSetting) {
            MfLog.w("since App uses MATCH_PARENT in setPaneRects(), setFullScreen() might work abnormal");
        }

        PaneRect[] fullScreenRects = new PaneRect[mCurrentRN];
        PaneRect   fullPaneRect = mCurrentRects[pane];

        for (int idx = 0; idx  < mCurrentRN; idx++) {
            if(idx == pane) { // set up full screen pane, setup padding
                fullScreenRects[idx] = new PaneRect(0, 0, mCurrentWidth, mCurrentHeight, mFullScreenPadding[0], mFullScreenPadding[1], mFullScreenPadding[2], mFullScreenPadding[3]);
            }
            else {
                // setup non-full screen panes' rects, move them offscreen
                PaneRect rect = mCurrentRects[idx];
                fullScreenRects[idx] = new PaneRect(rect);
                // x is compared first, so only a pane in the same column as the chosen one is
                // moved vertically.
                if (rect.x > fullPaneRect.x)   { fullScreenRects[idx].x = mCurrentWidth  + 2; } // right part offscreen
                else if (rect.x < fullPaneRect.x) { fullScreenRects[idx].x = -(fullScreenRects[idx].width  == FrameLayout.LayoutParams.MATCH_PARENT ? mCurrentWidth  : fullScreenRects[idx].width)  - 2; } // left part offscreen
                else if (rect.y > fullPaneRect.y) { fullScreenRects[idx].y = mCurrentHeight + 2; } // bottom part offscreen
                else                              { fullScreenRects[idx].y = -(fullScreenRects[idx].height == FrameLayout.LayoutParams.MATCH_PARENT ? mCurrentHeight : fullScreenRects[idx].height) - 2; } // top part offscreen
            }
        }

        Animator animator;
        // Only the current orientation gets the full-screen rects; the other keeps its stored
        // ones.
        if(mIsPortrait) {
            animator = applyNewPaneRects(mLandRects, fullScreenRects, duration, delay, start, timing, useCache);
        }
        else {
            animator = applyNewPaneRects(fullScreenRects, mPortRects, duration, delay, start, timing, useCache);
        }
        // Recorded whether the layout changed at once or an animator is pending.
        mFullScreenPane = pane;
        return animator;
    }


    /**
     * Returns both orientations to the stored rects and clears the full-screen index.
     */
    private Animator resetFullScreenInternal(int duration, int delay, boolean start, Animation.ResizeParams.ResizeTiming timing, boolean useCache) {

        if (mRunningAnimator != null) {
            MfLog.w("another resize operation is running, ignore this");
            return null;
        }
        Animator animator = applyNewPaneRects(mLandRects, mPortRects, duration, delay, start, timing, useCache);
        mFullScreenPane = -1;
        return animator;
    }


    /**
     * Only the current orientation's new rects are used. Duration 0 relays out at once; otherwise
     * each visible pane gets x and y animators where its margins differ, and sizes follow the
     * timing: WithAnimation animates them, BeforeAnimation resizes first from copies of the stored
     * rects, any other timing resizes at the end. Returns the set, or null when nothing animates.
     */
    private Animator applyNewPaneRects(PaneRect[] landRects, PaneRect[] portRects, final int duration, final int delay, boolean start, Animation.ResizeParams.ResizeTiming timing, boolean useCache) {
        MfLog.d("duration=" + duration + ", refresh=" + delay + ", autoStart=" + start + ", timing=" + timing + ", viewCache=" + useCache);

        // Pre-resize rects start as copies of the stored rects, so panes with unchanged sizes keep
        // their rect.
        final PaneRect[] curRects = mIsPortrait ? mPortRects : mLandRects;  // current setting, base of the pre-resizing rects
        final PaneRect[] nxtRects = mIsPortrait ? portRects : landRects;    // new setting
        Animator animator = null;

        if (duration == 0) { changeCurrentPaneLayouts(nxtRects); }
        else {
            ArrayList<Animator> anims = new ArrayList<Animator>();
            PaneRect[] preRects = null;     // rects to resize to before the animation
            boolean postResize  = false;    // resize to nxtRects after the animation
            for (int idx = 0; idx < mCurrentRN; idx++) {
                View pane           = mPanes.get(mCurrentHead + idx);
                Animation.LayoutWrapper wrap  = new Animation.LayoutWrapper(pane);

                PaneRect rNxtRect   = nxtRects[idx];

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)pane.getLayoutParams();
                // A pane without layout params counts as sitting at the origin.
                final int LP_PREVIOUS_LM = (null == lp ? 0 : lp.leftMargin);
                final int LP_PREVIOUS_TM = (null == lp ? 0 : lp.topMargin);

                if (rNxtRect.x != LP_PREVIOUS_LM) {
                    anims.add(Animation.createObjAnim(wrap, "x", rNxtRect.x));
                }


                if (rNxtRect.y != LP_PREVIOUS_TM) {
                    anims.add(Animation.createObjAnim(wrap, "y", rNxtRect.y));
                }


                // Width compares the measured width while x compares the margin; a MATCH_PARENT
                // target never equals a measured width, so it always counts as a change.
                if (pane.getWidth() != rNxtRect.width) {
                    if (timing == Animation.ResizeParams.ResizeTiming.WithAnimation) {
                        anims.add(Animation.createObjAnim(wrap, "width", rNxtRect.width));
                    } else if (timing == Animation.ResizeParams.ResizeTiming.BeforeAnimation) {
                        if (preRects == null) { preRects = clonePaneRects(curRects); }
                        preRects[idx].width = rNxtRect.width;
                    } else {
                        postResize = true;
                    }
                }

                if (rNxtRect.height != pane.getHeight()) {
                    if (timing == Animation.ResizeParams.ResizeTiming.WithAnimation) {
                        anims.add(Animation.createObjAnim(wrap, "height", rNxtRect.height));
                    } else if (timing == Animation.ResizeParams.ResizeTiming.BeforeAnimation) {
                        if (preRects == null) { preRects = clonePaneRects(curRects); }
                        preRects[idx].height = rNxtRect.height;
                    } else {
                        postResize = true;
                    }
                }
            }

            if(preRects != null) {
                MfLog.v("do pre-resizing now");
                changeCurrentPaneLayouts(preRects);
            }

            // With no animator there is no end callback, so the waiting size changes are applied
            // now.
            if (anims.size() == 0) {
                MfLog.v("no animation to do");
                if (postResize) {
                    MfLog.v("do post-resizing now");
                    changeCurrentPaneLayouts(nxtRects);
                }
            }
            else {
                MfLog.v("create animator set");
                animator = Animation.createAnimSet(anims);

                AnimationListener listener = new AnimationListener();
                // Only with useCache are fragment views handed to the listener; a pane without a
                // fragment adds a null view.
                if (useCache) {
                    View[] views = new View[mCurrentRN];
                    for (int idx = 0; idx < mCurrentRN; idx++) {
                        Fragment fg = getFragment(mCurrentHead + idx);
                        if (null != fg) { views[idx] = fg.getView();  }
                    }
                    listener.setViewsToCache(views);
                }

                // the new sizes are applied when the animation ends
                if (postResize) {
                    listener.setAfterAnimationRects(nxtRects);
                }

                animator.addListener(listener);
                Animation.setTiming(animator, delay, duration);

                // mRunningAnimator is set before posting, so input and new resizes are blocked
                // from now on; with start false the caller gets an unstarted animator and nothing
                // is blocked.
                if (start) {
                    mRunningAnimator = animator;
                    mHandler.post(new AnimatorRunner(animator));
                }
            }
        }

        return animator;
    }




    /**
     * Rect i goes to pane mCurrentHead + i, so rects need at least mCurrentRN entries.
     */
    private void changeCurrentPaneLayouts(PaneRect[] rects) {
        for (int fragIdx = 0; fragIdx < mCurrentRN; fragIdx++) {
            changePaneLayout(mPanes.get(mCurrentHead + fragIdx), rects[fragIdx]);
        }
    }

    /**
     * Writes the rect as size plus left and top margins, creating params if the pane has none,
     * then applies the rect's padding.
     */
    private void changePaneLayout(View pane, PaneRect rect) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pane.getLayoutParams();
        if (lp == null) {
            MfLog.w("lps of " + pane + " is null");
            lp = new FrameLayout.LayoutParams(rect.width, rect.height);
        }
        lp.height       = rect.height;
        lp.width        = rect.width;
        lp.leftMargin   = rect.x;
        lp.topMargin    = rect.y;
        pane.setLayoutParams(lp);
        pane.setPadding(rect.paddingLeft, rect.paddingTop, rect.paddingRight, rect.paddingBottom);
    }


    /**
     * @param startFromContext context used to instantiate the fragment, null to use this activity
     * @param fgName fragment class name to start
     * @param args arguments of the new fragment
     * @param N fragment index, 0 is current fragment, 1 is next fragment, and so on.
     * @param ft FragmentTransaction, could be null; if non-null the caller commits it
     * @param reuseTag Fragment Tag; a fragment of the same class and tag at the pane is reused
     * @param stackUp true to add the transaction to the backstack
     * @param allInit true to start without the exit animation
     */
    private void startFragmentInternal(Context startFromContext, String fgName, Bundle args, int N, FragmentTransaction ft, String reuseTag, boolean stackUp, boolean allInit) {

        illegalIfNotStarted();
        MfLog.d("start fragment " + fgName + " at " + N + ", portrait=" + mIsPortrait + ", RN=" + mCurrentRN + ", args=*HIDDEN*, reuseId=" + reuseTag + ", stackUp=" + stackUp);


        // N is relative to the head; e.g. head 1, N 0 targets pane 1.
        final int panesIdx      = mCurrentHead + N;
        boolean isSameFragment  = canReuse(startFromContext, panesIdx, fgName, reuseTag);


        // A stack-up cannot combine with reuse or an initial start, and only one pane index may
        // own backstack entries at a time.
        if (stackUp) { // when stack up, we do need replacing other than adding/hide
            if (isSameFragment || allInit) {
                throw new RuntimeException("reuse=" + isSameFragment + ", stackUp=" + stackUp + ", shift=" + allInit);
            }

            else if (mUsingBSIndex != -1 && mUsingBSIndex != panesIdx) {
                throw new RuntimeException("mf only support one pane to operate backstack function at the same time");
            }

        }

        // if isSame, just call onNewArguments
        if (isSameFragment) {
            handleSameFragment(panesIdx, fgName, args);
        } else {

            // Instantiated from the given context, or this activity when null.
            Fragment target  = Fragment.instantiate((startFromContext==null?this:startFromContext), fgName, args);
            boolean hasProvide = false;
            // A transaction is created here only when none is passed; a passed one is left for the
            // caller to commit, and then no backstack entry is added.
            if (null == ft) {
                ft = mManager.beginTransaction();
                hasProvide = true;
            }


            int idc = mPanes.get(panesIdx).getId();

            // Fades apply to this replace only: the second call resets animations to none for
            // later operations in the same transaction.
            setTransition(ft, true, !allInit);
            // Replacing by container id drops whatever fragment the pane held; the tag is what
            // canReuse compares later.
            ft.replace(idc, target, reuseTag);
            setTransition(ft, false, !allInit);



            if (target instanceof CarouselFragment)
                mIsIgnoringMenuUpdate = true;

            // commit here only if the transaction was created in this function
            if (hasProvide) {

                if (stackUp) {
                    ft.addToBackStack(null);
                    mUsingBSIndex = panesIdx;

                    // The fragment found is still the old one, since the replace is not committed
                    // yet; while its view stays attached back presses are consumed.
                    mStackTopView = null;

                    Fragment topView = getFragment(panesIdx);
                    if (topView != null)
                        mStackTopView = topView.getView();

                    if (null != mStackTopView) {
                        mAddToStackTime = System.currentTimeMillis();
                        mHandler.removeCallbacks(mCheckStackTopViewRunner);
                        mHandler.postDelayed(mCheckStackTopViewRunner, 50);
                    }
                }
                commitFt(ft, true);
            }
        }
    }


    /**
     * The existing arguments bundle is emptied and refilled in place, so the fragment sees the new
     * values through getArguments; a fragment without one only gets them through onNewArguments,
     * which runs while the fragment is paused.
     */
    private void handleSameFragment(int idx, String fgName, Bundle args) {

        Fragment currentFragment = getFragment(idx);
        // canReuse already found a fragment at this index.
        if (currentFragment == null) throw new RuntimeException("shouldn't happen");

        Bundle mArgs = currentFragment.getArguments();

        // replace the contents of the existing arguments with the new ones
        if (null != mArgs) {
            mArgs.clear();
            if (null != args) mArgs.putAll(args);
        }

        mFmReflection.pauseFragment(currentFragment);
        ((IMfFragment)currentFragment).onNewArguments(args);
        mFmReflection.resumeFragment(currentFragment);
    }


    /**
     * Pop current pane fragment backstack.<br/>
     * <b>Only one pane can establish the new fragment backstack.</b><br/>
     * @return return true if the back press is consumed.
     */
    private boolean popFragmentBackStack() {
        // While the replaced stack-top view is still attached, back is consumed and nothing pops.
        if(mStackTopView != null)
            return true;

        // No entries, or the owning pane off screen, leaves the back press to the caller. E.g.
        // backstack pane 0 with head 1: 0 - 1 < 0, so not consumed.
        if (mManager.getBackStackEntryCount() == 0)
            return false;

        if (mUsingBSIndex - mCurrentHead < 0 || mUsingBSIndex - mCurrentHead >= mCurrentRN)
            return false;


        // when only having one pane, using resource of activity transition
        if (useActivityTransition() && mCurrentRN == 1) {
            MfLog.d("use window transition in popFragmentBackStack");

            ExecPopFragmentBackStackRunner runner = new ExecPopFragmentBackStackRunner();
            mRunningTransition = runner;
            mAnimator.doWindowExitTransition(this, runner, mOnWindowTransitionEndRunner);
        } else {
            execPopFragmentBackStack();
        }

        return true;
    }


    private void setTransition(FragmentTransaction ft, boolean isTrans, boolean orHistory) {
        // Fades only when asked, enabled by doFadeInOut, after the first onPostResume, and with
        // window transitions off; orHistory decides whether the outgoing fragment gets an exit
        // animation. All other cases clear the animations.
        boolean animated = isTrans && doFadeInOut() && mIsPostResume;

        // animation resource ids: 34013189 for enter/pop-enter, 34013190 for exit/pop-exit
        int exit    = orHistory ? 34013190 : 0;

        // skip fade animation while using window transition
        if (animated && !useActivityTransition()) {
            ft.setCustomAnimations(34013189, exit, 34013189, 34013190);
        } else {
            ft.setCustomAnimations(0, 0, 0, 0);
        }

    }


    /**
     * Maps an absolute pane index to the fragment in the container with the base id plus that
     * index; null before onCreate or for an empty pane.
     */
    private Fragment getFragment(int fragIdx) {
        if (mManager == null) return null;
        return mManager.findFragmentById(922223983 + fragIdx);
    }


}
