/*
 * Builds a strip of three children: a leading arrow, a CellPager that fills the remaining space,
 * and a trailing arrow. The anonymous pager subclass reports page selection, data changes and
 * provider changes back to the tray, which enables the left arrow only past the first page and the
 * right arrow only before the last. Two enabled flags and one show flag decide visibility. Hidden
 * indicators are GONE, while shown but disabled ones are INVISIBLE and keep their space.
 * Orientation changes are forwarded to the pager and swap the arrows' layout parameters.
 */
package com.htc.view.cellpager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.view.viewpager.HtcViewPager;

/**
 * @deprecated Do not use this class.
 */
@Deprecated
public class CellTray extends LinearLayout {
    /**
     * Tints its image by drawing into an offscreen layer and filling with a fixed color in
     * SRC_ATOP mode, so only pixels the image painted take the color and nothing under the view is
     * touched.
     */
    private static class ArrowView extends ImageView {
        public ArrowView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The layer bounds are offset by the scroll position to match the canvas translation,
            // and restoreToCount with the saved count composites the layer back.
            int cc = canvas.saveLayer(mScrollX, mScrollY, mScrollX + getWidth(), mScrollY + getHeight(), null, Canvas.ALL_SAVE_FLAG);
            super.onDraw(canvas);
            canvas.drawColor(0xFF02D1ED, PorterDuff.Mode.SRC_ATOP);
            canvas.restoreToCount(cc);
        }
    }

    public CellTray(Context context) {
        super(context);

        init();
    }

    public CellTray(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CellTray(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Runs from every constructor after the superclass constructor, adding children in the order
     * left arrow, pager, right arrow; mPager becomes non-null here, which setOrientation relies
     * on.
     */
    private void init() {
        final Resources resources = getResources();
        // cell gap and arrow gap dimensions
        final int cellTrayGapSize = resources.getDimensionPixelSize(33882113);
        final int cellTrayArrowGapSize = resources.getDimensionPixelSize(33882114);

        {
            mLeftIndicator = new ArrowView(getContext());
            // left arrow drawable
            ((ArrowView) mLeftIndicator).setImageResource(34079232);
            // The arrow gap is padding on the side that faces the pager.
            mLeftIndicator.setPadding(0, 0, cellTrayArrowGapSize, 0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(mLeftIndicator, lp);
        }
        {
            mPager = new CellPager(getContext()) {
                {
                    // Update the arrow indicators whenever the selected page changes
                    setInternalPageChangeListener(new HtcViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Example: with 3 pages, position 0 gives left off and right on,
                            // position 2 gives left on and right off, and with 1 page both are
                            // off.
                            CellTray.this.setLeftIndicatorEnabled(position > 0);
                            CellTray.this.setRightIndicatorEnabled(position < getAdapter().getCount() - 1);
                        }
                    });
                }

                @Override
                public void notifyDataSetChanged() {
                    super.notifyDataSetChanged();

                    // Treats the pager as being on its first page, so left is off and right is on
                    // only for two or more pages.
                    CellTray.this.setLeftIndicatorEnabled(false);
                    CellTray.this.setRightIndicatorEnabled(getAdapter().getCount() > 1);
                }

                @Override
                public void setProvider(CellPager.CellPagerProvider provider) {
                    super.setProvider(provider);

                    CellTray.this.setLeftIndicatorEnabled(false);
                    // The provider is dereferenced directly, so callers must pass a non-null one.
                    CellTray.this.setRightIndicatorEnabled(provider.getPageCount() > 1);
                }

                @Override
                public String toString() {
                    return CellTray.this.toString() + "." + super.toString();
                }
            };
            mPager.setOrientation(LinearLayout.HORIZONTAL);
            mPager.setScrollAnimationEnabled(false);
            mPager.setGap(cellTrayGapSize);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Weight 1 gives the pager all the space left after the two wrap-content arrows.
            lp.weight = 1.0f;
            addView(mPager, lp);
        }
        {
            mRightIndicator = new ArrowView(getContext());
            // right arrow drawable
            ((ArrowView) mRightIndicator).setImageResource(34079233);
            mRightIndicator.setPadding(cellTrayArrowGapSize, 0, 0, 0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(mRightIndicator, lp);
        }

        // indicators are hidden by default
        setShowIndicator(false);

        // Apply an orientation set before the children existed.
        final int orientation = getOrientation();
        // Forcing horizontal first means a saved vertical orientation differs from the current
        // one, so the override below reapplies it to the pager and the arrows; a saved horizontal
        // orientation needs no change.
        super.setOrientation(LinearLayout.HORIZONTAL);
        setOrientation(orientation);
    }

    /**
     * The flag is stored even while indicators are hidden, so setShowIndicator can restore the
     * right visibility later.
     */
    private void setLeftIndicatorEnabled(boolean enabled) {
        mLeftIndicatorEnabled = enabled;
        if (mShowIndicator) {
            mLeftIndicator.setVisibility(mLeftIndicatorEnabled ? VISIBLE : INVISIBLE);
        }
        else {
            mLeftIndicator.setVisibility(GONE);
        }
    }

    private void setRightIndicatorEnabled(boolean enabled) {
        mRightIndicatorEnabled = enabled;
        if (mShowIndicator) {
            mRightIndicator.setVisibility(mRightIndicatorEnabled ? VISIBLE : INVISIBLE);
        }
        else {
            mRightIndicator.setVisibility(GONE);
        }
    }

    @Override
    public void setOrientation(int value) {
        if (mPager == null) {
            // Called from the superclass constructor before init; init reapplies it.
            super.setOrientation(value);
            return;
        }
        // Unchanged orientation returns early, leaving the layout params as they are.
        if (getOrientation() != value) {
            super.setOrientation(value);
            this.mPager.setOrientation(value);
            // Vertical mode transposes the arrow params, making each arrow span the width and wrap
            // its height; these replace the params set in init.
            if (VERTICAL == value) {
                mLeftIndicator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mRightIndicator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            else {
                mLeftIndicator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mRightIndicator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Reapplies the stored enabled flags so the new show state takes effect at once without
     * changing which arrows are enabled.
     */
    public void setShowIndicator(boolean b) {
        mShowIndicator = b;
        setLeftIndicatorEnabled(mLeftIndicatorEnabled);
        setRightIndicatorEnabled(mRightIndicatorEnabled);
    }

    /**
     * Goes through the pager's override, which also resets both arrows for the new page count.
     */
    public void setProvider(CellPager.CellPagerProvider p) {
        mPager.setProvider(p);
    }

    /**
     * Created in init; null only while the superclass constructor runs, which setOrientation
     * checks for.
     */
    private CellPager mPager;
    private View mLeftIndicator;
    private View mRightIndicator;
    /**
     * Kept apart from view visibility so that hiding and reshowing the indicators preserves which
     * ones are enabled.
     */
    private boolean mLeftIndicatorEnabled;
    private boolean mRightIndicatorEnabled;
    private boolean mShowIndicator;
}
