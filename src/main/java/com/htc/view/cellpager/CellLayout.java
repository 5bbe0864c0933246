package com.htc.view.cellpager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * CellLayout is a ViewGroup and can handle touch event specially. It can just accept
 * {@link LayoutParams} and can not accept any standard LayoutParams. CellLayout can support two kind of position
 * to layout children. One is in portrait mode and another is landscape mode.
 */
@Deprecated
public class CellLayout extends ViewGroup implements ViewTreeObserver.OnPreDrawListener {

    /**
     * LayoutParams for cell.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /** is the cell item locked to grid */
        public boolean isLockedToGrid = true;

        /** the cell index for this view */
        @ViewDebug.ExportedProperty
        public int cellIndex = -1;

        /**
         * The X coordinate of the cell that the view occupies.
         */
        @ViewDebug.ExportedProperty
        public int cellX;

        /**
         * The Y coordinate of the cell that the view occupies.
         */
        @ViewDebug.ExportedProperty
        public int cellY;

        /**
         * The number of adjacent cells that the view occupies.
         */
        @ViewDebug.ExportedProperty
        public int cellHSpan;

        /**
         * The number of adjacent cells that the view occupies.
         */
        @ViewDebug.ExportedProperty
        public int cellVSpan;

        /**
         * The X coordinate of the cell that the view occupies in landscape mode.
         */
        @ViewDebug.ExportedProperty
        public int cellXL;

        /**
         * The Y coordinate of the cell that the view occupies in landscape mode.
         */
        @ViewDebug.ExportedProperty
        public int cellYL;

        /**
         * The number of adjacent cells that the view occupies in landscape mode.
         */
        @ViewDebug.ExportedProperty
        public int cellHSpanL;

        /**
         * The number of adjacent cells that the view occupies in landscape mode.
         */
        @ViewDebug.ExportedProperty
        public int cellVSpanL;

        /**
         * The x coordinate of child view
         */
        @ViewDebug.ExportedProperty
        int x;

        /**
         * The y coordinate of child view
         */
        @ViewDebug.ExportedProperty
        int y;

        /**
         * Constructs a new two-dimensional LayoutParams with the specified cell x,y Indices and the specified span in
         * portrait mode, including landscape mode.
         *
         * @param cellX the C index column of the cell this view is in portrait mode
         * @param cellY the C index row of the cell this view is in in portrait mode
         * @param cellHSpan the span across C cells this view occupies in portrait
         * @param cellVSpan the span across R cells this view occupies in portrait
         * @param cellXL the C index column of the cell this view is in in landscape mode
         * @param cellYL the C index row of the cell this view is in in landscape mode
         * @param cellHSpanL the span across C cells this view occupies in landscape mode
         * @param cellVSpanL the span across R cells this view occupies in landscape mode
         */
        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan, int cellXL, int cellYL, int cellHSpanL,
                int cellVSpanL) {
            // Width and height start as MATCH_PARENT and are overwritten by setupChildLP while the
            // params are locked to the grid.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
            this.cellXL = cellXL;
            this.cellYL = cellYL;
            this.cellHSpanL = cellHSpanL;
            this.cellVSpanL = cellVSpanL;
        }

        @Override
        public String toString() {
            return "(" + this.cellX + ", " + this.cellY + ")";
        }
    }

    class CellContainer extends ViewGroup {

        private Drawable mFocusIndicator;

        private boolean mDrawFocusIndicator;

        public CellContainer(Context context, View view, CellLayout.LayoutParams layoutParams) {
            super(context);
            this.addView(view, layoutParams);
            this.setFocusable(true);
            this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
            this.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {}

                @Override
                public void onChildViewRemoved(View parent, View child) {
                    if (CellContainer.this.getWindowToken() != null) {
                        Log.d(TAG, child + " was removed from", new RuntimeException());
                    }
                }
            });
        }

        private void drawIndicatorWhenFocused(Canvas canvas) {
            mFocusIndicator.setBounds(canvas.getClipBounds());
            mFocusIndicator.draw(canvas);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Drawing inside the cell is forced to anti-aliased paint.
            PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.ANTI_ALIAS_FLAG);
            canvas.setDrawFilter(drawFilter);
            super.dispatchDraw(canvas);
            // Reads the feature mask of the enclosing layout. The default mask 3 includes
            // CELL_ITEM_FEATURE_FRAME.
            if ((mEnabledCellItemFeature & CELL_ITEM_FEATURE_FRAME) != 0) {
                int height = getHeight();
                int width = getWidth();
                Paint p1 = new Paint();
                Paint p2 = new Paint();
                p2.setColor(mCellItemFrameColor);
                p1.setColor(mCellItemFrameColorTop);
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) getLayoutParams();
                if (isPortraitMode()) {
                    // The bottom line is skipped when the cell reaches the last row, and the top
                    // line when it starts in row 0. Example: mCountY 4, cellY 2 and span 2 draw
                    // only the top line.
                    if (lp.cellY + lp.cellVSpan != mCountY) {
                        canvas.drawRect(0, height - mCellItemFrameWidth, width, height, p2);
                    }
                    if (lp.cellY != 0) {
                        canvas.drawRect(0, 0, width, mCellItemFrameWidth, p1);
                    }
                } else {
                    if (lp.cellYL + lp.cellVSpanL != mCountY) {
                        canvas.drawRect(0, height - mCellItemFrameWidth, width, height, p2);
                    }
                    if (lp.cellYL != 0) {
                        canvas.drawRect(0, 0, width, mCellItemFrameWidth, p1);
                    }
                }
            }

            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                canvas.drawRect(new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), paint);
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), paint);
                Object tag = getTag();
                if (tag != null && tag instanceof Map<?, ?>) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) tag;
                    paint.setTextSize(20);
                    final Object[] keys = map.keySet().toArray();
                    for (int i = 0; i < keys.length; i++) {
                        String s = keys[i] + "=" + map.get(keys[i]);
                        canvas.drawText(s, this.getWidth() - 200, i * 20 + 20, paint);
                        canvas.drawText(s, 10, this.getHeight() - 10 - i * 20, paint);
                    }
                }
            }

            // The selector is painted only on the container recorded in mSelected, at the current
            // alpha.
            if (mSelectorAlpha != 0 && mSelected == this) {
                mSelector.setBounds(new Rect(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight()));
                mSelector.setAlpha(mSelectorAlpha);
                mSelector.draw(canvas);
            }
            if (mDrawFocusIndicator) {
                drawIndicatorWhenFocused(canvas);
            }
        }

        @Override
        protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
            // Set before super, so the next draw already sees the new focus.
            mDrawFocusIndicator = gainFocus;
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            super.onKeyUp(keyCode, event);
            // Center or Enter clicks the cell after the pressed-state duration, if it is enabled.
            // The event is still reported as unhandled.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        final int clickIndex = getCellIndex(this.getChildAt(0));
                        View cellView = getCell(clickIndex);
                        if (cellView != null) {
                            if (mPerformClick == null) {
                                mPerformClick = new PerformClick();
                            }
                            final PerformClick performClick = mPerformClick;
                            performClick.clickIndex = clickIndex;
                            performClick.rememberWindowAttachCount();
                            if (isCellEnabled(clickIndex)) {
                                postDelayed(performClick, ViewConfiguration.getPressedStateDuration());
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            return false;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) this.getLayoutParams();
            View child = this.getChildAt(0);
            // The single child fills the container from its own origin, at the size held in the
            // layout params.
            child.layout(0, 0, lp.width, lp.height);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) this.getLayoutParams();
            // The child gets exactly the lp size, while the container takes the size of the spec
            // it is given.
            int widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            View child = this.getChildAt(0);
            child.measure(widthSpec, heightSpec);
            this.setMeasuredDimension(width, height);
        }

        @Override
        public void setFocusable(boolean focusable) {
            super.setFocusable(focusable);
            // The indicator is loaded once, on the first call that makes the container focusable.
            if (focusable && mFocusIndicator == null) {
                mFocusIndicator = mResources.getDrawable(R.drawable.focused_item_border);
                if (mFocusIndicator != null) {
                    // mutate lets the color filter change only this instance, not other drawables
                    // loaded from the same resource.
                    mFocusIndicator.mutate();
                    mFocusIndicator.setColorFilter(new PorterDuffColorFilter(mResources
                            .getColor(R.color.focused_item_border_color),
                            PorterDuff.Mode.SRC_ATOP));
                }
            }
        }

        @Override
        public String toString() {
            return "CellContainer@" + Integer.toHexString(this.hashCode());
        }

    }

    /**
     * A class used to record the original window attach count when a pending operation is posted with {@link
     * View#postDelayed(Runnable, long)}. When this delayed operation is executed, it checks that the layout still
     * has window focus and is attached to the same window.
     */
    private class WindowRunnnable {
        private int mOriginalAttachCount;

        /**
         * Recorded when the runnable is posted. sameWindow compares against it when the runnable
         * runs.
         */
        public void rememberWindowAttachCount() {
            mOriginalAttachCount = getWindowAttachCount();
        }

        public boolean sameWindow() {
            return hasWindowFocus() &&
                    getWindowAttachCount() == mOriginalAttachCount;
        }
    }

    private class CheckForLongPress extends WindowRunnnable implements Runnable {
        int longclickIndex;

        @Override
        public void run() {
            final int index = longclickIndex;
            final View v = getCell(longclickIndex);
            boolean handled = false;
            // Skipped when the window lost focus, or when the layout was detached and attached
            // again since the post.
            if (sameWindow()) {
                handled = performLongPress(index, v);
            }
            if (handled) {
                // Resetting the mode makes the following ACTION_UP skip the click.
                mTouchMode = -1;
                setPressed(false);
                v.setPressed(false);
            }
        }
    }

    private class PerformClick extends WindowRunnnable implements Runnable {
        int clickIndex;

        @Override
        public void run() {
            final int index = clickIndex;
            View cellView = getCell(clickIndex);
            if (cellView != null) {
                View viewParent = (View) cellView.getParent();
                if (viewParent != null) {
                    // While the selector is still visible, the click waits until its alpha reaches
                    // 0, so the fade finishes before onCellClicked runs.
                    if (mSelectorAlpha != 0) {
                        if (mCheckForItemReleased == null) {
                            mCheckForItemReleased = new CheckForItemReleased();
                        }
                        mCheckForItemReleased.start(index, viewParent);
                    } else {
                        if (sameWindow()) {
                            onCellClicked(index, cellView);
                        }
                    }
                }
            }
        }
    }

    private class CheckForItemReleased implements Runnable {
        int checkviewindex;

        View checkview;

        public void start(int index, View v) {
            checkview = v;
            checkviewindex = index;
            CellLayout.this.post(this);
        }

        @Override
        public void run() {
            // Reposts itself until the release animation's end sets mSelectorAlpha to 0. Only
            // PerformClick starts it, so mPerformClick is set by then.
            if (mSelectorAlpha != 0) {
                CellLayout.this.post(this);
            } else if (mPerformClick.sameWindow() && checkview != null) {
                checkview.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                // checkview is the container, so its first child is the cell view handed on.
                onCellClicked(checkviewindex, ((CellContainer) checkview).getChildAt(0));
            }
        }
    }

    /**
     * Child view annimator. It indicates the pressed item animation.
     *
     */
    private class CellAnimator {

        /**
         * mSelectorAlpha and mSelected belong to the layout and are shared by all animators, so
         * whichever ran last decides what is drawn.
         */
        private Animation pressAnimation;

        private Animation releaseAnimation;

        private View animateView;

        private Runnable pressRunnable;

        /**
         * cancel animation
         */
        public void cancelPressAnimation() {
            // Cancelling clears the selector immediately, with no release animation.
            animateView.removeCallbacks(pressRunnable);
            ((ViewGroup) animateView).getChildAt(0).setPressed(false);
            animateView.clearAnimation();
            mSelectorAlpha = 0;
            mSelected = null;
            animateView.postInvalidateOnAnimation();
        }

        /**
         * press cell item
         */
        public void pressCellItem() {
            pressRunnable = new Runnable() {
                @Override
                public void run() {
                    mSelected = animateView;
                    animateView.startAnimation(pressAnimation);
                }
            };
            // Posted so the press starts after the current event. Cancel and release remove it if
            // it is still pending.
            animateView.post(pressRunnable);
        }

        /**
         * release cell item
         */
        public void releaseCellItem() {
            animateView.removeCallbacks(pressRunnable);
            ((ViewGroup) animateView).getChildAt(0).setPressed(false);
            animateView.clearAnimation();
            animateView.startAnimation(releaseAnimation);
        }

        /**
         * set animate view
         *
         * @param animateView the view to be animated
         */
        public void setAnimateView(View animateView) {
            this.animateView = animateView;
            pressAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Alpha ramps from 0 to 255 over the pressed-state duration. The release
                    // animation below ramps it back to 0.
                    mSelectorAlpha = (int) (interpolatedTime * 255);
                    CellAnimator.this.animateView.postInvalidateOnAnimation();
                }
            };
            pressAnimation.setDuration(ViewConfiguration.getPressedStateDuration());
            releaseAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    mSelectorAlpha = (int) ((1 - interpolatedTime) * 255);
                    CellAnimator.this.animateView.postInvalidateOnAnimation();
                }
            };
            releaseAnimation.setDuration(ViewConfiguration.getPressedStateDuration());
            releaseAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The end of the release clears the selection, which also lets a waiting
                    // CheckForItemReleased run the click.
                    mSelectorAlpha = 0;
                    mSelected = null;
                    CellAnimator.this.animateView.postInvalidateOnAnimation();
                }
            });
        }
    }

    final class CheckForTap implements Runnable {
        @Override
        public void run() {
            // Does nothing once release or cancel has moved the touch mode on.
            if (mTouchMode == TOUCH_MODE_DOWN) {
                mTouchMode = TOUCH_MODE_TAP;

                View cellView = getCell(mPressCellIndex);
                if (cellView != null) {
                    cellView.setPressed(true);
                    setPressed(true);
                    final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
                    final boolean longClickable = isLongClickable();
                    // A long press is scheduled only when the layout itself is long clickable.
                    // Otherwise the mode becomes DONE_WAITING and release clicks immediately.
                    if (longClickable) {
                        if (mPendingCheckForLongPress == null) {
                            mPendingCheckForLongPress = new CheckForLongPress();
                        }
                        mPendingCheckForLongPress.longclickIndex = mPressCellIndex;
                        mPendingCheckForLongPress.rememberWindowAttachCount();
                        postDelayed(mPendingCheckForLongPress, longPressTimeout);
                    } else {
                        mTouchMode = TOUCH_MODE_DONE_WAITING;
                    }
                }
            }
        }
    }

    private static class AnimationParams {

        /**
         * check point
         */
        float checkPoint;

        /**
         * weight of the touched position
         */
        float weight;

        /**
         * weighted touched position
         */
        float weightedMoved;

        /**
         * rotating area
         */
        float rotatingArea;

        /**
         * translate distance
         */
        float translate;

        /**
         * depth factor
         */
        float depthFactor;
    }

    private static final String TAG = "CellLayout";

    private static final int CELL_ITEM_FEATURE_FRAME = 0x00000001;

    /** Touch mode is done waiting, it is neither tap state nor long press state */
    private static final int TOUCH_MODE_DONE_WAITING = 2;

    /** Touch mode after the cell has been pressed down */
    private static final int TOUCH_MODE_DOWN = 0;

    /** Touch mode is in waiting long press state */
    private static final int TOUCH_MODE_TAP = 1;

    private static final Rect mTmpRect = new Rect();

    private int mEnabledCellItemFeature = 3;

    /** number of columns and rows in the CellLayout */
    private int mCountX, mCountY;

    /** grid columns and rows count for portrait */
    private int mHDivideNumP = 3, mVDivideNumP = 4;

    /** grid columns and rows count for landscape */
    private int mHDivideNumL = 3, mVDivideNumL = 4;

    /** gap between children */
    private int mWidthGap, mHeightGap;

    /**
     * These are used for rounding.If the width or height is not divisible by number of columns or rows,there will be
     * left pixels around the edges. Those are maybe for left, right, top or bottom side. Use the rounded margin to
     * apply on last row and column of cells in each page.
     */
    private int mWidthRounded = 0, mHeightRounded = 0;

    private int mCellWidth;

    private int mCellHeight;

    private int mCellItemFrameWidth;

    private int mCellItemFrameColor;

    private int mCellItemFrameColorTop;

    /**
     * The orientation of CellLayout, it can be {@link LinearLayout#HORIZONTAL} or {@link
     * LinearLayout#VERTICAL}
     */
    private int mOrientation = LinearLayout.VERTICAL;

    private Map<View, Integer> mCellIndices = new WeakHashMap<View, Integer>();

    /**
     * -1 means idle, no press in progress.
     */
    private int mTouchMode = -1;

    private int mPressCellIndex;

    /** last measuredWidth */
    private int lastMeasuredWidth;

    /** last measuredHeight */
    private int lastMeasuredHeight;

    private boolean mAllCellsMeasured;

    private List<Rect> mRects = new ArrayList<Rect>();

    private Runnable mPendingCheckForTap;

    private Map<Integer, Rect> mGroupRects = new HashMap<Integer, Rect>();

    private boolean mCellGroupingEnabled = true;

    private ArrayList<CellAnimator> mCellAnimatorList = new ArrayList<CellAnimator>();

    private ContextMenu.ContextMenuInfo mContextMenuInfo = null;

    /**
     * Template used for page layout and each page has the same layout.
     */
    private Template mTemplate;

    private int mSelectorAlpha;

    private Drawable mSelector;

    private View mSelected;

    private Resources mResources;

    private Configuration mConfiguration;

    private AnimationType mAnimationType = AnimationType.FLIP_UP;

    private CheckForLongPress mPendingCheckForLongPress;

    private CheckForItemReleased mCheckForItemReleased;

    private PerformClick mPerformClick;

    private Runnable mTouchModeReset;

    /**
     * Animation type of the CellPager
     */
    public enum AnimationType {
        FLIP_UP,
        FLIP_DOWN
    }

    /**
     * The animation progress of the {@link CellLayout}; its sign gives the move direction.
     */
    private float mAnimateOffset;

    protected Camera camera = new Camera();

    private float INIT_DEGREE = 15.0f;

    private float FINAL_DEGREE = 30.0f;

    /**
     * when moved to finalDegree, the depth moved.
     */
    private float DEPTH_FACTOR = (float) (1.0 / Math.sin(FINAL_DEGREE * Math.PI / 180) - 1.0 / Math.tan(FINAL_DEGREE
            * Math.PI / 180));

    /**
     * Scales the rotating area; the smaller it is, the sooner the rotation reaches the final degree.
     */
    private float HEIGHT_FACTOR = 1.0f;

    /**
     * @param context the context
     */
    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mResources = context.getResources();
        mHeightGap = mWidthGap = mResources.getDimensionPixelOffset(R.dimen.cell_item_view_gap_width_horizontal);
        mCellItemFrameWidth = mResources.getDimensionPixelOffset(R.dimen.cell_item_frame_width);
        mCellItemFrameColorTop = mResources.getColor(R.color.pressed_item_view_background_color);
        mCellItemFrameColor = mResources.getColor(R.color.item_view_default_background_2);
        mSelector = mResources.getDrawable(R.drawable.pressed_item_view_background);
        mConfiguration = mResources.getConfiguration();
        this.setAnimationEnabled(true);
        CellLayout.this.setClickable(true);
    }

    /**
     * The start cell must lie inside the grid for the current orientation, or the view is rejected
     * with false. A negative span is widened to the full count.
     */
    private boolean addViewToCellLayout(View child, int index, LayoutParams params, boolean markCells) {
        boolean result = false;
        if (isPortraitMode()) {
            if (params.cellX < 0 || params.cellX > mCountX - 1 || params.cellY < 0 || params.cellY > mCountY - 1) {
                return false;
            }
            if (params.cellHSpan < 0) {
                params.cellHSpan = mCountX;
            }
            if (params.cellVSpan < 0) {
                params.cellVSpan = mCountY;
            }
        } else {
            if (params.cellXL < 0 || params.cellXL > mCountX - 1 || params.cellYL < 0 || params.cellYL > mCountY - 1) {
                return false;
            }
            if (params.cellHSpanL < 0) {
                params.cellHSpanL = mCountX;
            }
            if (params.cellVSpanL < 0) {
                params.cellVSpanL = mCountY;
            }
        }
        // An explicit cellIndex wins. Otherwise the index is the current child count.
        int cellIndex = params.cellIndex != -1 ? params.cellIndex : this.getChildCount();
        // The index is stored against the inner view, which is what getCell, getCellAt and
        // getCellIndex work with. The container itself is never a key.
        setCellIndex(child, cellIndex);
        // Each view is wrapped in its own CellContainer. The same params object goes to both, so
        // the container and the view share lp.width and lp.height.
        child = new CellContainer(getContext(), child, params);
        super.addView(child, index, params);
        result = true;
        return result;
    }

    /**
     * Rebuilds the groups only when the child count differs from the cached rects or a child's
     * bounds have moved. Otherwise the previous mGroupRects stay in use. A group is a set of
     * children that leave part of the cross axis free and whose extents along the main axis
     * overlap or touch, so they flip as one block.
     */
    private void computeGroups() {
        boolean shouldCompute = true;
        if (mRects.size() == getChildCount()) {
            shouldCompute = false;
            for (int i = 0, count = getChildCount(); i < count; i++) {
                View v = getChildAt(i);
                Rect r = mRects.get(i);
                if (r.left != v.getLeft() || r.top != v.getTop() || r.right != v.getRight() || r.bottom != v
                        .getBottom()) {
                    shouldCompute = true;
                    break;
                }
            }
        }
        if (shouldCompute) {
            mRects.clear();
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "----------------------------------------------------" + this);
            }
            mGroupRects.clear();
            Map<Rect, List<Integer>> groups = new HashMap<Rect, List<Integer>>();
            for (int i = 0, count = getChildCount(); i < count; i++) {
                View v = getChildAt(i);
                LayoutParams p = (LayoutParams) v.getLayoutParams();
                // In VERTICAL orientation a child narrower than the full column count can share
                // its rows with other children. A full-width child never joins a group and keeps
                // its own per-child turn.
                boolean isOverlay = mOrientation == LinearLayout.VERTICAL
                        ? (isPortraitMode() ? p.cellHSpan : p.cellHSpanL) < mCountX
                        : (isPortraitMode() ? p.cellVSpan : p.cellVSpanL) < mCountY;
                Rect rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                mRects.add(rect);
                if (isOverlay) {
                    List<Integer> group = new ArrayList<Integer>();
                    group.add(i);
                    groups.put(rect, group);
                }
            }
            Object[] keys = groups.keySet().toArray();
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "groups: " + groups);
                Log.d(TAG, "keys: " + Arrays.toString(keys));
            }
            for (int j = 0, count = keys.length; j < count; j++) {
                Rect source = (Rect) keys[j];
                for (int i = j + 1; i < count; i++) {
                    Rect dest = (Rect) keys[i];
                    if (source == dest) {
                        continue;
                    }
                    boolean vertical = mOrientation == LinearLayout.VERTICAL;
                    int sourceStart = vertical ? source.top : source.left;
                    int sourceEnd = vertical ? source.bottom : source.right;
                    int destStart = vertical ? dest.top : dest.left;
                    int destEnd = vertical ? dest.bottom : dest.right;
                    // The interval test is inclusive, so extents that only share an edge also
                    // merge. Example, vertical: side-by-side children with top 0 and bottom 100
                    // merge, and their union rect spans both.
                    if ((sourceStart <= destStart && destStart <= sourceEnd) || (sourceStart <= destEnd && destEnd <=
                            sourceEnd) || (destStart <= sourceStart && sourceStart <= destEnd) || (destStart <=
                            sourceEnd
                            && sourceEnd <= destEnd)) {
                        // The merged entry replaces both sources, with concatenated member lists
                        // and the union rect as key, so it can merge again with a later key.
                        Rect group = new Rect(source);
                        group.union(dest);
                        List<Integer> groupMember = new ArrayList<Integer>();
                        groupMember.addAll(groups.remove(source));
                        groupMember.addAll(groups.remove(dest));
                        groups.put(group, groupMember);
                        // The key array is rebuilt after each merge because the map has changed.
                        // The scan then restarts until a full pass finds no overlap.
                        keys = groups.keySet().toArray();
                        count = keys.length;
                        // restart the scan over the merged groups
                        j = -1;
                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                            Log.d(TAG, "groups: " + groups);
                            Log.d(TAG, "keys: " + Arrays.toString(keys));
                        }
                        break;
                    }
                }
            }
            // Maps each child index to its group's union rect. getChildStaticTransformation looks
            // this up by indexOfChild, so the indices follow getChildAt order.
            for (Rect key : groups.keySet()) {
                List<Integer> members = groups.get(key);
                for (Integer i : members) {
                    mGroupRects.put(i, key);
                }
            }
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "----------------------------------------------------");
            }
        }
    }

    private ContextMenu.ContextMenuInfo createContextMenuInfo(View view, int position) {
        return new ProviderContextMenuInfo(view, position);
    }

    /**
     * get animation parameters
     */
    private AnimationParams getAnimationParams(boolean vertical, float offset, float size, int moveDirection,
            int currentIndex, int childCount, float paramStart, float paramEnd) {
        float childSize = paramEnd - paramStart;
        float gap = vertical ? mHeightGap : mWidthGap;
        int gapPerChild = 0;
        int depthAdjustmentPerChild = 0;
        float childHalf = childSize / 2;

        AnimationParams params = new AnimationParams();

        // gapPerChild and depthAdjustmentPerChild are 0, so weight is just the gap and depthFactor
        // is 0. weightedMoved reduces to size * offset here, or size * (1 - offset) below.
        // Example: size 800 and offset 0.25 give 200 here and 600 in the other branch.
        if (moveDirection == 0) {
            // The check point is the child's centre, measured from the start edge: a child from
            // 200 to 400 gives 300.
            params.checkPoint = paramStart + childHalf;
            params.weight = gap + (childCount - currentIndex) * gapPerChild;
            params.weightedMoved = (offset * gapPerChild + size) * (offset);
            params.rotatingArea = childSize - childHalf;
            // FLIP_UP puts the pivot childSize past the child's start, which is its end edge.
            // FLIP_DOWN puts it at the start edge.
            params.translate = mAnimationType == AnimationType.FLIP_UP ? childSize : 0;
            params.depthFactor = depthAdjustmentPerChild;
        } else {
            // Here the centre is measured from the far edge of the layout: size 800 and a child
            // from 600 to 800 give 800 - 800 + 100 = 100.
            params.checkPoint = size - paramEnd + childHalf;
            params.weight = gap + (currentIndex) * gapPerChild;
            params.weightedMoved = (size + offset * gapPerChild) * (1.0f - offset);
            params.rotatingArea = childSize - childHalf;
            params.translate = mAnimationType == AnimationType.FLIP_UP ? childSize : 0;
            params.depthFactor = depthAdjustmentPerChild;
        }
        return params;
    }

    /**
     * get cell view by MotionEvent
     */
    private View getCellAtPosition(MotionEvent event) {
        View childView = getChildAtPosition(event);
        return childView != null ? ((ViewGroup) childView).getChildAt(0) : null;
    }

    /**
     * Check if the current layout is in portrait mode.
     *
     * @return true means it is in portrait mode; otherwise, it will return false.
     */
    private boolean isPortraitMode() {
        return mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Measure the child view.
     *
     * @param child the view to be measured
     */
    private void measureChild(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        setupChildLP(lp);
        child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lp.height,
                MeasureSpec.EXACTLY));
    }


    private boolean performLongPress(int longclickIndex, View v) {
        // The subclass hook gets first chance. Otherwise a context menu is tried with a
        // ProviderContextMenuInfo for this cell, and haptic feedback plays only if one of them
        // handled the press.
        boolean handled = onCellLongClicked(longclickIndex, v);
        if (!handled) {
            mContextMenuInfo = createContextMenuInfo(v, longclickIndex);
            handled = super.showContextMenuForChild(this);
        }
        if (handled) {
            this.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }

        return handled;
    }

    /**
     * release the animator list
     */
    private void releaseAnimatorList() {
        for (int i = 0; i < mCellAnimatorList.size(); i++) {
            if (mCellAnimatorList.get(i) != null) {
                mCellAnimatorList.get(i).releaseCellItem();
            }
        }
        mCellAnimatorList.clear();
    }

    /**
     * reset the animator list
     */
    private void resetAnimatorList() {
        for (int i = 0; i < mCellAnimatorList.size(); i++) {
            if (mCellAnimatorList.get(i) != null) {
                mCellAnimatorList.get(i).cancelPressAnimation();
            }
        }
        mCellAnimatorList.clear();
    }

    /**
     * Calculates the postion x and y of it.
     *
     * @param lp The cell layout LayoutParams of the cell.
     */
    private void setupChildLP(LayoutParams lp) {
        // Only grid-locked params are positioned. Others keep whatever width, height, x and y they
        // already hold.
        if (lp.isLockedToGrid) {
            if (isPortraitMode()) {
                // Initialize the child cell positions
                final int cellHSpan = lp.cellHSpan;
                final int cellVSpan = lp.cellVSpan;
                final int cellX = lp.cellX;
                final int cellY = lp.cellY;
                final int cellWidth = mCellWidth;
                final int cellHeight = mCellHeight;
                final int widithRounded = mWidthRounded;
                final int heightRounded = mHeightRounded;
                // Spanned cells plus the gaps between them, minus margins. Example: cell 326, gap
                // 10, span 2 and no margins give 662.
                lp.width = cellHSpan * cellWidth + (cellHSpan - 1) * mWidthGap - lp.leftMargin - lp.rightMargin;
                lp.height = cellVSpan * cellHeight + (cellVSpan - 1) * mHeightGap - lp.topMargin - lp.bottomMargin;

                // Compensate for the last cells
                if (cellHSpan + cellX == mCountX) {
                    lp.width += widithRounded;
                }

                if (cellVSpan + cellY == mCountY) {
                    lp.height += heightRounded;
                }
                // Example: cellX 2 with cell 326 and gap 10 gives x = 672.
                lp.x = (cellWidth + mWidthGap) * cellX + lp.leftMargin;
                lp.y = (cellHeight + mHeightGap) * cellY + lp.topMargin;
            } else {
                // Initialize the child cell positions
                final int cellHSpan = lp.cellHSpanL;
                final int cellVSpan = lp.cellVSpanL;
                final int cellX = lp.cellXL;
                final int cellY = lp.cellYL;
                final int cellWidth = mCellWidth;
                final int cellHeight = mCellHeight;
                final int widithRounded = mWidthRounded;
                final int heightRounded = mHeightRounded;
                lp.width = cellHSpan * cellWidth + (cellHSpan - 1) * mWidthGap - lp.leftMargin - lp.rightMargin;
                lp.height = cellVSpan * cellHeight + (cellVSpan - 1) * mHeightGap - lp.topMargin - lp.bottomMargin;

                // Compensate for the last cells
                if (cellX + cellHSpan == mCountX) {
                    lp.width += widithRounded;
                }
                if (cellVSpan + cellY == mCountY) {
                    lp.height += heightRounded;
                }
                lp.x = (cellWidth + mWidthGap) * cellX + lp.leftMargin;
                lp.y = (cellHeight + mHeightGap) * cellY + lp.topMargin;
            }
        }
    }

    /**
     * only add a view via {@link #addViewToCellLayout(View, int, LayoutParams)} or {@link #addViewToCellLayout(View,
     * int)}
     *
     * @param child the view
     */
    @Override
    public void addView(View child) {
        throw new UnsupportedOperationException("addView(View) is not supported in CellLayout");
    }

    /**
     * @param child the view
     * @param index the index of the view
     * @see android.view.ViewGroup#addView(android.view.View, int)
     */
    @Override
    public void addView(View child, int index) {
        throw new UnsupportedOperationException("addView(View, int) is not supported in CellLayout");
    }

    /**
     * @param child the view to be added
     * @param index the position view to be added
     * @param params ViewGroup LayoutParams
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, int, Layoutparas) is not supported in CellLayout");
    }

    /**
     * @param child the view to be added
     * @param params ViewGroup LayoutParams
     */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, Layoutparas) is not supported in CellLayout");
    }

    /**
     * add view to CellLayout.
     *
     * @param view to be added
     * @param cellIndex the corresponding index of the cell item
     * @return whether the view has been added to CellLayout
     */
    public boolean addViewToCellLayout(View view, int cellIndex) {
        // setTemplate must be called first. Both this missing template and an unknown index throw
        // RuntimeException.
        if (mTemplate == null) {
            throw new RuntimeException("Please call setTemplate() to set template first before " + "calling this "
                    + "method.");
        }
        // The instance is taken directly from the template map. cellIndex is written into it here,
        // and width, height, x and y during measure.
        final LayoutParams layoutParams = mTemplate.getLayoutParams(cellIndex);
        if (layoutParams == null) {
            throw new RuntimeException("There is not layout parameters associated this cell index: " +
                    cellIndex);
        }
        layoutParams.cellIndex = cellIndex;
        return addViewToCellLayout(view, -1, layoutParams, true);
    }

    /**
     * add view to CellLayout.
     *
     * @param child the child view
     * @param index the index of the CellLayout of the child
     * @param params the LayoutParams
     * @return true means the child has been added to CellLayout; otherwise, it will return false.
     */
    public boolean addViewToCellLayout(View child, int index, LayoutParams params) {
        return addViewToCellLayout(child, index, params, true);
    }

    /**
     * animate all child views.
     *
     * @param offset currently offset of the child view
     */
    public void animate(float offset) {
        // getChildStaticTransformation reads |offset| and 1 - |offset| against the layout size, so
        // offset is taken as a fraction, with its sign giving the direction. Each child is
        // invalidated so its transform is recomputed.
        this.mAnimateOffset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).postInvalidateOnAnimation();
        }
    }

    /**
     * @param canvas draws some debug information when log is set to VERBOSE for debugging
     * @see android.view.ViewGroup#dispatchDraw(android.graphics.Canvas)
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Groups are recomputed after the children are drawn, so the child transforms of this pass
        // used the groups from the previous pass.
        super.dispatchDraw(canvas);
        if (mCellGroupingEnabled) {
            computeGroups();
        }
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Paint paint = new Paint();
            int height = getHeight();
            int width = getWidth();
            paint.setColor(Color.RED);
            for (int i = 1; i < mCountX; i++) {
                int x = getScrollX() + i * width / mCountX;
                canvas.drawLine(x, 0, x, height, paint);
            }
            for (int i = 1; i < mCountY; i++) {
                int y = getScrollY() + i * height / mCountY;
                canvas.drawLine(0, y, width, y, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GREEN);
            canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
            Object tag = getTag();
            if (tag != null && tag instanceof Point) {
                paint.setColor(Color.BLUE);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4);
                Point point = (Point) tag;
                canvas.drawCircle(point.x, point.y, 10, paint);
                for (int j = 0, count = getChildCount(); j < count; j++) {
                    View child = getChildAt(j);
                    tag = child.getTag();
                    if (tag != null && tag instanceof Point) {
                        paint.setColor(Color.RED);
                        paint.setStyle(Paint.Style.FILL);
                        point = (Point) tag;
                        canvas.drawCircle(point.x, point.y, 10, paint);
                    }
                }
            }
        }
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
    }

    /**
     * get the cell view via the corresponding index, when touching or clicking this view.
     *
     * @param cellIndex the cell index to find out the corresponding view
     * @return font view of the cell
     */
    public View getCell(int cellIndex) {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getCellAt(i);
            if (cellIndex == getCellIndex(child)) {
                return child;
            }
        }
        return null;
    }

    /**
     * get cell view which include the child view of the ViewGroup at the given index.
     */
    public View getCellAt(int index) {
        return ((ViewGroup) getChildAt(index)).getChildAt(0);
    }

    /**
     * get the index of the cell view by the given cell view
     *
     * @param view the cell view used to get the index of the cell
     * @return the index of the cell, -1 if the view param is not a cell
     */
    public int getCellIndex(View view) {
        // Entries disappear once their view is collected. Unknown views give -1.
        Integer index = mCellIndices.get(view);
        return index == null ? -1 : index;
    }

    /**
     * Returns the child which is seen in region of MotionEvent.
     *
     * @param ev MotionEvent
     * @return child
     */
    public View getChildAtPosition(final MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        // A shared static rect, so this is for use from the UI thread only.
        final Rect frame = mTmpRect;
        final int count = getChildCount();

        // Scans from the last child, so the child drawn on top wins where bounds overlap. GONE
        // children are skipped.
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            frame.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            if (frame.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Get the statical transformation of each child view.
     *
     * @param child child view
     * @param t Transformation of the view
     */
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int currentIndex = indexOfChild(child);
        int childCount = getChildCount();

        float childWidth = (float) child.getWidth();
        float childHeight = (float) child.getHeight();
        float layoutWidth = (float) getWidth();
        float layoutHeight = (float) getHeight();

        // Only the magnitude drives the angle. The sign picks which edge of the layout the
        // progress is measured from.
        float offset = Math.abs(mAnimateOffset);
        int moveDirection = mAnimateOffset >= 0 ? 0 : 1;

        Matrix transformationMatrix = t.getMatrix();
        // Paired with camera.restore below, so one child's rotation never carries into the next
        // child.
        camera.save();

        boolean vertical = mOrientation == LinearLayout.VERTICAL;
        float start, end, crossStart, layoutSize;
        if (vertical) {
            start = child.getTop();
            end = child.getBottom();
            crossStart = child.getLeft();
            layoutSize = layoutHeight;
        } else {
            start = child.getLeft();
            end = child.getRight();
            crossStart = child.getTop();
            layoutSize = layoutWidth;
        }

        AnimationParams animationParams = getAnimationParams(vertical, offset, layoutSize, moveDirection,
                currentIndex, childCount - 1, start, end);

        // A child spanning several cells turns by a proportionally smaller angle: a span of 2
        // gives half the degree.
        float heightFraction;
        if (vertical) {
            LayoutParams clp = (LayoutParams) child.getLayoutParams();
            heightFraction = 1.0f / (isPortraitMode() ? clp.cellVSpan : clp.cellVSpanL);
        } else {
            LayoutParams clp = (LayoutParams) child.getLayoutParams();
            heightFraction = 1.0f / (isPortraitMode() ? clp.cellHSpan : clp.cellHSpanL);
        }
        // Group members take their check point and rotating area from the group rect. translate is
        // shifted by the child's offset inside the group, so every member pivots on the same group
        // edge and the block turns together.
        if (mCellGroupingEnabled && mGroupRects.containsKey(currentIndex)) {
            Rect r = mGroupRects.get(currentIndex);
            int rectStart = vertical ? r.top : r.left;
            int rectEnd = vertical ? r.bottom : r.right;
            int rectSize = vertical ? r.height() : r.width();
            int rectHalf = rectSize / 2;
            if (moveDirection == 0) {
                animationParams.checkPoint = rectStart + rectHalf;
                animationParams.rotatingArea = rectSize - rectHalf;
                animationParams.translate = (mAnimationType == AnimationType.FLIP_UP ? rectSize : 0) - (start -
                        rectStart);
            } else {
                animationParams.checkPoint = layoutSize - rectEnd + rectHalf;
                animationParams.rotatingArea = rectSize - rectHalf;
                animationParams.translate = (mAnimationType == AnimationType.FLIP_UP ? rectSize : 0) + -(start -
                        rectStart);
            }
            // Example: layoutSize 800, 4 rows and a group 200 tall give 800 / (200 * 4) = 1.0. A
            // group 400 tall gives 0.5.
            heightFraction = layoutSize * 1.0f / (rectSize * (vertical ? mCountY : mCountX));
        }

        float degree;
        // The angle rises linearly from 0 to INIT_DEGREE until weightedMoved reaches the check
        // point. It then rises toward FINAL_DEGREE over rotatingArea * HEIGHT_FACTOR and is capped
        // there. Example: checkPoint 100, rotatingArea 100 and weightedMoved 150 give 15 + 15 * 50
        // / 100 = 22.5.
        if (animationParams.weightedMoved <= animationParams.checkPoint) {
            // Avoids dividing by a zero check point.
            if (animationParams.checkPoint == 0) {
                degree = 0.0f;
            } else {
                degree = INIT_DEGREE * (animationParams.weightedMoved) /
                        (animationParams.checkPoint);
            }
        } else {
            degree = INIT_DEGREE + (FINAL_DEGREE - INIT_DEGREE) *
                    (animationParams.weightedMoved - animationParams.checkPoint)
                    / (animationParams.rotatingArea * HEIGHT_FACTOR);
            if (degree > FINAL_DEGREE) {
                degree = FINAL_DEGREE;
            }
        }

        // This is the fraction of the final angle reached, 0 to 1. depthFactor from
        // getAnimationParams is 0, so the z translation below is 0.
        float SCALE_FACTOR = degree / FINAL_DEGREE;
        float preTranslateX = 0, preTranslateY = 0, postTranslateX = 0, postTranslateY = 0;
        // The layout's cross-axis centre in the child's own coordinates, so every child in a row
        // turns about the same axis.
        if (vertical) {
            postTranslateX = layoutWidth / 2.0f - crossStart;
            preTranslateX = -postTranslateX;
        } else {
            preTranslateY = -(layoutHeight / 2.0f - crossStart);
            postTranslateY = layoutHeight / 2.0f - crossStart;
        }
        if (vertical) {
            if (moveDirection == 0) {
                // FLIP_UP turns positively about X and FLIP_DOWN negatively. The horizontal case
                // negates the degree again for rotateY.
                camera.translate(0, (offset) * animationParams.weight,
                        SCALE_FACTOR * animationParams.depthFactor * childHeight);
                camera.rotateX(heightFraction * degree * (AnimationType.FLIP_UP == mAnimationType ? 1 : -1));
                preTranslateY = -animationParams.translate;
                postTranslateY = animationParams.translate;
            } else {
                camera.translate(0, (1.0f - offset) * -animationParams.weight,
                        SCALE_FACTOR * animationParams.depthFactor * childHeight);
                camera.rotateX(heightFraction * degree * (AnimationType.FLIP_UP == mAnimationType ? 1 : -1));
                preTranslateY = -animationParams.translate;
                postTranslateY = animationParams.translate;
            }
        } else {
            if (moveDirection == 0) {
                camera.translate((offset) * -animationParams.weight, 0,
                        SCALE_FACTOR * animationParams.depthFactor * childWidth);
                camera.rotateY(heightFraction * -degree * (AnimationType.FLIP_UP == mAnimationType ? 1 : -1));
                preTranslateX = -animationParams.translate;
                postTranslateX = animationParams.translate;
            } else {
                camera.translate((1.0f - offset) * animationParams.weight, 0,
                        SCALE_FACTOR * animationParams.depthFactor * childWidth);
                camera.rotateY(heightFraction * -degree * (AnimationType.FLIP_UP == mAnimationType ? 1 : -1));
                preTranslateX = -animationParams.translate;
                postTranslateX = animationParams.translate;
            }
        }

        // The camera matrix turns about the origin. The pre and post translations below move the
        // pivot to the child's edge, so they must be applied after getMatrix and in this order.
        camera.getMatrix(transformationMatrix);
        camera.restore();
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Map<String, Object> debugInfo = new HashMap<String, Object>();
            debugInfo.put("degree", degree);
            debugInfo.put("weight", animationParams.weight);
            debugInfo.put("checkPoint", animationParams.checkPoint);
            debugInfo.put("weightedMoved", animationParams.weightedMoved);
            debugInfo.put("rotatingArea", animationParams.rotatingArea);
            debugInfo.put("size", end - start);
            // Replaces the child's tag with a map that CellContainer.dispatchDraw prints in
            // verbose logging.
            child.setTag(debugInfo);
        }
        transformationMatrix.preTranslate(preTranslateX, preTranslateY);
        transformationMatrix.postTranslate(postTranslateX, postTranslateY);

        // Returning true makes the framework apply the matrix to every child while static
        // transformations are enabled.
        return true;
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return mContextMenuInfo;
    }

    /**
     * get the gap between each item.
     *
     * @return gap between each item
     */
    public int getGap() {
        return mHeightGap;
    }

    /**
     * check weather all cells are measured.
     *
     * @return A boolean value to indicate all cells are measured or not.
     */
    boolean isAllCellsMeasured() {
        return mAllCellsMeasured;
    }

    /**
     * check weather the cell is enabled.
     *
     * @return A boolean value to indicate whether the cell is enabled.
     */
    protected boolean isCellEnabled(int cellIndex) {
        return true;
    }

    /**
     * register preDrawListener when onAttachedToWindow
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so the listener is registered only
        // while attached.
        this.getViewTreeObserver().addOnPreDrawListener(this);
    }

    /**
     * handle click event of the cellLayout
     *
     * @param cellIndex the index of the cell was clicked
     * @param cellView clicked view of the cell have been clicked
     */
    protected void onCellClicked(int cellIndex, View cellView) {
    }

    /**
     * handle long press event of the cellLayout
     *
     * @param cellIndex the index of the cell was long pressed
     * @param cellView long pressed view of the cell have been long pressed
     * @return whether the long press event is handled or not
     */
    protected boolean onCellLongClicked(int cellIndex, View cellView) {
        return false;
    }

    /**
     * handle cell measured event, called when the cell have been measured.
     *
     * @param cellIndex the index of the cell have been measured
     * @param measuredView measured view
     * @param cellWidth measured width of the cell
     * @param cellHeight measured height of the cell
     */
    protected void onCellMeasured(int cellIndex, View measuredView, int cellWidth, int cellHeight) {
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * unregister pre draw listener when onDetachedFromWindow
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.getViewTreeObserver().removeOnPreDrawListener(this);
    }

    /**
     * Position the children in this layout.
     *
     * @param changed whether the size of the layout has changed
     * @param left left position of the layout
     * @param top top position of the layout
     * @param right right position of the layout
     * @param bottom bottom position of the layout
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count;

        count = getChildCount();

        if (isPortraitMode()) {
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    int childLeft = lp.x + getPaddingLeft();
                    int childTop = lp.y + getPaddingTop();
                    child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    int childLeft = lp.x + getPaddingLeft();
                    int childTop = lp.y + getPaddingTop();
                    child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);
                }
            }
        }
    }

    /**
     * Measure the layout and children; the measurement actually happens in on measureChild.
     *
     * @param widthMeasureSpec measure width spec
     * @param heightMeasureSpec measure height spec
     * @see android.view.ViewGroup#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = widthSpecSize - getPaddingLeft() - getPaddingRight();
        int height = heightSpecSize - getPaddingTop() - getPaddingBottom();

        // Counts are picked for the current orientation before any cell size is derived. They are
        // never 0: the defaults are 3 by 4 and setGridSize rejects anything below 1.
        if (isPortraitMode()) {
            mCountX = mHDivideNumP;
            mCountY = mVDivideNumP;
        } else {
            mCountX = mHDivideNumL;
            mCountY = mVDivideNumL;
        }

        // measure size of the cell page
        mCellWidth = (width - mWidthGap * (mCountX - 1)) / mCountX;
        mCellHeight = (height - mHeightGap * (mCountY - 1)) / mCountY;

        // Pixels lost to integer division go to the last column and row in setupChildLP. Example:
        // width 1000, gap 10 and 3 columns give (1000 - 20) / 3 = 326, with 2 left over.
        mWidthRounded = (width - mWidthGap * (mCountX - 1)) % mCountX;
        mHeightRounded = (height - mHeightGap * (mCountY - 1)) % mCountY;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            measureChild(getChildAt(i));
        }

        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    public boolean onPreDraw() {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // onCellMeasured fires for every cell once per size change, not on every frame.
        if (lastMeasuredWidth != width || lastMeasuredHeight != height) {
            lastMeasuredWidth = width;
            lastMeasuredHeight = height;
            for (int i = 0, count = getChildCount(); i < count; i++) {
                View cellView = getCellAt(i);
                onCellMeasured(getCellIndex(cellView), cellView, cellView.getMeasuredWidth(), cellView
                        .getMeasuredHeight());
            }
            // Stays true after the first size change.
            mAllCellsMeasured = true;
        }
        return true;
    }

    /**
     * Handles press, click and long press on the cells.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event is consumed, so the layout keeps the whole gesture. mTouchMode is -1 when
        // idle, DOWN after press, TAP after the tap timeout, and DONE_WAITING when no long press
        // is pending. ACTION_MOVE is not handled.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // This is -1 when the touch is outside every cell, and then the press is ignored.
                mPressCellIndex = getCellIndex(getCellAtPosition(ev));
                if (mPressCellIndex != -1) {
                    if (isCellEnabled(mPressCellIndex)) {
                        mTouchMode = TOUCH_MODE_DOWN;
                        if (mPendingCheckForTap == null) {
                            mPendingCheckForTap = new CheckForTap();
                        }
                        postDelayed(mPendingCheckForTap,
                                ViewConfiguration.getTapTimeout());
                        CellAnimator cellAnimator = new CellAnimator();
                        View cellView = getCell(mPressCellIndex);
                        if (cellView != null) {
                            // The animator drives the container, the parent of the cell view,
                            // whose dispatchDraw paints the selector.
                            cellAnimator.setAnimateView((View) cellView.getParent());
                            mCellAnimatorList.add(cellAnimator);
                            cellAnimator.pressCellItem();
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A click happens only when the finger lifts on the same cell it went down on.
                if (mPressCellIndex == getCellIndex(getCellAtPosition(ev)) && mPressCellIndex != -1) {
                    switch (mTouchMode) {
                        case TOUCH_MODE_DOWN:
                        case TOUCH_MODE_TAP:
                        case TOUCH_MODE_DONE_WAITING:
                            final View cellChild = getCell(mPressCellIndex);
                            if (cellChild != null) {

                                if (mPerformClick == null) {
                                    mPerformClick = new PerformClick();
                                }

                                final PerformClick performClick = mPerformClick;
                                performClick.clickIndex = mPressCellIndex;
                                performClick.rememberWindowAttachCount();

                                // In DOWN or TAP the pending tap or long-press check is cancelled,
                                // the cell shows pressed for the pressed-state duration, and then
                                // the click runs. In DONE_WAITING the click runs at once.
                                if (mTouchMode == TOUCH_MODE_DOWN ||
                                        mTouchMode == TOUCH_MODE_TAP) {
                                    if (mTouchMode == TOUCH_MODE_DOWN) {
                                        removeCallbacks(mPendingCheckForTap);
                                    } else {
                                        removeCallbacks(mPendingCheckForLongPress);
                                    }
                                    if (this.isCellEnabled(mPressCellIndex)) {
                                        mTouchMode = TOUCH_MODE_TAP;
                                        cellChild.setPressed(true);
                                        this.setPressed(true);

                                        // Only one delayed reset stays pending. A new release
                                        // replaces the earlier one.
                                        if (mTouchModeReset != null) {
                                            this.removeCallbacks(mTouchModeReset);
                                        }
                                        mTouchModeReset = new Runnable() {
                                            @Override
                                            public void run() {
                                                mTouchMode = -1;
                                                cellChild.setPressed(false);
                                                CellLayout.this.setPressed(false);
                                                performClick.run();
                                            }
                                        };
                                        this.postDelayed(mTouchModeReset,
                                                ViewConfiguration.getPressedStateDuration());
                                    }
                                } else {
                                    cellChild.setPressed(false);
                                    this.setPressed(false);
                                    performClick.run();
                                }
                            }
                            break;
                    }
                    // After a handled long press the mode is already -1, so no case matches and
                    // only the animators are released.
                    mTouchMode = -1;
                    releaseAnimatorList();
                } else {
                    removeCallbacks(mPendingCheckForTap);
                    removeCallbacks(mPendingCheckForLongPress);
                    mTouchMode = -1;
                    this.setPressed(false);
                    releaseAnimatorList();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mTouchMode = -1;
                // Cancel drops the selector at once instead of fading it out.
                resetAnimatorList();
                removeCallbacks(mPendingCheckForTap);
                removeCallbacks(mPendingCheckForLongPress);
                break;
            }
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // On losing window focus, any deferred click is dropped, pressed animators fade out, and
        // the touch mode returns to idle.
        if (!hasWindowFocus) {
            if (this.mCheckForItemReleased != null) {
                this.removeCallbacks(this.mCheckForItemReleased);
            }
            if (mPressCellIndex != -1) {
                View cellView = getCell(mPressCellIndex);
                if (cellView != null) {
                    releaseAnimatorList();
                }
            }
            this.mTouchMode = -1;
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }

    @Override
    public void removeAllViewsInLayout() {
        if (getChildCount() > 0) {
            super.removeAllViewsInLayout();
        }
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        super.removeViewsInLayout(start, count);
    }

    void resetTouchMode(int touchMode) {
        // Cancels the pending tap and long-press checks, clears any selector at once, and forgets
        // the pressed cell.
        removeCallbacks(this.mPendingCheckForTap);
        removeCallbacks(this.mPendingCheckForLongPress);
        this.mTouchMode = touchMode;
        if (mPressCellIndex != -1) {
            View cellView = getCell(mPressCellIndex);
            if (cellView != null) {
                resetAnimatorList();
            }
        }
        mPressCellIndex = -1;
    }

    /**
     * Enables or disables the static transformation used by the page animation.
     *
     * @param enabled true to enable animation, false otherwise
     */
    public void setAnimationEnabled(boolean enabled) {
        // The page animation runs only through getChildStaticTransformation, which is called only
        // while this is enabled.
        setStaticTransformationsEnabled(enabled);
    }

    public void setAnimationType(AnimationType animationType) {
        mAnimationType = animationType;
    }

    void setCellIndex(View view, int index) {
        mCellIndices.put(view, index);
    }

    public void setCellPagerFeatureEnabled(int feature, boolean enabled) {
        // A bitmask. The cells are invalidated only when the mask actually changes.
        int features = mEnabledCellItemFeature;
        if (enabled) {
            features = features | feature;
        } else {
            features = features & (~feature);
        }
        if (features != mEnabledCellItemFeature) {
            mEnabledCellItemFeature = features;
            for (int i = 0, size = getChildCount(); i < size; i++) {
                View v = getChildAt(i);
                v.invalidate();
            }
        }
    }

    /**
     * set the gap between each item.
     *
     * @param gap gap between each item
     */
    public void setGap(int gap) {
        mWidthGap = gap;
        mHeightGap = gap;
        requestLayout();
    }

    /**
     * set the count of the column and row
     *
     * @param hDivideNumP the count of the columns for portrait mode
     * @param vDivideNumP the count of the rows for portrait mode
     * @param hDivideNumL the count of the columns for landscape mode
     * @param vDivideNumL the count of the rows for landscape mode
     */
    public void setGridSize(int hDivideNumP, int vDivideNumP, int hDivideNumL, int vDivideNumL) {
        // Every count must be at least 1. Otherwise IllegalStateException is thrown and nothing is
        // stored.
        if (hDivideNumP <= 0 || vDivideNumP <= 0 || hDivideNumL <= 0 || vDivideNumL <= 0) {
            throw new IllegalStateException("setGridSize should not has less than 0");
        }
        mHDivideNumP = hDivideNumP;
        mVDivideNumP = vDivideNumP;
        mHDivideNumL = hDivideNumL;
        mVDivideNumL = vDivideNumL;
        if (isPortraitMode()) {
            // No relayout is requested when the counts for the current orientation are unchanged.
            if (mCountX == mHDivideNumP && mCountY == mVDivideNumP) {
                return;
            }
            mCountX = mHDivideNumP;
            mCountY = mVDivideNumP;
        } else {
            if (mCountX == mHDivideNumL && mCountY == mVDivideNumL) {
                return;
            }
            mCountX = mHDivideNumL;
            mCountY = mVDivideNumL;
        }
        requestLayout();
    }

    /**
     * set the {@link LinearLayout#VERTICAL} or {@link LinearLayout#HORIZONTAL}
     * orientation
     *
     * @param orientation the orientation of the CellPager
     */
    public void setOrientation(int orientation) {
        switch (orientation) {
            case LinearLayout.HORIZONTAL:
            case LinearLayout.VERTICAL:
                if (orientation != mOrientation) {
                    mOrientation = orientation;
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid orientatin value!!!");
        }
    }

    /**
     * set the {@link Template} for CellPage
     *
     * @param template set the template to initialize CellLayout
     */
    public void setTemplate(Template template) {
        mTemplate = template;
        // Size is ordered portrait columns, portrait rows, landscape columns, landscape rows,
        // matching setGridSize.
        final int[] gridSize = mTemplate.getSize();
        this.setGridSize(gridSize[0], gridSize[1], gridSize[2], gridSize[3]);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    public boolean showContextMenuForChild(View view) {
        return super.showContextMenuForChild(view);
    }

    @Override
    public String toString() {
        return "CellLayout@" + Integer.toHexString(this.hashCode());
    }

    /**
     * This class is used to indicate the context menu position when user long
     * presses on page and the page shows a context menu to notify its Content
     * provider. The Content provider needs this to indicate which item is the
     * target item.
     */
    public static class ProviderContextMenuInfo implements ContextMenu.ContextMenuInfo {

        /**
         * The targetView represents which view has been long pressed.
         */
        public View targetView;

        /**
         * The position represents the position of the cell which has been long pressed.
         */
        public int position;

        /**
         * Constructs a new ProviderContextMenuInfo with the specified long-pressed view and position.
         *
         * @param targetView the target view which is long pressed by user
         * @param position the position of the long pressed view
         */
        public ProviderContextMenuInfo(View targetView, int position) {
            this.targetView = targetView;
            this.position = position;
        }
    }

    public static class Template {
        /** number of columns and rows in the CellLayout */
        private int[] size = new int[4];

        private Map<Integer, LayoutParams> params = new HashMap<Integer, LayoutParams>();

        /**
         * Constructs a new template used to initialize all pages
         *
         * @param portraitCells the cell array associated with the portraitCells
         *            cellIndex,which indicate the portrait style
         * @param landscapeCells the cellIndices array associated with the
         *            landscapeCells cellIndex,which indicate the landscape
         *            style
         *
         */
        public Template(final int[][] portraitCells, final int[][] landscapeCells) {
            final int[][] baseCellIndices;
            // When only one array is given, it is used for both orientations. If both are null,
            // size stays all zeros and setTemplate then throws from setGridSize.
            if (portraitCells == null && landscapeCells != null) {
                baseCellIndices = landscapeCells;
            } else {
                baseCellIndices = portraitCells;
            }
            if (baseCellIndices != null) {
                int[] size = createParams(true, baseCellIndices);
                this.size[0] = size[0];
                this.size[1] = size[1];
            }
            final int[][] templateCellIndices;
            if (landscapeCells == null && baseCellIndices != null) {
                templateCellIndices = baseCellIndices;
            } else {
                templateCellIndices = landscapeCells;
            }
            if (templateCellIndices != null) {
                int[] size = createParams(false, templateCellIndices);
                this.size[2] = size[0];
                this.size[3] = size[1];
            }
        }

        /**
         * Scans row by row. The first occurrence of an index sets its origin cell, and later
         * occurrences widen its span. Example: {{0,0,1},{0,0,2}} gives index 0 at (0,0) with span
         * 2 by 2, and returns 3 columns and 2 rows.
         */
        private int[] createParams(boolean forPortrait, final int[][] cells) {
            int maxColums = 1;
            int maxRows = cells.length;
            for (int row = 0; row < maxRows; row++) {
                maxColums = Math.max(maxColums, cells[row].length);
                for (int column = 0, size = cells[row].length; column < size; column++) {
                    int cellIndex = cells[row][column];
                    // A negative entry marks an empty cell.
                    if (cellIndex > -1) {
                        LayoutParams param = params.get(cellIndex);
                        if (param == null) {
                            LayoutParams lp = forPortrait ? new LayoutParams(column, row, 1, 1, -1, -1, 1, 1)
                                    : new LayoutParams(-1, -1, 1, 1, column, row, 1, 1);
                            params.put(cellIndex, lp);
                        } else {
                            if (forPortrait) {
                                if (row - param.cellY >= param.cellVSpan) {
                                    param.cellVSpan = row - param.cellY + 1;
                                }
                                if (column - param.cellX >= param.cellHSpan) {
                                    param.cellHSpan = column - param.cellX + 1;
                                }
                            } else {
                                // The landscape origin stays -1 after the portrait pass and is set
                                // at the first landscape occurrence.
                                if (param.cellXL < 0 || param.cellYL < 0) {
                                    param.cellXL = column;
                                    param.cellYL = row;
                                }
                                if (row - param.cellYL >= param.cellVSpanL) {
                                    param.cellVSpanL = row - param.cellYL + 1;
                                }
                                if (column - param.cellXL >= param.cellHSpanL) {
                                    param.cellHSpanL = column - param.cellXL + 1;
                                }
                            }
                        }
                    }
                }
            }
            // Columns come from the widest row, and rows from the number of row arrays.
            return new int[] {maxColums, maxRows };
        }

        public Integer[] getCellIndices() {
            return params.keySet().toArray(new Integer[params.size()]);
        }

        public LayoutParams getLayoutParams(int cellIndex) {
            return this.params.get(cellIndex);
        }

        public int[] getSize() {
            return this.size;
        }
    }
}
