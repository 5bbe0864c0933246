/*
 * Draws its image rotated about the view's center while animation is on, turning it 30 degrees per
 * step with the next redraw scheduled 300 ms later. With animation off it draws unrotated, and
 * setPlayAnimation switches the mode and forces a redraw.
 */
package com.htc.app;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimatedImageView
  extends ImageView
{
  private boolean isPlayAnimation = false;
  private int mRotateDegree = 0;
  private long mLastInvalidate = 0L;
  
  public AnimatedImageView(Context context)
  {
    super(context);
  }
  
  public AnimatedImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    
  }
  
  public AnimatedImageView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  
  public void setPlayAnimation(boolean p)
  {
    isPlayAnimation = p;
    invalidate();
  }
  
  protected void onDraw(Canvas canvas)
  {
    if (this.isPlayAnimation)
    {
      // Advance the rotation by 30 degrees at most every 300 ms
      if ((this.mLastInvalidate == 0L) || (System.currentTimeMillis() - this.mLastInvalidate >= 300L))
      {
        this.mRotateDegree += 30;
        // Keeps the angle between 0 and 330, so a full turn takes 12 steps, about 3.6 s.
        this.mRotateDegree %= 360;
        this.mLastInvalidate = System.currentTimeMillis();
        // This delayed redraw keeps the loop running; once the flag is false, onDraw posts nothing
        // more and the loop stops.
        postInvalidateDelayed(300L);
      }
      
      // Moving to the center, rotating and moving back makes the image turn about the view's
      // center, not its top-left corner.
      canvas.translate(getWidth() / 2.0F, getHeight() / 2.0F);
      canvas.rotate(this.mRotateDegree);
      canvas.translate(-getWidth() / 2.0F, -getHeight() / 2.0F);
      super.onDraw(canvas);
    }
    else
    {
      super.onDraw(canvas);
    }
  }
}
