/*
 * Provides the shared cloud-plus-dripping behaviour for shower scenes. A subclass constructor must
 * assign mCloud and mDripping before calling init. Intro and outro play the cloud and dripping
 * animators together, with fromStart choosing between the cloud's stored animator and a resumed
 * one. The loop plays the cloud's stored loop when it has one, otherwise only the dripping loop.
 * Loop resume returns null.
 */
package com.htc.android.animation.timeline.weather;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.htc.android.animation.timeline.Layer;

abstract class Shower extends Weather
{
	protected Dripping mDripping;
	protected Weather mCloud;

	protected Shower(Context context)
	{
		super(context);
	}
	
	private Animator makeIntroInner(boolean fromStart)
	{
		// Only the cloud distinguishes fresh and resumed intros. The dripping intro is always
		// rebuilt from its control.
		Animator cloud = (fromStart ? mCloud.getAnimations().get("intro") : mCloud.makeIntroResume(mCloud.getControl()));
		Animator dripping = mDripping.makeIntro(mDripping.getControl());
		
		AnimatorSet as = new AnimatorSet();
		as.playTogether(cloud, dripping);
		as.setInterpolator(new DecelerateInterpolator());
		
		return as;
	}
	
	private Animator makeOutroInner(boolean fromStart)
	{
		Animator cloud = (fromStart ? mCloud.getAnimations().get("outro") : mCloud.makeOutroResume(mCloud.getControl()));
		// The dripping always uses its stored "outro" animator, even when resuming.
		Animator dripping = mDripping.getAnimations().get("outro");
		
		AnimatorSet as = new AnimatorSet();
		as.playTogether(cloud, dripping);
		as.setInterpolator(new DecelerateInterpolator());
		
		return as;
	}
	
	@Override
	void endLoop()
	{
		if (mDripping != null)
		{
			mDripping.endLoop();
		}
	}
	
	/* Animation Making */
	
	@Override
	public Layer.Group makeContent(Resources res)
	{
		Layer.Group g = new Layer.Group();
		
		// The dripping layer is added first and the cloud after it, so the cloud is the later
		// child of the group.
		g.addChild(mDripping.getContent());
		
		Layer l = mCloud.getContent();
		mCloud.reset();
		
		g.addChild(l);
		
		return g;
	}

	@Override
	protected Animator makeIntro(Layer.Group g)
	{
		Animator a = makeIntroInner(true);
		
		a.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				super.onAnimationStart(animation);
				
				mCloud.reset();
			}
		});
		
		return a;
	}

	@Override
	protected Animator makeIntroResume(Layer.Group g)
	{
		return makeIntroInner(false);
	}

	@Override
	protected Animator makeLoop(Layer.Group g)
	{
		Animator cloud = mCloud.getAnimations().get("loop");
		Animator dripping = mDripping.getAnimations().get("loop");

		// A cloud with no stored loop animator leaves only the dripping to play. That animator is
		// returned directly with the same linear interpolator the combined set would have used.
		if (cloud == null)
		{
			dripping.setInterpolator(new LinearInterpolator());
			return dripping;
		}
		else
		{
			AnimatorSet as = new AnimatorSet();
			as.playTogether(cloud, dripping);
			as.setInterpolator(new LinearInterpolator());
			
			return as;
		}
		
	}
	
	@Override
	protected Animator makeLoopResume(Layer.Group g)
	{
		return null;
	}
	
	@Override
	protected Animator makeOutro(Layer.Group g)
	{
		return makeOutroInner(true);
	}
	
	@Override
	protected Animator makeOutroResume(Layer.Group g)
	{
		return makeOutroInner(false);
	}
}
