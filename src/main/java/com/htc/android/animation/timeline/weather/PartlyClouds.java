/*
 * Builds a partly cloudy scene from a small and a middle cloud, with an optional dripping layer
 * (shower, thunder or flurries) chosen by the constructor. The constructor fills the fields and
 * then calls init, and the make* overrides read those fields. Each phase (intro, loop, outro) has
 * a private builder that takes a fromStart flag. The public overrides call it with true for a
 * fresh run and with false for a resume. Drop positions are static and shared by every instance,
 * so they are computed once from dp.
 */
package com.htc.android.animation.timeline.weather;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.htc.android.animation.timeline.Layer;

public class PartlyClouds extends Weather
{
	private Cloud mCloudM;
	private Cloud mCloudS;
	/**
	 * Stays null for any dripping type without a case in the constructor's switch, and every use
	 * below checks for that before touching it.
	 */
	private Dripping mDripping; 
	
	/**
	 * Lazily created by the ensure methods on the first instance that needs them, then reused by
	 * all later instances regardless of which context they get.
	 */
	private static PointF sFlurryPosition;
	private static PointF sShowerPosition;
	private static PointF sThunderPosition;
	
	public PartlyClouds(Context context, Dripping.Type dripping)
	{
		super(context);
		
		// Only SHOWER, THUNDER and FLURRIES produce a dripping layer; every other type falls to
		// default and leaves the scene with clouds only.
		switch (dripping)
		{
		case SHOWER :
			ensureShowerPosition();
			mDripping = new Dripping.Shower(context, Dripping.Drop.Type.SHOWER, 4, sShowerPosition); 
			break;
		case THUNDER :
			ensureThunderPosition();
			mDripping = new Dripping.Thunder(context, 3, sThunderPosition);
			// The thunder content is shrunk to 60% on both axes so it fits under the smaller
			// clouds.
			mDripping.getContent().setScaleX(0.6f).setScaleY(0.6f);
			break;
		case FLURRIES :
			ensureFlurryPosition();
			mDripping = new Dripping.Rain(context, Dripping.Drop.Type.FLURRY, 4, sFlurryPosition, 0); 
			break;
		default :
			mDripping = null;
			break;
		}
		
		mCloudS = Cloud.Type.SMALL.create(context, Cloud.Anim.PARTLY_SUNNY_CLOUD_S);
		mCloudM = Cloud.Type.MIDDLE.create(context, Cloud.Anim.PARTLY_SUNNY_CLOUD_M);
		
		// Called last so that mCloudS, mCloudM and mDripping are all set before any content or
		// animation is built from them.
		init(context.getResources());
	}

	private void ensureFlurryPosition()
	{
		if (sFlurryPosition == null)
			sFlurryPosition = new PointF(dpToPx(60f), dpToPx(106f));
	}
	
	private void ensureShowerPosition()
	{
		if (sShowerPosition == null)
			sShowerPosition = new PointF(dpToPx(57.5f), dpToPx(114f));
	}
	
	private void ensureThunderPosition()
	{
		if (sThunderPosition == null)
			sThunderPosition = new PointF(dpToPx(90), dpToPx(57.5f));
	}
	
	/**
	 * Cloud intros honour fromStart, but the dripping intro is always rebuilt from its current
	 * control, so it restarts the same way for a fresh run or a resume.
	 */
	private Animator makeIntroInner(boolean fromStart)
	{
		Animator cloudS = mCloudS.makeIntroInner(fromStart);
		Animator cloudM = mCloudM.makeIntroInner(fromStart);

		AnimatorSet as = new AnimatorSet();
		if (mDripping != null)
		{
			as.playTogether(cloudS, cloudM, mDripping.makeIntro(mDripping.getControl()));
		}
		else
		{
			as.playTogether(cloudS, cloudM);
		}
		as.setInterpolator(new DecelerateInterpolator());
		
		return as;
	}
	
	private Animator makeLoopInner(boolean fromStart)
	{
		AnimatorSet as = new AnimatorSet();
		// The offset index passed to the clouds' floating animation depends only on whether there
		// is a dripping layer: 2 for none, 1 otherwise.
		int offsetIndex = (mDripping == null) ? 2 : 1;
		
		Animator cloudS = (fromStart ? mCloudS.getFloatingAnimation(offsetIndex) : mCloudS.getFloatingResume());
		Animator cloudM = (fromStart ? mCloudM.getFloatingAnimation(offsetIndex) : mCloudM.getFloatingResume());
		
		if (mDripping == null)
		{
			as.playTogether(cloudS, cloudM);
		}
		else
		{
			// A fresh loop reuses the dripping's stored "loop" animator, while a resume asks it
			// for a new one built from its control.
			Animator dripping = (fromStart ? mDripping.getAnimations().get("loop") : mDripping.makeLoopResume(mDripping.getControl()));
			
			as.playTogether(cloudS, cloudM, dripping);
		}
		
		as.setInterpolator(new LinearInterpolator());
		
		return as;
	}
	
	private Animator makeOutroInner(boolean fromStart)
	{
		Animator cloudS = mCloudS.makeOutroInner(fromStart);
		Animator cloudM = mCloudM.makeOutroInner(fromStart);
		
		AnimatorSet as = new AnimatorSet();
		if (mDripping == null)
		{
			as.playTogether(cloudS, cloudM);
		}
		else
		{
			Animator dripping = (fromStart ? mDripping.getAnimations().get("outro") : mDripping.makeOutroResume(mDripping.getControl()));
			
			as.playTogether(cloudS, dripping, cloudM);
		}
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
		// Children are added small cloud, dripping, middle cloud, so the dripping layer sits
		// between the two clouds in the group. Each cloud is reset after its layer is taken so the
		// intro starts from its initial state.
		Layer.Group g = new Layer.Group();
		
		Layer l = mCloudS.getContent();
		mCloudS.reset();
		g.addChild(l);
		
		if (mDripping != null)
		{
			g.addChild(mDripping.getContent());
		}
		
		l = mCloudM.getContent();
		mCloudM.reset();
		g.addChild(l);
		
		return g;
	}

	@Override
	protected Animator makeIntro(Layer.Group g)
	{
		Animator a = makeIntroInner(true);
		
		// Resetting all layers when the intro starts means a replayed intro begins from the same
		// state as the first one.
		a.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				super.onAnimationStart(animation);
				
				mCloudS.reset();
				if (mDripping != null)
				{
					mDripping.reset();
				}
				mCloudM.reset();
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
		return makeLoopInner(true);
	}
	
	@Override
	protected Animator makeLoopResume(Layer.Group g)
	{
		return makeLoopInner(false);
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
