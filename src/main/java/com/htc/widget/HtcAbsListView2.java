/*
 * Lays out adapter item views in a single line along one axis, vertical or horizontal, and scrolls
 * them by drag and fling. layoutChildren parks every child in per-type scrap lists, then rebuilds
 * from mFirstPosition or a pending sync position, filling forward and pulling back when the items
 * end early. onTouchEvent moves mTouchMode through rest, down, scroll and fling. Drag moves and
 * fling frames both go through trackMotionScroll, which shifts the children, clamps at either end
 * using the subclass boundary and border hooks, recycles the views that leave and fills the gaps.
 * Child i always shows adapter position mFirstPosition + i. An optional fast scroller sees touches
 * first and is told of every scroll.
 */
package com.htc.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filterable;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Base of the vendor lists: lays out adapter views in one column (or one row in the horizontal
 * style), scrolls them by touch and flings them, recycling the views that leave the list.
 * Subclasses may allow scrolling past an end through the get*Boundary() hooks.
 */
public class HtcAbsListView2 extends AdapterView<ListAdapter> {
    /**
     * Values of mTouchMode: a press sets DOWN, passing the touch slop sets SCROLL, onFling sets
     * FLING through FlingRunnable.start, and up, cancel or the end of a fling return to REST.
     */
    static final int TOUCH_MODE_REST = -1;
    static final int TOUCH_MODE_DOWN = 0;
    static final int TOUCH_MODE_SCROLL = 3;
    static final int TOUCH_MODE_FLING = 4;

    /**
     * Adapter position of child 0. recycle, clicks, the selector and getLastVisiblePosition all
     * map child index i to position mFirstPosition + i.
     */
    int mFirstPosition;
    /**
     * Cached adapter count, re-read by setAdapter, by the data set observer and at the start of
     * each layoutChildren.
     */
    int mItemCount;
    int mTouchMode = TOUCH_MODE_REST;
    /**
     * Padding copied in onMeasure and layoutChildren. listStart and listEnd take from it the two
     * sides on the scroll axis.
     */
    Rect mListPadding = new Rect();
    /**
     * Press point. ACTION_MOVE measures the whole drag from it to decide when the slop is passed.
     */
    int mMotionX;
    int mMotionY;
    /**
     * Adapter position under the press, or of the edge child during a fling frame. dispatchDraw
     * puts the selector over this position.
     */
    int mMotionPosition;
    /**
     * Motion view start at the press. trackMotionScroll sets the matching New field to this value
     * plus the whole move since the press.
     */
    int mMotionViewOriginalTop;
    int mMotionViewNewTop;
    int mMotionViewOriginalLeft;
    int mMotionViewNewLeft;
    /**
     * Created on first use by onFling through getDefaultFlingRunnable, then reused for later
     * flings.
     */
    FlingRunnable mFlingRunnable;
    boolean mClickAnimationEnabled;

    private ListAdapter mAdapter;
    /**
     * Any data change re-reads the count and asks for a full layout. Children are rebuilt there,
     * not updated in place.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mItemCount = mAdapter.getCount();
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // Invalidation is handled exactly like a change.
            onChanged();
        }
    };
    /**
     * Recycled views indexed by adapter view type. Each list is used as a stack: recycle pushes,
     * addChild pops from the end. recycle grows the outer list to reach a new type.
     */
    private final ArrayList<ArrayList<View>> mScrap = new ArrayList<ArrayList<View>>();
    private boolean mHorizontal;
    /**
     * -1 means no pending selection. setSelectionAt sets it, and the next layoutChildren consumes
     * it and resets it.
     */
    private int mSyncPosition = -1;
    private int mSyncOffset;
    /**
     * Axis coordinate of the previous scrolling move. The difference from the current one is the
     * incremental step passed to trackMotionScroll.
     */
    private int mLastMotion;
    /**
     * Obtained on the first touch event of a gesture; recycled and cleared on up or cancel.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Slop and fling velocity limits come from ViewConfiguration, already scaled for screen
     * density.
     */
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private Drawable mSelector;
    private boolean mDrawSelectorOnTop;
    private HtcFastScroller3 mFastScroller;

    public HtcAbsListView2(Context context) {
        this(context, null);
    }

    public HtcAbsListView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcAbsListView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // A ViewGroup skips its own draw by default. Turning that off lets draw() run, and the
        // fast scroller is painted there.
        setWillNotDraw(false);
    }

    // ---- adapter ----

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first so that its later changes no longer trigger
        // layouts here.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        // Views and scrap from the old adapter are dropped because the new adapter's view types
        // need not match them.
        removeAllViewsInLayout();
        mScrap.clear();
        mFirstPosition = 0;
        mItemCount = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
            mItemCount = adapter.getCount();
        }
        requestLayout();
    }

    @Override
    public int getCount() {
        return mItemCount;
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        // With no children this gives mFirstPosition - 1.
        return mFirstPosition + getChildCount() - 1;
    }

    @Override
    public View getSelectedView() {
        // No selected view is kept; this always returns null.
        return null;
    }

    /** Shows the item at the list's start on the next layout. */
    @Override
    public void setSelection(int position) {
        setSelectionAt(position, 0);
    }

    /**
     * Places position with its start offset pixels past the list's start padding on the next
     * layout, and does nothing without an adapter. The resurrectSelection hook runs first.
     * Repeated calls before a layout keep only the last position and offset.
     */
    void setSelectionAt(int position, int offset) {
        if (mAdapter == null) {
            return;
        }
        resurrectSelection();
        mSyncPosition = position;
        mSyncOffset = offset;
        requestLayout();
    }

    /**
     * Only Filterable adapters are filtered; for any other adapter the text is ignored.
     */
    public void setFilterText(String filterText) {
        if (mAdapter instanceof Filterable) {
            ((Filterable) mAdapter).getFilter().filter(filterText);
        }
    }

    public void setSelector(Drawable selector) {
        mSelector = selector;
        invalidate();
    }

    public void setDrawSelectorOnTop(boolean onTop) {
        mDrawSelectorOnTop = onTop;
    }

    public boolean isHorizontalStyle() {
        return mHorizontal;
    }

    public void setHorizontalStyle(boolean horizontal) {
        // Children and scrap are dropped when the orientation changes, because their sizes were
        // measured along the other axis.
        if (mHorizontal != horizontal) {
            mHorizontal = horizontal;
            removeAllViewsInLayout();
            mScrap.clear();
            requestLayout();
        }
    }

    public void setFastScrollEnabled(boolean enabled) {
        // Enabling keeps an existing fast scroller; disabling drops it.
        if (enabled && mFastScroller == null) {
            mFastScroller = new HtcFastScroller3(getContext(), this);
        } else if (!enabled) {
            mFastScroller = null;
        }
    }

    // ---- hooks for subclasses ----

    int getTopBoundary() {
        // The boundary hooks give how far past its resting place an end item may be dragged, and
        // trackMotionScroll adds them to its limits. The default of 0 stops the first item exactly
        // at the start.
        return 0;
    }

    int getBottomBoundary() {
        return 0;
    }

    int getLeftBoundary() {
        return 0;
    }

    int getRightBoundary() {
        return 0;
    }

    /**
     * The border hooks shrink the area that trackMotionScroll clamps against, measured inside the
     * padding.
     */
    int getTopBorderHeight() {
        return 0;
    }

    int getBottomBorderHeight() {
        return 0;
    }

    int getLeftBorderWidth() {
        return 0;
    }

    int getRightBorderWidth() {
        return 0;
    }

    /**
     * When true, a press during a fling stops it and continues as a drag. When false, the fling
     * keeps running and the gesture does not scroll.
     */
    boolean enableStopScrollNow() {
        return true;
    }

    boolean resurrectSelection() {
        return false;
    }

    /**
     * Called each time trackMotionScroll had to clamp a move at an end of the list.
     */
    void onScrollToBoundary() {
    }

    void clearScrollingCache() {
    }

    /** Told of each scroll state: 0 idle, 1 touch scroll, 2 fling. */
    void reportScrollStateChange(int newState) {
    }

    /**
     * Subclasses may return their own fling runner. It is asked for only once, the first time
     * onFling runs.
     */
    FlingRunnable getDefaultFlingRunnable() {
        return new FlingRunnable();
    }

    void trackMotionScrollWithConstrain(int delta, int incrementalDelta) {
        // The default adds no constraint and ignores the clamp result.
        trackMotionScroll(delta, incrementalDelta);
    }

    void onFling(int velocity) {
        if (mFlingRunnable == null) {
            mFlingRunnable = getDefaultFlingRunnable();
        }
        reportScrollStateChange(2);
        // The velocity is negated so that FlingRunnable's per-frame step, last minus current, has
        // the same sign as the finger's motion. A downward fling (positive velocity) moves the
        // children down.
        mFlingRunnable.start(-velocity);
    }

    void onUp() {
        // Ends a drag that was too slow to fling.
        mTouchMode = TOUCH_MODE_REST;
        reportScrollStateChange(0);
    }

    // ---- layout ----

    private int startOf(View v) {
        // Leading edge on the scroll axis: left in the horizontal style, top otherwise. endOf,
        // listStart and listEnd make the same choice.
        return mHorizontal ? v.getLeft() : v.getTop();
    }

    private int endOf(View v) {
        return mHorizontal ? v.getRight() : v.getBottom();
    }

    private int listStart() {
        return mHorizontal ? mListPadding.left : mListPadding.top;
    }

    private int listEnd() {
        // Far edge of the content area: the view size minus the end padding on the axis.
        return mHorizontal ? getWidth() - mListPadding.right : getHeight() - mListPadding.bottom;
    }

    private void offsetChildren(int delta) {
        // Shifts every child by delta along the scroll axis only.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (mHorizontal) {
                getChildAt(i).offsetLeftAndRight(delta);
            } else {
                getChildAt(i).offsetTopAndBottom(delta);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The padding is re-read after each measure so that layout uses current values.
        mListPadding.set(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every layout pass rebuilds all children from the adapter.
        layoutChildren();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mFastScroller != null) {
            // Passed on so the fast scroller can fit its track to the new size.
            mFastScroller.onSizeChanged(w, h, oldw, oldh);
        }
    }

    void layoutChildren() {
        mListPadding.set(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        if (mAdapter == null) {
            removeAllViewsInLayout();
            mItemCount = 0;
            return;
        }
        mItemCount = mAdapter.getCount();
        // Keeps the current first child's start, so a relayout without a pending selection leaves
        // the scroll position unchanged. With no children, layout starts at the list start.
        int offset = getChildCount() > 0 ? startOf(getChildAt(0)) : listStart();
        // Children are recycled while still attached, because recycle works out each position from
        // indexOfChild. Removing them first would break that lookup.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            recycle(getChildAt(i));
        }
        // A pending selection replaces both the first position and the offset, once.
        if (mSyncPosition >= 0) {
            mFirstPosition = mSyncPosition;
            offset = listStart() + mSyncOffset;
            mSyncPosition = -1;
        }
        // Pulls the first position back when items were removed. For example 10 items with first
        // position 12 becomes 9, and 0 items gives 0.
        if (mFirstPosition >= mItemCount) {
            mFirstPosition = Math.max(0, mItemCount - 1);
        }
        removeAllViewsInLayout();
        if (mItemCount == 0) {
            return;
        }
        // The first child's start is placed at offset, then children are added after it until the
        // area is full or the items run out.
        addChild(mFirstPosition, offset, true);
        fillForward();
        // A list that ends early is pulled back toward its end, then filled before its start.
        View last = getChildAt(getChildCount() - 1);
        View first = getChildAt(0);
        // Example with 100 px items and a list from 0 to 500: 10 items, first position 8 at start
        // 0, gives a last end of 200 and a shift of 300. Items 8 and 9 move to 300..500, and
        // fillBackward then adds 7, 6 and 5.
        if (mFirstPosition + getChildCount() == mItemCount && endOf(last) < listEnd()) {
            int shift = listEnd() - endOf(last);
            if (mFirstPosition == 0) {
                // At position 0 the shift only brings the first item back to the start. With 3
                // items starting at 0 the shift becomes 0, so a short list stays at the top.
                shift = Math.min(shift, Math.max(0, listStart() - startOf(first)));
            }
            offsetChildren(shift);
            fillBackward();
        }
        // Tells the fast scroller of the new range after every layout.
        reportScroll();
        invalidate();
    }

    private void fillForward() {
        // Needs one child as an anchor. Each new child starts where the last one ends, until one
        // reaches listEnd or no item is left.
        while (getChildCount() > 0 && mFirstPosition + getChildCount() < mItemCount
                && endOf(getChildAt(getChildCount() - 1)) < listEnd()) {
            addChild(mFirstPosition + getChildCount(), endOf(getChildAt(getChildCount() - 1)), true);
        }
    }

    private void fillBackward() {
        while (getChildCount() > 0 && mFirstPosition > 0 && startOf(getChildAt(0)) > listStart()) {
            // mFirstPosition is lowered before the insert at index 0 so the index-to-position
            // mapping stays true for the new child.
            mFirstPosition--;
            addChild(mFirstPosition, startOf(getChildAt(0)), false);
        }
    }

    /** Adds the view of a position with its start (forward) or end (backward) at the edge. */
    private void addChild(int position, int edge, boolean forward) {
        // Reuses the most recently recycled view of the same type. Negative or never-seen types
        // get none, and the adapter builds a new view.
        int type = mAdapter.getItemViewType(position);
        View scrap = null;
        if (type >= 0 && type < mScrap.size() && !mScrap.get(type).isEmpty()) {
            ArrayList<View> list = mScrap.get(type);
            scrap = list.remove(list.size() - 1);
        }
        View child = mAdapter.getView(position, scrap, this);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }
        // Index -1 appends and 0 prepends. Adding in layout avoids asking for another layout pass.
        addViewInLayout(child, forward ? -1 : 0, lp, true);
        int crossSize;
        int mainSpec;
        int crossSpec;
        if (mHorizontal) {
            crossSize = getHeight() - mListPadding.top - mListPadding.bottom;
            // The cross axis is measured exactly to the padded content size. The main axis is
            // exact only for a positive fixed size in the layout params.
            crossSpec = MeasureSpec.makeMeasureSpec(Math.max(0, crossSize), MeasureSpec.EXACTLY);
            // MATCH_PARENT and WRAP_CONTENT are both negative, so both are measured unspecified
            // and the child takes its natural length.
            mainSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(mainSpec, crossSpec);
            int w = child.getMeasuredWidth();
            // Forward children start at edge; backward children end at edge.
            int left = forward ? edge : edge - w;
            child.layout(left, mListPadding.top, left + w, mListPadding.top + child.getMeasuredHeight());
        } else {
            crossSize = getWidth() - mListPadding.left - mListPadding.right;
            crossSpec = MeasureSpec.makeMeasureSpec(Math.max(0, crossSize), MeasureSpec.EXACTLY);
            mainSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(crossSpec, mainSpec);
            int h = child.getMeasuredHeight();
            int top = forward ? edge : edge - h;
            child.layout(mListPadding.left, top, mListPadding.left + child.getMeasuredWidth(), top + h);
        }
    }

    private void recycle(View child) {
        // The position comes from the child's index, so this must run while the child is attached
        // and mFirstPosition still describes it. Views of negative type are not kept.
        int type = mAdapter != null ? mAdapter.getItemViewType(mFirstPosition + indexOfChild(child)) : -1;
        if (type >= 0) {
            // Adds empty lists until the type has its own slot.
            while (mScrap.size() <= type) {
                mScrap.add(new ArrayList<View>());
            }
            mScrap.get(type).add(child);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Main axis wraps the content; cross axis fills the list.
        return mHorizontal
                ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // ---- scrolling ----

    /**
     * Moves the children by incrementalDelta (positive toward the end of the list's axis, that is
     * down or right), recycles those that leave and fills the gap. At either end the move is
     * clamped so the first item stays within padding + border + start boundary and the last
     * within padding + border + end boundary; onScrollToBoundary() is then called and true
     * returned. deltaFromMotion is the whole move since the motion began: it gives the expected
     * new position of the motion view (mMotionViewNewTop/Left).
     */
    boolean trackMotionScroll(int deltaFromMotion, int incrementalDelta) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return true;
        }
        // Bounds inside padding and borders. The clamps below use these, while recycling uses the
        // padding edges only.
        int start = listStart() + (mHorizontal ? getLeftBorderWidth() : getTopBorderHeight());
        int end = listEnd() - (mHorizontal ? getRightBorderWidth() : getBottomBorderHeight());
        int size = end - start;
        int firstStart = startOf(getChildAt(0));
        int lastEnd = endOf(getChildAt(childCount - 1));
        // A single step is limited to one pixel less than the area size. For example, with a size
        // of 500, a step of 800 becomes 499.
        int delta = Math.max(-(size - 1), Math.min(size - 1, incrementalDelta));
        boolean clamped = false;
        // Checked only while item 0 is attached. Example with start 0 and boundary 0: the first
        // item at -30 and a step of +50 gives allowed 30, so the step is cut to 30 and marked
        // clamped.
        if (delta > 0 && mFirstPosition == 0) {
            int limit = start + (mHorizontal ? getLeftBoundary() : getTopBoundary());
            int allowed = Math.max(0, limit - firstStart);
            if (delta > allowed) {
                delta = allowed;
                clamped = true;
            }
        } else if (delta < 0 && mFirstPosition + childCount == mItemCount) {
            int boundary = mHorizontal ? getRightBoundary() : getBottomBoundary();
            // A list shorter than the view rests with its first item at the start, so that is
            // where its end limit is measured from.
            int allowed = (mFirstPosition == 0 && lastEnd - firstStart < size)
                    ? firstStart - (start - boundary)
                    : lastEnd - (end - boundary);
            // Long list example: last end 560, end 500, boundary 0 gives allowed 60. Short list:
            // first at 0 with start 0 gives allowed 0, so it cannot move up.
            allowed = Math.max(0, allowed);
            if (-delta > allowed) {
                delta = -allowed;
                clamped = true;
            }
        }
        // A step clamped to 0 moves nothing, but the motion view position and the clamp report
        // below still run.
        if (delta != 0) {
            offsetChildren(delta);
            // recycle what left the list and fill what opened up
            if (delta < 0) {
                // Removes leading children that now end at or before the list start, always
                // keeping one as the anchor for fillForward.
                while (getChildCount() > 1 && endOf(getChildAt(0)) <= listStart()) {
                    View child = getChildAt(0);
                    recycle(child);
                    removeViewInLayout(child);
                    // Raised after the removal; recycle already read the position with the old
                    // value at index 0.
                    mFirstPosition++;
                }
                fillForward();
            } else {
                // Trailing children off the far edge are dropped; mFirstPosition is unchanged
                // because index 0 stays in place.
                while (getChildCount() > 1 && startOf(getChildAt(getChildCount() - 1)) >= listEnd()) {
                    View child = getChildAt(getChildCount() - 1);
                    recycle(child);
                    removeViewInLayout(child);
                }
                fillBackward();
            }
            reportScroll();
            invalidate();
        }
        if (mHorizontal) {
            // Uses the whole move since the press, not the clamped step.
            mMotionViewNewLeft = mMotionViewOriginalLeft + deltaFromMotion;
        } else {
            mMotionViewNewTop = mMotionViewOriginalTop + deltaFromMotion;
        }
        if (clamped) {
            onScrollToBoundary();
        }
        // True tells the caller an end was reached; FlingRunnable stops on it.
        return clamped;
    }

    private void reportScroll() {
        if (mFastScroller != null) {
            mFastScroller.onScroll(this, mFirstPosition, getChildCount(), mItemCount);
        }
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // Each item counts as 100 scroll units, so 20 items give 2000.
        return Math.max(mItemCount * 100, 0);
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        int count = getChildCount();
        if (count == 0) {
            return 0;
        }
        // 100 units per visible child, minus the hidden part of the first and last children in
        // proportion. Five 100 px children, the first starting at -40 and the last ending 30 px
        // past listEnd, give 500 - 40 - 30 = 430.
        int extent = count * 100;
        View first = getChildAt(0);
        int size = endOf(first) - startOf(first);
        if (size > 0) {
            extent += (startOf(first) - listStart()) * 100 / size;
        }
        View last = getChildAt(count - 1);
        size = endOf(last) - startOf(last);
        if (size > 0) {
            extent -= (endOf(last) - listEnd()) * 100 / size;
        }
        return extent;
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        if (getChildCount() == 0 || mFirstPosition < 0) {
            return 0;
        }
        View first = getChildAt(0);
        int size = endOf(first) - startOf(first);
        if (size <= 0) {
            return mFirstPosition * 100;
        }
        // The first position times 100, plus the hidden fraction of the first child. First
        // position 7 starting 25 px before the start of a 100 px child gives 725. The result is
        // never below 0.
        return Math.max(mFirstPosition * 100 - (startOf(first) - listStart()) * 100 / size, 0);
    }

    // ---- touch ----

    private int axis(MotionEvent ev) {
        // Coordinate on the scroll axis, truncated to whole pixels.
        return (int) (mHorizontal ? ev.getX() : ev.getY());
    }

    private int childIndexAt(int x, int y) {
        // Searches from the last child and returns -1 when no child contains the point.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the fast scroller can take over touches from the children.
        if (mFastScroller != null && mFastScroller.onInterceptTouchEvent(ev)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The fast scroller sees each touch first and ends handling here when it consumes it.
        if (mFastScroller != null && mFastScroller.onTouchEvent(ev)) {
            return true;
        }
        // A disabled list never scrolls. It still consumes the touch if it is clickable.
        if (!isEnabled()) {
            return isClickable() || isLongClickable();
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A press that stops a fling goes straight to SCROLL, so the drag continues
                // without passing the slop again.
                if (mTouchMode == TOUCH_MODE_FLING && enableStopScrollNow()) {
                    removeCallbacks(mFlingRunnable);
                    mTouchMode = TOUCH_MODE_SCROLL;
                    reportScrollStateChange(1);
                } else if (mTouchMode != TOUCH_MODE_FLING) {
                    mTouchMode = TOUCH_MODE_DOWN;
                }
                mMotionX = x;
                mMotionY = y;
                mLastMotion = axis(ev);
                int index = childIndexAt(x, y);
                // A press outside every child uses child 0 as the motion view. With no children
                // both original values stay as they were.
                if (index < 0) {
                    index = 0;
                }
                mMotionPosition = mFirstPosition + index;
                View motionView = getChildAt(index);
                if (motionView != null) {
                    mMotionViewOriginalTop = motionView.getTop();
                    mMotionViewOriginalLeft = motionView.getLeft();
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                int pos = axis(ev);
                int delta = pos - (mHorizontal ? mMotionX : mMotionY);
                // Example with a slop of 8: a move 10 px from the press starts scrolling, and the
                // parent is then asked not to intercept the rest of the gesture.
                if (mTouchMode == TOUCH_MODE_DOWN && Math.abs(delta) > mTouchSlop) {
                    mTouchMode = TOUCH_MODE_SCROLL;
                    reportScrollStateChange(1);
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mTouchMode == TOUCH_MODE_SCROLL) {
                    // mLastMotion was not updated during DOWN, so the first scrolling step
                    // includes the whole distance from the press.
                    int incrementalDelta = pos - mLastMotion;
                    if (incrementalDelta != 0) {
                        trackMotionScrollWithConstrain(delta, incrementalDelta);
                    }
                    mLastMotion = pos;
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // A press released before passing the slop is a click on the child under the
                // release point. A release between children clicks nothing.
                if (mTouchMode == TOUCH_MODE_DOWN) {
                    mTouchMode = TOUCH_MODE_REST;
                    int index = childIndexAt(x, y);
                    if (index >= 0 && mAdapter != null) {
                        int position = mFirstPosition + index;
                        performItemClick(getChildAt(index), position, mAdapter.getItemId(position));
                    }
                } else if (mTouchMode == TOUCH_MODE_SCROLL) {
                    // Velocity is in pixels per second, capped at the maximum. A fling needs more
                    // than the minimum speed and at least one child.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocity = (int) (mHorizontal ? mVelocityTracker.getXVelocity() : mVelocityTracker.getYVelocity());
                    if (Math.abs(velocity) > mMinimumVelocity && getChildCount() > 0) {
                        onFling(velocity);
                    } else {
                        onUp();
                    }
                }
                // Released after every up. An up during FLING mode leaves the fling running.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A cancel does not stop a running fling.
                if (mTouchMode != TOUCH_MODE_FLING) {
                    mTouchMode = TOUCH_MODE_REST;
                    reportScrollStateChange(0);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                return true;
            }
        }
        return true;
    }

    // ---- drawing ----

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The selector shows only in DOWN, before the slop is passed, over the pressed position's
        // child. mDrawSelectorOnTop chooses whether it is drawn under or over the children.
        boolean drawSelector = mSelector != null && mTouchMode == TOUCH_MODE_DOWN;
        int index = mMotionPosition - mFirstPosition;
        View pressed = drawSelector && index >= 0 && index < getChildCount() ? getChildAt(index) : null;
        if (pressed != null) {
            mSelector.setBounds(pressed.getLeft(), pressed.getTop(), pressed.getRight(), pressed.getBottom());
        }
        if (pressed != null && !mDrawSelectorOnTop) {
            mSelector.draw(canvas);
        }
        super.dispatchDraw(canvas);
        if (pressed != null && mDrawSelectorOnTop) {
            mSelector.draw(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The fast scroller is drawn last, over the children and the selector.
        super.draw(canvas);
        if (mFastScroller != null) {
            mFastScroller.draw(canvas);
        }
    }

    /**
     * Runs a fling: each animation frame moves the list by the scroller's step until the
     * scroller ends or an end of the list stops it.
     */
    class FlingRunnable implements Runnable {
        /**
         * Last scroller position on the axis. Each frame's step is this value minus the new
         * current position.
         */
        HtcScroller mScroller = new HtcScroller(getContext());
        int mLastFlingX;
        int mLastFlingY;

        void start(int initialVelocity) {
            // A negative velocity starts at Integer.MAX_VALUE so the scroller can count down; a
            // positive one starts at 0 and counts up. Either way, last minus current has the
            // opposite sign to initialVelocity.
            int initial = initialVelocity < 0 ? Integer.MAX_VALUE : 0;
            if (mHorizontal) {
                mLastFlingX = initial;
                mScroller.fling(initial, 0, initialVelocity, 0, 0, Integer.MAX_VALUE, 0, 0);
            } else {
                mLastFlingY = initial;
                mScroller.fling(0, initial, 0, initialVelocity, 0, 0, 0, Integer.MAX_VALUE);
            }
            mTouchMode = TOUCH_MODE_FLING;
            postOnAnimation(this);
        }

        /**
         * Resets the mode, reports the idle state and removes any frame still posted.
         */
        protected void endFling() {
            mTouchMode = TOUCH_MODE_REST;
            reportScrollStateChange(0);
            clearScrollingCache();
            removeCallbacks(this);
        }

        public void run() {
            // A press or another change of mode stops the chain of frames here.
            if (mTouchMode != TOUCH_MODE_FLING) {
                return;
            }
            if (mItemCount == 0 || getChildCount() == 0) {
                endFling();
                return;
            }
            boolean more = mScroller.computeScrollOffset();
            int current = mHorizontal ? mScroller.getCurrX() : mScroller.getCurrY();
            int delta = (mHorizontal ? mLastFlingX : mLastFlingY) - current;
            View motionView;
            // The edge child on the side the list moves away from serves as the motion view. Its
            // start is recorded so trackMotionScroll's delta gives its new start.
            if (delta > 0) {
                mMotionPosition = mFirstPosition;
                motionView = getChildAt(0);
            } else {
                mMotionPosition = mFirstPosition + getChildCount() - 1;
                motionView = getChildAt(getChildCount() - 1);
            }
            mMotionViewOriginalTop = motionView.getTop();
            mMotionViewOriginalLeft = motionView.getLeft();
            // Each frame counts as a new motion, so the whole move and the step are the same
            // value.
            boolean atEnd = trackMotionScroll(delta, delta);
            // Frames continue while the scroller has more and no end clamped the move. Otherwise
            // the fling ends, unless something during this frame already left FLING mode.
            if (more && !atEnd) {
                if (mHorizontal) {
                    mLastFlingX = current;
                } else {
                    mLastFlingY = current;
                }
                postOnAnimation(this);
            } else if (mTouchMode == TOUCH_MODE_FLING) {
                endFling();
            }
        }
    }
}
