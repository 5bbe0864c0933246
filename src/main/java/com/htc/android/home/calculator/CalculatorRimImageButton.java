/*
 * An image button that keeps a divider-style background's pressed look in step with the finger,
 * and can reserve right padding for a text layout. Touches drive the background only when the
 * button is enabled and clickable and its background is a DividerDrawable. Every event still
 * reaches the parent class, so normal click handling is kept.
 */
package com.htc.android.home.calculator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RemoteViews;

import com.htc.widget.HtcImageButton;

@RemoteViews.RemoteView
public class CalculatorRimImageButton extends HtcImageButton{

	private int mTextWidth = 0;
	private int mTextPadding = 0;
	private boolean mIsText = false;
	
	public CalculatorRimImageButton(Context context,AttributeSet attrs){
		this(context, attrs, 0);
	}
	public CalculatorRimImageButton(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Right padding is the width minus the text width minus twice the text padding: with w
		// 200, text width 100 and padding 20 it is 60. Nothing changes while the padding is zero.
		if(mIsText && mTextPadding!=0){
			setPadding(0, 0, (w-mTextWidth)-(mTextPadding*2), 0);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e){
		if(!isEnabled() || !isClickable()){
			return super.onTouchEvent(e);
		}
		
		Drawable background = getBackground();
        if(null == background || !(background instanceof DividerDrawable)){
        	return super.onTouchEvent(e);
        }
        
		int action = e.getAction();
    	switch(action){
    	case MotionEvent.ACTION_CANCEL:
    	case MotionEvent.ACTION_UP:
    		((DividerDrawable)background).setPressed(false);
    		break;
    		
    	case MotionEvent.ACTION_DOWN:
    		((DividerDrawable)background).setPressed(true);
    		break;
    		
    	case MotionEvent.ACTION_MOVE:
    		int x = (int)e.getX();
    		int y = (int)e.getY();
    		// A move releases the pressed look only once the finger leaves the view grown by the
    		// touch slop on every side. Moves inside that area leave it as it is.
    		final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    		
         	//If the touch event is inside the bounding box of the view, do nothing.
             if (x >= -slop && x < getWidth() + slop &&
                 y >= -slop && y < getHeight() + slop) {
             }else{
         		((DividerDrawable)background).setPressed(false);
             }    		
    		
			break;
    	}		
    	
		return super.onTouchEvent(e);
	}
}
