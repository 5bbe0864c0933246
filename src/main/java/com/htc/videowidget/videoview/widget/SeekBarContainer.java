/*
 * Redirects every touch in this layout to the vertical middle of the child tagged
 * "cmd_bar_seekbar", so a drag anywhere in the container moves that seek bar. The child is found
 * lazily and cached. Its top and height are read again on each event because layout can change
 * them.
 */
package com.htc.videowidget.videoview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class SeekBarContainer extends RelativeLayout  {

    View mSeekbar = null;
    int mSeekTop = 0;
    int mSeekHeight = 0;
    
    public SeekBarContainer(Context context) {
        super(context);
    }

    public SeekBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * If the seek bar has never been found, or its height is 0, the event keeps its own Y. The
     * event is always reported as consumed, whatever the children return.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int y = (int) e.getY();
        if(mSeekbar == null) 
        {
        	View v =findViewWithTag("cmd_bar_seekbar");
        	if(v!=null)
        	{
        		mSeekbar =v;
        	}
        }
        if(mSeekbar != null) 
        {
        	mSeekTop=mSeekbar.getTop();
        	mSeekHeight = mSeekbar.getHeight();
        }
        if(mSeekTop >= 0 && mSeekHeight > 0)
        {
        	// Moves the touch to the bar's centre line, for example y 10, top 100, height 40 gives
        	// an offset of 110 and a new y of 120.
        	int offsetY = -y + mSeekTop + mSeekHeight / 2;
        	e.offsetLocation(0,offsetY);
        }
        super.dispatchTouchEvent(e);
        return true;
    }
}
