/*
 * Hosts a tab carousel whose tasks are read from a content provider URI built from an authority
 * and a group id, and builds a CarouselHost with a content adapter and a reorder adapter over that
 * data. The fragment lifecycle drives the query, tab restoration and the nested
 * LocalFragmentManager: onCreate opens a transaction that onStart closes, which starts model
 * operations and the task query. Setter calls that arrive while the host is busy are stored by key
 * and replayed on a later animation frame. Edit mode is a reorder fragment pushed onto the
 * activity back stack and popped again on exit.
 */
package com.htc.fragment.widget;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IContentProvider;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.htc.fragment.app.LocalFragmentManager;
import com.htc.fragment.content.CarouselLocalProvider;
import com.htc.fragment.content.NotifyingAsyncQueryHandler;
import com.htc.view.tabbar.TabReorderFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A base fragment for carousel.
 * <p>
 * Carousel fragment contains following components:
 * <li> {@link CarouselHost} to manage and arrange all visible tabs.
 * <li> {@link CarouselContentAdapter} holds entire task list for tab content.
 * <li> {@link CarouselReorderAdapter} holds entire task list for edit mode use.
 * <li> {@link CarouselFragment.EditModeListener} to listen for edit mode
 * changes.
 * <p>
 * {@link CarouselFragment#beginTransaction()} and
 * {@link CarouselFragment#endTransaction()} are used in pairs.
 */
public class CarouselFragment extends Fragment {

    /**
     * Callback about edit mode changes.
     */
    public static interface EditModeListener {
        /**
         * Called from enterEditMode after the edit panel has been added and its transaction
         * executed.
         */
        void onEnter();
        /**
         * Called from exitEditMode only when popping the edit back-stack entry actually removed
         * something.
         */
        void onExit();
    }

    /**
     * Resolver shared by every carousel that does not use the system resolver. Providers are
     * acquired and released through the context's own resolver.
     */
    private static class CarouselContentResolver extends ContentResolver {
        /**
         * Application context passed in by getContentResolver; every provider call below goes
         * through its resolver.
         */
        private final Context ctx;

        public CarouselContentResolver(Context context) {
            super(context);
            ctx = context;
        }

        @Override
        protected IContentProvider acquireProvider(Context context, String name) {
            return ctx.getContentResolver().acquireProvider(name);
        }

        @Override
        protected IContentProvider acquireUnstableProvider(Context context, String auth) {
            return ctx.getContentResolver().acquireUnstableProvider(auth);
        }

        @Override
        public boolean releaseProvider(IContentProvider provider) {
            return ctx.getContentResolver().releaseProvider(provider);
        }

        @Override
        public boolean releaseUnstableProvider(IContentProvider provider) {
            return ctx.getContentResolver().releaseUnstableProvider(provider);
        }

        @Override
        public void unstableProviderDied(IContentProvider provider) {
            ctx.getContentResolver().unstableProviderDied(provider);
        }

        /**
         * save() walks this map and saves each entry that is a CarouselLocalProvider.
         */
        private Map<String, IContentProvider> providers = new HashMap<String, IContentProvider>();

        public void save() {
            Iterator<String> i = providers.keySet().iterator();
            while (i.hasNext()) {
                IContentProvider p = providers.get(i.next());
                if (p instanceof CarouselLocalProvider)
                    ((CarouselLocalProvider)p).save();
            }
        }
    }

    /**
     * Process-wide counter for generated tab content view ids, shared by all carousel instances;
     * createTabContentViewId advances it past ids already present in the activity.
     */
    private static int tabViewId = 1 << 30;
    /**
     * Static, so one resolver built on the application context serves every carousel in the
     * process, and onPause saves it.
     */
    private static CarouselContentResolver mResolver;

    private EditModeListener editModeListener;
    /**
     * Actions waiting for the host to become idle, drained by mRunQueuedActions.
     */
    private List<Runnable> mQueuedActions;
    private LocalFragmentManager mLocalFragmentManager;
    /**
     * Pending setter actions keyed by name, so a newer call with the same key replaces the older
     * one and only the last value is applied.
     */
    private Map<String, Runnable> deferredActions;
    /**
     * The single runnable queued to flush deferredActions; non-null means a flush is already
     * pending.
     */
    private Runnable deferredSetting;

    /**
     * Cache from tab tag to container view id, so a tag keeps the same id across calls.
     */
    private Map<String, Integer> tabContentViewIds;

    private NotifyingAsyncQueryHandler mHandler;
    private Uri mTaskUri;
    private CarouselModel mModel;
    private String mGID;
    private String mDefaultTab;
    private int mDefaultTabIndex;
    private String mAuthority;
    /**
     * Prefix for saved-state keys, e.g. authority "a" and gId "g" give "carousel.a.g.", so several
     * carousels can share one Bundle without key clashes.
     */
    private String mBundleKeyPrefix;

    /**
     * Feature bits collected by requestCarouselFeature; onCreateView reads them only when it first
     * builds the host.
     */
    private int mFeatures;
    private CarouselHost mTabHost;
    private boolean mMemoryMode;
    private boolean mIsProviderAp;
    /**
     * Stops startQuery from issuing a second query until onPause clears it.
     */
    private boolean mIsStartQueryCalled;
    boolean mIsDestroy;
    /**
     * True only while onPause runs, so code reached from the pause dispatch can see it through
     * isPausing().
     */
    private boolean mPausing;

    /** the adapter that stores fetched tabs*/
    CarouselContentAdapter mContentAdapter;
    /** the adapter for the reorder widget*/
    public CarouselReorderAdapter mTabListAdapter;

    // Nesting count of beginTransaction()/endTransaction().
    private int mTransactionCounter;
    /**
     * Set when state is restored in onCreate and again in onDestroy.
     */
    private boolean mRestoring;
    private CarouselHost.OnTabChangeListener mHostOnTabChangeListener;

    /**
     * The resources to get string.<br>
     * Assign it to your extended carouselFragment so that right string can be retrieved.
     */
    Resources eresources;

    /**
     * @param authority authority of the task provider
     * @param gId group id of this carousel's tasks in the provider
     */
    public CarouselFragment(String authority, String gId) {
        mAuthority = authority;
        mGID = gId;
        // Group id is appended later in onCreate, not here.
        mTaskUri = Uri.parse("content://" + authority + "/tasks");
        mBundleKeyPrefix = "carousel." + authority + "." + gId + ".";
        mDefaultTabIndex = -1;
        deferredActions = new HashMap<String, Runnable>();
        tabContentViewIds = new HashMap<String, Integer>();
        mLocalFragmentManager = new LocalFragmentManager(this);
        mModel = new CarouselModel(this);
    }

    /**
     * Requires an attached activity. Starting at 1 << 30, the first call tries 1073741825 and
     * keeps incrementing while findViewById finds a view with that id.
     */
    private int createTabContentViewId() {
        Activity activity = getActivity();
        do {
            ++tabViewId;
        } while (activity.findViewById(tabViewId) != null);
        return tabViewId;
    }

    /**
     * Queues at most one flush at a time; later setters only add to or overwrite entries in
     * deferredActions.
     */
    private void enqueueSettingActionIfRequired() {
        if(deferredSetting == null) {
            enqueueAction(deferredSetting = new Runnable() {
                @Override
                public void run() {
                    // Cleared before the actions run, so a setter called during the flush
                    // schedules a new flush instead of being lost.
                    deferredSetting = null;
                    Runnable[] ops = new Runnable[deferredActions.size()];
                    deferredActions.values().toArray(ops);
                    // The map is copied and cleared first so actions can add new entries safely;
                    // HashMap order means the deferred actions run in no fixed order.
                    deferredActions.clear();
                    for (int i = 0; i < ops.length; i++) {
                        Runnable runnable = ops[i];
                        runnable.run();
                    }
                }

            });
        }
    }

    /**
     * Begins a non-reentrant transaction.
     *
     * @return false if already in transaction, otherwise true. True value means the caller is
     * responsible to call {@link #endTransaction()}.
     */
    public boolean beginTransaction() {
        // Only a transition from zero starts a transaction, so a nested call returns false and
        // must not call endTransaction.
        if (mTransactionCounter == 0) {
            if (mHandler != null && mTransactionCounter == 0) {
                mHandler.setToQueueMode(false);
            }
            // The counter therefore only ever reaches 1 through this method.
            ++mTransactionCounter;
            return true;
        } else {
            return false;
        }
    }

    /**
     * make the carousel fragment enters edit mode to let the user edit the order of tabs
     */
    public void edit() {
        enterEditMode();
    }

    /**
     * Ends a non-reentrant transaction.
     */
    public void endTransaction() {
        // Each call, paired or not, makes the model process its queued operations with the current
        // activity.
        --mTransactionCounter;
        if (mModel != null) {
            Context context = getActivity();
            mModel.startProcessingOperations(context);
            // The first query is deferred until the transaction ends, provided the adapter exists,
            // it has no cursor yet and memory mode is off.
            if (mContentAdapter != null && getWidgetAdapterCursor() == null && !mMemoryMode) {
                startQuery();
            }
        }
        // An unpaired call would leave the counter negative; clamping it keeps the next
        // beginTransaction working.
        if (mTransactionCounter < 0) {
            mTransactionCounter = 0;
        }
    }

    /**
     * Requires mTabHost, which onCreateView creates.
     */
    void enqueueAction(Runnable runnable) {
        if (mQueuedActions == null) {
            mQueuedActions = new ArrayList<Runnable>();
        }
        mQueuedActions.add(runnable);
        // Every call posts the drain runnable; extra posts find the list empty and return at once.
        mTabHost.postOnAnimation(mRunQueuedActions);
    }

    // Runs the queued actions once the host is no longer busy, checking again on each frame.
    private final Runnable mRunQueuedActions = new Runnable() {
        @Override
        public void run() {
            if (mQueuedActions == null || mQueuedActions.isEmpty()) return;
            // While the host reports busy, the drain reposts itself for the next animation frame
            // rather than running anything.
            if (mTabHost.isBusy()) {
                mTabHost.postOnAnimation(this);
                return;
            }
            // Snapshot and clear before running, so actions that enqueue more work land in the
            // next pass.
            Runnable[] ops = mQueuedActions.toArray(new Runnable[mQueuedActions.size()]);
            mQueuedActions.clear();
            for (int i = 0; i < ops.length; i++) {
                ops[i].run();
            }
        }
    };

    /**
     * Regard entering edit mode as fragment transaction, stacking edit
     * panel as backstack, and pop it when exiting panel.
     */
    protected void enterEditMode() {
        // shouldEnterEditMode blocks entry in memory mode, when already editing, when not resumed
        // or when the view is gone.
        if (shouldEnterEditMode()) {
            TabReorderFragment fragment = new CarouselReorderFragment();
            fragment.setAdapter(mTabListAdapter);
            // The tag "CarouselEditPanel" is what isInEditMode looks up, and the back-stack name
            // "CarouselEditMode" is what exitEditMode pops.
            getFragmentManager().beginTransaction()
                .add(android.R.id.tabhost, fragment, "CarouselEditPanel")
                .addToBackStack("CarouselEditMode").commit();
            // Executing at once means the panel exists, and isInEditMode is true, before the
            // listener and hook run.
            getFragmentManager().executePendingTransactions();
            mTabHost.mTabContent.dontCheckChildFocus();
            if (editModeListener != null)
                editModeListener.onEnter();
            onEditDrawerAboutToOpen();
        }
    }

    protected void exitEditMode() {
        // Memory mode never enters edit mode, so there is nothing to pop.
        if (!isMemoryMode()) {
            // popBackStackImmediate returns true only when the named entry was found and popped,
            // so the callbacks and focus restore happen once per real exit.
            if (getFragmentManager().popBackStackImmediate("CarouselEditMode", FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
                if (editModeListener != null)
                    editModeListener.onExit();
                onEditDrawerCompleteClose();
                mTabHost.mTabContent.checkChildFocus();
                View currentTabView = mTabHost.mTabContent.getSelectedView();
                if (currentTabView != null) currentTabView.requestFocus(); 
            }
        }
    }

    /**
     * Get the carousel host managing this carousel fragment
     * @return Carousel host
     */
    public CarouselHost getCarouselHost() {
        // The host exists only after onCreateView has run.
        if (mTabHost == null) {
            throw new RuntimeException("CarouselFragment " + this
                    + " did not call through to super.onCreateView()");
        }
        return mTabHost;
    }

    public String getCarouselString() {
        return "CarouselFragment:" + mAuthority + "@" + Integer.toHexString(hashCode());
    }

    CarouselModel getModel() {
        return mModel;
    }

    String getGId() {
        return mGID;
    }

    int getTabContentViewId(String tag) {
        // If a local fragment with this tag already sits in a container with a positive id, that
        // id wins and replaces any cached one.
        Fragment fragment = mLocalFragmentManager.getFragment(tag);
        int cid;
        if (fragment != null && (cid = mLocalFragmentManager.getContainerId(fragment)) > 0) {
            tabContentViewIds.put(tag, cid);
        } else {
            Integer tabId = tabContentViewIds.get(tag);
            // Otherwise the cached id is reused, or a new unused id is generated and remembered
            // for the tag.
            if (tabId == null) tabContentViewIds.put(tag, tabId = createTabContentViewId());
            cid = tabId;
        }
        return cid;
    }

    ContentResolver getContentResolver(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        // For one specific package, and only while the system property "carousel.local.provider"
        // is false (its default here), the two carousel shared-prefs files are deleted and the
        // system resolver is used.
        if ("com.htc.friendstream".equals(packageName) &&
                !SystemProperties.getBoolean("carousel.local.provider", false)) {
            File task = context.getSharedPrefsFile("carousel.tasks");
            task.delete();
            File tip = context.getSharedPrefsFile("carousel.tips");
            tip.delete();
            return context.getContentResolver();
        } else {
            // Lazily created once per process on the application context; callers from any
            // fragment get the same instance.
            if (mResolver == null) {
                mResolver = new CarouselContentResolver(context.getApplicationContext());
            }
            return mResolver;
        }
    }

    Cursor getWidgetAdapterCursor() {
        return mContentAdapter == null ? null : mContentAdapter.getCursor();
    }

    void hideCarousel() {
        mTabHost.hideTabWidget(true);
    }

    void initCurrentTab() {
        if (mTabHost != null) {
            // Order of choice: the backed-up tag from saved state, then mDefaultTab, then
            // mDefaultTabIndex when it is 0 or more; the defaults apply only if no tab is current
            // afterwards.
            String tag = mTabHost.getBackUpCurrentTag();
            if (tag != null) {
                mTabHost.setCurrentTabByTag(tag);
            }
            if (mTabHost.getCurrentTab() < 0) {
                if (mDefaultTab != null) {
                    mTabHost.setCurrentTabByTag(mDefaultTab);
                } else if (mDefaultTabIndex >= 0) {
                    mTabHost.setCurrentTabUtil(mDefaultTabIndex);
                }
            }
        }
    }

    boolean isDestroy() {
        return mIsDestroy;
    }

    /**
     * Return whether the carousel fragment is in editing mode.
     */
    protected boolean isInEditMode() {
        // A detached edit panel still in the manager does not count as edit mode.
        Fragment fragment = getFragmentManager().findFragmentByTag("CarouselEditPanel");
        return fragment != null && !fragment.isDetached();
    }

    boolean isMemoryMode() {
        return mMemoryMode;
    }

    boolean isPausing() {
        return mPausing;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mIsDestroy = false;
        CarouselUtil.Log.v("CarouselFragment onCreate");
        super.onCreate(savedInstanceState);
        mTaskUri = mTaskUri.buildUpon().appendQueryParameter("gId", "" + mGID).build();
        mModel.setUri(mTaskUri);
        // Read before onCreateView, which uses it to decide whether memory mode is forced.
        mIsProviderAp = mModel.isProviderAP(getActivity());
        if (savedInstanceState != null) {
            mRestoring = true;
        }
        // Opens the transaction that onStart closes; the first task query waits until then.
        beginTransaction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // The host and adapters are built only once per instance; later onCreateView calls reuse
        // them and only reapply saved state.
        if (mTabHost == null) {
            mTabHost = new CarouselHost(context);
            // assign features to host
            mTabHost.initHostLayout(mFeatures);
            // Feature bit 1 is handed to both adapters as their isDefaultTabVisible flag.
            boolean isDefaultTabVisible = (mFeatures & 1) != 0;
            mHandler = mModel.getHandler(context);
            mContentAdapter = new CarouselContentAdapter(context, mHandler, mTabHost, mModel, isDefaultTabVisible);
            mTabListAdapter = new CarouselReorderAdapter(context, mHandler, mModel, mTaskUri, this, isDefaultTabVisible);
            if (eresources != null) {
            	mTabHost.eresources = eresources;
            	mContentAdapter.eresources = eresources;
            	mTabListAdapter.eresources = eresources;
            }
            mTabHost.setup(this, mLocalFragmentManager, mContentAdapter, mTabListAdapter);
            mTabHost.setIsProviderAp(mIsProviderAp);
            // Must come before the check below: when this fragment is not the provider app, bit 8
            // is added so the block turns memory mode on.
            if (!mIsProviderAp)
                requestCarouselFeature(8);
            if ((mFeatures & 8) != 0) {
                setMemoryMode(true);
                mHandler.setNoEditorMode(true);
            } else {
                mHandler.setNoEditorMode(false);
            }
            if (mHostOnTabChangeListener != null) {
            	mTabHost.setOnTabChangedListener(mHostOnTabChangeListener);
            }
            // Tab backgrounds stay on unless the arguments carry "TABBG" set to false.
            if (getArguments() != null && !getArguments().getBoolean("TABBG", true)) {
                mTabHost.setTabBackgroundEnabled(false);
            }
        }

        CarouselUtil.Log.d(Thread.currentThread().getName() + ": " + getClass().getName() + " dispatchCreateView()");
        // The restored tag is applied later by initCurrentTab in onStart.
        String currentTab = savedInstanceState == null ? null :
            savedInstanceState.getString(mBundleKeyPrefix + "currentTab");

        if (currentTab != null) {
            mTabHost.setBackupCurrentTag(currentTab);
            mLocalFragmentManager.setCurrentId(currentTab);
        }

        // A restored global id keeps nested fragments matched to their saved state across
        // recreation.
        String globalId = savedInstanceState == null ? "" :
            savedInstanceState.getString(mBundleKeyPrefix + "globalId", "");

        // Built from the tag, or else the base-36 hash code, then the class name and gId; tag
        // "main", class MyCarousel and gId "g1" give "main.MyCarousel.g1".
        if (globalId.length() == 0) {
            globalId = "";
            String tag = getTag();
            if (tag != null) globalId = globalId + tag;
            else {
                globalId = globalId + Integer.toString(this.hashCode(), Character.MAX_RADIX);
            }
            globalId += "." + getClass().getSimpleName();
            globalId += "." + getGId();
        }
        mLocalFragmentManager.setGlobalId(globalId);
        mLocalFragmentManager.dispatchCreateView(savedInstanceState);
        return mTabHost;
    }

    /**
     * Called when current carousel tab has changed.
     * 
     * @param tag
     */
    public void onCurrentTabChanged(String tag) {
    }

    /**
     * Called when current carousel tab has changed.
     * 
     * @param oldTabTag
     * @param tag
     */
    public void onCurrentTabChanged(String oldTabTag, String tag) {
    }

    @Override
    public void onDestroy() {
        CarouselUtil.Log.v("CarouselFragment onDestroy");
        if (getActivity() != null && getActivity().getWindow() != null) {
            CarouselUtil.Log.d(Thread.currentThread().getName() + ": " + getClass().getName() + " dispatchDestroy(" + (getActivity().isFinishing() || getActivity().getWindow().isDestroyed()) + ")");
            // The flag tells nested fragments whether this is a final destroy, either because the
            // activity is finishing or its window is already destroyed.
            mLocalFragmentManager.dispatchDestroy(getActivity().isFinishing() || getActivity().getWindow().isDestroyed());
        }
        super.onDestroy();
        // mMemoryMode is cleared and mIsDestroy set after the superclass call, so isDestroy()
        // reports true from here on.
        mRestoring = true;
        mMemoryMode = false;
        mIsDestroy = true;
    }

    @Override
    public void onDestroyView() {
        CarouselUtil.Log.d(Thread.currentThread().getName() + ": " + getClass().getName() + " dispatchDestroyView()");
        // Nested views are torn down before this fragment's own view.
        mLocalFragmentManager.dispatchDestroyView();
        super.onDestroyView();
        // Dropping both cursors leaves the content adapter without a cursor, so onResume and
        // endTransaction will query again.
        mModel.cleanTasks();
        if (mContentAdapter != null)
            mContentAdapter.changeCursor(null);
        if (mTabListAdapter != null)
            mTabListAdapter.changeCursor(null);
    }

    /**
     * Callback about to open edit drawer
     */
    protected void onEditDrawerAboutToOpen() {
    
    }

    /**
     * Callback when edit drawer has closed
     */
    protected void onEditDrawerCompleteClose() {
        
    }

    void onExceptionHandle(int errorType, Object obj, int operator, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only logs the operator, URI, values and selection; uri must be non-null because toString
        // is called on it.
        CarouselUtil.Log.d("datebase error: dismiss window" + " type " + operator + " uri " + uri.toString() +
                " values " + (values != null ? values.toString() : " null ") +
                " selection " + selection + " selectionArgs " + (selectionArgs != null ? Arrays.toString(selectionArgs) : " null"));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        CarouselUtil.Log.d(Thread.currentThread().getName() + ": " + getClass().getName() + " dispatchHiddenChanged(" + hidden + ")");
        mLocalFragmentManager.dispatchHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        CarouselUtil.Log.v("CarouselFragment onPause");
        // The content and widget are paused before the try block, outside the mPausing window.
        mTabHost.mTabContent.doPause();
        mTabHost.mTabWidget.doPause();

        try {
            // The finally block resets the flag even if a nested pause throws.
            mPausing = true;
            CarouselUtil.disableGc(false);
            if (getActivity() != null && getActivity().getWindow() != null) {
                CarouselUtil.Log.d(Thread.currentThread().getName() + ": " + getClass().getName() + " dispatchPause()");
                mLocalFragmentManager.dispatchPause((getActivity().isFinishing() || getActivity().getWindow().isDestroyed()));
            }

            super.onPause();
            if (!isMemoryMode()) {
                if (mContentAdapter != null) {
                    // Cancelling the query token 901 and clearing the flag lets the next
                    // startQuery issue a fresh query.
                    mIsStartQueryCalled = false;
                    mContentAdapter.getHandler().cancelOperation(901);
                }
            }

            // Gives any local providers in the shared resolver a chance to persist on every pause.
            if (mResolver != null) {
                mResolver.save();
            }
        } finally {
            mPausing = false;
        }
    }

    @Override
    public void onResume() {
        CarouselUtil.Log.v("CarouselFragment onResume " + mRestoring);
        super.onResume();
        // Requeries only when there is no cursor, for example after onDestroyView cleared it.
        if (mContentAdapter != null && mContentAdapter.getCursor() == null) {
            startQuery();
        }
        CarouselUtil.Log.d(Thread.currentThread().getName() + ": " + getClass().getName() + " dispatchResume()");
        mLocalFragmentManager.dispatchResume();
        mTabHost.requestLayoutIfRequired();
        mTabHost.mTabWidget.doResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String currentTab = null;
        if (mTabHost != null)
            currentTab = mTabHost.getCurrentTabTag();
        if (currentTab != null) {
            // Saved under the prefixed key, e.g. "carousel.a.g.currentTab", which onCreateView
            // reads back.
            outState.putString(mBundleKeyPrefix + "currentTab", currentTab);
        }

        // Saved before the nested state so onCreateView can restore the same id before
        // dispatchCreateView.
        outState.putString(mBundleKeyPrefix + "globalId", mLocalFragmentManager.getGlobalId());
        mLocalFragmentManager.dispatchSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The current tab is chosen before the transaction ends and the query starts.
        initCurrentTab();
        endTransaction(); // pairs with beginTransaction() in onCreate()
        CarouselUtil.Log.d(Thread.currentThread().getName() + ": " + getClass().getName() + " dispatchStart()");
        mLocalFragmentManager.dispatchStart();
    }

    public final boolean requestCarouselFeature(int featureId) {
        boolean ret = false;
        // 0 clears every collected bit.
        if (featureId == 0) {
            mFeatures = 0;
            ret = true;
        } else if (featureId == 16) {
            // 16 and 32 switch overscroll bouncing on or off directly, so they succeed only once
            // the host and its content exist, and they are not stored as bits.
            if (mTabHost != null && mTabHost.mTabContent != null) {
                mTabHost.mTabContent.ENABLE_OVERSCROLL_BOUNCING = true;
                ret = true;
            } else {
                ret = false;
            }
        } else if (featureId == 32) {
            if (mTabHost != null && mTabHost.mTabContent != null) {
                mTabHost.mTabContent.ENABLE_OVERSCROLL_BOUNCING = false;
                ret = true;
            } else {
                ret = false;
            }
        } else {
            // Any other value is OR-ed in; requesting 1 then 8 leaves mFeatures at 9.
            mFeatures |= featureId;
            ret = true;
        }
        return ret;
    }

    void setAlternativeTabName(final String tag, final CharSequence alternativeTitle) {
        // While the host is busy the update is stored and replayed later; the runnable checks the
        // fragment is still added and not detached or being removed.
        if (mTabHost.isBusy()) {
            enqueueSettingActionIfRequired();
            // A second pending call for any tag replaces this one, since the key ignores the tag.
            deferredActions.put("alternativeTabName", new Runnable() {
                @Override
                public void run() {
                    if (!isDetached() && isAdded() && !isRemoving())
                        mModel.setAlternativeTabName(getActivity(), tag, alternativeTitle);
                }
            });
        } else {
            mModel.setAlternativeTabName(getActivity(), tag, alternativeTitle);
        }
    }

    void setBinAdapterCursor(Cursor newCursor) {
        mTabListAdapter.changeCursor(newCursor);
    }

    int setCountText(final String tag, final CharSequence count) {
        if (mTabHost.isBusy()) {
            enqueueSettingActionIfRequired();
            deferredActions.put("countText", new Runnable() {
                @Override
                public void run() {
                    if (!isDetached() && isAdded() && !isRemoving())
                        mModel.setCountText(getActivity(), tag, count);
                }
            });
            // -1 tells the caller the update was deferred instead of returning the model's result.
            return -1;
        }
        return mModel.setCountText(getActivity(), tag, count);
    }

    int setCountVisible(final String tag, final boolean visible) {
        if (mTabHost.isBusy()) {
            enqueueSettingActionIfRequired();
            deferredActions.put("countVisibility", new Runnable() {
                @Override
                public void run() {
                    if (!isDetached() && isAdded() && !isRemoving())
                        mModel.setCountTextVisible(getActivity(), tag, visible);
                }
            });
            return -1;
        }
        return mModel.setCountTextVisible(getActivity(), tag, visible);
    }

    void setMemoryMode(boolean memoryMode) {
        mMemoryMode = memoryMode;
    }

    void setWidgetAdapterCursor(Cursor newCursor) {
        // A null cursor only clears the adapter and leaves the tab widget as it was.
        mContentAdapter.changeCursor(newCursor);
        if (newCursor != null) {
            // One row or none hides the tab strip, e.g. a count of 1 hides it and 2 shows it.
            if (newCursor.getCount() <= 1) hideCarousel();
            else showCarousel();
        }
    }

    /**
     * Subclass can deny edit mode request by overriding this method.<br>
     * @return true if we want to enter edit mode
     */
    public boolean shouldEnterEditMode() {
        View view = getView();
        // Also requires the view's window not to be GONE, so a hidden carousel cannot open the
        // panel.
        return !isMemoryMode() && !isInEditMode() && isResumed() && view != null && View.GONE != view.getWindowVisibility();
    }

    void showCarousel() {
        mTabHost.showTabWidget(true);
    }

    void startQuery() {
        if (!isMemoryMode()) {
            // Queries host tasks only (is_host=1) ordered by task_order, using the token 901 that
            // onPause cancels.
            if (mContentAdapter != null && getWidgetAdapterCursor() == null && !mIsStartQueryCalled && !mMemoryMode)
                mContentAdapter.getHandler().startQuery(901, null, mTaskUri, null, "is_host=1", null, "task_order");
            // Set even when no query was issued because a cursor already existed, so repeated
            // calls stay inert until onPause resets it.
            mIsStartQueryCalled = true;
        }
    }

}
