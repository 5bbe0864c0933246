/*
 * Draws a cloud of sand or dust as 25 sprites laid out as a center point plus three rings of
 * eight. The sprites drift in from the left while fading in, pulse in opacity during the loop, and
 * drift out to the right while fading out. ensurePositions fills a shared static table once, and
 * makeContent adds children in the same order as its rows, so child k always uses row k. The
 * resume variants all return null.
 */
package com.htc.android.animation.timeline.weather;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.htc.android.animation.timeline.Layer;
import com.htc.android.animation.timeline.Timeline;

public class SandDust extends Weather
{
	/**
	 * Four drawables per variant. Index 0 is used for the single center sprite, and indices 1–3
	 * are used for the three rings.
	 */
	private static final int[] DUST_RES = 
	{ 
		2130837617, 
		2130837618, 
		2130837619, 
		2130837620 
	};
	
	private static final int[] SAND_RES = 
	{ 
		2130837629, 
		2130837630, 
		2130837631, 
		2130837632 
	};
	
	private final int[] mResIds;
	
	/**
	 * Indexed [sprite][column]. Column 0 is 50dp left of rest, column 1 is the rest position, and
	 * column 2 is 50dp right of it. Intro moves from column 0 to 1 and outro moves from 1 to 2.
	 */
	private static PointF[][] sPositions;
	
	/**
	 * A permutation of 0–24, so intro and outro each animate every sprite exactly once, in a
	 * scattered order rather than ring by ring.
	 */
	private static final int[] ANIM_INDICES = {
		22, 13, 23, 15, 8, 24, 7, 21, 14, 1, 6, 5, 16, 0, 17, 2, 4, 12, 9, 3, 20, 10, 11, 18, 19
	};

	private static final int DELAY_MS = Timeline.calculateTime(0, 2);
	private static final int OPACITY_DURATION = Timeline.calculateTime(1, 0);
	
	public SandDust(Context context, boolean dust)
	{
		super(context);
		
		ensurePositions();
		
		mResIds = (dust) ? DUST_RES : SAND_RES;
		
		init(context.getResources());
	}
	
	private static void ensurePositions()
	{
		if (sPositions == null) 
		{
			// 25 rows: 1 center, plus 8 points on each of three rings starting at rows 1, 9 and
			// 17.
			sPositions = new PointF[25][3];
			
			float ox = dpToPx(66f);
			float oy = dpToPx(66f);
			float offset = dpToPx(50f);
			
			{
				int base = 0;
				
				sPositions[base][0] = new PointF(ox - offset, oy);
				sPositions[base][1] = new PointF(ox, oy);
				sPositions[base][2] = new PointF(ox + offset, oy);
			}
			
			{
				int base = 1;
				// The radii are equal, so the ring is a circle. Steps of π/4 give 8 points at 0°,
				// 45°, …, 315°, and at 0° the point is 16dp right of center.
				final float radiusA = dpToPx(16f), radiusB = radiusA;
				final int count = 8;
				final float gap = (float) Math.PI / 4;
				float angle = 0f;
				
				for (int i = 0; i < count; ++i)
				{
					float dx = FloatMath.cos(angle) * radiusA;
					float dy = FloatMath.sin(angle) * radiusB;
					
					sPositions[base + i][0] = new PointF(ox + dx - offset, oy + dy);
					sPositions[base + i][1] = new PointF(ox + dx, oy + dy);
					sPositions[base + i][2] = new PointF(ox + dx + offset, oy + dy);
					
					angle += gap;
				}
			}
			
			{
				int base = 9;
				final float radiusA = dpToPx(27f), radiusB = radiusA;
				final int count = 8;
				final float gap = (float) Math.PI / 4;
				// Starting at half a step puts this ring's points at 22.5°, 67.5°, and so on. They
				// fall between the points of the inner and outer rings instead of lining up with
				// them.
				float angle = gap / 2;
				
				for (int i = 0; i < count; ++i)
				{
					float dx = FloatMath.cos(angle) * radiusA;
					float dy = FloatMath.sin(angle) * radiusB;
					
					sPositions[base + i][0] = new PointF(ox + dx - offset, oy + dy);
					sPositions[base + i][1] = new PointF(ox + dx, oy + dy);
					sPositions[base + i][2] = new PointF(ox + dx + offset, oy + dy);
					
					angle += gap;
				}
			}
			
			{
				int base = 17;
				final float radiusA = dpToPx(35f), radiusB = radiusA;
				final int count = 8;
				final float gap = (float) Math.PI / 4;
				float angle = 0f;
				
				for (int i = 0; i < count; ++i)
				{
					float dx = FloatMath.cos(angle) * radiusA;
					float dy = FloatMath.sin(angle) * radiusB;
					
					sPositions[base + i][0] = new PointF(ox + dx - offset, oy + dy);
					sPositions[base + i][1] = new PointF(ox + dx, oy + dy);
					sPositions[base + i][2] = new PointF(ox + dx + offset, oy + dy);
					
					angle += gap;
				}
			}
		}
	}

	@Override
	public Layer.Group makeContent(Resources res)
	{
		Layer.Group g = new Layer.Group();
		
		int count = 1;
		
		// Every sprite starts invisible at its left (column 0) x. Only the intro brings it to its
		// rest position and alpha.
		BitmapDrawable d = new BitmapDrawable(res, BitmapFactory.decodeResource(res, mResIds[0]));
		d.setGravity(Gravity.CENTER);
		Layer s = new Layer.Sprite(d);
		
		s.setX(sPositions[0][0].x).setY(sPositions[0][0].y).setAlpha(0f);
		g.addChild(s);
		
		for (int i = 1; i <= 3; ++i)
		{
			// One drawable is decoded per ring and shared by its 8 sprites. The sprites take
			// resources 1, 2 and 3 and rows 1–8, 9–16 and 17–24.
			d = new BitmapDrawable(res, BitmapFactory.decodeResource(res, mResIds[i]));
			d.setGravity(Gravity.CENTER);
			
			for (int j = 0; j < 8; ++j)
			{
				s = new Layer.Sprite(d);
				s.setX(sPositions[count][0].x).setY(sPositions[count][0].y).setAlpha(0f);
				g.addChild(s);
				++count;
			}
		}
		
		return g;
	}

	@Override
	protected Animator makeIntro(Layer.Group g)
	{
		// Two animators per sprite, a move and a fade: 50 animators for the 25 children.
		final int groups = g.getChildCount(), count = groups * 2;
		Animator[] a = new Animator[count];
		
		int delay = 0;
		
		// j walks ANIM_INDICES backwards, so the intro reveals sprites in the reverse of the
		// outro's order. Each sprite starts DELAY_MS after the previous one.
		for (int i = 0, j = groups - 1; i < count; --j)
		{
			int k = ANIM_INDICES[j];
			Layer l = g.getChildAt(k);
			float sx = sPositions[k][0].x;
			float dx = sPositions[k][1].x;
			
			// The third argument is the travel distance, which is the same 50dp for every sprite.
			a[i] = makeXMove(l, sx, dx, Math.abs(dx - sx));
			a[i].setStartDelay(delay);
			
			++i;
			
			a[i] = makeFade(l, 0f, 1f, 1f);
			a[i].setStartDelay(delay);
			
			++i;
			
			delay += DELAY_MS;
		}
		
		AnimatorSet as = new AnimatorSet();
		as.playTogether(a);
		as.setInterpolator(new DecelerateInterpolator());
		
		return as;
	}

	@Override
	protected Animator makeIntroResume(Layer.Group g)
	{
		return null;
	}
	
	@Override
	protected Animator makeLoop(Layer.Group g)
	{
		final int count = g.getChildCount();
		
		Animator[] a = new Animator[count];
		
		int delay = 0;
		
		for (int i = 0; i < count; ++i)
		{
			// The index is drawn at random for each of the count animators. A child can be picked
			// more than once, and another may not pulse at all in a given loop.
			int index = (int) Math.round(Math.random() * (count - 1));
			Layer l = g.getChildAt(index);
			// Each pulse dims the sprite to 30% alpha and returns it to full.
			a[i] = ObjectAnimator.ofFloat(l, "Alpha",1f, 0.3f,  1f);
			a[i].setDuration(OPACITY_DURATION);
			a[i].setStartDelay(delay);

			// Pulses are spaced twice as far apart as the intro and outro steps.
			delay += (DELAY_MS << 1);
		}
		
		AnimatorSet as = new AnimatorSet();
		as.playTogether(a);
		as.setInterpolator(new LinearInterpolator());
		
		return as;
	}
	
	@Override
	protected Animator makeLoopResume(Layer.Group g)
	{
		return null;
	}

	@Override
	protected Animator makeOutro(Layer.Group g)
	{
		// Again two animators per child. Here j advances forward through ANIM_INDICES and stops
		// after g.getChildCount() sprites.
		final int groups = g.getChildCount() * 2, count = groups;
		Animator[] a = new Animator[count];
		
		int delay = 0;
		
		for (int i = 0, j = 0; i < count; ++j)
		{
			int k = ANIM_INDICES[j];
			Layer l = g.getChildAt(k);
			float sx = sPositions[k][1].x;
			float dx = sPositions[k][2].x;
			
			a[i] = makeXMove(l, sx, dx, Math.abs(dx - sx));
			a[i].setStartDelay(delay);
			
			++i;
			
			a[i] = makeFade(l, 1f, 0f, 1f);
			a[i].setStartDelay(delay);
			
			++i;
			
			delay += DELAY_MS;
		}
		
		AnimatorSet as = new AnimatorSet();
		as.playTogether(a);
		as.setInterpolator(new DecelerateInterpolator());
		
		return as;
	}
	
	@Override
	protected Animator makeOutroResume(Layer.Group g)
	{
		return null;
	}
}
