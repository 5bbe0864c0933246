/*
 * Shows a sun by handing three drawable resources to IrisIn's content builder, which does the rest
 * of the work.
 */
package com.htc.android.animation.timeline.weather;

import android.content.Context;
import android.content.res.Resources;

import com.htc.android.animation.timeline.Layer;

public class Sunny extends IrisIn
{
	public Sunny(Context context)
	{
		super(context);
		
		init(context.getResources());
	}
	
	/* Animation Making */
	
	@Override
	public Layer.Group makeContent(Resources res)
	{
		return makeContentInner(res, 2130837640, 2130837639, 2130837638);
	}
}
