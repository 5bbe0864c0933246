/*
 * Polls, by reposting to the pager, until the current page has measured every cell, then clears
 * the pager's auto-navigation action and runs its own.
 */
package com.htc.view.cellpager;

import com.htc.view.viewpager.HtcViewPager;

/**
 * Runs the action once all cells of the current page are measured,
 * reposting itself to the pager otherwise.
 */
class MeasuredActionRunnable implements Runnable {
    /**
     * Both fields must be set before the first run, which reads them unchecked.
     */
    CellPager pager;
    Runnable action; 
    
    public MeasuredActionRunnable () {
        
    }

    @Override
    public void run() {
        boolean allMeasured = false;
        
        // The do-while(false) lets break skip to the repost when the current page is missing or
        // not a CellLayout.
        do {
            int currentPage = pager.getCurrentItem();
            HtcViewPager.ItemInfo ii = pager.infoForPosition(currentPage);
            if (ii == null || ii.object == null || !(ii.object instanceof CellLayout))
                break;

            CellLayout layout = (CellLayout) ii.object;
            if (layout.isAllCellsMeasured()) {
                allMeasured = true;
            }
        } while (false);
        
        if (allMeasured) {
            CellPager.setAutoNavigationAction(pager, null);
            action.run();
        } else {
            pager.post(this);
        }
    }
    
}
