/*
 * Shows pages of cells in a pager that scrolls vertically by default, building each page on demand
 * from a caller-supplied provider. A private adapter does the building and reports clicks, long
 * presses, measuring and destruction back to the provider with the page index. A page comes either
 * from a template or from a grid of per-cell rectangles held in a LayoutInfo. On the first and
 * last page, a drag past the touch slop is taken from the pager and drawn as a pull on that page,
 * and a reposted runnable eases it back after release. Scroll-state changes switch cell hardware
 * layers and an optional timed wake lock, and hold data-set notifications until scrolling stops.
 */
package com.htc.view.cellpager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.htc.htcjavaflag.HtcBuildFlag;
import com.htc.view.util.BezierSplineInterpolator;
import com.htc.view.viewpager.HtcPagerAdapter;
import com.htc.view.viewpager.HtcViewPager;
import com.htc.view.viewpager.view.MotionEventCompat;
import com.htc.widget.RefreshGestureDetector;

/**
 * CellPager
 * A pager whose pages are {@link CellLayout}s built from a {@link CellPagerProvider}.
 */
@Deprecated
public class CellPager extends com.htc.view.viewpager.HtcViewPager {

    private static int[] FEED_ASSET_ID = {34078822, 34078823, 34079218, 34079219, 34079220};

    private static int[] SENSETV_ASSET_ID = {34079234, 34079235};

    /**
     * Read once when the class loads, from a system property that defaults to false; while false,
     * no wake lock is created and both acquireCpuFreqLocker and releaseCpuFreqLocker do nothing.
     */
    private static final boolean CPU_FREQ_LOCKER_ENABLED = android.os.SystemProperties.getBoolean("CellPager.cpu.locker.enabled", false);

    /**
     * this class is used to provide CellLayout(s) to build CellPager's pages <br/>
     * 
     * @see PagerCellLayout
     */
    public static interface CellPagerProvider {
        /**
         * get Page's count
         * @return -- it should be greater than 0, or the CellPager is empty
         */
        int getPageCount();
        /**
         * create a LayoutInfo for a PageIndex
         * @param pageIndex - page index, starts from 0
         * @return the info -- it must be non-null
         */
        LayoutInfo onCreateLayoutInfo(int pageIndex);
        /**
         * tells the provider that the adapter has been notified-changed <br/>
         */
        void onNotifyDataSetChanged();
        /**
         * called after a page's PagerCellLayout has been created, before it is added to the pager.
         * Use this method to do some initialization for this CellLayout or add something else. <br/>
         * 
         * @param pageIndex -- 
         * Created PagerCellLayout's page index, starts from 0.
         * @param pagerCellLayout -- 
         * the created CellLayout, could be downcasted to PagerCellLayout. <br/>
         */
        void onLayoutCreated(int pageIndex, CellLayout pagerCellLayout);
        /**
         * called after the page layout has been removed from the pager
         * @param pageIndex
         * @param pagerCellLayout
         */
        void onLayoutDestroyed(int pageIndex, CellLayout pagerCellLayout);
        /**
         * create all the cell layouts for the PagerCellLayout, to build the layout <br/>
         * cellIndex should start from 0
         * @param pageIndex - page index, starts from 0
         * @param cellIndex - index of cell, starts with 0
         * @return cell view 
         * or null, which will cause nothing adds to the cellIndex
         */
        View onCreateCell(int pageIndex, int cellIndex);
        /**
         * called for each cell when the page holding it is destroyed <br/>
         * this is the chance to remove extra resource / manually recycle view
         * @param pageIndex - page index, starts from 0
         * @param cellIndex - index of cell, starts with 0
         * @param cellView - 
         * the cell going to be destroyed
         */
        void onCellDestroyed(int pageIndex, int cellIndex, View cellView);
        /**
         * to test if the cell is available
         * @param pageIndex - page index, starts from 0
         * @param cellIndex - index of cell, starts with 0
         * @return -- true if this cell could be touched by user, 
         * or else if will be no response to user's touch.<br/>
         */
        boolean isCellEnabled(int pageIndex, int cellIndex);
        /**
         * callback for this cell's clicking, 
         * be careful that this clicking may be neglected if there is another overlay view
         * @param pageIndex - page index, starts from 0
         * @param cellIndex - index of cell, starts with 0
         * @param cellView - cell view created by {@link #onCreateCell(int, int) onCreateCell}
         */
        void onCellClicked(int pageIndex, int cellIndex, View cellView);
        /**
         * callback for a cell's long-press <br/>
         * @param pageIndex - page index, starts from 0
         * @param cellIndex - index of cell, starts with 0
         * @param cellView - cell view created by {@link #onCreateCell(int, int) onCreateCell}
         * @return returns true if you want to consume the click event. 
         */
        boolean onCellLongClicked(int pageIndex, int cellIndex, View cellView);
        /**
         * Callback when we measure the cell layout
         * @param pageIndex - page index, starts from 0
         * @param cellIndex - index of cell, starts with 0
         * @param cellView - measured cell view
         * @param width - measured width
         * @param height - measured height
         */
        void onCellMeasured(int pageIndex, int cellIndex, View cellView, int width, int height);
    }
    
    /**
     * Final and always throwing, so no caller or subclass can swap in another adapter; the
     * internal CellPagerAdapter is attached through super.setAdapter in init and setProvider,
     * which bypasses this override.
     */
    @Override
    public final void setAdapter(HtcPagerAdapter adapter) {
        throw new RuntimeException ("You can not set a custom adapter to CellPager");
    }
    
    /**
     * use the provider to set the CellPager
     * 
     * @param provider
     */
    public void setProvider (CellPagerProvider provider) {
        // The adapter throws on a null provider and returns false when the same provider is set
        // again, so only a new provider reattaches the adapter, making the pager rebuild its pages
        // against the page count that setProvider has already cached.
        if (mAdapter.setProvider(provider))
            super.setAdapter(mAdapter);
    }
    
    /**
     * Goes through the adapter's override, which holds the change until scrolling stops. mAdapter
     * is assigned in init after the superclass constructor returns, so the null check covers any
     * call made before then.
     */
    public void notifyDataSetChanged () {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Class used to pass a "CellLayout.Template" to the CellPager as a preset.
     * Based on this parameter, PagerCellLayout will be created with children and templates already inside.
     * 
     *@see CellLayout.Template
     *@see CellLayout#setTemplate(CellLayout.Template)
     *@see CellPagerProvider#onCreateLayoutInfo(int)
     */
    public static class LayoutInfo {
        /**
         * Null when the grid constructor is used; instantiateItem takes the grid path exactly when
         * getTemplate returns null.
         */
        private CellLayout.Template mTemplate;
        /**
         * Grid column and row counts for portrait (XP, YP) and landscape (XL, YL), handed to
         * setGridSize only on the grid path.
         */
        private int mCountXP, mCountYP, mCountXL, mCountYL;
        /**
         * One row per cell, each {left, top, width, height}; getItem reads the landscape array at
         * every index valid for the portrait one, so it needs at least as many rows.
         */
        private int[][] mParamsPortrait;
        private int[][] mParamsLandscape;
        /**
         * Lazy caches of the rectangles built from the params rows, sized in the constructor to
         * match them and filled one index at a time by getItem.
         */
        private Rect[] mRectsPortrait;
        private Rect[] mRectsLandscape;

        /**
         * Leaves the grid counts at 0 and the params and rect arrays null, so getItem and
         * getItemCount must not be called on this instance; instantiateItem only calls them when
         * there is no template.
         */
        public LayoutInfo(CellLayout.Template template) {
            mTemplate = template;
        }

        /**
         * A page without a template: the grid counts, then each cell's {left, top, width, height}
         * in portrait and in landscape.
         */
        public LayoutInfo(int countXP, int countYP, int countXL, int countYL, int[][] paramsPortrait, int[][] paramsLandscape) {
            mCountXP = countXP;
            mCountYP = countYP;
            mCountXL = countXL;
            mCountYL = countYL;
            mParamsPortrait = paramsPortrait;
            mParamsLandscape = paramsLandscape;
            // A null params array throws NullPointerException here, so a grid page needs both
            // orientations supplied.
            mRectsPortrait = new Rect[paramsPortrait.length];
            mRectsLandscape = new Rect[paramsLandscape.length];
        }
        
        /**
         * Returns {portrait, landscape} for one cell, turning width and height into right and
         * bottom: a row {1, 2, 3, 4} becomes left 1, top 2, right 4, bottom 6, which
         * instantiateItem turns back into width 3 and height 4. Positions outside the portrait
         * rows give null. The cached Rects themselves are returned, so changing one changes every
         * later result for that cell.
         */
        private Rect[] getItem(int position) {
            if (position >= 0 && position < mParamsPortrait .length) {
                if (mRectsPortrait[position] == null) {
                    Rect r = new Rect();
                    r.left = mParamsPortrait[position][0];
                    r.top = mParamsPortrait[position][1];
                    r.right = mParamsPortrait[position][0] + mParamsPortrait[position][2];
                    r.bottom = mParamsPortrait[position][1] + mParamsPortrait[position][3];
                    mRectsPortrait[position] = r;
                }
                Rect rp = mRectsPortrait[position];
                if (mRectsLandscape[position] == null) {
                    Rect r = new Rect();
                    r.left = mParamsLandscape[position][0];
                    r.top = mParamsLandscape[position][1];
                    r.right = mParamsLandscape[position][0] + mParamsLandscape[position][2];
                    r.bottom = mParamsLandscape[position][1] + mParamsLandscape[position][3];
                    mRectsLandscape[position] = r;
                }
                Rect rl = mRectsLandscape[position];
                return new Rect[] {rp, rl};
            } else {
                return null;
            }
        }

        /**
         * The portrait row count decides how many cells a grid page asks the provider for, indices
         * 0 to count - 1.
         */
        private int getItemCount() {
            return mParamsPortrait.length;
        }
        
        public CellLayout.Template getTemplate(){
            return mTemplate;
        }
        
        private static LayoutInfo[] presetLayoutinfo = {
            new LayoutInfo (
                    new CellLayout.Template (
                        new int [][] {
                            {0, 0, 2}, 
                            {1, 1, 2},
                            {3, 3, 3},
                            {3, 3, 3},
                        },
                        new int[][] {
                            {0, 0, 1, 1},
                            {2, 2, 3, 3},
                        }
                    )
            ), 
            new LayoutInfo (
                    new CellLayout.Template (
                        new int [][] {
                            {0, 1, 1}, 
                            {0, 2, 2},
                            {3, 3, 3},
                            {3, 3, 3},
                        },
                        new int[][] {
                            {0, 0, 1, 1},
                            {2, 2, 3, 3},
                        }
                    )
            ), 
            new LayoutInfo (
                new CellLayout.Template (
                        new int [][] {
                            {0, 0, 0}, 
                            {0, 0, 0},
                            {1, 2, 2},
                            {1, 3, 3},
                        },
                        new int[][] {
                            {0, 0, 1, 1},
                            {2, 2, 3, 3},
                        }
                )
            ), 
            new LayoutInfo (
                new CellLayout.Template (
                        new int [][] {
                            {0, 0, 0}, 
                            {0, 0, 0},
                            {1, 1, 3},
                            {2, 2, 3},
                        },
                        new int[][] {
                            {0, 0, 1, 1},
                            {2, 2, 3, 3},
                        }
                )
            ), 
            new LayoutInfo (
                new CellLayout.Template (
                        new int [][] {
                            {0, 0, 0}, 
                            {0, 0, 0},
                            {1, 1, 2},
                            {1, 1, 2},
                        },
                        new int[][] {
                            {0, 0, 1, 1},
                            {0, 0, 2, 2},
                        }
                    )
            ),
            new LayoutInfo (
                new CellLayout.Template (
                        new int [][] {
                            {0, 0, 0}, 
                            {0, 0, 0},
                            {1, 2, 2},
                            {1, 2, 2},
                        },
                        new int[][] {
                                {0, 0, 1, 1},
                                {0, 0, 2, 2},
                        }
                    )
            ),
            new LayoutInfo (
                new CellLayout.Template (
                        new int [][] {
                            {0, 1, 1}, 
                            {0, 1, 1},
                            {2, 2, 2},
                            {2, 2, 2},
                        },
                        new int[][] {
                                {0, 0, 2, 2},
                                {1, 1, 2, 2}, 
                        }
                    )
            ),
            new LayoutInfo (
                new CellLayout.Template (
                        new int [][] {
                            {0, 0, 1}, 
                            {0, 0, 1},                                 
                            {2, 2, 2},
                            {2, 2, 2},
                        },
                        new int[][] {
                                {0, 0, 2, 2},
                                {1, 1, 2, 2}, 
                        }
                    )
            ),         
            new LayoutInfo (
                new CellLayout.Template (
                        new int [][] {
                            {0, 0, 1}, 
                            {0, 0, 1}, 
                            {2, 2, 2},
                            {3, 3, 3},
                        },
                        new int[][] {
                            {0, 0, 1, 1},
                            {2, 2, 3, 3},
                        }
                    )
            ),  
            new LayoutInfo (
                new CellLayout.Template (
                        new int [][] {
                            {0, 1, 1}, 
                            {0, 1, 1},
                            {2, 2, 2},
                            {3, 3, 3},
                        },
                        new int[][] {
                            {0, 0, 1, 1},
                            {2, 2, 3, 3},
                        }
                    )
            ),      
            new LayoutInfo (
                new CellLayout.Template (
                        new int [][] {
                            {0, 0, 0}, 
                            {1, 1, 1},
                            {2, 2, 3},
                            {2, 2, 3},
                        },
                        new int[][] {
                                {0, 0, 1, 1},
                                {2, 2, 3, 3},
                        }
                    )
            ),  
            new LayoutInfo (
                new CellLayout.Template (
                        new int [][] {
                            {0, 0, 0}, 
                            {1, 1, 1},
                            {2, 3, 3},
                            {2, 3, 3},
                        },
                        new int[][] {
                            {0, 0, 1, 1},
                            {2, 2, 3, 3},
                        }
                    )
            ),                                              
            new LayoutInfo (
                new CellLayout.Template (
                        new int [][] {
                            {0, 0, 0}, 
                            {1, 1, 1},
                            {2, 2, 2},
                            {2, 2, 2},
                        },
                        new int[][] {
                            {0, 0, 2, 2},
                            {1, 1, 2, 2}, 
                        }
                    )
            ),
            new LayoutInfo (
                new CellLayout.Template (
                        new int [][] {
                            {0, 0, 0}, 
                            {0, 0, 0},                            
                            {1, 1, 1},
                            {2, 2, 2},
                        },
                        new int[][] {
                            {0, 0, 1, 1},
                            {0, 0, 2, 2},
                        }
                    )
            ),      
            new LayoutInfo (
                new CellLayout.Template (
                        new int [][] {
                            {0, 0, 0}, 
                            {1, 2, 2},
                            {1, 2, 2},
                            {3, 3, 3},
                        },
                        new int[][] {
                            {0, 0, 1, 1},
                            {2, 2, 3, 3},
                        }
                    )
            ),
            new LayoutInfo (
                new CellLayout.Template (
                        new int [][] {
                            {0, 0, 0}, 
                            {1, 1, 2},
                            {1, 1, 2},
                            {3, 3, 3},
                        },
                        new int[][] {
                            {0, 0, 1, 1},
                            {2, 2, 3, 3},
                        }
                    )
            ),
            new LayoutInfo (
                new CellLayout.Template (
                        new int [][] {
                            {0, 0, 0}, 
                            {1, 1, 1},
                            {1, 1, 1},
                            {2, 2, 2},
                        },
                        new int[][] {
                            {0, 1, 1, 2},
                            {0, 1, 1, 2},
                        }
                    )
            ),
            new LayoutInfo (
                new CellLayout.Template (
                        new int [][] {
                            {0, 0, 0}, 
                            {0, 0, 0},
                            {1, 1, 1},
                            {1, 1, 1},
                        },
                        new int[][] {
                            {0, 0, 1, 1},
                            {0, 0, 1, 1},
                        }
                    )
            ),
            new LayoutInfo (
                new CellLayout.Template (
                            new int [][] {
                                {0, 0, 0}, 
                                {0, 0, 0},                            
                                {0, 0, 0},
                                {0, 0, 0},
                            },
                            new int[][] {
                                {0, 0, 0, 0},
                                {0, 0, 0, 0},
                            }
                        )
                ),         
                new LayoutInfo (
                new CellLayout.Template (
                        new int [][] {
                            {0, 1, 1}, 
                            {0, 1, 1},                            
                            {2, 2, 3},
                            {2, 2, 3},
                        },
                        new int[][] {
                                {0, 0, 1, 1},
                                {2, 2, 3, 3},
                        }
                    )
            ),  
            new LayoutInfo (
                new CellLayout.Template (
                        new int [][] {
                            {0, 0, 1}, 
                            {0, 0, 1},                            
                            {2, 3, 3},
                            {2, 3, 3},
                        },
                        new int[][] {
                            {0, 0, 1, 1},
                            {2, 2, 3, 3},
                        }
                    )
            ),  
            new LayoutInfo (
            new CellLayout.Template (
                        new int [][] {
                            {0, 0, 0}, 
                            {1, 1, 2},
                            {3, 3, 2},
                            {4, 4, 4},
                        },
                        null
                    )
            ),
            new LayoutInfo (
                new CellLayout.Template (
                        new int [][] {
                            {0, 0, 0}, 
                            {1, 2, 2},
                            {1, 3, 3},
                            {4, 4, 4},
                        },
                        null
                    )
            ),         
            
            new LayoutInfo (
                new CellLayout.Template (
                        new int [][] {
                            {0, 0, 0}, 
                            {1, 1, 1},
                            {2, 3, 3},
                            {2, 4, 4},
                        },
                        null
                    )
            ),        
            new LayoutInfo (
                new CellLayout.Template (
                        new int [][] {
                            {0, 0, 0}, 
                            {1, 1, 1},
                            {2, 2, 4},
                            {3, 3, 4},
                        },
                        null
                    )
            ),       
            new LayoutInfo (
                new CellLayout.Template ( 
                        new int [][] {
                            {0, 0, 0}, 
                            {1, 2, 2},
                            {1, 2, 2},
                            {3, 3, 3},
                        },
                        null
                    )
            ),
            new LayoutInfo (
                new CellLayout.Template ( 
                            new int [][] {
                                {0, 0, 0}, 
                                {1, 1, 2},
                                {1, 1, 2},
                                {3, 3, 3},
                            },
                            null
                        )
            ),               
            new LayoutInfo (
                new CellLayout.Template ( 
                            new int [][] {
                                {0, 0, 0}, 
                                {1, 1, 1},
                                {2, 2, 3},
                                {2, 2, 3},
                            },
                            null
                        )
            ),        
            new LayoutInfo (
                new CellLayout.Template ( 
                            new int [][] {
                                {0, 0, 0}, 
                                {1, 1, 1},
                                {2, 3, 3},
                                {2, 3, 3},
                            },
                            null
                        )
            ),                   
            new LayoutInfo (
                new CellLayout.Template ( 
                        new int [][] {
                            {0, 0, 0}, 
                            {1, 1, 1},
                            {2, 2, 2},
                            {2, 2, 2},
                        },
                        null
                    )
            ), 
            new LayoutInfo (
                new CellLayout.Template ( 
                            new int [][] {
                                {0, 0, 0}, 
                                {1, 1, 1},
                                {1, 1, 1},
                                {2, 2, 2},
                            },
                            null
                        )
            ),                    

            new LayoutInfo (
                new CellLayout.Template (
                    null,
                    new int [][] {
                            {0, 0, 0, 0},
                            {0, 0, 0, 0},
                        }
                )
            ),           
            new LayoutInfo (
                new CellLayout.Template (
                    null,
                    new int [][] {
                            {0, 0, 1, 2},
                            {0, 0, 1, 3},
                        }
                )
            ),        
            new LayoutInfo (
                new CellLayout.Template (
                    null,
                    new int [][] {
                            {0, 0, 1, 3},
                            {0, 0, 2, 3},
                        }
                )
            ),                             
            new LayoutInfo (
                new CellLayout.Template (
                    null,
                    new int [][] {
                            {0, 1, 1, 2},
                            {0, 1, 1, 3},
                        }
                )
            ),            
            new LayoutInfo (
                new CellLayout.Template (
                    null,
                    new int [][] {
                            {0, 0, 1, 3},
                            {0, 0, 2, 4},
                        }
                )
            ),               
            new LayoutInfo (
                new CellLayout.Template (
                    null,
                    new int [][] {
                            {0, 0, 1, 2},
                            {0, 0, 1, 2},
                        }
                )
            ),                       

            new LayoutInfo (
                new CellLayout.Template (
                    null,
                    new int [][] {
                            {0, 2, 4, 5},
                            {1, 3, 4, 6},
                        }
                )
            ),              
            new LayoutInfo (
                new CellLayout.Template (
                    null,
                    new int [][] {
                            {0, 1, 3, 4},
                            {0, 2, 3, 5},
                        }
                )
            ),               
            new LayoutInfo (
                new CellLayout.Template (
                    null,
                    new int [][] {
                            {0, 0, 1, 3},
                            {0, 0, 2, 3},
                        }
                )
            ),        
            new LayoutInfo (
                new CellLayout.Template (
                    null,
                    new int [][] {
                            {0, 2, 2, 3},
                            {1, 2, 2, 4},
                        }
                )
            ),     
            new LayoutInfo (
                new CellLayout.Template (
                    null,
                    new int [][] {
                            {0, 2, 2, 3},
                            {1, 2, 2, 3},
                        }
                )
            ),            

        };
    }

    /**
     * Adapts the provider to the base pager's adapter calls. mCount caches the provider's page
     * count and changes only in setProvider and superNotifyDataSetChanged, so a provider whose
     * count changes must call notifyDataSetChanged before the pager sees it.
     */
    private class CellPagerAdapter extends HtcPagerAdapter {
        /**
         * Null until setProvider is called; until then mCount stays 0, so the pager is given no
         * pages to create or destroy.
         */
        private CellPagerProvider mProvider;
        private int mCount;

        /**
         * refreshes the page count, notifies the pager and then the provider;
         * {@link #notifyDataSetChanged() notifyDataSetChanged} defers this while scrolling
         */
        private void superNotifyDataSetChanged () {
            // The count is refreshed first so getCount already answers with the new value when the
            // base pager handles the change; the provider's onNotifyDataSetChanged runs only after
            // that call returns.
            mCount = mProvider != null ? mProvider.getPageCount() : 0;
            super.notifyDataSetChanged();
            if (mProvider != null) {
                mProvider.onNotifyDataSetChanged();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page returned by instantiateItem and the container is this pager.
            // The view is removed first, then each cell is reported with the index recorded for
            // it, read through getCellIndex rather than its child position, and the layout is
            // reported last.
            CellLayout layout = (CellLayout) object;
            CellPager pagerView = (CellPager) container;
            pagerView.removeView (layout);
            int childCount = layout.getChildCount();
            for (int ii = 0; ii < childCount; ii ++) {
                View child = layout.getCellAt(ii);
                mProvider.onCellDestroyed(position, layout.getCellIndex(child), child);
            }
            mProvider.onLayoutDestroyed(position, layout);
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int pageIndex) {
            // The anonymous subclass captures pageIndex, so every cell callback below reaches the
            // provider with its page. Its layoutInfo field initializer runs after the
            // PagerCellLayout constructor and before the initializer block, so onCreateLayoutInfo
            // is called before any cell is created.
            PagerCellLayout layout = new PagerCellLayout(mContext) {
                private LayoutInfo layoutInfo = mProvider.onCreateLayoutInfo(pageIndex);
                {
                    // A null LayoutInfo aborts construction, so that page never reaches
                    // onLayoutCreated or the pager.
                    if (layoutInfo == null) {
                        throw new RuntimeException ("Please return non-null LayoutInfo from onCreateLayoutInfo(" + pageIndex + ")");
                    }
                    //create template
                    CellLayout.Template template = layoutInfo.getTemplate();
                    // Template path: one onCreateCell call per index the template lists; a null
                    // cell leaves that index empty.
                    if (template != null) {
                        setTemplate(template);

                        for (Integer value : template.getCellIndices()) {
                            View cell = mProvider.onCreateCell(pageIndex, value.intValue());
                            if (cell != null) {
                                addViewToCellLayout(cell,value.intValue());
                            }
                        }

                    } else {
                        // Grid path: the grid size is set before any cell is placed, and each
                        // non-null cell gets layout params from both rectangles of getItem,
                        // portrait values first and landscape values after.
                        setGridSize(layoutInfo.mCountXP, layoutInfo.mCountYP, layoutInfo.mCountXL, layoutInfo.mCountYL);
                        int count = layoutInfo.getItemCount();
                        for (int i = 0; i < count; i++) {
                            View cell = mProvider.onCreateCell(pageIndex, i);
                            if (cell != null) {
                                Rect item[] = layoutInfo.getItem(i);
                                if (item != null) {
                                    addViewToCellLayout(cell, -1, new CellLayout.LayoutParams(item[0].left, item[0].top, item[0].width(), item[0].height(),item[1].left, item[1].top, item[1].width(), item[1].height()));
                                    // Records i as the cell's index, which destroyItem later
                                    // passes to onCellDestroyed.
                                    setCellIndex(cell, i);
                                    // cache type 1 always uses a hardware layer,
                                    // cache type 2 only while scrolling
                                    if (((mScrolling && 2 == mScrollingCacheType)) || (1 == mScrollingCacheType)) {
                                        if (Log.isLoggable("CellPager", Log.DEBUG))
                                            Log.v("CellPager", cell + " is HW layer");
                                        cell.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                                    }
                                }
                            }
                        }
                    }
                }
                
               @Override
               protected boolean getChildStaticTransformation(View child, Transformation t) {
                   // With scroll animation off no child transformation is applied at all. While a
                   // pull is in progress, page 0 gets the pull-down translation and the last page
                   // the pull-up one; on a single page both conditions hold and the pull-down
                   // branch is taken. Other pages, and every page outside a pull, use CellLayout's
                   // own transformation.
                   if (mScrollAnimationEnabled) {
                       if (isSwitchStaticTransform && pageIndex == 0) {
                           return getPullDownTransformation(child, t);
                       } else if (isSwitchStaticTransform && pageIndex == mCount - 1) {
                           return getPullUpTransformation(child, t);
                       } else {
                           return super.getChildStaticTransformation(child, t);
                       }
                   }else {
                       return false;
                   }
                }

                // These overrides forward each cell event with the captured page index; the
                // long-click result is returned unchanged, so the provider decides whether it is
                // consumed.
                @Override
                protected boolean isCellEnabled(int cellIndex) {
                    return mProvider.isCellEnabled(pageIndex, cellIndex);
                }

                @Override
                protected void onCellClicked(int cellIndex, View cell) {
                    mProvider.onCellClicked(pageIndex, cellIndex, cell);
                }

                @Override
                protected boolean onCellLongClicked(int cellIndex, View v) {
                    return mProvider.onCellLongClicked(pageIndex, cellIndex, v);
                }

                @Override
                protected void onCellMeasured(int cellIndex, View cell, int width, int height) {
                    mProvider.onCellMeasured(pageIndex, cellIndex, cell, width, height);
                    
                }
                
                @Override
                public String toString() {
                    return CellPager.this + ".CellLayout[" + pageIndex + "]@" + Integer.toHexString(hashCode());
                }
            };
            // The page copies the pager's animation flag, orientation and gap at creation; later
            // changes reach existing pages only through the loops in setScrollAnimationEnabled,
            // setOrientation and setGap. onLayoutCreated runs after these, so the provider can
            // still override them.
            layout.setAnimationEnabled(mScrollAnimationEnabled);
            layout.setOrientation(getOrientation());
            layout.setGap(mGap);
            layout.setLongClickable(true);
            mProvider.onLayoutCreated(pageIndex, layout);
            CellPager cellPager = (CellPager) container;
            cellPager.addView(layout);
            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key object, so the view returned by instantiateItem must be the
            // one added to the container, as it is here.
            return view == object;
        }
        
        @Override
        public void notifyDataSetChanged () {
            // While scrolling, any number of requests collapse into one flag; setScrollState calls
            // notifyDataSetChanged again once the scroll state returns to 0, after clearing
            // mScrolling so this branch is not taken a second time.
            if (mScrolling) {
                mNotifyDataSetChangedWhenScrolling = true;
            } else {
                superNotifyDataSetChanged();
            }
        }
        
        @Override
        public int getItemPosition(Object object) {
            // pages are always recreated on data change
            return -2;
        }
        
        /**
         * set data provider
         * 
         * @param provider -- 
         * set a non-null provider to adapter 
         * @return 
         * <ul>
         *      <li>
         *          true - if set myProvider success
         *      </li>
         *      <li>
         *          false - if provider was set
         *      </li>
         * </ul>
         */
        public boolean setProvider(CellPagerProvider provider) {
            // Once set, the provider can only be replaced, never cleared; passing null throws.
            if (provider == null) {
                throw new RuntimeException("Null provider is not allowed");
            }
            // Returning false makes the pager's setProvider skip reattaching the adapter.
            if (mProvider == provider) {
                return false;
            }
            mProvider = provider;
            // Caches the count at once so the reattach in setProvider sees it without a separate
            // notify.
            mCount = mProvider.getPageCount();
            return true;
        }

    }

    /**
     * True between disableGc and restoreGc, which only log (no call reaches the VM). restoreGc
     * does nothing unless this is set, so extra restore calls are harmless.
     */
    private boolean mDisablingGc;

    /**
     * True from the first non-zero scroll state until the state returns to 0. It gates the edge
     * pulls in dispatchTouchEvent, defers data-set changes, drops page layout requests and decides
     * when cache type 2 layers are on.
     */
    private boolean mScrolling;
    
    /**
     * Y position of the last ACTION_DOWN on the first or last page, the origin of the pull
     * distance.
     */
    private float mOverScrollingStart;

    /**
     * Copied to every page; when false, pages apply no child transformation, so pulls are not
     * drawn.
     */
    private boolean mScrollAnimationEnabled = true;

    /**
     * Pull distance in pixels from mOverScrollingStart, positive when dragging away from the edge:
     * downward on the first page, upward on the last.
     */
    private float mOverScrollingOffset;

    /**
     * Translation at a full pull; a page's offset fraction multiplies it, so a fraction of -0.25
     * with a gap of 100 gives a translation of -25 along y.
     */
    private int mMaxOverScrollGap;

    /**
     * True while a downward pull on page 0 is past the touch slop; while set, dispatchTouchEvent
     * consumes the events before the base pager sees them.
     */
    private boolean isOverScrollRunning = false;

    /**
     * Same role as isOverScrollRunning for an upward pull on the last page.
     */
    private boolean isPullUpRunning = false;

    /**
     * Switches the edge pages to the pull transformations. Set when a pull passes the slop,
     * cleared when the drag falls back under it, on the next ACTION_DOWN after a release, or when
     * RecoverRunnable reaches distance 0.
     */
    private boolean isSwitchStaticTransform = false;

    private RefreshGestureDetector mRefreshGestureDetector;

    /**
     * 1 keeps every cell on a hardware layer, 2 only while scrolling, any other value none.
     */
    private int mScrollingCacheType = 2;

    private CellPagerAdapter mAdapter;

    /**
     * Created on the first release of a pull and reused; it is only posted after setCondition, so
     * its target is set whenever resetCondition runs from an ACTION_DOWN.
     */
    private RecoverRunnable mRecoverRunnable;

    /**
     * Scroll-axis coordinate of the first pointer: index 0 at ACTION_DOWN, index 1 at the latest
     * event. PagerCellLayout.animate compares them to pick the flip direction.
     */
    private float[] mScrollReferencePoint = new float[] {
            0, 0
    };

    public CellPager(Context context)  {
        super(context);
        init();
    }

    public CellPager(Context context, AttributeSet attrs)  {
        super(context, attrs);
        init();
    }

    private void init() {
        // Cached for instantiateItem, which builds every page with it.
        mContext = getContext();
        mAdapter = new CellPagerAdapter();
        // Attached with no provider and a count of 0; super is called because this class's
        // setAdapter always throws.
        super.setAdapter(mAdapter);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setFastScrollingEnabled(true);
        // Pages stack vertically unless setOrientation changes it; with horizontal orientation
        // dispatchTouchEvent tracks X instead of Y.
        setOrientation(LinearLayout.VERTICAL);
        Resources res = mContext.getResources();
        // Both the full-pull translation and the page gap are read as pixel dimensions from
        // resources.
        mMaxOverScrollGap = res.getDimensionPixelOffset(33882169);
        mGap = res.getDimensionPixelOffset(33882165);
    }

    /**
     * Ignores distance and velocity: every settle takes the same duration, 600 unless
     * setFixedSettleDuration changed it.
     */
    protected int computeDuration(int dx, int dy, int vx, int vy) {
        return mFixedSettleDuration;
    }

    protected Interpolator createInterpolator() {
        return new BezierSplineInterpolator(0.34f, 0.74f, 0.1f, 1.0f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The wake lock is made once, on the first attach with the property on, and kept across
        // later attaches; a missing power service leaves it null, and acquire and release then do
        // nothing.
        if (CPU_FREQ_LOCKER_ENABLED && mMinCpuFreqLocker == null) {
            PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                mMinCpuFreqLocker = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CellPager_0.6");
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching ends the scroll-time state so a held wake lock does not outlast the view's
        // place in the window.
        restoreGc();
        releaseCpuFreqLocker();
        super.onDetachedFromWindow();
    }
    
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Losing focus ends the same scroll-time state as detaching.
        if (!gainFocus) {
            restoreGc();
            releaseCpuFreqLocker();
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // reset gc range and release the cpu lock on a size change
        restoreGc();
        releaseCpuFreqLocker();
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    @Override
    public String toString() {
        return "CellPager@" + Integer.toHexString(hashCode());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Page 0 while not scrolling: a downward drag becomes a pull on the page instead of
        // reaching the pager. The refresh gesture detector, if set, sees every event in this
        // state, including the ones consumed below.
        if (getCurrentItem() == 0 && !mScrolling) {
            if (mRefreshGestureDetector != null) {
                mRefreshGestureDetector.onTouchEvent(event);
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A new touch cancels a pending recovery and snaps the page back to rest before a
                // new pull can start.
                mOverScrollingStart = event.getY();
                if (mRecoverRunnable != null && isSwitchStaticTransform) {
                    removeCallbacks(mRecoverRunnable);
                    isSwitchStaticTransform = false;
                    mRecoverRunnable.resetCondition();
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mOverScrollingOffset = event.getY() - mOverScrollingStart;
                // The pull starts only once the downward drag reaches the touch slop; at that
                // moment the current page's touch mode is reset, and from then on the events are
                // consumed.
                if (mOverScrollingOffset >= mTouchSlop) {
                    if (!isOverScrollRunning) {
                        isOverScrollRunning = true;
                        isSwitchStaticTransform = true;
                        ItemInfo info = infoForPosition(getCurrentItem());
                        if (info != null) {
                            ((CellLayout) info.object).resetTouchMode(-1);
                        }
                    }
                } else {
                    // Dragging back under the slop ends the pull and returns page 0 to offset 0 at
                    // once, without easing.
                    if (isOverScrollRunning) {
                        isOverScrollRunning = false;
                        isSwitchStaticTransform = false;
                        ItemInfo info = infoForPosition(0);
                        if (info != null && info.object != null && info.object instanceof CellLayout) {
                            ((CellLayout) info.object).animate(0);
                        }
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
                // On release the last pull distance goes to RecoverRunnable, which eases the page
                // back from the next animation frame on; isSwitchStaticTransform stays set until
                // it finishes.
                if (isOverScrollRunning) {
                    isOverScrollRunning = false;
                    ItemInfo info = infoForPosition(0);
                    if (info != null && info.object != null && info.object instanceof CellLayout) {
                        CellLayout object = (CellLayout) info.object;
                        if (mRecoverRunnable == null) {
                            mRecoverRunnable = new RecoverRunnable();
                        }
                        mRecoverRunnable.setCondition(mOverScrollingOffset, object, true);
                        postOnAnimation(mRecoverRunnable);
                    }
                }
            }
            // While pulling, the page's offset is the distance over 360 pixels, capped at 1 and
            // negated: 90 pixels give -0.25, 500 give -1. Returning true keeps the event from the
            // pager and from the last-page branch.
            if (isOverScrollRunning) {
                ItemInfo info = infoForPosition(0);
                if (info != null && info.object != null && info.object instanceof CellLayout) {
                    ((CellLayout) info.object).animate((-Math.min(mOverScrollingOffset, 360.0f) / 360.0f));
                    // Schedules a redraw on the next frame so the new offset is drawn.
                    postInvalidateOnAnimation();
                }
                return true;
            }
        } 
        
        // Mirrors the first-page branch for the last page, with the upward drag as distance and a
        // positive offset. With a single page both branches run in turn, and the first returns
        // early only while pulling down.
        if (getCurrentItem() == mAdapter.getCount() - 1 && !mScrolling) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mOverScrollingStart = event.getY();
                if (mRecoverRunnable != null && isSwitchStaticTransform) {
                    removeCallbacks(mRecoverRunnable);
                    isSwitchStaticTransform = false;
                    mRecoverRunnable.resetCondition();
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Positive when the finger moves up.
                mOverScrollingOffset = mOverScrollingStart - event.getY();;
                if (mOverScrollingOffset >= mTouchSlop) {
                    if (!isPullUpRunning) {
                        isPullUpRunning = true;
                        isSwitchStaticTransform = true;
                        ItemInfo info = infoForPosition(getCurrentItem());
                        if (info != null) {
                            ((CellLayout) info.object).resetTouchMode(-1);
                        }
                    }
                } else {
                    if (isPullUpRunning) {
                        isPullUpRunning = false;
                        isSwitchStaticTransform = false;
                        ItemInfo info = infoForPosition(getCurrentItem());
                        if (info != null && info.object != null && info.object instanceof CellLayout) {
                            ((CellLayout) info.object).animate(0);
                        }
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
                if (isPullUpRunning) {
                    isPullUpRunning = false;
                    ItemInfo info = infoForPosition(getCurrentItem());
                    if (info != null && info.object != null && info.object instanceof CellLayout) {
                        CellLayout object = (CellLayout) info.object;
                        if (mRecoverRunnable == null) {
                            mRecoverRunnable = new RecoverRunnable();
                        }
                        mRecoverRunnable.setCondition(mOverScrollingOffset, object, false);
                        postOnAnimation(mRecoverRunnable);
                    }
                }
            }
            // While pulling up, the offset is positive: 180 pixels give 0.5 and anything past 360
            // gives 1, and the event is consumed.
            if (isPullUpRunning) {
                ItemInfo info = infoForPosition(getCurrentItem());
                if (info != null && info.object != null && info.object instanceof CellLayout) {
                    ((CellLayout) info.object).animate((Math.min(mOverScrollingOffset, 360.0f) / 360.0f));
                    postInvalidateOnAnimation();
                }
                return true;
            }
        }
        
        // Every event that gets this far updates the flip reference points. Orientation 0 is
        // horizontal, so any other value tracks Y; a down event resets both points, later events
        // move only the latest one.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getOrientation() != 0) {
                mScrollReferencePoint[0] = MotionEventCompat.getY(event, 0);
                mScrollReferencePoint[1] = mScrollReferencePoint[0];
            } else {
                mScrollReferencePoint[0] = MotionEventCompat.getX(event, 0);
                mScrollReferencePoint[1] = mScrollReferencePoint[0];
            }
        } else {
            if (getOrientation() != 0) {
                mScrollReferencePoint[1] = MotionEventCompat.getY(event, 0);
            } else {
                mScrollReferencePoint[1] = MotionEventCompat.getX(event, 0);
            }
        }
        
        // Only events not taken by a pull reach the base pager's scrolling.
        return super.dispatchTouchEvent(event);
    }


    /**
     * Pushes the orientation to pages that already exist; every child is cast to CellLayout, so
     * only pages may be added to this view.
     */
    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            CellLayout page = (CellLayout) getChildAt(i);
            page.setOrientation(orientation);
        }
    }

    /**
     * Stored for future pages and passed to the existing ones at once.
     */
    public void setScrollAnimationEnabled(boolean enabled) {
        mScrollAnimationEnabled = enabled;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            CellLayout page = (CellLayout) getChildAt(i);
            page.setAnimationEnabled(enabled);
        }
    }

    /**
     * The detector is fed only on page 0 while not scrolling; null turns that feeding off.
     */
    public void setRefreshGestureDetector(RefreshGestureDetector gestureDetector) {
        mRefreshGestureDetector = gestureDetector;
    }

    /**
     * Read by computeDuration, which returns it for every settle.
     */
    public void setFixedSettleDuration(int duration) {
        mFixedSettleDuration = duration;
    }

    /**
     * Stored for future pages and pushed to every existing page.
     */
    public void setGap(int gap) {
        mGap = gap;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            CellLayout page = (CellLayout) getChildAt(i);
            page.setGap(gap);
        }
    }

    private void acquireCpuFreqLocker() {
        if (CPU_FREQ_LOCKER_ENABLED) {
            if (Log.isLoggable("CellPager", Log.DEBUG))
                Log.v("CellPager", "acquireCpuFreqLocker");
            // Releasing first lets each call restart the lock with a fresh 600 ms timeout;
            // setScrollState calls this on every non-idle state, so a long scroll keeps renewing
            // it.
            releaseCpuFreqLocker();
            if (mMinCpuFreqLocker != null && !mMinCpuFreqLocker.isHeld()) {
                mMinCpuFreqLocker.acquire(600L);
                if ((HtcBuildFlag.Htc_DEBUG_flag || Log.isLoggable("lockcpu", Log.DEBUG)))
                    Log.d("Perf", "[CellPager] Acquire MinCpuFreq CpuWakeLock " + mMinCpuFreqLocker
                            + " , timeout = 600");
            }
        }
    }
    
    /**
     * Releases only a held lock, so the detach, focus and size handlers can call it when nothing
     * is held.
     */
    private void releaseCpuFreqLocker() {
        if (CPU_FREQ_LOCKER_ENABLED) {
            if (Log.isLoggable("CellPager", Log.DEBUG))
                Log.v("CellPager", "releaseCpuFreqLocker");
            if (mMinCpuFreqLocker != null && mMinCpuFreqLocker.isHeld()) {
                mMinCpuFreqLocker.release();
                if ((HtcBuildFlag.Htc_DEBUG_flag || Log.isLoggable("lockcpu", Log.DEBUG)))
                    Log.d("Perf", "[CellPager] Release MinCpuFreq CpuWakeLock " + mMinCpuFreqLocker);
            }
        }
    }
    
    /**
     * Starts from a system property with default 4.
     */
    private int mGcDisablingRange = SystemProperties.getInt("CellPager.disable.gc.range", 4);
    
    /**
     * Only sets the flag and logs. Calling it while already set runs restoreGc first, so every
     * scroll-state change that reaches it restarts the range.
     */
    private void disableGc() {
        if (mGcDisablingRange > 0) {
            if (mDisablingGc) {
                restoreGc(); // restore first so the range starts anew
            }
            mDisablingGc = true;
            if (Log.isLoggable("CellPager", Log.DEBUG))
                Log.v("CellPager", "disableGc in range " + mGcDisablingRange);
        }
    }

    /**
     * Only the call that clears mDisablingGc logs, so repeated calls are harmless.
     */
    private void restoreGc() {
        if (mDisablingGc) {
            mDisablingGc = false;
            if (Log.isLoggable("CellPager", Log.DEBUG))
                Log.v("CellPager", "restoreGc");
        }
    }
    
    /**
     * Walks every page that is a CellLayout and switches each non-null cell between a hardware
     * layer and no layer; a page still being built is not yet a child, which is why
     * instantiateItem sets the layer itself.
     */
    private void setCellScrollingCacheEnabled(boolean enabled) {
        int i = 0;
        int count = getChildCount();
        for (; i < count; i++) {
            View page = getChildAt(i);
            if (page instanceof CellLayout) {
                CellLayout cellLayout = (CellLayout) page;
                int childCount = cellLayout.getChildCount();
                for (int j = 0; j < childCount; j++) {
                    View cell = cellLayout.getCellAt(j);
                    if (cell != null) {
                    if (enabled) {
                        if (Log.isLoggable("CellPager", Log.DEBUG))
                            Log.v("CellPager", cell + " is HW layer");
                            cell.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        } else {
                            if (Log.isLoggable("CellPager", Log.DEBUG))
                                Log.v("CellPager", cell + " is NONE layer");
                            cell.setLayerType(View.LAYER_TYPE_NONE, null);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * A change takes effect on the cells at once: type 1 turns layers on, any other type off.
     * Switching to 2 during a scroll leaves layers off until the next scroll starts, and setting
     * the current type again does nothing.
     */
    public void setScrollingCacheType (int type) {
        if (mScrollingCacheType != type) {
            mScrollingCacheType = type;
            if (1 == mScrollingCacheType) {
                setCellScrollingCacheEnabled(true);
            } else if (2 == mScrollingCacheType){
                setCellScrollingCacheEnabled(false);
            } else {
                setCellScrollingCacheEnabled(false);
            }
        }

    }

    @Override
    protected void setScrollState(int newState) {
        // Three transitions: leaving scrolling at state 0, a further non-zero state while
        // scrolling, and the first non-zero state. A 0 while not scrolling only reaches the base
        // pager.
        if (mScrolling) {
            if (newState == 0) {
                // Cleared before the deferred notify below, so the adapter runs it now instead of
                // deferring it again.
                mScrolling = false;
                // The page before the current one and the current page are put back to offset 0,
                // so no flip stays drawn once the scroll settles.
                ItemInfo leftInfo = infoForPosition(getCurrentItem() - 1);
                if (leftInfo != null && leftInfo.object != null && leftInfo.object instanceof CellLayout) {
                    ((CellLayout) leftInfo.object).animate(0);
                }
                ItemInfo rightInfo = infoForPosition(getCurrentItem());
                if (rightInfo != null && rightInfo.object != null && rightInfo.object instanceof CellLayout) {
                    ((CellLayout) rightInfo.object).animate(0);
                }
                
                // With type 2 the hardware layers last only for the scroll.
                if (2 == mScrollingCacheType) {
                    setCellScrollingCacheEnabled(false);
                }
                // Replays the change held back by the adapter during the scroll; the flag is
                // cleared right after.
                if (mNotifyDataSetChangedWhenScrolling) {
                    notifyDataSetChanged();
                }
                mNotifyDataSetChangedWhenScrolling = false;
                restoreGc();
                releaseCpuFreqLocker();
            } else {
                // A further state change during the scroll restarts the GC range and the wake lock
                // timeout.
                disableGc();
                acquireCpuFreqLocker();
            }
        } else {
            if (newState != 0) {
                // Set before the layers are switched on, so pages created from now on also take
                // type 2 layers in instantiateItem.
                mScrolling = true;
                disableGc();
                acquireCpuFreqLocker();
                if (2 == mScrollingCacheType) {
                    setCellScrollingCacheEnabled(true);
                }
            }
        }
        // The base pager sees the new state only after the fields above are updated.
        super.setScrollState(newState);
    }
    
    /**
     * sets the range that disableGc logs during scrolling;
     * 0 or less turns disableGc off
     * 
     * @param range
     */
    public void setGcDisablingRange(int range) {
        mGcDisablingRange = range;
    }
    
    /**
     * Set by the adapter when a change arrives during a scroll, cleared once setScrollState
     * replays it.
     */
    private boolean mNotifyDataSetChangedWhenScrolling;

    /**
     * Partial wake lock created in onAttachedToWindow and taken with a 600 ms timeout while
     * scrolling.
     */
    private PowerManager.WakeLock mMinCpuFreqLocker;

    private Context mContext;

    private int mGap;

    /**
     * Returned by computeDuration for every settle.
     */
    private int mFixedSettleDuration = 600;
    
    /**
     * page layout that animates with the pager's scroll offset
     */
    private class PagerCellLayout extends CellLayout implements HtcViewPager.OnPageChangeListener {

        /**
         * Last offset passed to animate; the pull transformations multiply it by
         * mMaxOverScrollGap.
         */
        protected float mAnimateOffset;

        public PagerCellLayout(Context context) {
            super(context, null);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            // The pager's scroll offset for this page drives the flip animation directly.
            animate(offset);
        }

        @Override
        public void onPageSelected(int position) {
        }
        
        @Override
        public void requestLayout() {
            // While the pager scrolls and the page is attached to a window, layout requests from
            // the page and its cells are dropped; a detached page still lays out normally.
            if (!mScrolling || getApplicationWindowToken() == null)
                super.requestLayout();
        }
        
        /**
         * The flip type depends only on the reference points, not on the sign of offset: FLIP_DOWN
         * when the latest coordinate is past the down coordinate, else FLIP_UP. A down at 400 and
         * a latest point of 300 give FLIP_UP.
         */
        public void animate(float offset) {
            mAnimateOffset = offset;
            setAnimationType(AnimationType.FLIP_UP);
            
            boolean left = offset < 0;
            if (!left) {
                if (mScrollReferencePoint[1] > mScrollReferencePoint[0]) {
                    setAnimationType(AnimationType.FLIP_DOWN);
                }
            } else {
                if (mScrollReferencePoint[1] > mScrollReferencePoint[0]) {
                    setAnimationType(AnimationType.FLIP_DOWN);
                }
            }
            super.animate(offset);
        }

        /**
         * Translates along y by mAnimateOffset times mMaxOverScrollGap, so -0.25 and 100 give -25,
         * and writes the result into the transformation matrix. Saving and restoring the camera
         * keeps this translation from carrying over to the next child; returning true has the
         * matrix applied.
         */
        protected boolean getPullDownTransformation(View child, Transformation t) {
            Matrix matrix = t.getMatrix();
            camera.save();
            camera.translate(0, mAnimateOffset * mMaxOverScrollGap, 0);
            camera.getMatrix(matrix);
            camera.restore();
            return true;
        }

        /**
         * Same translation as the pull-down case; the sign of mAnimateOffset, negative for a pull
         * down and positive for a pull up, sets the direction.
         */
        protected boolean getPullUpTransformation(View child, Transformation t) {
            Matrix matrix = t.getMatrix();
            camera.save();
            camera.translate(0, mAnimateOffset * mMaxOverScrollGap, 0);
            camera.getMatrix(matrix);
            camera.restore();
            return true;
        }
        
    }

    /**
     * Written only through the static setter; MeasuredActionRunnable clears it before running its
     * action.
     */
    private Runnable mAutoNavigationAction;

    /**
     * sets the pending auto-navigation action of the given pager
     */
    static Runnable setAutoNavigationAction(CellPager pager, Runnable action) {
        // Static so a helper in the same package can set the field on a given pager; the action is
        // returned for chaining.
        pager.mAutoNavigationAction = action;
        return action;
    }
    
    /**
     * eases an over-scrolled first or last page back to rest, one step per animation frame
     */
    private class RecoverRunnable implements Runnable {

        /**
         * Remaining pull distance in pixels, capped at 360 by setCondition and shrinking each
         * frame.
         */
        private float animateOffest = 0;

        /**
         * Pixels removed per frame, fixed by initCondition from the starting distance.
         */
        private float interval = 0;

        private boolean isPullDown = true;

        private CellLayout target;

        private void initCondition() {
            // The step is the start distance times 8/130, so each recovery takes about 17 frames
            // whatever the distance: 260 pixels step by 16 and reach 0 on the 17th frame, clamped
            // by run.
            interval = Math.abs(animateOffest / 130.0f * 8.f);
        }
        
        /**
         * Called on an ACTION_DOWN after the posted run is removed; it zeroes the distance and
         * puts the target back at offset 0 at once.
         */
        public void resetCondition() {
            animateOffest = 0;
            target.animate(0);
        }

        @Override
        public void run() {
            // Each frame shrinks the distance by the fixed step, never below 0, and draws it as a
            // fraction of 360 with the sign of the pull: negative for pull down, positive for pull
            // up.
            if (animateOffest > 0) {
                animateOffest = animateOffest - interval;
                animateOffest = Math.max(animateOffest, 0);
            }
            if (isPullDown) {
                target.animate(-animateOffest / 360.f);
                postInvalidateOnAnimation();
            } else {
                target.animate(animateOffest / 360.f);
                postInvalidateOnAnimation();
            }
            // Reposts itself until the distance is 0, then clears isSwitchStaticTransform so the
            // edge page returns to its normal transformation.
            if (animateOffest != 0) {
                postOnAnimation(this);
            } else {
                isSwitchStaticTransform = false;
            }
        }

        /**
         * The cap at 360 matches the cap used while dragging, so recovery starts from the last
         * drawn offset; initCondition runs after the cap so the step fits the capped distance.
         */
        public void setCondition(float offset, CellLayout object, boolean isPullDown) {
            this.isPullDown = isPullDown;
            this.target = object;
            this.animateOffest = offset;
            if (this.animateOffest > 0 && this.animateOffest > 360.0f) {
                this.animateOffest = 360.0f;
            }
            initCondition();
        }
    }
}
