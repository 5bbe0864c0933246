/*
 * Holds one carousel tab's content in a frame where child 0 is a placeholder label showing a title
 * and child 1, when present, is the real content, and switchToFakeView and switchToContentView
 * toggle which of them is visible. Before a tab moves, saveChildState snapshots the scroll state
 * of list and pager views under the content child and remembers the focused view;
 * restoreChildState replays and discards those snapshots, then requests layout if the content is
 * still dirty. Measure and layout are skipped while a CarouselContentGallery parent is busy and
 * the size is unchanged, and layout requests are swallowed while the parent is a HookFrameLayout.
 */
package com.htc.fragment.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.fragment.widget.CarouselUtil.CCLog;
import com.htc.view.viewpager.HtcViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class CarouselTabContainer extends FrameLayout {

    /**
     * Placeholder label, not clickable, centered on one line and ellipsized at the end; styled
     * from a fixed text appearance resource.
     */
    private class FakeScreen extends TextView {
        public FakeScreen(Context context) {
            super(context);
            setTextAppearance(mContext, 33751154);
            setClickable(false);
            setGravity(Gravity.CENTER);
            setSingleLine();
            setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Snapshot of one list or pager view's instance state, plus, for lists, an anchor item
     * position and its top offset; restore() is single-use and drops its references afterwards.
     */
    private class SavedState {
        private Parcelable mState;
        private View mView;

        private int position, y;

        /**
         * The anchor is the selected item, or the first visible one when nothing is selected; e.g.
         * first visible 10 and selected 14 gives child index 4, and y is that child's top.
         */
        SavedState(AbsListView view) {
            mView = view;
            mState = view.onSaveInstanceState();
            if (view.getChildCount() > 0) {
                View v;

                int firstViewPosition = view.getFirstVisiblePosition();
                position = view.getSelectedItemPosition();
                if (position < 0) {
                    position = firstViewPosition;
                }
                v = view.getChildAt(position - firstViewPosition);
                // The anchor item is not among the attached children, so fall back to the first
                // visible child.
                if (v == null) {
                    v = view.getChildAt(0);
                    position = firstViewPosition;
                }
                y = v.getTop();
            }
            else {
                // An empty list has no anchor; -1 keeps the offset step in restore() from running.
                position = -1;
                y = 0;
            }
        }

        SavedState(HtcViewPager view) {
            mView = view;
            mState = view.onSaveInstanceState();
        }

        void restore() {
            if (mView instanceof AbsListView) {
                CCLog.d("restoring ListView: " + mView);
                if (mState != null) {
                    ((AbsListView) mView).onRestoreInstanceState(mState);
                }

                // The saved offset is re-applied on top of the restored instance state only for a
                // ListView whose anchor is position 0 and whose adapter has items.
                if (position == 0 && mView instanceof ListView) {
                    ListView lv = (ListView) mView;
                    ListAdapter adapter = lv.getAdapter();
                    if (adapter != null && adapter.getCount() > 0) {
                        lv.setSelectionFromTop(position, y);
                    }
                }
            }
            else if (mView instanceof HtcViewPager) {
                CCLog.d("restoring CellPager: " + mView);
                if (mState != null) {
                    ((HtcViewPager) mView).onRestoreInstanceState(mState);
                }
            }

            // Clearing both fields means a second restore() call does nothing and the snapshot no
            // longer references the view.
            mView = null;
            mState = null;
        }
    }

    /**
     * -1 before either switch method runs, 0 while the placeholder is shown, 1 while the content
     * is shown; each switch method returns early when already in its state.
     */
    private int currentView = -1;

    private boolean hasCustomBackground;
    /**
     * Children detached by saveAllViews, kept in child order until restoreAllViews attaches them
     * again.
     */
    private View childCache[] = null;
    /**
     * When false, switchToContentView resets the placeholder text to fakeViewTitle and sets this
     * back to true.
     */
    private boolean isUsingMyFakeViewTitle = true;
    private String fakeViewTitle = "Loading...";

    private boolean isCacheEnabled = false;

    /**
     * Set by each onMeasure; while true, onLayout skips laying out children.
     */
    private boolean isLayoutRequestBlocked = false;
    private final ArrayList<View> mMatchParentChildren = new ArrayList<View>(1);

    /**
     * Filled by saveChildState and emptied by restoreChildState; saveChildState adds only when
     * this is empty, so repeated saves before a restore keep the first snapshot.
     */
    private ArrayList<SavedState> mSaved = new ArrayList<SavedState>();
    /**
     * Weak, so a cached focus target that has left the window is not kept alive.
     */
    private WeakReference<View> mLastFocusView;

    public CarouselTabContainer(Context context) {
        super(context);
        setClickable(true);
        setCacheEnabled(false);
        setFocusable(true);
        // Descendants are offered focus first; the container itself takes focus only when none of
        // them does.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * Depth-first search for a child with a pending layout request; on the first one found it
     * requests layout on that child's parent and stops, returning true. The prefix only indents
     * nested log lines.
     */
    private boolean checkRelayout(final ViewGroup vg, String prefix) {
        boolean relayoutReuested = false;

        CCLog.d(prefix + "vg.checkRelayout, vg = " + vg);
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            if (v.isLayoutRequested()) {
                CCLog.w(prefix + "v dirty, vg = " + vg + ", v = " + v);
                relayoutReuested = true;
                vg.requestLayout();
                break;
            }
            else if (v instanceof ViewGroup) {
                CCLog.d(prefix + "v clean, vg = " + vg + ", v = " + v);
                // The recursive result is assigned here, so a dirty grandchild both stops the loop
                // and becomes this call's return value.
                if (relayoutReuested = checkRelayout((ViewGroup) v, prefix + ".   ")) {
                    break;
                }
            }
        }
        return relayoutReuested;
    }

    /**
     * Measures non-gone children with their margins, then sets this view's size to the spec sizes
     * as EXACTLY, whatever the spec modes. When either spec is not exact, children that fill the
     * parent on some axis are measured again against that final size, but only if there is more
     * than one of them.
     */
    private void measureFrameLayout(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();

        final boolean measureMatchParentChildren = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
                || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;
        mMatchParentChildren.clear();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();

                // Only an inexact spec on some axis can leave fill-parent children sized wrongly
                // in the first pass, so they are collected only then.
                if (measureMatchParentChildren) {
                    if (lp.width == LayoutParams.FILL_PARENT || lp.height == LayoutParams.FILL_PARENT) {
                        mMatchParentChildren.add(child);
                    }
                }
            }
        }

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));

        count = mMatchParentChildren.size();
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                final View child = mMatchParentChildren.get(i);
                final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                final int childWidthMeasureSpec;
                final int childHeightMeasureSpec;
                if (lp.width == LayoutParams.FILL_PARENT) {
                    // Fill-parent axis gets the final size minus margins: a 1080 px width with 20
                    // px side margins yields exactly 1040.
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - lp.leftMargin - lp.rightMargin,
                            MeasureSpec.EXACTLY);
                }
                else {
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin,
                            lp.width);
                }

                if (lp.height == LayoutParams.FILL_PARENT) {
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - lp.topMargin - lp.bottomMargin,
                            MeasureSpec.EXACTLY);
                }
                else {
                    childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin,
                            lp.height);
                }

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    /**
     * Need relayout or not.
     *
     * @return true for need to relayout, or false.
     */
    private boolean needRelayout() {
        // Only the content child at index 1 is checked; with just the placeholder this is false.
        return getChildCount() > 1 && getChildAt(1).isLayoutRequested();
    }

    /**
     * Reattaches each cached view at the end in cached order, so the original order is kept behind
     * anything added meanwhile; a view without params gets defaults.
     */
    private void restoreAllViews() {
        if (childCache != null) {
            for (int i = 0; i < childCache.length; i++) {
                final View v = childCache[i];
                LayoutParams lp = (LayoutParams) v.getLayoutParams();
                if (lp == null) {
                    lp = generateDefaultLayoutParams();
                }
                attachViewToParent(v, -1, lp);
                childCache[i] = null;
            }
            childCache = null;
        }
    }

    private void saveAllViews() {
        // Reattach a leftover cache first so its views are not lost when the cache is replaced.
        if (childCache != null) {
            restoreAllViews();
        }
        int size = getChildCount();
        if (size != 0) {
            childCache = new View[size];
            for (int i = 0; i < size; i++) {
                childCache[i] = getChildAt(i);
            }
            detachAllViewsFromParent();
        }
    }

    /**
     * Walks a view subtree and snapshots each list or pager found, without descending into them or
     * into other adapter views; views that are not view groups are ignored.
     */
    private void saveState(View v) {
        if (v instanceof ViewGroup) {
            if (v instanceof AbsListView) {
                CCLog.d("saving ListView: " + v);
                mSaved.add(new SavedState((AbsListView) v));
            }
            else if (v instanceof HtcViewPager) {
                CCLog.d("saving CellPager: " + v);
                mSaved.add(new SavedState((HtcViewPager) v));
            }
            else if (!(v instanceof AdapterView) && !(v instanceof com.htc.widget.AdapterView)) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    saveState(vg.getChildAt(i));
                }
            }
        }
    }

    void addFakeView(String title) {
        // Detaching everything first makes addView put the placeholder at index 0, and the restore
        // then reattaches the old children after it, which is the order hasFakeView and the switch
        // methods rely on.
        saveAllViews();
        FakeScreen fakeView = new FakeScreen(mContext);
        fakeView.setText(title);

        // Side padding is a sixth of the current width, e.g. 180 px each side at 1080; onMeasure
        // updates it if the width changes.
        fakeView.setPadding(getMeasuredWidth() / 6, 0, getMeasuredWidth() / 6, 0);
        // Kept hidden until switchToFakeView shows it.
        fakeView.setVisibility(View.GONE);
        addView(fakeView);

        fakeViewTitle = title;
        isUsingMyFakeViewTitle = true;
        restoreAllViews();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only real content clears the default background, unless a custom one was set, and asks a
        // gallery parent to relayout on its next animation step.
        if (!(child instanceof FakeScreen)) {
            if (!hasCustomBackground) {
                setBackground(null);
            }

            if (getParent() instanceof CarouselContentGallery) {
                ((CarouselContentGallery) getParent()).requestLayoutOnAnimation();
            }
        }
    }

    /**
     * Empty, so a change to this container's selected state does not reach its children.
     */
    @Override
    public void dispatchSetSelected(boolean selected) {
    }

    boolean hasFakeView() {
        // Only index 0 is checked, matching where addFakeView places the placeholder.
        return getChildCount() > 0 && getChildAt(0) instanceof FakeScreen;
    }

    @Override
    protected void onAttachedToWindow() {
        CCLog.d("Tab.onAttachedToWindow, @" + Integer.toHexString(hashCode()) + ", parent = " + getParent());
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        CCLog.d("Tab.onDetachedFromWindow, @" + Integer.toHexString(hashCode()) + ", parent = " + getParent());
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the flag computed by the latest onMeasure.
        if (!isLayoutRequestBlocked) {
            CCLog.d("+ent Tab.onLayout, needRelayout = " + needRelayout() + ", l = " + l + ", t = " + t + ", r = " + r + ", b = " + b + ", @" + Integer.toHexString(hashCode()));
            super.onLayout(changed, l, t, r, b);
            CCLog.d("-ext Tab.onLayout");
        }
        else {
            CCLog.e("Tab.onLayout BLOCKED!!!, needRelayout = " + needRelayout() + ", @" + Integer.toHexString(hashCode()));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Blocks when the gallery parent is busy, does not need relayout, and the new spec size
        // equals the current measured size; e.g. 1080x1920 measured and the same spec again while
        // busy is blocked.
        isLayoutRequestBlocked = getParent() instanceof CarouselContentGallery
                && ((CarouselContentGallery) getParent()).isBusy()
                && !((CarouselContentGallery) getParent()).needRelayout
                && width == getMeasuredWidth()
                && height == getMeasuredHeight();

        if (isLayoutRequestBlocked) {
            CCLog.e("Tab.onMeasure, BLOCKED!!!, Gallery.isBusy = " + ((CarouselContentGallery) getParent()).isBusy() + ", Gallery.needRelayout = " + ((CarouselContentGallery) getParent()).needRelayout + ", @" + Integer.toHexString(hashCode()));
            // Keeps the same size without measuring any child.
            setMeasuredDimension(View.MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        else {
            CCLog.d("+ent Tab.onMeasure, isLayoutRequestBlocked = " + isLayoutRequestBlocked + ", current w = " + getMeasuredWidth() + ", h = " + getMeasuredHeight() + ", @" + Integer.toHexString(hashCode()));

            // Keeps placeholder padding at a sixth of the width, e.g. 120 px at 720, resetting it
            // only when it differs.
            int hPadding = width / 6;
            if (hasFakeView() && getChildAt(0).getPaddingLeft() != hPadding) {
                getChildAt(0).setPadding(hPadding, 0, hPadding, 0);
            }

            measureFrameLayout(widthMeasureSpec, heightMeasureSpec);
            CCLog.d("-ext Tab.onMeasure, new w = " + getMeasuredWidth() + ", h = " + getMeasuredHeight());
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Returns focus to the view cached by saveChildState if it is still in a window and is not
        // this container; otherwise the default search runs.
        if (mLastFocusView != null) {
            View v = mLastFocusView.get();

            if (v != null && v != this) {

                if (v.getWindowToken() == null) {
                    // the last focused view has been removed from window, clear the cache
                    mLastFocusView.clear();
                }
                else {
                    return v.requestFocus();
                }
            }
        }

        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        boolean ret = false;

        // When a descendant already holds focus and no rect is given, focus is re-requested on
        // that descendant itself so it stays focused.
        View v = findFocus();
        if (v != null) {

            if (previouslyFocusedRect == null) {
                // Re-request focus on the currently focused descendant, using its own rect
                Rect rect = new Rect();

                // The descendant's own rect is converted to the root view's coordinates before
                // being passed on.
                v.getFocusedRect(rect);
                ((ViewGroup) v.getRootView()).offsetDescendantRectToMyCoords(v, rect);
                
                ret = v.requestFocus(direction, rect);
            }
            else {
                ret = super.requestFocus(direction, previouslyFocusedRect);
            }
        }
        else {
            ret = super.requestFocus(direction, previouslyFocusedRect);
        }

        return ret;
    }

    /**
     * Set when a layout request is swallowed under a HookFrameLayout parent; the next request
     * under any other parent logs the change and clears it.
     */
    boolean mRequestedLayoutInHook = false;

    @Override
    public void requestLayout() {
        // Under a hook parent the request is not passed to super, so no layout is scheduled; the
        // stack trace is logged only when verbose logging is on.
        if (getParent() instanceof HookFrameLayout) {
            if (Log.isLoggable("CCLayout", Log.VERBOSE)) {
                Log.d("CCLayout", "0:rhk+", new RuntimeException());
            } else {
                Log.d("CCLayout", "0:rhk+");
            }
            mRequestedLayoutInHook = true;
            CCLog.w("Tab.requestLayout, Tab on Hook!!!, needRelayout = " + needRelayout() + ", @" + Integer.toHexString(hashCode()));
        } else {
            if (mRequestedLayoutInHook) {
                if (Log.isLoggable("CCLayout", Log.VERBOSE)) {
                    Log.d("CCLayout", "0:rhk-", new RuntimeException());
                } else {
                    Log.d("CCLayout", "0:rhk-");
                }
                mRequestedLayoutInHook = false;
            }
            CCLog.w("Tab.requestLayout, needRelayout = " + needRelayout() + ", @" + Integer.toHexString(hashCode()) + ", parent = " + getParent());
            super.requestLayout();
        }
    }

    /**
     * Replays every snapshot in saved order, then drops them so the next saveChildState can take
     * fresh ones.
     */
    void restoreChildState(boolean restoreFocus) {
        CCLog.d("+ent Tab.restoreChildState, @" + Integer.toHexString(hashCode()));

        if (mSaved.size() != 0) {
            for (int i = 0; i < mSaved.size(); i++) {
                mSaved.get(i).restore();
            }

            mSaved.clear();
        }

        // When the content child still has a pending layout request, layout is requested through
        // super, bypassing this class's hook-parent check.
        if (needRelayout() && getChildCount() > 1 && getChildAt(1) instanceof ViewGroup) {
            View v = getChildAt(1);

            CCLog.d("vg.checkRelayout, vg = " + this);
            if (v.isLayoutRequested()) {
                CCLog.w("v dirty, vg = " + this + ", v = " + v);
                super.requestLayout();
            }
            else if (v instanceof ViewGroup) {
                CCLog.d("v clean, vg = " + this + ", v = " + v);
                checkRelayout((ViewGroup) v, ".   ");
            }

            CCLog.dumpLayoutPath(v);
        }

        // The focus cache is dropped only when asked, so a restore without focus keeps it for a
        // later one.
        if (restoreFocus && mLastFocusView != null) {
            // release the cached focus view after the tab child state is restored
            mLastFocusView.clear();
            mLastFocusView = null;
        }

        CCLog.d("-ext Tab.restoreChildState");
    }

    void saveChildState(boolean saveFocus) {
        CCLog.d("+ent Tab.saveChildState, @" + Integer.toHexString(hashCode()));

        // Only the content subtree at index 1 is snapshotted, and only when no earlier snapshot is
        // pending.
        if (mSaved.size() == 0 && getChildCount() > 1) {
            saveState(getChildAt(1));
        }

        if (saveFocus) {
            // Replaces the cached focus only when there is none or it has been collected; if
            // nothing is focused the reference holds null and onRequestFocusInDescendants falls
            // back to the default search.
            if (mLastFocusView == null || mLastFocusView.get() == null) {
                mLastFocusView = new WeakReference<View>(findFocus());
            }
        }

        CCLog.d("-ext Tab.saveChildState");
    }

    public void setCacheEnabled(boolean enabled) {
        if (isCacheEnabled != enabled) {
            isCacheEnabled = enabled;
            // Enabled uses a hardware layer, disabled removes the layer; an unchanged value does
            // nothing.
            setLayerType(isCacheEnabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
        }
    }

    public void setTabBackground(int color) {
        // Any color counts as custom, including those with alpha 0x80 or higher, such as
        // 0xFF000000, which are negative as an int.
        hasCustomBackground = true;
        super.setBackgroundColor(color);
    }

    public void setTabBackground(Drawable background) {
        // A null drawable counts as not custom, so the next content added by addView clears the
        // background again.
        hasCustomBackground = (background != null);
        super.setBackground(background);
    }

    void switchToContentView() {
        if (currentView == 1) {
            return;
        }

        // Falls through on purpose: with two children the content is shown and the placeholder
        // hidden; with one only child 0 is hidden; other counts change no visibility, yet the
        // state still becomes 1.
        switch (getChildCount()) {
        case 2:
            getChildAt(1).setVisibility(View.VISIBLE);
        case 1:
            getChildAt(0).setVisibility(View.GONE);
        }
        if (!isUsingMyFakeViewTitle) {
            ((FakeScreen) getChildAt(0)).setText(fakeViewTitle);
            isUsingMyFakeViewTitle = true;
        }
        currentView = 1;
    }

    void switchToFakeView() {
        if (currentView == 0) {
            return;
        }

        switch (getChildCount()) {
        // Falls through: with two children the content is hidden and then the placeholder shown;
        // with one only the placeholder is shown.
        case 2:
            getChildAt(1).setVisibility(View.GONE);
        case 1:
            FakeScreen v = ((FakeScreen) getChildAt(0));
            v.setVisibility(View.VISIBLE);
            int w = getMeasuredWidth(), h = getMeasuredHeight();
            // The placeholder is measured and laid out to the container's current size at once, so
            // it fills the tab even while onMeasure and onLayout are blocked.
            if (v.getMeasuredWidth() != w || v.getMeasuredHeight() != h) {
                v.measure(View.MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                v.layout(0, 0, w, h);
            }
        }

        currentView = 0;
    }
}
