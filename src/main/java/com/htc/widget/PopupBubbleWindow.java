/*
 * Shows a content view as a floating bubble with a pointer triangle beside an anchor view, adding
 * it straight to the WindowManager rather than going through PopupWindow. showAsDropDown measures
 * the content and builds window parameters for the body. preparePopup wraps the content in a
 * PopupBubbleViewContainer when a background exists. findDropDownPosition then places the body,
 * and only after that findTrianglePosition places the triangle inside the body's edges.
 * fixDrawingPosition merges both rectangles into one window and sets where the triangle sits
 * inside the container. mExpandDirection, dropdownLayout, triangleLayout and the location scratch
 * arrays are shared by all these steps. A scroll listener on the anchor repeats the positioning
 * and pushes it through update, and dismiss removes the window and notifies the dismiss listener.
 */
package com.htc.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

public class PopupBubbleWindow
{
    /**
     * Static switch read by findDropDownPosition to choose between the tablet and phone placement
     * routines; being static, it applies to every instance at once.
     */
    private static boolean IS_TABLET = false;
    private Context mContext;
    /**
     * Substituted whenever a computed body height is exactly zero, just before the window is added
     * or updated, so the window manager never gets a zero-height window.
     */
    private final int minWindowHeight = 100;
    private WindowManager mWindowManager;
    /**
     * Last triangle parameters produced by findTrianglePosition; update and the scroll listener
     * compare against and reposition this same object.
     */
    private WindowManager.LayoutParams triangleLayout;
    /**
     * Last body-only parameters produced by findDropDownPosition; the window itself gets a merged
     * copy from fixDrawingPosition, so this object keeps the body geometry for later change
     * checks.
     */
    private WindowManager.LayoutParams dropdownLayout;
    /**
     * Set false once the view is handed to addView and back to true only after removeViewImmediate
     * returns without throwing.
     */
    private boolean isViewRemove = true;
    /**
     * The view actually added to the window: a PopupBubbleViewContainer when a background is set,
     * otherwise the bare content view; endDismissAnimation sets it back to null.
     */
    private View mPopupView;
    
    private Drawable mBackground;
    private Drawable mTriangle;
    private Drawable mBelowTriangledDrawable;
    private Drawable mExpandRightTriangledDrawable;
    private Drawable mExpandLeftTriangledDrawable;
    private View mContentView;
    private PopupWindow.OnDismissListener mOnDismissListener;
    private int mWidth;
    private int mLastWidth;
    private int mHeight;
    private int mLastHeight;
    /**
     * Width and height modes: -2 makes showAsDropDown measure the content and add background
     * padding, -1 is passed straight into the window parameters, and in update any negative mode
     * replaces the stored last size.
     */
    private int mWidthMode;
    private int mHeightMode;
    private boolean mIsShowing;
    private boolean mIsDropdown;
    /**
     * -1 means computeAnimationResource picks an animation from the expand direction and triangle
     * position; any other value is used as is for every direction.
     */
    private int mAnimationStyle = -1;
    /**
     * Starts as the system status bar dimension but is overwritten with the top of the anchor's
     * visible display frame each time a position is computed; later clamps use that latest value.
     */
    private int status_bar_height = 0;
    /**
     * Body size captured by preparePopup before positioning; the placement math uses these rather
     * than the possibly clamped parameter width and height.
     */
    private int mPopupWidth;
    private int mPopupHeight;
    private View.OnTouchListener mTouchInterceptor;
    private HtcListView mListView;
    /**
     * All width limits start at -2 and are replaced by initLimit with pixel values derived from
     * the screen size, margins and background padding.
     */
    private int mMaxWidth = -2;
    private int mMinWidth = -2;
    private int mMaxContentWidth = -2;
    private int mMinContentWidth = -2;
    private int mMinFooterContentWidth = -2;
    /**
     * When positive, the check methods clamp this width instead of the width they are given.
     */
    private int mCustomizedContentWidth = -2;
    private int mInputMethodMode = PopupWindow.INPUT_METHOD_FROM_FOCUSABLE;
    private int mSoftInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
    private boolean mTouchable = true;
    private boolean mOutsideTouchable = false;
    private boolean mClippingEnabled = true;
    private boolean mClipToScreen;
    private boolean mFocusable;
    private int mSplitTouchEnabled = -1;
    private boolean mAllowScrollingAnchorParent = true;
    /**
     * Held weakly so the popup does not keep the anchor alive; the scroll listener and
     * unregisterForScrollChanged both tolerate a cleared reference.
     */
    private WeakReference<View> mAnchor;
    /**
     * On every scroll of the anchor's view tree it recomputes the body position and then the
     * triangle position with the saved offsets, and calls update with force set so the window is
     * relaid even though the position already matches dropdownLayout; passing -1 for width and
     * height skips the size branches. It does nothing until a show has produced both parameter
     * objects.
     */
    private final ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener()
    {
        public void onScrollChanged()
        {
            View anchor = null;
            if (PopupBubbleWindow.this.mAnchor != null)
                anchor = (View)PopupBubbleWindow.this.mAnchor.get(); 
            if ((anchor != null) && (PopupBubbleWindow.this.mPopupView != null) && (PopupBubbleWindow.this.dropdownLayout != null) && (PopupBubbleWindow.this.triangleLayout != null))
            {
                PopupBubbleWindow.this.findDropDownPosition(anchor, PopupBubbleWindow.this.dropdownLayout, PopupBubbleWindow.this.mAnchorXoff, PopupBubbleWindow.this.mAnchorYoff);
                PopupBubbleWindow.this.findTrianglePosition(anchor, PopupBubbleWindow.this.triangleLayout, PopupBubbleWindow.this.mAnchorXoff, PopupBubbleWindow.this.mAnchorYoff);
                PopupBubbleWindow.this.update(PopupBubbleWindow.this.dropdownLayout.x, PopupBubbleWindow.this.dropdownLayout.y, -1, -1, true);
            }
        }
    };
    /**
     * Offsets given to showAsDropDown or the anchor update; the scroll listener reuses them.
     */
    private int mAnchorXoff;
    private int mAnchorYoff;
    /**
     * Holds one of the DIRECTION_ constants; DIRECTION_DEFAULT is replaced with UP or DOWN on the
     * first positioning and then kept until setExpandDirection is called again.
     */
    private int mExpandDirection;
    /**
     * When true, computeFlags and computeTriangleFlags add FLAG_LAYOUT_IN_SCREEN.
     */
    private boolean mLayoutInScreen;
    /**
     * Scratch buffers for the anchor's window-relative and screen-relative location, refilled by
     * each positioning call and by getMaxAvailableHeight.
     */
    private int[] mDrawingLocation = new int[2];
    private int[] mScreenLocation = new int[2];
    private Rect mTempRect = new Rect();
    /**
     * Panel type, so the window is tied to the anchor's window through the token given in
     * createPopupLayout.
     */
    private int mWindowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
    private boolean mIgnoreCheekPress = false;
    /**
     * Gaps loaded from resources: the vertical one separates anchor and body when expanding up or
     * down, the horizontal one doubles as the side margin kept from the display edges, and the
     * land pair play the same roles for left and right expansion.
     */
    private int mBubbleVerticalOffset;
    private int mBubbleHerizontalOffset;
    private int mBubbleLandVerticalOffset;
    private int mBubbleLandHerizontalOffset;
    /**
     * Extra bottom margin used in the downward overflow test and by getMaxAvailableHeight; the
     * main constructor sets it to mMarginM2.
     */
    private int mBubblePortraitBottomOffset;
    /**
     * Minimum distance the triangle keeps from the ends of the body edge it sits on;
     * findTrianglePosition clamps to it.
     */
    private int mTriangleEdgeLimit;
    /**
     * Direction codes stored in mExpandDirection; UP and DOWN put the triangle below or above the
     * body, LEFT and RIGHT put it to the right or left.
     */
    private static final int DIRECTION_DOWN = 2;
    private static final int DIRECTION_UP = 1;
    private static final int DIRECTION_LEFT = 3;
    private static final int DIRECTION_RIGHT = 4;
    private static final int DIRECTION_DEFAULT = 0;
    /**
     * Margins and footer bar width read from resources and used by initLimit to derive the width
     * limits.
     */
    private int mMarginM2;
    private int mMarginM3;
    private int mHtcFooterBarLandWidth;
    Rect mPopupPadding = new Rect();
    /**
     * Added to the triangle's position along the anchor edge after centering, before the clamp to
     * the body edges.
     */
    private int mCustomizeTriangleOffset;
    /**
     * When true, initLimit derives the minimum widths from the shorter and longer screen sides, so
     * they stay the same after rotation.
     */
    private boolean mUsePortraitLimitOnly = true;
    /**
     * Cached display size; initLimit returns early while the current display width equals
     * mScreenWidth.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Root view of the bubble: a LinearLayout with three children, firstView for a triangle above
     * or left of the body, containerView holding the content and background, and lastView for a
     * triangle below or right. Orientation and which triangle shows depend on mExpandDirection. It
     * dismisses the popup on outside touches and on BACK or MENU release.
     */
    private class PopupBubbleViewContainer extends LinearLayout
    {
        private FrameLayout containerView = null;
        private ImageView firstView = null;
        private ImageView lastView = null;
        /**
         * MIN_VALUE matches no direction, so the first updateEnvironment call always builds the
         * layout.
         */
        private int previousDirection = Integer.MIN_VALUE;
        public PopupBubbleViewContainer(Context context)
        {
            super(context);
            // Needed so getChildDrawingOrder is consulted and the body can be drawn before
            // firstView.
            setChildrenDrawingOrderEnabled(true);
            this.firstView = new ImageView(context);
            this.firstView.setVisibility(View.GONE);
            this.firstView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            this.lastView = new ImageView(context);
            this.lastView.setVisibility(View.GONE);
            this.lastView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            this.containerView = new FrameLayout(context);
            this.containerView.setVisibility(View.GONE);
            // containerView fills the cross axis; updateEnvironment later sets its weight and
            // main-axis size.
            this.containerView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            // The one-argument addView is not overridden, so these three calls reach the
            // LinearLayout's own child list; the two-argument override below sends later children
            // into containerView.
            addView(this.firstView);
            addView(this.containerView);
            addView(this.lastView);
        }
        
        /**
         * Moves the visible triangle along the body edge and lets the body overlap it. For UP,
         * lastView gets a left margin of horizontalDiff and the container a bottom margin of
         * -verticalDiff; DOWN, LEFT and RIGHT do the same on their own sides. Example: body x 40
         * and triangle x 100 give horizontalDiff 60, so the triangle sits 60 px in from the body's
         * left edge. fixDrawingPosition passes the cross-axis value as zero, which resets that
         * container margin to zero.
         */
        public void updateIndicatorOffset(int horizontalDiff, int verticalDiff)
        {
            switch (PopupBubbleWindow.this.mExpandDirection)
            {   
            case PopupBubbleWindow.DIRECTION_UP:
                {
                    LinearLayout.LayoutParams lastViewLayoutParams = (LinearLayout.LayoutParams)this.lastView.getLayoutParams();
                    lastViewLayoutParams.leftMargin = horizontalDiff;
                    this.lastView.setLayoutParams(lastViewLayoutParams);
                    LinearLayout.LayoutParams containerViewLayoutParams = (LinearLayout.LayoutParams)this.containerView.getLayoutParams();
                    containerViewLayoutParams.bottomMargin = -verticalDiff;
                    this.containerView.setLayoutParams(containerViewLayoutParams);
                }
                break;    
            case PopupBubbleWindow.DIRECTION_DOWN:
                {
                    LinearLayout.LayoutParams firstViewLayoutParams = (LinearLayout.LayoutParams)this.firstView.getLayoutParams();
                    firstViewLayoutParams.leftMargin = horizontalDiff;
                    this.firstView.setLayoutParams(firstViewLayoutParams);
                    LinearLayout.LayoutParams containerViewLayoutParams = (LinearLayout.LayoutParams)this.containerView.getLayoutParams();
                    containerViewLayoutParams.topMargin = -verticalDiff;
                    this.containerView.setLayoutParams(containerViewLayoutParams);
                }
                break;
            case PopupBubbleWindow.DIRECTION_LEFT:
                {
                    LinearLayout.LayoutParams lastViewLayoutParams = (LinearLayout.LayoutParams)this.lastView.getLayoutParams();
                    lastViewLayoutParams.topMargin = verticalDiff;
                    this.lastView.setLayoutParams(lastViewLayoutParams);
                    LinearLayout.LayoutParams containerViewLayoutParams = (LinearLayout.LayoutParams)this.containerView.getLayoutParams();
                    containerViewLayoutParams.rightMargin = -horizontalDiff;
                    this.containerView.setLayoutParams(containerViewLayoutParams);
                }
                break;     
            case PopupBubbleWindow.DIRECTION_RIGHT:
                {
                    LinearLayout.LayoutParams firstViewLayoutParams = (LinearLayout.LayoutParams)this.firstView.getLayoutParams();
                    firstViewLayoutParams.topMargin = verticalDiff;
                    this.firstView.setLayoutParams(firstViewLayoutParams);
                    LinearLayout.LayoutParams containerViewLayoutParams = (LinearLayout.LayoutParams)this.containerView.getLayoutParams();
                    containerViewLayoutParams.leftMargin = -horizontalDiff;
                    this.containerView.setLayoutParams(containerViewLayoutParams);
                }
                break;
            }
        }
        
        /**
         * Rebuilds the layout only when the direction differs from the last call, so repeated
         * updates in the same direction only move the triangle. The container is hidden while the
         * children and orientation change, then shown again.
         */
        public void updateEnvironment()
        {
            if (PopupBubbleWindow.this.mExpandDirection != previousDirection)
            {
                this.containerView.setVisibility(View.GONE);
                
                switch (PopupBubbleWindow.this.mExpandDirection)
                {
                case PopupBubbleWindow.DIRECTION_UP:
                    this.firstView.setVisibility(View.GONE);
                    this.lastView.setVisibility(View.VISIBLE);
                    // Expanding up puts the triangle under the body, so the below-pointing
                    // drawable goes on lastView.
                    this.lastView.setBackgroundDrawable(PopupBubbleWindow.this.mBelowTriangledDrawable);
                    if (this.getOrientation() != LinearLayout.VERTICAL)
                        this.setOrientation(LinearLayout.VERTICAL);
                    break;
                case PopupBubbleWindow.DIRECTION_DOWN:
                    this.lastView.setVisibility(View.GONE);
                    this.firstView.setVisibility(View.VISIBLE);
                    this.firstView.setBackgroundDrawable(PopupBubbleWindow.this.mTriangle);
                    if (this.getOrientation() != LinearLayout.VERTICAL)
                        this.setOrientation(LinearLayout.VERTICAL);
                    break;
                case PopupBubbleWindow.DIRECTION_LEFT:
                    this.firstView.setVisibility(View.GONE);
                    this.lastView.setVisibility(View.VISIBLE);
                    this.lastView.setBackgroundDrawable(PopupBubbleWindow.this.mExpandLeftTriangledDrawable);
                    if (this.getOrientation() != LinearLayout.HORIZONTAL)
                        this.setOrientation(LinearLayout.HORIZONTAL);
                    break;
                case PopupBubbleWindow.DIRECTION_RIGHT:
                    this.lastView.setVisibility(View.GONE);
                    this.firstView.setVisibility(View.VISIBLE);
                    this.firstView.setBackgroundDrawable(PopupBubbleWindow.this.mExpandRightTriangledDrawable);
                    if (this.getOrientation() != LinearLayout.HORIZONTAL)
                        this.setOrientation(LinearLayout.HORIZONTAL);
                    break;
                }
                // Weight 1 with a zero main-axis size makes the container take whatever space the
                // triangle leaves, whether the layout is vertical or horizontal.
                LinearLayout.LayoutParams containerLayoutParams = (LinearLayout.LayoutParams)this.containerView.getLayoutParams();
                containerLayoutParams.weight = 1.0f;
                containerLayoutParams.width = (this.getOrientation() == LinearLayout.VERTICAL) ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
                containerLayoutParams.height = (this.getOrientation() == LinearLayout.VERTICAL) ? 0 : ViewGroup.LayoutParams.MATCH_PARENT;
                this.containerView.setLayoutParams(containerLayoutParams);
                this.containerView.setVisibility(View.VISIBLE);
                
                // Remembered so the next call can skip the rebuild when the direction has not
                // changed.
                previousDirection = PopupBubbleWindow.this.mExpandDirection;
            }
        }
        
        /**
         * Routes content into containerView, first detaching the child from any old parent because
         * a view can have only one parent. While the LinearLayout constructor is still running
         * containerView is null, so calls made then are ignored.
         */
        @Override
        public void addView(View child, ViewGroup.LayoutParams params)
        {
            if (this.containerView != null)
            {
                if (child.getParent() != null)
                    ((ViewGroup)child.getParent()).removeView(child);
                this.containerView.addView(child, params);
            }
        }
        
        @Override
        public void removeView(View view)
        {
            if (this.containerView != null)
                this.containerView.removeView(view);
        }
        
        /**
         * Puts the background only behind the content, which leaves the triangle views outside the
         * background.
         */
        @Override
        public void setBackgroundDrawable(Drawable background)
        {
            if (this.containerView != null)
                this.containerView.setBackgroundDrawable(background);
        }

        /**
         * Reports containerView's background to match setBackgroundDrawable, and returns null
         * before containerView exists.
         */
        @Override
        public Drawable getBackground()
        {
            Drawable background = null;
            if (this.containerView != null)
                background = this.containerView.getBackground();
            return background;
        }
        
        /**
         * Swaps the first two drawing slots so containerView is drawn first, then firstView, then
         * lastView: i 0 maps to 1, 1 to 0 and 2 stays 2. A top or left triangle therefore paints
         * over the body where they overlap. More than the three built-in children is rejected with
         * an exception.
         */
        @Override
        protected int getChildDrawingOrder(int childCount, int i)
        {
            if (childCount > 3)
                throw new RuntimeException("getChildDrawingOrder():" + childCount);
            return (i == 0) ? 1 : (i == 1 ? 0 : i);
        }
        
        /**
         * Dismisses on an ACTION_DOWN outside this view's bounds or on ACTION_OUTSIDE and consumes
         * the event; ACTION_OUTSIDE arrives only when the window has FLAG_WATCH_OUTSIDE_TOUCH,
         * that is when mOutsideTouchable is set. Other events go to the normal handling.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            boolean result = true;
            int x = (int)event.getX();
            int y = (int)event.getY();
            if ((event.getAction() == MotionEvent.ACTION_DOWN)
                    && ((x < this.getLeft()) || (x > this.getRight()) || (y < this.getTop()) || (y > this.getBottom())))
                PopupBubbleWindow.this.dismiss();
            else if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                PopupBubbleWindow.this.dismiss();
            else
                result = super.onTouchEvent(event);
            return result;
        }
        
        @Override
        public boolean dispatchKeyEvent(KeyEvent event)
        {
            boolean result = true;
            
            // BACK and MENU are consumed and dismiss the popup when released
            if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) || (event.getKeyCode() == KeyEvent.KEYCODE_MENU))
            {
                // The first down is tracked and consumed. Dismissal waits for the matching up, so
                // a press that started before the popup opened, or a canceled one, does not close
                // it. Repeats and other keys fall through to the default dispatch.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0))
                {
                    KeyEvent.DispatcherState keyDispatcherState = this.getKeyDispatcherState();
                    if (keyDispatcherState != null)
                        keyDispatcherState.startTracking(event, this);
                    return result;
                }
                else if ((event.getAction() == KeyEvent.ACTION_UP))
                {
                    KeyEvent.DispatcherState keyDispatcherState = this.getKeyDispatcherState();
                    if ((keyDispatcherState != null) && (keyDispatcherState.isTracking(event)) && !event.isCanceled())
                    {
                        PopupBubbleWindow.this.dismiss();
                        return result;
                    }
                }
            }
            
            result = super.dispatchKeyEvent(event);
            return result;
        }
        
        /**
         * The interceptor sees each touch first; if it returns true the event never reaches the
         * children.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent event)
        {
            boolean result = false;
            if ((PopupBubbleWindow.this.mTouchInterceptor != null) && PopupBubbleWindow.this.mTouchInterceptor.onTouch(this, event))
                result = true;
            else
                result = super.dispatchTouchEvent(event);
            return result;
        }
        /**
         * Sends accessibility events from the content view when one is set, so they describe the
         * content rather than this wrapper.
         */
        @Override
        public void sendAccessibilityEvent(int eventType)
        {
            if (null != PopupBubbleWindow.this.mContentView)
                PopupBubbleWindow.this.mContentView.sendAccessibilityEvent(eventType);
            else
                super.sendAccessibilityEvent(eventType);
        }
    }

    public PopupBubbleWindow()
    {
        this(null, 0, 0);
    }

    /**
     * Passes a fixed default style attribute to the styled constructor.
     */
    public PopupBubbleWindow(Context context, AttributeSet attrs)
    {
        this(context, attrs, 33620105);
    }

    public PopupBubbleWindow(Context context, AttributeSet attrs, int defStyle)
    {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Main setup; the context must be non-null. Drawables are read from the styled attributes by
     * index: 2 background, 3 triangle for up and down, 1 below triangle, 4 right and 0 left. Index
     * 5 is the animation resource. Dimension offsets and margins come from resources, and
     * initLimit runs only after the margins it uses are loaded.
     */
    public PopupBubbleWindow(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        this.mContext = context;
        this.mWindowManager = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));

        TypedArray styleAttr = context.obtainStyledAttributes(attrs, com.htc.internal.R.styleable.PopupBubbleWindow, defStyle, defStyleRes);

        this.mBackground = styleAttr.getDrawable(2);
        this.mTriangle = styleAttr.getDrawable(3);
        this.mBelowTriangledDrawable = styleAttr.getDrawable(1);
        if (this.mBelowTriangledDrawable != null)
            this.mBelowTriangledDrawable.setLevel(5000);
        this.mExpandRightTriangledDrawable = styleAttr.getDrawable(4);
        this.mExpandLeftTriangledDrawable = styleAttr.getDrawable(0);
        if (this.mExpandLeftTriangledDrawable != null)
            this.mExpandLeftTriangledDrawable.setLevel(5000);
        int background = styleAttr.getResourceId(5, -1);

        // One specific resource id is mapped to -1, which makes computeAnimationResource choose
        // animations by direction; any other id is used as a fixed style.
        this.mAnimationStyle = ((background == 33751454) ? -1 : background);
        Resources resource = context.getResources();
        this.status_bar_height = resource.getDimensionPixelSize(com.android.internal.R.dimen.status_bar_height);
        this.mBubbleVerticalOffset = ((int)resource.getDimension(33882562));
        this.mBubbleHerizontalOffset = ((int)resource.getDimension(33882563));
        this.mBubbleLandVerticalOffset = ((int)resource.getDimension(33882564));
        this.mBubbleLandHerizontalOffset = ((int)resource.getDimension(33882565));
        this.mMarginM2 = ((int)resource.getDimension(33882113));
        this.mMarginM3 = ((int)resource.getDimension(33882114));
        this.mHtcFooterBarLandWidth = resource.getDimensionPixelSize(33882555);
        // The bottom offset mirrors margin M2.
        this.mBubblePortraitBottomOffset = this.mMarginM2;
        this.mTriangleEdgeLimit = ((int)resource.getDimension(33882561));
        initLimit();
        // The attribute array is recycled only after every value has been read.
        styleAttr.recycle();
    }

    public PopupBubbleWindow(View contentView, int width, int height)
    {
        this(contentView, width, height, false);
    }

    /**
     * Builds on the styled constructor using the content's context, then applies content, size and
     * focus. The margins are read again, and initLimit normally returns immediately because the
     * delegated constructor already cached the same screen width.
     */
    public PopupBubbleWindow(View contentView, int width, int height, boolean focusable)
    {
        this(contentView.getContext(), null);
        if (contentView != null)
        {
            this.mContext = contentView.getContext();
            if (this.mContext != null)
                this.mWindowManager = ((WindowManager)this.mContext.getSystemService(Context.WINDOW_SERVICE));
        }
        setContentView(contentView);
        setWidth(width);
        setHeight(height);
        setFocusable(focusable);
        this.mMarginM2 = ((int)this.mContext.getResources().getDimension(33882113));
        this.mMarginM3 = ((int)this.mContext.getResources().getDimension(33882114));
        this.mHtcFooterBarLandWidth = this.mContext.getResources().getDimensionPixelSize(33882555);
        initLimit();
    }

    /**
     * Picks a window animation from where the triangle's centre lies on the body, split into
     * thirds along the edge it touches. Example for UP: body x 0 and width 300 give thirds at 100
     * and 200, so a triangle centred at 250 falls in the right third and gets the first resource.
     * LEFT and RIGHT use vertical thirds instead. DIRECTION_DEFAULT yields 0, and a non-default
     * mAnimationStyle overrides all of this.
     */
    private int computeAnimationResource(WindowManager.LayoutParams params, WindowManager.LayoutParams layoutParams)
    {
        int resource = 0;
        float triangleX = layoutParams.x + layoutParams.width / 2.0f;
        float triangleY = layoutParams.y + layoutParams.height / 2.0f;
        float dropDownLeftEdge = params.x;
        float dropDownTopEdge = params.y;
        float thirdh = params.width / 3.0f;
        float thirdv = params.height / 3.0f;
        boolean onRightSideThird = triangleX > dropDownLeftEdge + thirdh * 2;
        boolean onLeftSideThird = triangleX < dropDownLeftEdge + thirdh;
        boolean onTopThird = triangleY < dropDownTopEdge + thirdv;
        boolean onBottomThird = triangleY > dropDownTopEdge + 2 * thirdv;
        
        if (this.mAnimationStyle == -1)
        {	
	        switch (this.mExpandDirection)
	        {   
	            case DIRECTION_UP:
	                if (onRightSideThird)
	                    resource = 33751482;
	                else if (onLeftSideThird)
	                    resource = 33751483;
	                else
	                    resource = 33751481;
	                break;
	                
	            case DIRECTION_DOWN:
	                if (onRightSideThird)
	                    resource = 33751479;
	                else if (onLeftSideThird)
	                    resource = 33751480;
	                else
	                    resource = 33751478;
	                break;
	                
	            case DIRECTION_LEFT:
	                if (onTopThird)
	                    resource = 33751479;
	                else if (onBottomThird)
	                    resource = 33751482;
	                else
	                    resource = 33751484;
	                break;
	                
	            case DIRECTION_RIGHT:
	                if (onTopThird)
	                    resource = 33751480;
	                else if (onBottomThird)
	                    resource = 33751483;
	                else
	                    resource = 33751485;
	                break;
	                
	            case DIRECTION_DEFAULT:
	                break;
	        }
	        
        }
        else
        {
            resource = this.mAnimationStyle;	
        }
        
        return resource;
    }

    /**
     * Clears every flag this class manages and then adds them back from the current fields, so
     * calling it again on its own output gives the same value; update relies on that to detect
     * real changes. FLAG_LAYOUT_IN_SCREEN is not in the cleared mask and is only ever added here.
     */
    private int computeFlags(int flags)
    {
        flags &= ~(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);

        if (this.mIgnoreCheekPress)
            flags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;

        // Without focus the window is NOT_FOCUSABLE and ALT_FOCUSABLE_IM is added when an input
        // method is needed; with focus it is added only when one is not needed, so the window's
        // relation to the input method follows mInputMethodMode in both cases.
        if (!this.mFocusable)
        {
            flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            if (this.mInputMethodMode == PopupWindow.INPUT_METHOD_NEEDED)
                flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }
        else if (this.mInputMethodMode == PopupWindow.INPUT_METHOD_NOT_NEEDED)
        {
            flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }

        if (!this.mTouchable)
            flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        if (this.mOutsideTouchable)
            flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        if (!this.mClippingEnabled)
            flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        // isSplitTouchEnabled always returns false, so this branch never adds FLAG_SPLIT_TOUCH.
        if (isSplitTouchEnabled())
            flags |= WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;

        if (this.mLayoutInScreen)
            flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        return flags;
    }

    /**
     * Same cleanup as computeFlags, but the triangle is always NOT_FOCUSABLE and NOT_TOUCHABLE and
     * ignores the focus, touch and outside-touch settings. These flags stay in triangleLayout,
     * because fixDrawingPosition builds the window from the body parameters and takes only
     * position and size from the triangle.
     */
    private int computeTriangleFlags(int flags)
    {
        flags &= ~(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
        if (this.mIgnoreCheekPress)
            flags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;

        flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (this.mInputMethodMode == PopupWindow.INPUT_METHOD_NEEDED)
            flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        if (!this.mClippingEnabled)
            flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        if (isSplitTouchEnabled())
            flags |= WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;

        if (this.mLayoutInScreen)
            flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        return flags;
    }

    /**
     * Builds the body's window parameters from the current width and height, recording them as the
     * last size. The pixel format follows the background's opacity, or is translucent when there
     * is none. The token ties the window to the anchor's window, and the title carries this
     * object's hash for identification.
     */
    private WindowManager.LayoutParams createPopupLayout(IBinder token)
    {
        WindowManager.LayoutParams keyboardParams = new WindowManager.LayoutParams();

        keyboardParams.gravity = 51;
        this.mLastWidth = this.mWidth;
        keyboardParams.width = this.mWidth;
        this.mLastHeight = this.mHeight;
        keyboardParams.height = this.mHeight;
        if (this.mBackground != null)
            keyboardParams.format = this.mBackground.getOpacity();
        else
            keyboardParams.format = PixelFormat.TRANSLUCENT;
        keyboardParams.flags = computeFlags(keyboardParams.flags);
        keyboardParams.type = this.mWindowLayoutType;
        keyboardParams.token = token;
        keyboardParams.softInputMode = this.mSoftInputMode;
        keyboardParams.setTitle("PopupWindow:" + Integer.toHexString(hashCode()));
        return keyboardParams;
    }

    /**
     * Sizes the triangle window from the drawable for the current direction; mTriangle must be
     * non-null for UP, DOWN and DEFAULT. Sideways, the width comes from the right drawable and the
     * height from the left one. Each is taken only if that drawable exists, otherwise the
     * dimension keeps the value from the LayoutParams constructor.
     */
    private WindowManager.LayoutParams createTriangleLayout(IBinder token)
    {
        WindowManager.LayoutParams keyboardParams = new WindowManager.LayoutParams();

        keyboardParams.gravity = 51;
        if ((this.mExpandDirection == DIRECTION_DEFAULT) || (this.mExpandDirection == DIRECTION_UP) || (this.mExpandDirection == DIRECTION_DOWN))
        {
            keyboardParams.width = this.mTriangle.getIntrinsicWidth();
            keyboardParams.height = this.mTriangle.getIntrinsicHeight();
        }
        else
        {
	        if (this.mExpandRightTriangledDrawable != null)
	        	keyboardParams.width = this.mExpandRightTriangledDrawable.getIntrinsicWidth();
	        if (this.mExpandLeftTriangledDrawable != null)
	        	keyboardParams.height = this.mExpandLeftTriangledDrawable.getIntrinsicHeight();
        }
        
        if (this.mBackground != null)
            keyboardParams.format = this.mBackground.getOpacity();
        else
            keyboardParams.format = PixelFormat.TRANSLUCENT;
        keyboardParams.flags = computeTriangleFlags(keyboardParams.flags);
        keyboardParams.type = this.mWindowLayoutType;
        keyboardParams.token = token;
        keyboardParams.softInputMode = this.mSoftInputMode;
        return keyboardParams;
    }

    /**
     * Removes the window at once; any exception is printed and swallowed. The finally block clears
     * the view and the showing flag and calls the dismiss listener even when removal failed, so
     * the popup can be shown again afterwards.
     */
    private void endDismissAnimation()
    {
        try
        {
            if (this.mWindowManager != null)
                this.mWindowManager.removeViewImmediate(this.mPopupView);
            this.isViewRemove = true;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
        	this.mPopupView = null;
        	this.mIsShowing = false;
        	if (this.mOnDismissListener != null)
        	{
        		Log.i("PopupBubbleWindow", "call onDismissListener");
        		this.mOnDismissListener.onDismiss();
        	}
        }
    }

    /**
     * Both routines write into the given parameters and store them as dropdownLayout, which
     * findTrianglePosition reads afterwards.
     */
    private void findDropDownPosition(View anchor, WindowManager.LayoutParams layoutParams, int xOffset, int yOffset)
    {
    	if (IS_TABLET)
    		findDropDownPositionForTablet(anchor, layoutParams, xOffset, yOffset);
    	else
    		findDropDownPositionForPhone(anchor, layoutParams, xOffset, yOffset);
    }

    /**
     * Phone placement. The screen location decides the direction, while the window location
     * positions the body, because the panel's coordinates are relative to the anchor's window. The
     * visible frame's top becomes the status bar height used by the clamps, and the display
     * rectangle bounds everything.
     */
    private void findDropDownPositionForPhone(View anchor, WindowManager.LayoutParams layoutParams, int xOffset, int yOffset)
    {
    	anchor.getLocationOnScreen(mScreenLocation);
        anchor.getLocationInWindow(mDrawingLocation);
    	
    	Rect rect = new Rect();
        anchor.getWindowVisibleDisplayFrame(rect);
        
        this.status_bar_height = rect.top;
        Rect displayRect = new Rect();
        
        if (this.mContext != null)
        	((WindowManager)this.mContext.getSystemService("window")).getDefaultDisplay().getRectSize(displayRect);

        // The result of getRootView is discarded.
        anchor.getRootView();
       
        // Picks DOWN when the space below the anchor is at least the space above. Example: display
        // 0 to 1920, anchor at screen y 500 with height 100 and yOffset 0 give 1320 below and 500
        // above, so DOWN.
        if (this.mExpandDirection == DIRECTION_DEFAULT)
            this.mExpandDirection = ((displayRect.bottom - this.mScreenLocation[1] - anchor.getHeight() - yOffset >= this.mScreenLocation[1] - yOffset - displayRect.top) ? DIRECTION_DOWN : DIRECTION_UP);
        
        if ((this.mExpandDirection == DIRECTION_UP) || (this.mExpandDirection == DIRECTION_DOWN))
        {
            // Centres the body on the anchor horizontally. Example: anchor window x 200 and width
            // 100 with body width 400 give x = 200 + 50 - 200 = 50. Above the anchor the body ends
            // mBubbleVerticalOffset short of it; below, it starts that far under it.
            layoutParams.x = (mDrawingLocation[0] + anchor.getWidth() / 2 - layoutParams.width / 2 + xOffset);
            layoutParams.y = (this.mExpandDirection == DIRECTION_UP) ? mDrawingLocation[1] + yOffset - this.mBubbleVerticalOffset - this.mPopupHeight : mDrawingLocation[1]
                    + yOffset + this.mBubbleVerticalOffset + anchor.getHeight();
        }
        else
        {
            // Sideways, the body is placed left or right of the anchor with the land horizontal
            // gap and centred vertically on the anchor's middle.
            layoutParams.x = ((this.mExpandDirection == DIRECTION_RIGHT) ? mDrawingLocation[0] + anchor.getWidth() + this.mBubbleLandHerizontalOffset + xOffset
                    : mDrawingLocation[0] - layoutParams.width - this.mBubbleLandHerizontalOffset + xOffset);
            layoutParams.y = (mDrawingLocation[1] + anchor.getHeight() / 2 - this.mPopupHeight / 2 + yOffset);
        }

        // Clamping applies only with clip-to-screen enabled; otherwise the raw position is used
        // even if it leaves the display.
        if (this.mClipToScreen)
        {
            int displayWidth = displayRect.right - displayRect.left;
            int displayHeight = displayRect.bottom;
            int displayTop = displayRect.top;
            int popupRight = layoutParams.x + layoutParams.width;
            int popupTop = layoutParams.y;
            int popupHeight = layoutParams.height;

            if ((this.mExpandDirection != DIRECTION_UP) && (this.mExpandDirection != DIRECTION_DOWN))
            {
                // A sideways body that starts above the status bar plus margin is pushed down, and
                // its height is cut if its bottom then passes the lower margin.
                if (layoutParams.y < this.status_bar_height + this.mBubbleLandVerticalOffset)
                {
                    layoutParams.y = (this.status_bar_height + this.mBubbleLandVerticalOffset + yOffset);

                    if (layoutParams.y + layoutParams.height > displayRect.bottom - this.mBubbleLandVerticalOffset)
                        layoutParams.height = (displayRect.bottom - this.mBubbleLandVerticalOffset - layoutParams.y);
                }

                // A bottom overflow shifts the body up by the overflow; if that pushes the top
                // above the limit, the top is pinned and the height shrinks to fit between the two
                // margins.
                if (layoutParams.y + layoutParams.height > displayRect.bottom - this.mBubbleLandVerticalOffset)
                {
                    layoutParams.y -= layoutParams.y + layoutParams.height - (displayRect.bottom - this.mBubbleLandVerticalOffset) + yOffset;
                    if (layoutParams.y < this.status_bar_height + this.mBubbleLandVerticalOffset)
                    {
                        layoutParams.y = (this.status_bar_height + this.mBubbleLandVerticalOffset + yOffset);
                        layoutParams.height = (displayRect.bottom - this.mBubbleLandVerticalOffset - layoutParams.y);
                    }
                }

                // Leftward bodies that cross the left margin get a width equal to the room left of
                // the anchor and are pinned to the margin; rightward ones are cut at the right
                // margin.
                if ((this.mExpandDirection == DIRECTION_LEFT) && (layoutParams.x < displayRect.left + this.mBubbleLandVerticalOffset))
                {
                    layoutParams.width = (mDrawingLocation[0] - this.mBubbleLandVerticalOffset - this.mBubbleLandHerizontalOffset - xOffset);
                    layoutParams.x = (displayRect.left + this.mBubbleLandVerticalOffset + xOffset);
                }
                else if ((this.mExpandDirection == DIRECTION_RIGHT) && (layoutParams.x + layoutParams.width > displayRect.right - this.mBubbleLandVerticalOffset))
                {
                    layoutParams.width = (displayRect.right - this.mBubbleLandVerticalOffset - layoutParams.x);
                }
            }
            else
            {
                // Vertical expansion keeps the body at least the horizontal margin from the left
                // edge and below the status bar plus a margin, UP using the horizontal offset and
                // DOWN the vertical one.
                if (layoutParams.x < this.mBubbleHerizontalOffset)
                    layoutParams.x = this.mBubbleHerizontalOffset;

                if (this.mExpandDirection == DIRECTION_UP)
                {
                    if (layoutParams.y < this.mBubbleHerizontalOffset + this.status_bar_height)
                        layoutParams.y = (this.mBubbleHerizontalOffset + this.status_bar_height);
                }
                else if (layoutParams.y < this.mBubbleVerticalOffset + this.status_bar_height)
                    layoutParams.y = (this.mBubbleVerticalOffset + this.status_bar_height);

                // A body wider than the display minus both margins is pinned left and narrowed to
                // fit. Example: display 1080 with margin 24 leaves 1032, so a 1100 px body gets x
                // 24 and width 1032. Otherwise a right overflow shifts it left. popupRight was
                // captured before the left clamp above.
                if (displayWidth - (this.mBubbleHerizontalOffset * 2) < this.mPopupWidth)
                {
                    layoutParams.x = (this.mBubbleHerizontalOffset + xOffset);
                    layoutParams.width = (displayWidth - (this.mBubbleHerizontalOffset * 2));
                }
                else if (popupRight > displayWidth - this.mBubbleHerizontalOffset)
                {
                    layoutParams.x -= popupRight - displayWidth + this.mBubbleHerizontalOffset - xOffset;
                }

                // When the room above the anchor is smaller than the body, the height is cut to
                // that room and y is recomputed so the bottom keeps its gap. Example: anchor y
                // 600, gap 20, margin 24, status bar 60 and display top 0 give height 496 and y =
                // 600 - 496 - 20 = 84, which equals the top limit.
                if ((this.mExpandDirection == DIRECTION_UP) && 
                    (mDrawingLocation[1] - this.mBubbleVerticalOffset - this.mBubbleHerizontalOffset - this.status_bar_height < this.mPopupHeight))
                {
                    layoutParams.height = (this.mDrawingLocation[1] - displayRect.top - this.mBubbleVerticalOffset - this.mBubbleHerizontalOffset - yOffset - this.status_bar_height);
                    layoutParams.y = (mDrawingLocation[1] + yOffset - layoutParams.height - this.mBubbleVerticalOffset);
                }
                else if ((this.mExpandDirection == DIRECTION_DOWN) && (layoutParams.y + this.mPopupHeight > displayRect.bottom - this.mBubbleHerizontalOffset - this.mBubblePortraitBottomOffset))
                {
                    layoutParams.height = (displayRect.bottom - this.mBubbleHerizontalOffset - layoutParams.y);
                }
            }
        }

        layoutParams.gravity |= 285212672;
        // Stored for findTrianglePosition and for later updates and scroll repositioning.
        this.dropdownLayout = layoutParams;
        return;
    }

    /**
     * Tablet placement. It matches the phone version except for horizontal alignment when
     * expanding up or down, the gap used sideways, and the clamps.
     */
    private void findDropDownPositionForTablet(View anchor, WindowManager.LayoutParams layoutParams, int xOffset, int yOffset)
    {
    	anchor.getLocationOnScreen(mScreenLocation);
        anchor.getLocationInWindow(mDrawingLocation);
    	
    	Rect rect = new Rect();
        anchor.getWindowVisibleDisplayFrame(rect);
        
        this.status_bar_height = rect.top;
        Rect displayRect = new Rect();
        
        if (this.mContext != null)
        	((WindowManager)this.mContext.getSystemService("window")).getDefaultDisplay().getRectSize(displayRect);

        if (this.mExpandDirection == DIRECTION_DEFAULT)
            this.mExpandDirection = ((displayRect.bottom - this.mScreenLocation[1] - anchor.getHeight() - yOffset >= this.mScreenLocation[1] - yOffset - displayRect.top) ? DIRECTION_DOWN : DIRECTION_UP);
        
        if ((this.mExpandDirection == DIRECTION_UP) || (this.mExpandDirection == DIRECTION_DOWN))
        {
        	// middleFromDisplay is the signed distance of the anchor's centre from the display
        	// centre, and triangledx is where the triangle's left edge would sit minus the edge
        	// limit.
        	int middleFromDisplay = (mDrawingLocation[0] + anchor.getWidth() / 2) - (displayRect.right - displayRect.left) / 2;
        	int triangledx = mDrawingLocation[0] + (anchor.getWidth() / 2) - (mTriangle.getIntrinsicWidth() / 2) - mTriangleEdgeLimit;
        	boolean result = false;
        	// On the right half the body is pinned to the right margin when that pinned body still
        	// starts left of triangledx, so the triangle stays inside it. Example: display 0 to
        	// 1600, margin 24, width 600, anchor centre 1400, triangle width 40 and limit 16 give
        	// triangledx 1364 and pinned x 976, so x becomes 976. The left half mirrors this.
        	if (middleFromDisplay > 0)
        	{
        		if ((displayRect.right - this.mBubbleHerizontalOffset - layoutParams.width) < triangledx)
        		{
        			layoutParams.x = displayRect.right - this.mBubbleHerizontalOffset - layoutParams.width;
        			result = true;
        		}
        		
        	}
        	else if (middleFromDisplay < 0)
        	{
        		if ((displayRect.left + this.mBubbleHerizontalOffset + layoutParams.width) > (triangledx + mTriangle.getIntrinsicWidth()  + this.mTriangleEdgeLimit + this.mTriangleEdgeLimit))
        		{
        			layoutParams.x = displayRect.left + this.mBubbleHerizontalOffset;
        			result = true;
        		}
        	}
        	// If neither pinned placement holds, including an exactly centred anchor, the body is
        	// centred on the anchor; xOffset is added only in this case.
        	if (result == false)
        		layoutParams.x = (mDrawingLocation[0] + (anchor.getWidth() / 2) - (layoutParams.width / 2) + xOffset);
        	layoutParams.y = (this.mExpandDirection == DIRECTION_UP) ? mDrawingLocation[1] + yOffset - this.mBubbleVerticalOffset - this.mPopupHeight : mDrawingLocation[1]
                    + yOffset + this.mBubbleVerticalOffset + anchor.getHeight();
        }
        else
        {
            // Sideways, the tablet uses mBubbleLandVerticalOffset as the horizontal gap from the
            // anchor.
            layoutParams.x = ((this.mExpandDirection == DIRECTION_RIGHT) ? mDrawingLocation[0] + anchor.getWidth() + this.mBubbleLandVerticalOffset + xOffset
                    : mDrawingLocation[0] - layoutParams.width -  this.mBubbleLandVerticalOffset + xOffset);
            layoutParams.y = (mDrawingLocation[1] + anchor.getHeight() / 2 - this.mPopupHeight / 2 + yOffset);
        }

        if (this.mClipToScreen)
        {
            int displayWidth = displayRect.right - displayRect.left;
            int displayHeight = displayRect.bottom;
            int displayTop = displayRect.top;
            int popupRight = layoutParams.x + layoutParams.width;
            int popupTop = layoutParams.y;
            int popupHeight = layoutParams.height;

            if ((this.mExpandDirection != DIRECTION_UP) && (this.mExpandDirection != DIRECTION_DOWN))
            {
                if (layoutParams.y < this.status_bar_height + this.mBubbleLandVerticalOffset)
                {
                    layoutParams.y = (this.status_bar_height + this.mBubbleLandVerticalOffset + yOffset);

                    if (layoutParams.y + layoutParams.height > displayRect.bottom - this.mBubbleLandVerticalOffset)
                        layoutParams.height = (displayRect.bottom - this.mBubbleLandVerticalOffset - layoutParams.y);
                }

                if (layoutParams.y + layoutParams.height > displayRect.bottom - this.mBubbleLandVerticalOffset)
                {
                    layoutParams.y -= layoutParams.y + layoutParams.height - (displayRect.bottom - this.mBubbleLandVerticalOffset) + yOffset;
                    if (layoutParams.y < this.status_bar_height + this.mBubbleLandVerticalOffset)
                    {
                        layoutParams.y = (this.status_bar_height + this.mBubbleLandVerticalOffset + yOffset);
                        layoutParams.height = (displayRect.bottom - layoutParams.y - this.mBubbleLandVerticalOffset);
                    }
                }

                // Here sideways overflow shrinks the width by the exact amount past the horizontal
                // margin instead of recomputing it from the anchor location.
                if ((this.mExpandDirection == DIRECTION_LEFT) && (layoutParams.x < displayRect.left + this.mBubbleHerizontalOffset))
                {
                    layoutParams.width -= (displayRect.left + this.mBubbleHerizontalOffset - layoutParams.x);
                    layoutParams.x = (displayRect.left + this.mBubbleHerizontalOffset + xOffset);
                }
                else if ((this.mExpandDirection == DIRECTION_RIGHT) && (layoutParams.x + layoutParams.width > displayRect.right - this.mBubbleHerizontalOffset))
                {
                    layoutParams.width -= (layoutParams.x + layoutParams.width - (displayRect.right - this.mBubbleHerizontalOffset));
                    layoutParams.x += xOffset;
                }
            }
            else
            {
                if (layoutParams.x < this.mBubbleHerizontalOffset)
                    layoutParams.x = this.mBubbleHerizontalOffset;

                if (layoutParams.y < this.mBubbleVerticalOffset + this.status_bar_height)
                    layoutParams.y = (this.mBubbleVerticalOffset + this.status_bar_height);

                if (displayWidth - (this.mBubbleHerizontalOffset * 2) < this.mPopupWidth)
                {
                    layoutParams.x = (this.mBubbleHerizontalOffset + xOffset);
                    layoutParams.width = (displayWidth - (this.mBubbleHerizontalOffset * 2));
                }
                else if (popupRight > displayWidth - this.mBubbleHerizontalOffset)
                {
                    layoutParams.x -= popupRight - displayWidth + this.mBubbleHerizontalOffset - xOffset;
                }

                // The room above is measured with twice the vertical gap, and when too small the
                // height is cut to that room and y is recomputed so the bottom keeps its gap.
                if ((this.mExpandDirection == DIRECTION_UP) && 
                    (mDrawingLocation[1] - this.mBubbleVerticalOffset * 2 - this.status_bar_height < this.mPopupHeight))
                {
                    layoutParams.height = (this.mDrawingLocation[1] - displayRect.top - this.mBubbleVerticalOffset * 2 - yOffset - this.status_bar_height);
                    layoutParams.y = (mDrawingLocation[1] + yOffset - layoutParams.height - this.mBubbleVerticalOffset);
                }
                else if ((this.mExpandDirection == DIRECTION_DOWN) && (layoutParams.y + this.mPopupHeight > displayRect.bottom - this.mBubbleVerticalOffset - this.mBubblePortraitBottomOffset))
                {
                    layoutParams.height = displayRect.bottom - this.mScreenLocation[1] - anchor.getHeight() - this.mBubbleVerticalOffset - this.mBubblePortraitBottomOffset;
                }
            }
        }

        layoutParams.gravity |= 285212672;
        this.dropdownLayout = layoutParams;
        return;
    }

    /**
     * Places the triangle in the gap between anchor and body, centred on the anchor along the
     * shared edge. Expanding UP it starts at the body's bottom edge; DOWN it ends at the body's
     * top; LEFT it starts at the body's right edge; RIGHT it ends at the body's left. It reads
     * dropdownLayout, so findDropDownPosition must run first for the same anchor.
     */
    private void findTrianglePosition(View anchor, WindowManager.LayoutParams layoutParams, int xOffset, int yOffset)
    {
        anchor.getLocationInWindow(mDrawingLocation);
        Rect bgOffset = new Rect();

        if (this.mBackground != null)
            this.mBackground.getPadding(bgOffset);

        anchor.getLocationOnScreen(this.mScreenLocation);
        Rect rect = new Rect();
        anchor.getWindowVisibleDisplayFrame(rect);

        anchor.getRootView();
        if ((this.mExpandDirection == DIRECTION_UP) || (this.mExpandDirection == DIRECTION_DOWN))
        {
            layoutParams.x = (mDrawingLocation[0] + anchor.getWidth() / 2 - this.mTriangle.getIntrinsicWidth() / 2 + xOffset + this.mCustomizeTriangleOffset);
            layoutParams.y = ((this.mExpandDirection == DIRECTION_UP) ? (mDrawingLocation[1] - this.mBubbleVerticalOffset + yOffset) : (mDrawingLocation[1] + anchor.getHeight()
                    - this.mTriangle.getIntrinsicHeight() + this.mBubbleVerticalOffset + yOffset));
        }
        else
        {
            layoutParams.x = ((this.mExpandDirection == DIRECTION_LEFT) ? (mDrawingLocation[0] + xOffset - this.mBubbleLandHerizontalOffset) : (mDrawingLocation[0] + anchor.getWidth()
                    + this.mBubbleLandHerizontalOffset - this.mExpandLeftTriangledDrawable.getIntrinsicWidth() + xOffset));
            layoutParams.y = (mDrawingLocation[1] + anchor.getHeight() / 2 - this.mExpandRightTriangledDrawable.getIntrinsicHeight() / 2 + yOffset + this.mCustomizeTriangleOffset);
        }
        
        // Keeps the triangle within the body edge inset by mTriangleEdgeLimit. Example: body x 50
        // and width 400 with limit 16 allow 66 to 434, so a 40 px triangle at x 420 moves to 394.
        if ((this.mExpandDirection == DIRECTION_UP) || (this.mExpandDirection == DIRECTION_DOWN))
        {
            int left = this.dropdownLayout.x + this.mTriangleEdgeLimit;
            int right = this.dropdownLayout.x + this.dropdownLayout.width - this.mTriangleEdgeLimit;
            if (layoutParams.x < left)
                layoutParams.x = left;
            else if (layoutParams.x + layoutParams.width > right)
                layoutParams.x = (right - layoutParams.width);
        }
        else
        {
            int top = this.dropdownLayout.y + this.mTriangleEdgeLimit;
            int bottom = this.dropdownLayout.y + this.dropdownLayout.height - this.mTriangleEdgeLimit;
            if (layoutParams.y < top)
                layoutParams.y = top;
            else if (layoutParams.y + layoutParams.height > bottom)
                layoutParams.y = (bottom - layoutParams.height);
        }

        layoutParams.gravity |= 285212672;
        // The triangle must end up fully inside the body's span, because fixDrawingPosition only
        // widens the window along the expand axis.
        this.triangleLayout = layoutParams;
        return;
    }
    
    /**
     * Merges body and triangle into one window rectangle built on a copy of the body parameters,
     * leaving dropdownLayout unchanged for later comparisons. The size grows by the triangle along
     * the expand axis. For UP, y reduces to the body's y; for example body y 100 and height 300
     * with triangle height 20 give a 320 px window starting at 100. DOWN starts at the triangle's
     * y, LEFT at the body's x and RIGHT at the triangle's x.
     */
    private WindowManager.LayoutParams fixDrawingPosition(WindowManager.LayoutParams params, WindowManager.LayoutParams layoutParams)
    {
        WindowManager.LayoutParams result = new WindowManager.LayoutParams();
        result.copyFrom(params);
        
        int horizontalOffset = 0;
        int verticalOffset = 0;
        
        switch (this.mExpandDirection)
        {
        case DIRECTION_UP:
            // The triangle's offset from the body's start becomes its margin inside the container.
            horizontalOffset = layoutParams.x - params.x;           
            result.height = params.height + layoutParams.height;
            result.y = layoutParams.y + layoutParams.height - result.height + params.y + params.height - layoutParams.y;
            break;
            
        case DIRECTION_DOWN:
            horizontalOffset = layoutParams.x - params.x;            
            result.height = params.height + layoutParams.height;
            result.y = layoutParams.y;
            break;
            
        case DIRECTION_LEFT:
            verticalOffset = layoutParams.y - params.y;           
            result.width = params.width + layoutParams.width;
            result.x = params.x;  
            break;    
            
        case DIRECTION_RIGHT:
            verticalOffset = layoutParams.y - params.y;
            result.width = params.width + layoutParams.width;
            result.x = layoutParams.x;
            break;
        }

        PopupBubbleViewContainer container = (this.mPopupView instanceof PopupBubbleViewContainer) ? (PopupBubbleViewContainer)this.mPopupView : null;
        if (container != null)
        {
            // The environment call must come first: it picks which triangle view is visible and
            // sets the orientation, and updateIndicatorOffset then sets margins on that view.
            container.updateEnvironment();
            container.updateIndicatorOffset(horizontalOffset, verticalOffset);
        }
        
        return result;     
    }

    /**
     * Tags the parameters with the caller's package and adds the merged window; with no window
     * manager the view is not added but is still marked as attached.
     */
    private void invokePopup(WindowManager.LayoutParams layoutParams)
    {
        PopupBubbleViewContainer container = (this.mPopupView instanceof PopupBubbleViewContainer) ? (PopupBubbleViewContainer)this.mPopupView : null;

        if (this.mContext != null)
            layoutParams.packageName = this.mContext.getPackageName();

        if (this.mWindowManager != null)
            this.mWindowManager.addView(this.mPopupView, layoutParams);

        this.isViewRemove = false;
    }

    /**
     * Requires content, context and window manager and throws otherwise. With a background the
     * content is wrapped in a container at full width, keeping wrap-content height only when the
     * content's own parameters ask for it. Without one the content is added bare, has no triangle
     * views, and fixDrawingPosition skips the container step. The size recorded here is what the
     * placement math reads, so this must run before findDropDownPosition.
     */
    private void preparePopup(WindowManager.LayoutParams layoutParams)
    {
        if ((this.mContentView == null) || (this.mContext == null) || (this.mWindowManager == null))
            throw new IllegalStateException("You must specify a valid content view by calling setContentView() before attempting to show the popup.");

        if (this.mBackground != null)
        {
            ViewGroup.LayoutParams viewLayoutParams = this.mContentView.getLayoutParams();
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            if ((viewLayoutParams != null) && (viewLayoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT))
                height = ViewGroup.LayoutParams.WRAP_CONTENT;

            PopupBubbleViewContainer container = new PopupBubbleViewContainer(this.mContext);
            LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            container.setBackgroundDrawable(this.mBackground);
            container.addView(this.mContentView, containerLayoutParams);
            this.mPopupView = container;
        }
        else
        {
            this.mPopupView = this.mContentView;
        }
        this.mPopupWidth = layoutParams.width;
        this.mPopupHeight = layoutParams.height;
    }

    private void registerForScrollChanged(View anchor, int xOffset, int yOffset)
    {
        // Dropping any earlier registration first keeps the listener from being attached twice or
        // left on an old anchor.
        unregisterForScrollChanged();
        this.mAnchor = new WeakReference<View>(anchor);
        ViewTreeObserver observer = anchor.getViewTreeObserver();
        if (observer != null)
            observer.addOnScrollChangedListener(this.mOnScrollChangedListener);
        this.mAnchorXoff = xOffset;
        this.mAnchorYoff = yOffset;
    }

    /**
     * If the anchor has already been collected there is nothing to detach; the reference is
     * cleared either way.
     */
    private void unregisterForScrollChanged()
    {
        View anchor = null;
        if (this.mAnchor != null)
            anchor = this.mAnchor.get();
        if (anchor != null)
            anchor.getViewTreeObserver().removeOnScrollChangedListener(this.mOnScrollChangedListener);
        this.mAnchor = null;
    }

    /**
     * Repositions a showing popup against an anchor, possibly a new one. The scroll listener is
     * moved when the anchor changes, and also when offsets change on a non-dropdown popup;
     * otherwise only the offsets are stored. With pending set, the new size replaces the stored
     * body size, and -1 here keeps the stored value. Body and triangle are then placed again, and
     * the window is updated only if position, size, animation or flags changed.
     */
    private void update(View anchor, boolean isFocusable, int xOffset, int yOffset, boolean pending, int w, int h)
    {
        if ((!isShowing()) || (this.mContentView == null))
            return;

        w = checkWidthLimit(w);
        WeakReference<View> oldAnchor = this.mAnchor;
        boolean needsUpdate = (isFocusable) && ((this.mAnchorXoff != xOffset) || (this.mAnchorYoff != yOffset));

        if ((oldAnchor == null) || (oldAnchor.get() != anchor) || ((needsUpdate != false) && (!this.mIsDropdown)))
            registerForScrollChanged(anchor, xOffset, yOffset);
        else if (needsUpdate)
        {
            this.mAnchorXoff = xOffset;
            this.mAnchorYoff = yOffset;
        }

        WindowManager.LayoutParams p = this.dropdownLayout;
        int oldWidth = p.width;
        int oldHeight = p.height;

        if (pending)
        {
            if (w == -1)
                w = this.mPopupWidth;
            else
                this.mPopupWidth = w;

            if (h == -1)
                h = this.mPopupHeight;
            else
                this.mPopupHeight = h;

            p.width = w;
            p.height = h;
        }

        int oldX = p.x;
        int oldY = p.y;

        findDropDownPosition(anchor, p, this.mAnchorXoff, this.mAnchorYoff);

        WindowManager.LayoutParams tp = this.triangleLayout;
        int oldTrianglex = tp.x;
        int oldTriangley = tp.y;

        findTrianglePosition(anchor, tp, this.mAnchorXoff, this.mAnchorYoff);
        // Any change in the body's position or size, or in the triangle's position, requires the
        // window to be relaid.
        needsUpdate = ((p.x != oldX) || (p.y != oldY)) || (oldWidth != p.width) || (oldHeight != p.height) || ((tp.x != oldTrianglex) || (tp.y != oldTriangley));

        int newAnim = computeAnimationResource(p, tp);
        if (newAnim != p.windowAnimations)
        {
            p.windowAnimations = newAnim;
            needsUpdate = true;
        }

        int newFlags = computeFlags(p.flags);
        if (newFlags != p.flags)
        {
            p.flags = newFlags;
            needsUpdate = true;
        }

        if (needsUpdate)
        {
        	// The zero-height substitution happens only here, after the change test, so it does
        	// not itself trigger an update.
        	if (p != null && p.height == 0)
                p.height = minWindowHeight;
            if ((p != null) && (this.mWindowManager != null))
            	this.mWindowManager.updateViewLayout(this.mPopupView, fixDrawingPosition(p, tp));
        }
    }

    /**
     * Clamps the content width, or the customized width when positive, into the content limits,
     * with the maximum applied last so it wins if the limits cross. Example: limits 500 and 1000
     * turn 300 into 500 and 1200 into 1000.
     */
    protected int checkContentWidthLimit(int width)
    {
        initLimit();
        int tuneWidth = (this.mCustomizedContentWidth > 0) ? Math.min(Math.max(this.mCustomizedContentWidth, this.mMinContentWidth), this.mMaxContentWidth) : Math.min(Math.max(width,
                this.mMinContentWidth), this.mMaxContentWidth);
        return tuneWidth;
    }

    /**
     * Outer-window version of the content check. A positive customized width with a background
     * becomes that width plus the background's left and right padding before clamping. Example:
     * padding 20 on each side and a customized width of 600 give 640, then the clamp.
     */
    protected int checkWidthLimit(int width)
    {
        initLimit();
        int tuneWidth;
        if ((this.mCustomizedContentWidth > 0) && (this.mBackground != null))
        {
            this.mBackground.getPadding(this.mTempRect);
            tuneWidth = Math.min(Math.max(this.mTempRect.left + this.mTempRect.right + this.mCustomizedContentWidth, this.mMinWidth), this.mMaxWidth);
        }
        else
        {
            tuneWidth = Math.min(Math.max(width, this.mMinWidth), this.mMaxWidth);
        }
        return tuneWidth;
    }

    /**
     * Does nothing unless the popup is showing with an attached view; it detaches the scroll
     * listener and removes the window without animation.
     */
    public void dismiss()
    {
		if (!(!isShowing() || (this.mPopupView == null)))
		{
			unregisterForScrollChanged();
	        final PopupBubbleViewContainer container = (this.mPopupView instanceof PopupBubbleViewContainer) ? (PopupBubbleViewContainer)this.mPopupView : null;
	        final WindowManager.LayoutParams p = this.dropdownLayout;
	        final WindowManager.LayoutParams tp = this.triangleLayout;
			dismissWithoutAnimation();
		}
    }

    /**
     * The same guard as dismiss, so a second call after removal does nothing.
     */
    public void dismissWithoutAnimation()
    {
		if (isShowing() && this.mPopupView != null)
		{
			unregisterForScrollChanged();
	    	endDismissAnimation();
		}
    }

    public Drawable getBackground()
    {
        return this.mBackground;
    }

    public View getContentView()
    {
        return this.mContentView;
    }

    public int getHeight()
    {
        return this.mHeight;
    }

    public int getInputMethodMode()
    {
        return this.mInputMethodMode;
    }

    /**
     * For vertical or default expansion it returns the larger of the room below and above the
     * anchor; for sideways it returns the frame height below the last stored status bar height.
     * Background top and bottom padding is subtracted in both cases. Example: frame 60 to 1920 and
     * anchor at 800 with height 100 give 1020 below and 740 above, so 1020, minus padding 16 and
     * 16 gives 988. It writes screen coordinates into the shared mDrawingLocation buffer.
     */
    public int getMaxAvailableHeight(View anchor, int yOffset, boolean ignoreBottomDecorations)
    {
        Rect displayFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(displayFrame);

        int[] anchorPos = this.mDrawingLocation;
        anchor.getLocationOnScreen(anchorPos);

        if ((this.mExpandDirection == DIRECTION_UP) || (this.mExpandDirection == DIRECTION_DOWN) || (this.mExpandDirection == DIRECTION_DEFAULT))
        {
            int bottomEdge = displayFrame.bottom;
            // Measuring against the full display height ignores the visible frame's bottom; in the
            // vertical branch the bottom offset is then taken off.
            if (ignoreBottomDecorations)
            {
                DisplayMetrics display = anchor.getContext().getResources().getDisplayMetrics();
                bottomEdge = display.heightPixels - this.mBubblePortraitBottomOffset;
            }

            int mMaxAvailableHeight = Math.max(bottomEdge - (anchorPos[1] + anchor.getHeight()) - yOffset, anchorPos[1] - displayFrame.top + yOffset);
            if (this.mBackground != null)
            {
                this.mBackground.getPadding(this.mTempRect);
                mMaxAvailableHeight -= (this.mTempRect.top + this.mTempRect.bottom);
            }
            return mMaxAvailableHeight;
        }
        else
        {
            int bottomEdge = displayFrame.bottom;
            if (ignoreBottomDecorations)
            {
                DisplayMetrics display = anchor.getContext().getResources().getDisplayMetrics();
                bottomEdge = display.heightPixels;
            }
            int mMaxAvailableHeight = bottomEdge - this.status_bar_height;
            if (this.mBackground != null)
            {
                this.mBackground.getPadding(this.mTempRect);
                mMaxAvailableHeight -= (this.mTempRect.top + this.mTempRect.bottom);
            }
            return mMaxAvailableHeight;
        }
    }
    
    public int getWidth()
    {
        return this.mWidth;
    }   
    
    /**
     * Recomputes the width limits only when the display width has changed since the last run;
     * mContext must be set. Example with 1080x1920, M2 32 and footer 100: max 1016, min
     * 1080*0.7-32 = 724, and footer min 1920*0.6-32-100 = 1020.
     */
    protected void initLimit()
    {
    	DisplayMetrics display = this.mContext.getResources().getDisplayMetrics();    	
    	if (display == null || display.widthPixels == mScreenWidth)
            return;
        
    	mScreenWidth = display.widthPixels;    	
        mScreenHeight = display.heightPixels;        
        this.mMaxContentWidth = this.mMaxWidth = mScreenWidth - this.mMarginM2 * 2;
        boolean isPortrait = (mScreenWidth < mScreenHeight) ? true : false;
        
        if (this.mUsePortraitLimitOnly)
        {
        	this.mMinContentWidth = this.mMinWidth = (int) (Math.min(display.widthPixels, display.heightPixels) * (0.7) - mMarginM2) ;
        	this.mMinFooterContentWidth = (int) (Math.max(display.widthPixels, display.heightPixels) * (0.6) - mMarginM2 - mHtcFooterBarLandWidth) ;
        }
        else
        {
	        if (isPortrait)
	        {
	            this.mMinContentWidth = this.mMinWidth = (int) (mScreenWidth * (0.7) - mMarginM2) ;
	           	this.mMinFooterContentWidth = (int) (mScreenHeight * (0.6) - mMarginM2 - mHtcFooterBarLandWidth) ;
	        }
	        else
	        {
	           	this.mMinContentWidth = this.mMinWidth = (int) (mScreenWidth * (0.6) - mMarginM2 - mHtcFooterBarLandWidth) ;
	           	this.mMinFooterContentWidth = this.mMinContentWidth;
	        }
        }
        
        // With a background, the content limits lose twice the left padding and the outer limits
        // become content plus both paddings. Example with 20 px padding on each side: max content
        // 976 and max 1016, min content 684 and min 724.
        if (null != getBackground())
        {
        	getBackground().getPadding(this.mPopupPadding);
        	int extensionW = this.mPopupPadding.left * 2;
        	this.mMaxContentWidth -= extensionW;
        	this.mMinContentWidth -= extensionW;
        	this.mMinFooterContentWidth -= extensionW;
        	this.mMinWidth = this.mMinContentWidth + this.mPopupPadding.left + this.mPopupPadding.right;
        	this.mMaxWidth = this.mMaxContentWidth + this.mPopupPadding.left + this.mPopupPadding.right;
        }
    }

    /**
     * True from showAsDropDown until endDismissAnimation runs.
     */
    public boolean isShowing()
    {
        return this.mIsShowing;
    }

    public boolean isSplitTouchEnabled()
    {
        return false;
    }

    void setAllowScrollingAnchorParent(boolean enabled)
    {
        this.mAllowScrollingAnchorParent = enabled;
    }

    /**
     * Turning clip-to-screen on turns window clipping off, which sets FLAG_LAYOUT_NO_LIMITS; the
     * placement routines then keep the bubble on the display themselves.
     */
    public void setClipToScreenEnabled(boolean enabled)
    {
        this.mClipToScreen = enabled;
        setClippingEnabled(!enabled);
    }

    public void setClippingEnabled(boolean enable)
    {
        this.mClippingEnabled = enable;
    }

    /**
     * Ignored while the popup is showing. A non-null view also supplies the context and window
     * manager when those are still missing.
     */
    public void setContentView(View view)
    {
        if (isShowing())
            return;

        this.mContentView = view;
        if (this.mContentView != null)
        {   if (this.mContext == null)
                this.mContext = mContentView.getContext();
            if (this.mWindowManager == null && this.mContext != null)
            	this.mWindowManager = (WindowManager)this.mContext.getSystemService(Context.WINDOW_SERVICE);
        }
    }
    
    /**
     * Takes effect at the next width check; zero or negative leaves the given widths in use.
     */
    protected void setCustomizedContentWidth(int width)
    {
        this.mCustomizedContentWidth = width;
    }

    /**
     * Read on the next show or update; passing DIRECTION_DEFAULT lets the next placement choose
     * between up and down.
     */
    public void setExpandDirection(int expandDirection)
    {
        this.mExpandDirection = expandDirection;
    }

    public void setFocusable(boolean enable)
    {
        this.mFocusable = enable;
    }

    public void setHeight(int height)
    {
        this.mHeight = height;
    }

    public void setInputMethodMode(int method)
    {
        this.mInputMethodMode = method;
    }

    void setListViewHook(HtcListView listView)
    {
        this.mListView = listView;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener)
    {
        this.mOnDismissListener = listener;
    }

    public void setOutsideTouchable(boolean touchable)
    {
        this.mOutsideTouchable = touchable;
    }

    public void setTouchInterceptor(View.OnTouchListener handler)
    {
        this.mTouchInterceptor = handler;
    }

    public void setWidth(int width)
    {
        this.mWidth = width;
    }

    /**
     * Takes effect at the next show or update.
     */
    public void setWindowLayoutMode(int widthSpec, int heightSpec)
    {
        this.mWidthMode = widthSpec;
        this.mHeightMode = heightSpec;
    }

    /**
     * Ignored when already showing, when there is no content, or when the anchor has no window
     * token. In order it measures the content for -2 modes, registers for scrolling, builds the
     * body parameters (where -1 modes override the size), wraps the content, and places the body.
     * It then places the triangle, picks the animation and adds the merged window.
     */
    public void showAsDropDown(View anchor, int xOffset, int yOffset)
    {
        if ((isShowing()) || (this.mContentView == null) || (anchor.getWindowToken() == null))
            return;

        Rect padding = new Rect();

        if (this.mBackground != null)
            this.mBackground.getPadding(padding);

        if ((this.mWidthMode == -2) || (this.mHeightMode == -2))
        {
            // The content is measured only if at least one mode asks for wrapped size; the
            // measured size plus background padding becomes the body size.
            this.mContentView.measure(-2, -2);
        }

        if (this.mWidthMode == -2)
        {
            this.mWidth = (this.mContentView.getMeasuredWidth() + padding.left + padding.right);
            this.mLastWidth = this.mWidth;
        }

        if (this.mHeightMode == -2)
        {
            int measuredHeight = this.mContentView.getMeasuredHeight();
            this.mHeight = (measuredHeight + padding.top + padding.bottom);
            this.mLastHeight = this.mHeight;
        }
        registerForScrollChanged(anchor, xOffset, yOffset);
        // The showing flag is set before the window is added.
        this.mIsShowing = true;
        this.mIsDropdown = true;
        WindowManager.LayoutParams params = createPopupLayout(anchor.getWindowToken());

        if (this.mWidthMode == -1)
        {
            params.width = this.mWidthMode;
            this.mLastWidth = this.mWidthMode;
        }
        if (this.mHeightMode == -1)
        {
            params.height = this.mHeightMode;
            this.mLastHeight = this.mHeightMode;
        }

        preparePopup(params);

        findDropDownPosition(anchor, params, xOffset, yOffset);

        // Replaced before the triangle is placed so the triangle clamps see the final body height.
        if (params != null && params.height == 0)
            params.height = minWindowHeight;
        WindowManager.LayoutParams triangleParams = createTriangleLayout(anchor.getWindowToken());
        findTrianglePosition(anchor, triangleParams, xOffset, yOffset);
        
        if (params != null )
        {   
            params.windowAnimations = computeAnimationResource(params, triangleParams);
        	invokePopup(fixDrawingPosition(params, triangleParams));
        }
    }
    
    public void update(int x, int y, int width, int height)
    {
        update(x, y, width, height, false);
    }

    /**
     * New sizes are clamped and stored even when hidden, then the method returns if nothing is
     * showing. A negative mode replaces the stored size, and the position is taken as given.
     * triangleLayout is not recomputed here, so the triangle keeps its last placement and is only
     * used for the animation and the merge. With force, the window is relaid even when nothing
     * changed.
     */
    public void update(int x, int y, int width, int height, boolean force)
    {
        if (width != -1)
        {
            width = checkWidthLimit(width);            
            this.mLastWidth = width;
            setWidth(width);
        }

        if (height != -1)
        {
            this.mLastHeight = height;
            setHeight(height);
        }

        if ((!isShowing()) || (this.mContentView == null))
            return;

        WindowManager.LayoutParams p = this.dropdownLayout;
        boolean needsUpdate = force;
        
        int finalWidth = (this.mWidthMode < 0) ? this.mWidthMode : this.mLastWidth;
        int finalHeight = (this.mHeightMode < 0) ? this.mHeightMode : this.mLastHeight;
        
        if ((width != -1) && (p.width != finalWidth))
        {
        	this.mLastWidth = finalWidth;
            p.width = finalWidth;
            needsUpdate = true;
        }

        if ((height != -1) && (p.height != finalHeight))
        {
        	this.mLastHeight = finalHeight;
            p.height = finalHeight;
            needsUpdate = true;
        }

        if (p.x != x)
        {
            p.x = x;
            needsUpdate = true;
        }

        if (p.y != y)
        {
            p.y = y;
            needsUpdate = true;
        }

        int newAnim = computeAnimationResource(p, triangleLayout);
        if (newAnim != p.windowAnimations)
        {
            p.windowAnimations = newAnim;
            needsUpdate = true;
        }

        int newFlags = computeFlags(p.flags);
        if (newFlags != p.flags)
        {
            p.flags = newFlags;
            needsUpdate = true;
        }

        if (needsUpdate)
        {
        	if (p != null && p.height == 0)
                p.height = minWindowHeight;
            if ((p != null) && (this.mWindowManager != null))
            	this.mWindowManager.updateViewLayout(this.mPopupView, fixDrawingPosition(p, triangleLayout));
        }
    }

    /**
     * Anchor-based update that treats the call as focusable and the size as pending, so new
     * offsets are stored and the given size replaces the body size.
     */
    public void update(View anchor, int xOffset, int yOffset, int width, int height)
    {
        update(anchor, true, xOffset, yOffset, true, width, height);
    }

    /**
     * Adds no members to PopupWindow.OnDismissListener, so any implementation can be passed to
     * setOnDismissListener.
     */
    public static abstract interface OnDismissListener extends PopupWindow.OnDismissListener
    {
    }
}
