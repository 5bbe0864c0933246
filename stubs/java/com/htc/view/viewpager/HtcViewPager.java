// Stand-in: the vendor framework's view pager (com.htc.view.viewpager.HtcViewPager).
package com.htc.view.viewpager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public class HtcViewPager extends ViewGroup {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onPageSelected(int position);
        void onPageScrollStateChanged(int state);
    }

    public static class ItemInfo {
        public Object object;
        int position;
    }

    protected int mTouchSlop;
    private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
    private HtcPagerAdapter mAdapter;
    private int mCurItem;
    /** 0 lays pages out left to right, 1 top to bottom. */
    private int mOrientation;
    private boolean mFastScrollingEnabled;
    private int mScrollState;
    private OnPageChangeListener mInternalPageChangeListener;
    private ValueAnimator mSettle;
    private boolean mIsBeingDragged;
    private float mInitialMotion;
    private float mLastMotion;
    private VelocityTracker mVelocityTracker;
    private int mMinimumVelocity;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    public HtcViewPager(Context context) {
        this(context, null);
    }

    public HtcViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMinimumVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /** Drops the pages of the previous adapter (also when it is the same one) and shows page 0. */
    public void setAdapter(HtcPagerAdapter adapter) {
        endSettle();
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            ArrayList<ItemInfo> old = new ArrayList<ItemInfo>(mItems);
            mItems.clear();
            for (ItemInfo ii : old) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        mAdapter = adapter;
        mCurItem = 0;
        scrollTo(0, 0);
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
            populate();
        }
    }

    public HtcPagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean changed = item != mCurItem;
        endSettle();
        mCurItem = item;
        populate();
        if (smoothScroll && getWidth() > 0 && getHeight() > 0) {
            smoothScrollToItem(item);
        } else {
            scrollToItem(item);
        }
        if (changed && mInternalPageChangeListener != null) {
            mInternalPageChangeListener.onPageSelected(item);
        }
    }

    public ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        requestLayout();
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setFastScrollingEnabled(boolean enabled) {
        mFastScrollingEnabled = enabled;
    }

    protected OnPageChangeListener setInternalPageChangeListener(OnPageChangeListener listener) {
        OnPageChangeListener old = mInternalPageChangeListener;
        mInternalPageChangeListener = listener;
        return old;
    }

    /** 0 idle, 1 dragging, 2 settling. */
    protected void setScrollState(int newState) {
        if (mScrollState == newState) {
            return;
        }
        mScrollState = newState;
        if (mInternalPageChangeListener != null) {
            mInternalPageChangeListener.onPageScrollStateChanged(newState);
        }
    }

    /** Settle time in ms for a scroll of dx/dy pixels; fast scrolling halves it. */
    protected int computeDuration(int dx, int dy, int vx, int vy) {
        int size = Math.max(1, mOrientation == 0 ? getWidth() : getHeight());
        int duration = Math.min(600, 200 + 200 * Math.abs(dx + dy) / size);
        return mFastScrollingEnabled ? duration / 2 : duration;
    }

    protected Interpolator createInterpolator() {
        return new DecelerateInterpolator();
    }

    /** Keeps the current page and its neighbours, creating and destroying pages through the adapter. */
    private void populate() {
        int count = mAdapter.getCount();
        int first = Math.max(0, mCurItem - 1);
        int last = Math.min(count - 1, mCurItem + 1);
        for (ItemInfo ii : new ArrayList<ItemInfo>(mItems)) {
            if (ii.position < first || ii.position > last) {
                mItems.remove(ii);
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int p = first; p <= last; p++) {
            if (infoForPosition(p) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = p;
                ii.object = mAdapter.instantiateItem(this, p);
                mItems.add(ii);
            }
        }
        requestLayout();
    }

    private void dataSetChanged() {
        for (ItemInfo ii : new ArrayList<ItemInfo>(mItems)) {
            int position = mAdapter.getItemPosition(ii.object);
            if (position == HtcPagerAdapter.POSITION_NONE) {
                mItems.remove(ii);
                mAdapter.destroyItem(this, ii.position, ii.object);
            } else if (position >= 0) {
                ii.position = position;
            }
        }
        int item = Math.max(0, Math.min(mCurItem, mAdapter.getCount() - 1));
        boolean changed = item != mCurItem;
        mCurItem = item;
        populate();
        scrollToItem(item);
        if (changed && mInternalPageChangeListener != null) {
            mInternalPageChangeListener.onPageSelected(item);
        }
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    private void scrollToItem(int item) {
        if (mOrientation == 0) {
            scrollTo(item * getWidth(), 0);
        } else {
            scrollTo(0, item * getHeight());
        }
    }

    private void smoothScrollToItem(int item) {
        final boolean horizontal = mOrientation == 0;
        int from = horizontal ? getScrollX() : getScrollY();
        int to = item * (horizontal ? getWidth() : getHeight());
        if (from == to) {
            setScrollState(0);
            return;
        }
        setScrollState(2);
        final ValueAnimator settle = ValueAnimator.ofInt(from, to);
        settle.setDuration(computeDuration(horizontal ? to - from : 0, horizontal ? 0 : to - from, 0, 0));
        settle.setInterpolator(createInterpolator());
        settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                scrollTo(horizontal ? value : 0, horizontal ? 0 : value);
            }
        });
        settle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mSettle == settle) {
                    mSettle = null;
                    setScrollState(0);
                }
            }
        });
        mSettle = settle;
        settle.start();
    }

    private void endSettle() {
        if (mSettle != null) {
            mSettle.end();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return false;
        }
        handleTouch(ev);
        return true;
    }

    /**
     * Past the touch slop along the paging axis the pages follow the finger (state 1); on release
     * the pager settles on the nearest page, or on the next one in the direction of a fling.
     */
    private boolean handleTouch(MotionEvent ev) {
        boolean horizontal = mOrientation == 0;
        float motion = horizontal ? ev.getX() : ev.getY();
        int action = ev.getActionMasked();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mVelocityTracker.clear();
            mInitialMotion = motion;
            mLastMotion = motion;
            mIsBeingDragged = false;
        }
        mVelocityTracker.addMovement(ev);
        if (action == MotionEvent.ACTION_MOVE && !mIsBeingDragged
                && Math.abs(motion - mInitialMotion) > mTouchSlop) {
            mIsBeingDragged = true;
            mLastMotion = mInitialMotion + (motion > mInitialMotion ? mTouchSlop : -mTouchSlop);
            if (mSettle != null) {
                // A drag catches a running settle where it is.
                ValueAnimator settle = mSettle;
                mSettle = null;
                settle.cancel();
            }
            setScrollState(1);
        }
        int size = horizontal ? getWidth() : getHeight();
        int scroll = horizontal ? getScrollX() : getScrollY();
        if (mIsBeingDragged && action == MotionEvent.ACTION_MOVE) {
            // The pages follow the finger, kept within the current page's neighbours.
            int first = Math.max(0, mCurItem - 1) * size;
            int last = Math.min(mAdapter.getCount() - 1, mCurItem + 1) * size;
            scroll = Math.max(first, Math.min(scroll + (int) (mLastMotion - motion), last));
            scrollTo(horizontal ? scroll : 0, horizontal ? 0 : scroll);
            mLastMotion = motion;
        } else if (mIsBeingDragged
                && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            mIsBeingDragged = false;
            mVelocityTracker.computeCurrentVelocity(1000);
            float velocity = horizontal ? mVelocityTracker.getXVelocity() : mVelocityTracker.getYVelocity();
            float page = scroll / (float) size;
            int target = Math.round(page);
            if (Math.abs(velocity) > mMinimumVelocity) {
                target = (int) (velocity > 0 ? Math.floor(page) : Math.ceil(page));
            }
            setCurrentItem(target, true);
        }
        return mIsBeingDragged;
    }

    /** Tells the pager's listener and each page that listens how far the pages are from view. */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int size = mOrientation == 0 ? getWidth() : getHeight();
        if (size <= 0 || mAdapter == null) {
            return;
        }
        int scroll = mOrientation == 0 ? l : t;
        int position = (int) Math.floor(scroll / (float) size);
        if (mInternalPageChangeListener != null) {
            mInternalPageChangeListener.onPageScrolled(position, (scroll - position * size) / (float) size,
                    scroll - position * size);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = infoForChild(child);
            if (ii != null && child instanceof OnPageChangeListener) {
                int pixels = scroll - ii.position * size;
                float offset = Math.max(-1f, Math.min(1f, pixels / (float) size));
                ((OnPageChangeListener) child).onPageScrolled(ii.position, offset, pixels);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    /** Each page fills the pager, placed at its position along the paging axis. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = mAdapter == null ? null : infoForChild(child);
            int x = ii != null && mOrientation == 0 ? ii.position * (r - l) : 0;
            int y = ii != null && mOrientation != 0 ? ii.position * (b - t) : 0;
            child.layout(x, y, x + r - l, y + b - t);
        }
        if (mSettle == null) {
            scrollToItem(mCurItem);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }
}
