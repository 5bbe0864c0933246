/*
 * Combines a sun (by day) or a moon (by night) with a PartlyClouds scene, passing the dripping
 * type through to it. Each phase plays the two sub-scenes' own animators together. The loop
 * animates only the clouds, so the sun or moon stays still between intro and outro. endLoop
 * forwards to both children.
 */
package com.htc.android.animation.timeline.weather;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;

import com.htc.android.animation.timeline.Layer;

public class PartlySunny extends Weather
{
	/**
	 * Chooses both the celestial body and the dp offsets used in makeContent.
	 */
	private final boolean mIsDay;
	
	private Weather mSunMoon;
	private Weather mClouds;
	
	public PartlySunny(Context context, Dripping.Type dripping, boolean isDay)
	{
		super(context);
		
		mIsDay = isDay;
		
		if (isDay)
		{
			mSunMoon = new Sunny(context);
		}
		else
		{
			mSunMoon = new Moon(context);
		}
		
		mClouds = new PartlyClouds(context, dripping);
		
		init(context.getResources());
	}
	
	/**
	 * Shortcut for a scene with no dripping layer.
	 */
	public PartlySunny(Context context, boolean isDay)
	{
		this(context, Dripping.Type.NONE, isDay);
	}
	
	@Override
	void endLoop()
	{
		if (mSunMoon != null)
		{
			mSunMoon.endLoop();
		}
		if (mClouds != null)
		{
			mClouds.endLoop();
		}
	}

	@Override
	public Layer.Group makeContent(Resources res)
	{
		Layer.Group g = new Layer.Group();
		
		// The sun is nudged right 6.5dp and up 3.5dp, while the moon is only lifted 5dp. By day
		// the clouds are also lowered 7.75dp.
		Layer l = mSunMoon.getContent();
		if (mIsDay)
		{
			l.setX(dpToPx(6.5f)).setY(dpToPx(-3.5f));
		}
		else
		{
			l.setY(dpToPx(-5f));
		}
		g.addChild(l);
		
		l = mClouds.getContent();
		if (mIsDay)
		{
			l.setY(dpToPx(7.75f));
		}
		g.addChild(l);
		
		return g;
	}

	@Override
	protected Animator makeIntro(Layer.Group g)
	{
		// The fresh intro reuses each child's stored "intro" animator instead of building a new
		// one.
		Animator sunMoon = mSunMoon.getAnimations().get("intro");
		Animator clouds = mClouds.getAnimations().get("intro");
		
		AnimatorSet as = new AnimatorSet();
		as.playTogether(sunMoon, clouds);
		
		return as;
	}

	@Override
	protected Animator makeIntroResume(Layer.Group g)
	{
		// The sun or moon resumes against its own content group, while the clouds get this scene's
		// group g.
		Animator sunMoon = mSunMoon.makeIntroResume((Layer.Group) mSunMoon.getContent());
		Animator clouds = mClouds.makeIntroResume(g);
		
		AnimatorSet as = new AnimatorSet();
		as.playTogether(sunMoon, clouds);
		
		return as;
	}

	@Override
	protected Animator makeLoop(Layer.Group g)
	{
		// Only the clouds' stored loop is played.
		Animator clouds = mClouds.getAnimations().get("loop");
		
		AnimatorSet as = new AnimatorSet();
		as.play(clouds);
		
		return as;
	}
	
	@Override
	protected Animator makeLoopResume(Layer.Group g)
	{
		Animator clouds = mClouds.makeLoopResume(g);
		
		AnimatorSet as = new AnimatorSet();
		as.play(clouds);
		
		return as;
	}

	@Override
	protected Animator makeOutro(Layer.Group g)
	{
		Animator sunMoon = mSunMoon.getAnimations().get("outro");
		Animator clouds = mClouds.getAnimations().get("outro");
		
		AnimatorSet as = new AnimatorSet();
		as.playTogether(sunMoon, clouds);
		
		return as;
	}
	
	@Override
	protected Animator makeOutroResume(Layer.Group g)
	{
		Animator sunMoon = mSunMoon.makeOutroResume((Layer.Group) mSunMoon.getContent());
		Animator clouds = mClouds.makeOutroResume(g);
		
		AnimatorSet as = new AnimatorSet();
		as.playTogether(sunMoon, clouds);
		
		return as;
	}
}
