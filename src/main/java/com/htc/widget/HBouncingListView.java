/*
 * A list view that, when bouncing is enabled, lets the user drag past the first or last item with
 * halved movement and then animates the list back to that edge. Touch dispatch arms per-edge
 * overscroll flags on ACTION_DOWN when an end item already sits at its edge, and records the
 * content extent when the content is shorter than the view. The boundary getters read those flags
 * to widen the allowed overscroll. On release, onUp or the fling runnable's endFling picks a
 * snap-back distance and runs it through startByDistance. isHorizontalStyle() decides which pair
 * of flags and coordinates applies everywhere.
 */
package com.htc.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Filterable;

import com.htc.htcjavaflag.HtcBuildFlag;

public class HBouncingListView extends HtcListViewCore2
{
    private static boolean localLOGV = HtcBuildFlag.Htc_DEBUG_flag;
    private static final String LOG_TAG = "HtcBouncingList";

    /**
     * Content extent from the first child's leading edge to the last child's trailing edge, set on
     * ACTION_DOWN. It holds the real value only when position 0 is shown and the children fit
     * inside the view; otherwise it is Integer.MAX_VALUE. The MAX_VALUE case makes the min in the
     * bottom or right snap-back always pick the screen-based distance.
     */
    private int mChildrenTotalHeight = Integer.MAX_VALUE;
    private int mChildrenTotalWidth = Integer.MAX_VALUE;
    /**
     * Per-edge overscroll allowances read by the boundary getters. ACTION_DOWN and startByDistance
     * arm them; up, cancel, selection jumps, resurrectSelection and fling start clear them.
     */
    private boolean mEnableScrollOverLeftBoundary = false;
    private boolean mEnableScrollOverRightBoundary = false;
    
    /**
     * Gate for all bouncing behaviour. Change it through setBouncingEnabled so the cached fling
     * runnable is rebuilt with the matching type.
     */
    protected boolean mBouncingEnabled = false;
    private boolean mEnableScrollOverTopBoundary = false;
    private boolean mEnableScrollOverBottomBoundary = false;
    
    /**
     * When true, a cancelled gesture that leaves the list past an edge requests a layout pass.
     */
    private boolean mAutoRelayoutOnActionCancel = true;
    private final float mDeceleration;
    
    public HBouncingListView(Context context)
    {
        super(context);
        // The final deceleration is derived from screen density and the platform scroll friction,
        // so each constructor repeats the same three steps.
        float density = context.getResources().getDisplayMetrics().density;
        float ppi = 385.826f * (density * 160f);
        mDeceleration = ppi * ViewConfiguration.getScrollFriction();
    }
    
    public HBouncingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        float ppi = 385.826f * (density * 160f);
        mDeceleration = ppi * ViewConfiguration.getScrollFriction();
    }
    
    public HBouncingListView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        float ppi = 385.826f * (density * 160f);
        mDeceleration = ppi * ViewConfiguration.getScrollFriction();
    }

    /**
     * Clearing all four flags makes every boundary getter fall back to the superclass value.
     */
    private void disableScrollOverBoundary()
    {
        enableScrollOverTopBoundary(false);
        enableScrollOverBottomBoundary(false);
        enableScrollOverLeftBoundary(false);
        enableScrollOverRightBoundary(false);
    }
    
    /**
     * Updates the edge flags and content-extent fields for the current gesture phase, then always
     * passes the event to the superclass dispatch and returns its result.
     */
    private boolean doTouchEvent(MotionEvent ev)
    {
        int action = ev.getAction();
        
        if (action == MotionEvent.ACTION_MOVE)
        {
            // During a move, only one edge per axis is checked. A finger before mMotionX withdraws
            // the left or top allowance, and a finger past it withdraws the right or bottom one. A
            // flag already false is left alone.
            if(isHorizontalStyle())
            {
                int x = (int) ev.getX();
                if(mMotionX > x && mEnableScrollOverLeftBoundary)
                {
                    enableScrollOverLeftBoundary(false);
                }
                else if(mMotionX < x && mEnableScrollOverRightBoundary)
                {
                    enableScrollOverRightBoundary(false);
                }
            }
            else
            {
                int y = (int) ev.getY();
                if(mMotionY > y && mEnableScrollOverTopBoundary)
                {
                    enableScrollOverTopBoundary(false);
                }
                else if(mMotionY < y && mEnableScrollOverBottomBoundary)
                {
                    enableScrollOverBottomBoundary(false);
                }
            }
        }
        else if (action == MotionEvent.ACTION_DOWN)
        {
            // Each gesture starts clean; only the edges that are already reached get re-armed
            // below.
            disableScrollOverBoundary();
            
            if (getChildCount() > 0) 
            {
                if(isHorizontalStyle())
                {
                    // The left edge counts as reached when adapter position 0 is showing and its
                    // left is at or inside the left padding. The last-child test mirrors this with
                    // getCount()-1 and the right padding.
                    if (getChildAt(0) != null)
                    {
                        //if the first item is on the boundary 
                        if (mListPadding.left - getChildAt(0).getLeft() <= 0 && getFirstVisiblePosition() == 0 ) 
                            enableScrollOverLeftBoundary(true);
                    }
                    
                    if (getChildAt(getChildCount()-1) != null)
                    {
                        //if the last item is on the boundary
                        if ((getChildAt(getChildCount()-1).getRight() - (getWidth() - mListPadding.right)) <= 0 && getLastVisiblePosition() == (getCount()-1) ) 
                            enableScrollOverRightBoundary(true);
                    }
                }
                else
                {
                    // Same reached-edge test as the horizontal case, using top and bottom padding
                    // instead of left and right.
                    if(getChildAt(0) != null)
                    {
                        //if the first item is on the boundary 
                        if (mListPadding.top - getChildAt(0).getTop() <= 0 && getFirstVisiblePosition() == 0 ) 
                            enableScrollOverTopBoundary(true);
                    }
                    if(getChildAt(getChildCount()-1) != null)
                    {
                        //if the last item is on the boundary
                        if ((getChildAt(getChildCount()-1).getBottom() - (getHeight() - mListPadding.bottom)) <= 0 && getLastVisiblePosition() == (getCount()-1) ) 
                            enableScrollOverBottomBoundary(true);
                    }
                }
            }
            
            // Content extent is only measured when position 0 is the first child; with a scrolled
            // list it is set to MAX_VALUE.
            if(isHorizontalStyle())
            {
                if (mFirstPosition != 0)
                {
                    mChildrenTotalWidth = Integer.MAX_VALUE;
                }
                else
                {
                    int childrenTotalWidth = 0;
                    
                    // With no children the extent stays 0, which is below any positive width and
                    // is stored as 0.
                    if (getChildCount() > 0 && getChildAt(0) != null && getChildAt(getChildCount()-1) != null)
                    {
                        childrenTotalWidth = getChildAt(getChildCount()-1).getRight() - getChildAt(0).getLeft();
                    }
                    
                    if (childrenTotalWidth < getWidth())
                    {
                        mChildrenTotalWidth = childrenTotalWidth;
                    }
                    else
                    {
                        mChildrenTotalWidth = Integer.MAX_VALUE;
                    }
                }
                
                if (localLOGV)
                {
                    Log.v(LOG_TAG, "mChildrenTotalHeight = "+mChildrenTotalHeight+", childrenCount = "+getChildCount());
                }
            }
            else
            {
                if (mFirstPosition != 0)
                {
                    mChildrenTotalHeight = Integer.MAX_VALUE;
                }
                else
                {
                    int childrenTotalHeight = 0;
                    
                    // Example: first child top 10 and last child bottom 310 give 300. In a 500 px
                    // view, 300 is stored; in a 250 px view, MAX_VALUE is stored.
                    if (getChildCount() > 0 && getChildAt(0) != null && getChildAt(getChildCount()-1) != null)
                    {
                        childrenTotalHeight = getChildAt(getChildCount()-1).getBottom() - getChildAt(0).getTop();
                    }
                    
                    if (childrenTotalHeight < getHeight())
                    {
                        mChildrenTotalHeight = childrenTotalHeight;
                    }
                    else
                    {
                        mChildrenTotalHeight = Integer.MAX_VALUE;
                    }
                }
                
                if (localLOGV)
                {
                    Log.v(LOG_TAG, "mChildrenTotalWidth = "+mChildrenTotalWidth+", childrenCount = "+getChildCount());
                }
            }
            
            if (localLOGV)
            {
                Log.i(LOG_TAG, "dispatchTouchEvent(ACTION_DOWN)");
            }
        }
        else if (action == MotionEvent.ACTION_UP)
        {
            // Only the flags are reset here; the snap-back for a release past an edge comes from
            // onUp.
            disableScrollOverBoundary();
        }
        else if (action == MotionEvent.ACTION_CANCEL)
        {
            // A cancel clears the flags. If the children are still past an edge and auto relayout
            // is on, it asks for a layout pass.
            disableScrollOverBoundary();
            
            if (localLOGV)
            {
                Log.i(LOG_TAG, "dispatchTouchEvent(ACTION_CANCEL)");
            }
            if(isHorizontalStyle())
            {
                if(isAutoRelayoutOnActionCancel() && (isOverLeftBoundary() || isOverRightBoundary()))
                {
                    requestLayout();
                }
            }
            else
            {
                if(isAutoRelayoutOnActionCancel() && (isOverTopBoundary() || isOverBottomBoundary()))
                {
                    requestLayout();
                }
            }
            
        }
        
        // The superclass dispatch runs for every action after this bookkeeping.
        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * While the list is already past the top or left edge and the drag pulls further that way
     * (positive delta), both deltas are halved, giving resistance. The bottom or right edge does
     * the same for negative deltas. Integer division rounds toward zero, so 15 becomes 7 and -3
     * becomes -1. A zero incremental delta skips the superclass call entirely.
     */
    private void doTrackMotionScrollWithConstrain(int deltaY, int incrementalDeltaY)
    {
        if (incrementalDeltaY != 0)
        {
            if(isHorizontalStyle())
            {
                if (deltaY > 0 && isOverLeftBoundary())
                {
                    super.trackMotionScrollWithConstrain(deltaY / 2, incrementalDeltaY / 2);
                }
                else if(deltaY < 0 && isOverRightBoundary())
                {
                    super.trackMotionScrollWithConstrain(deltaY / 2, incrementalDeltaY / 2);
                }
                else
                {
                    super.trackMotionScrollWithConstrain(deltaY, incrementalDeltaY);
                }
            }
            else
            {
                if (deltaY > 0 && isOverTopBoundary())
                {
                    super.trackMotionScrollWithConstrain(deltaY / 2, incrementalDeltaY / 2);
                }
                else if(deltaY < 0 && isOverBottomBoundary())
                {
                    super.trackMotionScrollWithConstrain(deltaY / 2, incrementalDeltaY / 2);
                }
                else
                {
                    super.trackMotionScrollWithConstrain(deltaY, incrementalDeltaY);
                }
            }
        }
    }
    
    /**
     * All four setters log the same tag and text, so the log does not show which edge changed.
     */
    private void enableScrollOverBottomBoundary(boolean enable)
    {
        if (localLOGV)
        {
            Log.i("enableScrollOverBoundary","enableScrollOverBoundary(" + enable + ")");
        }
        
        mEnableScrollOverBottomBoundary = enable;
    }
    
    private void enableScrollOverLeftBoundary(boolean enable)
    {
        if (localLOGV)
        {
            Log.i("enableScrollOverBoundary","enableScrollOverBoundary(" + enable + ")");
        }
        
        mEnableScrollOverLeftBoundary = enable;
    }
    
    private void enableScrollOverRightBoundary(boolean enable)
    {
        if (localLOGV)
        {
            Log.i("enableScrollOverBoundary","enableScrollOverBoundary(" + enable + ")");
        }
        
        mEnableScrollOverRightBoundary = enable;
    }
    
    private void enableScrollOverTopBoundary(boolean enable)
    {
        if (localLOGV)
        {
            Log.i("enableScrollOverBoundary","enableScrollOverBoundary(" + enable + ")");
        }
        
        mEnableScrollOverTopBoundary = enable;
    }
    
    /**
     * True only when the last adapter item is laid out and its bottom sits above the inner bottom
     * edge (height minus bottom padding and border), that is, when a gap shows below the last
     * item. This check uses mItemCount, while doTouchEvent uses getCount().
     */
    private boolean isOverBottomBoundary()
    {
        return getChildCount() != 0 && mFirstPosition+getChildCount() == mItemCount && 
        getChildAt(getChildCount()-1) != null && (getChildAt(getChildCount()-1).getBottom() < (getHeight() - mListPadding.bottom - getBottomBorderHeight()));
    }
    
    /**
     * True when position 0 is the first child and its left lies right of the left padding plus
     * border, that is, when a gap shows before the first item.
     */
    private boolean isOverLeftBoundary()
    {
        return getChildCount() != 0 && mFirstPosition == 0 && 
        getChildAt(0) != null && (getChildAt(0).getLeft() > (mListPadding.left + getLeftBorderWidth()));
    }
    
    /**
     * Mirrors isOverBottomBoundary on the horizontal axis, comparing the last child's right with
     * width minus right padding and border.
     */
    private boolean isOverRightBoundary()
    {
        return getChildCount() != 0 && mFirstPosition+getChildCount() == mItemCount && 
        getChildAt(getChildCount()-1) != null &&  (getChildAt(getChildCount()-1).getRight() < (getWidth() - mListPadding.right - getRightBorderWidth())); 
    }
    
    /**
     * Mirrors isOverLeftBoundary vertically: position 0 is first and its top lies below the top
     * padding plus border.
     */
    private boolean isOverTopBoundary()
    {
        return getChildCount() != 0 && mFirstPosition == 0 && 
        getChildAt(0) != null && getChildAt(0).getTop() > (mListPadding.top + getTopBorderHeight());
    }
    
    /**
     * With bouncing off, events skip all edge bookkeeping and go straight to the superclass.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (mBouncingEnabled)
        {
			return doTouchEvent(ev);
        }
        else
        {
            return super.dispatchTouchEvent(ev);
        }
    }
    
    @Override
    boolean enableStopScrollNow() {
        return super.enableStopScrollNow();
    }
    
    /**
     * When armed, the allowed overscroll is half the inner height. Example: height 800, top and
     * bottom padding 20, no borders gives (800-40)/2 = 380. The top, left and right getters use
     * the same halving of the inner size.
     */
    @Override
    int getBottomBoundary()
    {
        if (mBouncingEnabled && mEnableScrollOverBottomBoundary)
        {
            return (getHeight() - mListPadding.top - mListPadding.bottom - getTopBorderHeight() -getBottomBorderHeight())/2;
        }
        else
        {
            return super.getBottomBoundary();
        }
    }

    /**
     * onUp and onScrollToBoundary rely on this returning a BouncingFlingRunnable whenever bouncing
     * is on; onUp casts the cached runnable to that type.
     */
    @Override
    FlingRunnable getDefaultFlingRunnable()
    {
        if(mBouncingEnabled)
        {
            return new BouncingFlingRunnable();
        }
        else
        {
            return new FlingRunnable();
        }
    }
    
    @Override
    int getLeftBoundary()
    {
        if (mBouncingEnabled && mEnableScrollOverLeftBoundary)
        {
            return (getWidth() - mListPadding.left - mListPadding.right - getLeftBorderWidth() -getRightBorderWidth())/2;
        }
        else
        {
            return super.getLeftBoundary();
        }
    }
    
    @Override
    int getRightBoundary()
    {
        if (mBouncingEnabled && mEnableScrollOverRightBoundary)
        {
            return (getWidth() - mListPadding.left - mListPadding.right - getLeftBorderWidth() -getRightBorderWidth())/2;
        }
        else
        {
            return super.getRightBoundary();
        }
    }
    
    @Override
    int getTopBoundary()
    {
        if (mBouncingEnabled && mEnableScrollOverTopBoundary)
        {
            return (getHeight() - mListPadding.top - mListPadding.bottom -  getTopBorderHeight() -getBottomBorderHeight())/2;
        }
        else
        {
            return super.getTopBoundary();
        }
    }

    public boolean isAutoRelayoutOnActionCancel()
    {
        return mAutoRelayoutOnActionCancel;
    }
    
    /**
     * If the list is already past an edge on the current axis, the fling velocity is dropped and
     * onUp's snap-back runs instead. Otherwise the runnable is created on first use, the fling
     * state is reported, and the fling starts with the velocity negated.
     */
    @Override
    void onFling(int velocity)
    {
        if ((!isHorizontalStyle() && (isOverTopBoundary() || isOverBottomBoundary())) || 
            (isHorizontalStyle() && (isOverLeftBoundary() || isOverRightBoundary())))
        {
            onUp();
        }
        else
        {
            if (mFlingRunnable == null)
            {
                mFlingRunnable = getDefaultFlingRunnable();
            }
    
            reportScrollStateChange(2); // fling state
            mFlingRunnable.start(-velocity);
        }
    }

    /**
     * With bouncing, the superclass handling runs first. A fling still in touch mode 4 is then
     * ended through endFling, which for the bouncing runnable may start a snap-back instead of
     * stopping.
     */
    @Override
    void onScrollToBoundary()
    {
        if (localLOGV)
        {
            Log.v(LOG_TAG, "onScrollToBoundary()");
        }
        
        if(mBouncingEnabled)
        {
            super.onScrollToBoundary();
        
            if (mFlingRunnable != null && mTouchMode == 4) // fling touch mode
            {
                mFlingRunnable.endFling();
                if (localLOGV)
                {
                    Log.v(LOG_TAG, "onScrollToBoundary()");
                }
            }
        }
        else
        {
            super.onScrollToBoundary();
        }
    }
    
    /**
     * Picks a snap-back on release. A gap at the top or left scrolls by exactly that gap: a first
     * child top of 60 with padding 10 gives 50. A gap at the bottom or right scrolls by the
     * smaller of the gap below the last item and the distance that returns short content to the
     * top.
     */
    @Override
    void onUp()
    {
        if(!mBouncingEnabled)
        {
            super.onUp();
            return;
        }
        
        if (mFlingRunnable == null)
        {
            mFlingRunnable = getDefaultFlingRunnable();
        }
        
        if(isHorizontalStyle())
        {
            if (isOverLeftBoundary() && getChildAt(0) != null)
            {
                ((BouncingFlingRunnable) mFlingRunnable).startByDistance(getChildAt(0).getLeft() - mListPadding.left - getLeftBorderWidth());
            }
            else if(isOverRightBoundary())
            {
                if (getChildAt(getChildCount()-1) !=null)
                {
                    int scrollDistance = (getWidth() - mListPadding.right) - getChildAt(getChildCount()-1).getRight() - getRightBorderWidth();
                    // Example for short content: width 500, no padding or borders, content 300,
                    // last right dragged to 200. scrollDistance is 300 and deltaTotal is 100, so
                    // the throw of -100 puts the first item back at the left edge.
                    int deltaTotal = mChildrenTotalWidth - getChildAt(getChildCount()-1).getRight() + mListPadding.left + getLeftBorderWidth();
                    int throwDistance = (deltaTotal < scrollDistance) ? deltaTotal : scrollDistance;
                    
                    ((BouncingFlingRunnable) mFlingRunnable).startByDistance(-throwDistance);
                }
            }
            else
            {
                // Neither edge is crossed, so the flags are cleared and normal release handling
                // runs.
                disableScrollOverBoundary();
                super.onUp();
            }
        }
        else
        {
            if (isOverTopBoundary() && getChildAt(0) != null)
            {
                ((BouncingFlingRunnable) mFlingRunnable).startByDistance(getChildAt(0).getTop() - mListPadding.top - getTopBorderHeight());
            }
            else if(isOverBottomBoundary())
            {
                if (getChildAt(getChildCount()-1) !=null)
                {
                    int scrollDistance = (getHeight() - mListPadding.bottom) - getChildAt(getChildCount()-1).getBottom() - getBottomBorderHeight();
                    // Example: height 500, no padding or borders, content 300, last bottom dragged
                    // to 200. scrollDistance is 300 and deltaTotal is 100, so
                    // startByDistance(-100) realigns the first item with the top rather than the
                    // last item with the bottom.
                    int deltaTotal = mChildrenTotalHeight - getChildAt(getChildCount()-1).getBottom() + mListPadding.top + getTopBorderHeight();
                    int throwDistance = (deltaTotal < scrollDistance) ? deltaTotal : scrollDistance;
                    
                    ((BouncingFlingRunnable) mFlingRunnable).startByDistance(-throwDistance);
                }
            }
            else
            {
                disableScrollOverBoundary();
                super.onUp();
            }
        }
    }
    
    /**
     * Flags are cleared first so the superclass recomputes the selection with ordinary boundaries.
     */
    @Override
    boolean resurrectSelection()
    {
        disableScrollOverBoundary();
        return super.resurrectSelection();
    }
    
    public void setAutoRelayoutOnActionCancel(boolean enable)
    {
        mAutoRelayoutOnActionCancel = enable;
    }

    /**
     * Dropping the cached runnable makes the next getDefaultFlingRunnable call create the type
     * that matches the new setting.
     */
    public void setBouncingEnabled(boolean enabled)
    {
        mBouncingEnabled = enabled;
        mFlingRunnable = null;
    }
        
    /**
     * Non-null text is sent to the adapter's filter when the adapter is Filterable. Null text or
     * another adapter type does nothing, and the superclass implementation is not called.
     */
    @Override
    public void setFilterText(String filterText) 
    {
        if (filterText != null && getAdapter() instanceof Filterable) 
        {
            ((Filterable) getAdapter()).getFilter().filter(filterText);
        }
    }
        
    /**
     * Overscroll allowances are cleared before a programmatic jump so the boundary getters return
     * the superclass limits during repositioning.
     */
    @Override    
    public void setSelectionFromLeft(int position, int x) 
    {
        disableScrollOverBoundary();
        super.setSelectionFromLeft(position, x);
    }

    @Override
    public void setSelectionFromTop(int position, int y) 
    {
        disableScrollOverBoundary();
        super.setSelectionFromTop(position, y);
    }
    
    /**
     * When click animation is enabled and the resource loads, the given drawable is replaced by a
     * StateListDrawable tinted with the overlay colour using SRC_ATOP. That drawable shows the
     * resource only when focused and not pressed; a negative state id means the state must be
     * absent. The selector is also drawn on top. If the resource is null, the caller's drawable is
     * used unchanged.
     */
    @Override
    public void setSelector(Drawable sel)
    {
    	if(mClickAnimationEnabled)
        {
			int resId = 34079019;
			Drawable cl = getContext().getResources().getDrawable(resId);
			if(cl!=null)
			{
				int colorTheme = HtcButtonUtil.getOverlayColor(this.getContext(), null);
				
				StateListDrawable sl = new StateListDrawable();
				sl.setColorFilter(new PorterDuffColorFilter(colorTheme, PorterDuff.Mode.SRC_ATOP));
				sel = sl;
				
				sl.mutate();
				sl.addState(new int[] { android.R.attr.state_focused, -android.R.attr.state_pressed }, cl);
				setDrawSelectorOnTop(true);
			}
        }    	
        
    	super.setSelector(sel);
    }
        
    /**
     * With bouncing on, drag deltas pass through the halving logic; otherwise they go straight to
     * the superclass.
     */
    @Override
    void trackMotionScrollWithConstrain(int dx, int incrementalDeltaX)
    {
        if (mBouncingEnabled)
        {
            doTrackMotionScrollWithConstrain(dx, incrementalDeltaX);
        }
        else
        {
            super.trackMotionScrollWithConstrain(dx, incrementalDeltaX);
        }
    }
    
    /**
     * Fling runnable that adds snap-back. The four check flags say which edges may still start a
     * snap-back within the current animation. They keep one animation from re-triggering itself
     * forever; start sets them and startByDistance sets them by direction.
     */
    private class BouncingFlingRunnable extends FlingRunnable
    {
        private boolean isNeedCheckOverTop = true;
        private boolean isNeedCheckOverBottom = true;
        private boolean isNeedCheckOverLeft = true;
        private boolean isNeedCheckOverRight = true;
        
        /**
         * Called when the scroller finishes or motion stops. A top or left gap is checked first,
         * then a bottom or right gap. Each branch that fires clears its own flag, so the end of
         * that snap-back falls through to the idle branch. A top or left snap-back clears both
         * flags, so nothing follows it.
         */
        @Override
        protected void endFling()
        {
            if(isHorizontalStyle())
            {
                if (isNeedCheckOverLeft && isOverLeftBoundary())
                {
                    isNeedCheckOverLeft = false;
                    isNeedCheckOverRight = false;
                    if (getChildAt(0) != null)
                    {
                        startByDistance(getChildAt(0).getLeft() - mListPadding.left - getLeftBorderWidth());
                    }
                }
                else if(isNeedCheckOverRight && isOverRightBoundary())
                {
                    isNeedCheckOverRight = false;
                    if (getChildAt(getChildCount()-1) !=null)
                    {
                        int scrollDistance = (getWidth() - mListPadding.right) - getRightBorderWidth() - getChildAt(getChildCount()-1).getRight();
                        int deltaTotal = mChildrenTotalWidth - getChildAt(getChildCount()-1).getRight() + mListPadding.left + getLeftBorderWidth();
                        int throwDistance = (deltaTotal < scrollDistance) ? deltaTotal : scrollDistance;
                        
                        startByDistance(-throwDistance);
                    }
                }
                else
                {
                    // Finishing: rest touch mode, idle state reported, scrolling cache cleared,
                    // edge flags dropped.
                    mTouchMode = -1; // rest touch mode
                    reportScrollStateChange(0); // idle state
                    clearScrollingCache();
                    disableScrollOverBoundary();
                }
            }
            else
            {
                if (isNeedCheckOverTop && isOverTopBoundary())
                {
                    isNeedCheckOverTop = false;
                    isNeedCheckOverBottom = false;
                    if (getChildAt(0) != null)
                    {
                        startByDistance(getChildAt(0).getTop() - mListPadding.top - getTopBorderHeight());
                    }
                }
                else if(isNeedCheckOverBottom && isOverBottomBoundary())
                {
                    isNeedCheckOverBottom = false;
                    if (getChildAt(getChildCount()-1) !=null)
                    {
                        int scrollDistance = (getHeight() - mListPadding.bottom) - getBottomBorderHeight() - getChildAt(getChildCount()-1).getBottom();
                        int deltaTotal = mChildrenTotalHeight - getChildAt(getChildCount()-1).getBottom() + mListPadding.top + getTopBorderHeight();
                        int throwDistance = (deltaTotal < scrollDistance) ? deltaTotal : scrollDistance;
                        
                        startByDistance(-throwDistance);
                    }
                }
                else
                {
                    mTouchMode = -1; // rest touch mode
                    reportScrollStateChange(0); // idle state
                    clearScrollingCache();
                    disableScrollOverBoundary();
                }
            }
        }
        
        /**
         * One animation frame: advance the scroller, apply the change as a scroll, then either
         * post the next frame or finish through endFling.
         */
        @Override
        public void run()
        {
            boolean more = false;
            final HtcScroller scroller = mScroller;
            
            // A touch mode other than fling means something else took over, so the frame stops
            // without calling endFling.
            if(mTouchMode != 4) // fling touch mode
            {
                return;
            }
            
            if (mItemCount == 0 || getChildCount() == 0)
            {
                endFling();
                return;
            }
            
            if(isHorizontalStyle())
            {
                // After a snap-back with negative distance, only the left or top check is still
                // on. If that move carries short content past the leading edge, the frame ends at
                // once so endFling snaps it back to that edge.
                if (isNeedCheckOverLeft && !isNeedCheckOverRight && isOverLeftBoundary())  // bounce back once the left edge is passed
                {
                    endFling();
                    return;
                }
            }
            else
            {
                if (isNeedCheckOverTop && !isNeedCheckOverBottom && isOverTopBoundary())  // bounce back once the top edge is passed
                {
                    endFling();
                    return;
                }
            }

            boolean more1 = scroller.computeScrollOffset();
            final int y = scroller.getCurrY();
            final int x = scroller.getCurrX();
            
            if(isHorizontalStyle())
            {
                // The delta is the previous position minus the current one. It is clamped to one
                // pixel less than the inner width, so a single frame never moves more than a
                // view's worth of content.
                int delta = mLastFlingX - x;
                
                if (delta > 0)
                {
                    // The first child anchors a positive delta and the last child a negative one.
                    // After trackMotionScroll, an anchor left that differs from mMotionViewNewLeft
                    // stops the animation.
                    mMotionPosition = mFirstPosition;
                    final View d = getChildAt(0);
                    if (d != null) 
                    {
                        mMotionViewOriginalLeft = d.getLeft();
                    }
                    
                    delta = Math.min(getWidth() - mPaddingRight - mPaddingLeft - 1, delta);
                }
                else
                {
                    int offsetToLast = getChildCount() - 1;
                    mMotionPosition = mFirstPosition + offsetToLast;
                    final View d = getChildAt(offsetToLast);
                    
                    if (d != null)
                    {
                        mMotionViewOriginalLeft = d.getLeft();
                    }
                    
                    delta = Math.max(-(getWidth() - mPaddingRight - mPaddingLeft - 1), delta);
                }
    
                trackMotionScroll(delta, delta);
                more = more1;
                View motionView = getChildAt(mMotionPosition - mFirstPosition);    
                
                if (motionView != null && motionView.getLeft() != mMotionViewNewLeft)
                {
                    more = false;
                }
            }
            else
            {
                // Vertical twin of the horizontal step: same delta sign, inner-height clamp, and
                // anchor check against mMotionViewNewTop.
                int delta = mLastFlingY - y;
                
                if (delta > 0)
                {
                    mMotionPosition = mFirstPosition;
                    final View d = getChildAt(0);
                    
                    if (d != null)
                    {
                        mMotionViewOriginalTop = d.getTop();
                    }
                    
                    delta = Math.min(getHeight() - mPaddingBottom - mPaddingTop - 1, delta);
                }
                else
                {
                    int offsetToLast = getChildCount() - 1;
                    mMotionPosition = mFirstPosition + offsetToLast;
                    final View d = getChildAt(offsetToLast);
    
                    if (d != null)
                    {
                        mMotionViewOriginalTop = d.getTop();
                    }
    
                    delta = Math.max(-(getHeight() - mPaddingBottom - mPaddingTop - 1), delta);
                }
    
                trackMotionScroll(delta, delta);
                more = more1;
                View motionView = getChildAt(mMotionPosition - mFirstPosition);    
                if (motionView != null && motionView.getTop() != mMotionViewNewTop)
                {
                    more = false;
                }
            }    
    
            // Only a continuing frame stores the new scroller position as the baseline for the
            // next delta.
            if (more)
            {
                if(isHorizontalStyle())
                {
                    mLastFlingX = x;
                }
                else
                {
                    mLastFlingY = y;
                }
                
                postOnAnimation(this);
            }
            else
            {
                endFling();
            }
        }
        
        /**
         * A normal fling re-enables both snap-back checks on the current axis. It also drops the
         * overscroll allowances so the fling starts under ordinary limits.
         */
        @Override
        public void start(int initialVelocity)
        {
            if(isHorizontalStyle())
            {
                isNeedCheckOverLeft = true;
                isNeedCheckOverRight = true;
            }
            else
            {
                isNeedCheckOverTop = true;
                isNeedCheckOverBottom = true;
            }
            
            disableScrollOverBoundary(); //disable when fling start
            super.start(initialVelocity);
        }
        
        /**
         * Scrolls the scroller from 0 to distance over 500 ms, and run turns each step into an
         * opposite-signed delta. A positive distance (top or left gap) disables both checks, so
         * the next endFling goes idle. A negative one keeps only the leading-edge check, for the
         * overshoot test in run. Both edges on the axis are armed so the boundary getters let the
         * animation cross them, and touch mode 4 is set so run does not bail out.
         */
        public void startByDistance(int distance)
        {
            if(isHorizontalStyle())
            {
                if (distance >= 0)
                {
                    isNeedCheckOverLeft = false;
                    isNeedCheckOverRight = false;
                }
                else
                {
                    isNeedCheckOverLeft = true;
                    isNeedCheckOverRight = false;
                }
                
                if (localLOGV)
                {
                    Log.v(LOG_TAG, "startByDistance("+distance+")");
                }
            
                mLastFlingX = 0;
                mScroller.startScroll(mLastFlingX, 0, distance, 0, 500);
                mTouchMode = 4; // fling touch mode
            
                enableScrollOverLeftBoundary(true);
                enableScrollOverRightBoundary(true);
            
            }
            else
            {
                if (distance >= 0)
                {
                    isNeedCheckOverTop = false;
                    isNeedCheckOverBottom = false;
                }
                else
                {
                    isNeedCheckOverTop = true;
                    isNeedCheckOverBottom = false;
                }
                
                if (localLOGV)
                {
                    Log.v(LOG_TAG, "startByDistance("+distance+")");
                }
            
                mLastFlingY = 0;
                mScroller.startScroll(0, mLastFlingY, 0, distance, 500); // 500 ms
                mTouchMode = 4; // fling touch mode
                
                enableScrollOverTopBoundary(true);
                enableScrollOverBottomBoundary(true);
            
            }
            postOnAnimation(this);
        }
    }
}
