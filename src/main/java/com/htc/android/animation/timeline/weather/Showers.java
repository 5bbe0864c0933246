/*
 * Sets up a single extra-large cloud and selects a dripping layer for the given dripping type,
 * then lets Shower drive all the animation. Anchor points for the cloud and each drop kind are
 * static, created in dp the first time an instance needs them, and shared afterwards. RAIN,
 * FLURRIES, SLEET and ICE build their rain inside try blocks. A failure there is logged as a
 * warning rather than thrown.
 */
package com.htc.android.animation.timeline.weather;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

public class Showers extends Shower
{
	private static final String LOG_TAG = Showers.class.getSimpleName();
	
	private static PointF sCloudPosition;
	
	private static PointF sShowerPosition;
	private static PointF sThunderPosition;
	private static PointF sRainPosition;
	private static PointF sSnowPosition;
	private static PointF sFreezingRainPosition;
	private static PointF sIcePosition;
	
	public Showers(Context context, Dripping.Type dripping)
	{
		super(context);
		
		// The cloud position is needed in every case, so it is created before the switch.
		if (sCloudPosition == null)
			sCloudPosition = new PointF(dpToPx(70f), dpToPx(70f));
		
		mCloud = Cloud.Type.XLARGE.create(context, Cloud.Anim.ONE_CLOUD_XL, sCloudPosition, false);
		
		switch (dripping)
		{
		case SHOWER : 
			ensureShowerPosition();
			mDripping = new Dripping.Shower(context, Dripping.Drop.Type.SHOWER, 6, sShowerPosition); 
			break;
		case THUNDER :
			if (sThunderPosition == null)
				sThunderPosition = new PointF(dpToPx(6.5f), dpToPx(-6.5f));
			mDripping = new Dripping.Thunder(context, 3, sThunderPosition);
			break;
		case RAIN :
		// These three share one rain layout and differ only in the drop type the enum supplies.
		case FLURRIES :
		case SLEET :
			ensureRainPosition();
			try
			{
				mDripping = new Dripping.Rain(context, dripping.getDropType(), 6, sRainPosition);
			}
			catch (Exception e)
			{
				// On an exception the warning names the dripping type, and mDripping keeps
				// whatever value it had.
				Log.w(LOG_TAG, "Init Dripping " + dripping + " failed, " + e.toString());
			}
			break;
		case ICE :
			ensureRainPosition();
			if (sIcePosition == null)
				sIcePosition = new PointF(dpToPx(30f), dpToPx(115f));
			try
			{
				// Passes the enum's drop type plus SLEET as a second drop type, placed at the rain
				// position.
				mDripping = new Dripping.Rain(context, dripping.getDropType(), Dripping.Drop.Type.SLEET, 6, sRainPosition);
			}
			catch (Exception e)
			{
				Log.w(LOG_TAG, "Init Dripping ICE failed, " + e.toString());
			}
			break;
		case SNOW : 
			ensureSnowPosition();
			mDripping = new Dripping.Snow(context, 13, sSnowPosition);
			break;
		case FREEZING_RAIN :
			ensureShowerPosition(); 
			if (sFreezingRainPosition == null)
				sFreezingRainPosition = new PointF(dpToPx(66.5f), dpToPx(92.5f));
			// Freezing rain needs two anchors: the shower position and its own position.
			mDripping = new Dripping.FreezingRain(context, 6, sShowerPosition, sFreezingRainPosition); 
			break;
		case RAIN_SNOW_MIXED :
			ensureRainPosition();
			ensureSnowPosition();
			// The mixed layer takes both the rain and the snow anchor, so both are ensured first.
			mDripping = new Dripping.RainSnowMixed(context, 6, sRainPosition, sSnowPosition);
			break;
		case NONE :
		// NONE leaves mDripping unassigned.
		default :
			break;
		}
		
		init(context.getResources());
	}
	
	private void ensureSnowPosition()
	{
		if (sSnowPosition == null)
			sSnowPosition = new PointF(dpToPx(5f), dpToPx(0f));
	}

	protected void ensureRainPosition()
	{
		if (sRainPosition == null)
			sRainPosition = new PointF(dpToPx(24f), dpToPx(114f));
	}

	protected void ensureShowerPosition()
	{
		if (sShowerPosition == null)
			sShowerPosition = new PointF(dpToPx(30f), dpToPx(105f));
	}
}
