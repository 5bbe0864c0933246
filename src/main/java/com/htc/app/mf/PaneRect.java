/*
 * A mutable rectangle with per-side padding, compared and hashed by value. One constructor gives
 * every side a default padding of 5, another takes all eight values, and the third copies another
 * PaneRect.
 */
package com.htc.app.mf;

@Deprecated
public class PaneRect
{
    int x, y;
	int width, height;
	int paddingLeft;
	int paddingTop;
	int paddingRight;
	int paddingBottom;
	
	public PaneRect(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.paddingLeft = 5;
		this.paddingTop = 5;
		this.paddingRight = 5;
		this.paddingBottom = 5;
	}
	
	public PaneRect(int x, int y, int width, int height, int pL, int pT, int pR, int pB)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.paddingLeft = pL;
		this.paddingTop = pT;
		this.paddingRight = pR;
		this.paddingBottom = pB;
	}
	
	/**
	 * A null source throws NullPointerException.
	 */
	public PaneRect(PaneRect pr)
	{
		this.x = pr.x;
		this.y = pr.y;
		this.width = pr.width;
		this.height = pr.height;
		this.paddingLeft = pr.paddingLeft;
		this.paddingTop = pr.paddingTop;
		this.paddingRight = pr.paddingRight;
		this.paddingBottom = pr.paddingBottom;
	}
	
	/**
	 * Each empty branch marks a mismatch and leaves result false; only when position, size and all
	 * four paddings match does it become true.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean result = false;
		
		if (o == this)
			result = true;
		else if (o instanceof PaneRect)
		{
			PaneRect pr = (PaneRect) o;
			
			if (this.x != pr.x || this.y != pr.y)
			{
			}
			else if (this.width != pr.width || this.height != pr.height)
			{
			}
			else if (this.paddingLeft != pr.paddingLeft || this.paddingTop != pr.paddingTop ||
					 this.paddingRight != pr.paddingRight || this.paddingBottom != pr.paddingBottom)
			{
			}
			else
				result = true;
		}
		
		return result;
	}
	
	@Override
	public int hashCode()
	{
        // Equal rects always hash alike; for PaneRect(0,0,480,-1,5,0,0,5) this is 480*13 - 17 +
        // (5<<3) + (5<<9) = 6240 - 17 + 40 + 2560 = 8823, and any overflow simply wraps.
        return this.x * 7 + this.y * 11 + this.width * 13 + this.height * 17 +
               (this.paddingLeft<<3) + (this.paddingTop<<5) + (this.paddingRight<<7) + (this.paddingBottom<<9);
	}
}
