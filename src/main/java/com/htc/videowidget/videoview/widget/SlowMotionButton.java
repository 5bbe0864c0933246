/*
 * Implements an icon button that switches between a slow-motion look and a normal-speed look. init
 * loads one drawable. setIconResource then sets the spoken description and tints that same
 * drawable according to the mode.
 */
package com.htc.videowidget.videoview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.htc.videowidget.res.R;
import com.htc.videowidget.videoview.utilities.UIHelper;
import com.htc.widget.HtcIconButton;

public class SlowMotionButton extends HtcIconButton {
	
    private Context mContext = null;
    private Drawable mDrawable_off = null;
    
	public SlowMotionButton(Context context) {
		super(context);
        mContext = context;
        init();
	}

	public SlowMotionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext = context;
        init();
	}

	public SlowMotionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        mContext = context;
        init();
	}

    /**
     * Mode 2 tints with the app's category colour and mode 1 tints white. Any other mode, or a
     * drawable that failed to load, returns null, which leaves the button with no icon.
     */
    private Drawable getIconDrawable(int mode)
    {
        int categoryColor= UIHelper.getCategoryColor(mContext);
        if(mDrawable_off == null || mDrawable_off == null)
        {
           return null;
        }		
        if(mode == 2) {
        	mDrawable_off.setColorFilter(categoryColor, PorterDuff.Mode.SRC_IN); 
        	return mDrawable_off;
        }
        else
        if(mode == 1)
        {
        	mDrawable_off.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);//setColorFilter beware of side effect on other widget sharing the same drawable resource

        	return mDrawable_off;
        }
        return null;    	
    }
    
    /**
     * Leaves mDrawable_off null when there is no context or no resources, so getIconDrawable
     * returns null.
     */
    private void init()
    {
        if(mContext == null || mContext.getResources() == null) 
        	return ;
        mDrawable_off = mContext.getResources().getDrawable(R.drawable.icon_btn_slow_motion_dark_l);
    }
    
    @Override
    public void setIconResource(int mode)
    {
        if(mode==2) {
        	setContentDescription(mContext.getString(R.string.slowmotion_button_label));
        }
        else
        if(mode == 1) {
        	setContentDescription(mContext.getString(R.string.normalspeed_button_label));
        }
    	setIconDrawable(getIconDrawable(mode));
        invalidate();
    }
}
