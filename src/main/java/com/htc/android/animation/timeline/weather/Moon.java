/*
 * A single moon sprite that fades in on intro and out on outro and has no loop animation;
 * composite weathers use it as the night counterpart of Sunny.
 */
package com.htc.android.animation.timeline.weather;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;

import com.htc.android.animation.timeline.Layer;
import com.htc.android.animation.timeline.Layer.Group;

public class Moon extends Weather {

    public Moon(Context context) {
        super(context);
        init(context.getResources());
    }

    @Override
    public Layer.Group makeContent(Resources res) {
        Layer.Group group = new Layer.Group();

        // moon bitmap
        Drawable drawable = new BitmapDrawable(res, BitmapFactory.decodeResource(
                res, 2130837627));
        ((BitmapDrawable) drawable).setGravity(Gravity.CENTER);

        Layer layer = new Layer.Sprite(drawable);
        float x = dpToPx(79.6f);
        float y = dpToPx(60);

        // Placed 79.6 dp right and 60 dp down, at alpha 0, so the moon stays hidden until the
        // intro fades it in.
        layer.setX(x).setY(y).setAlpha(0);
        group.addChild(layer);
        return group;
    }

    @Override
    protected Animator makeIntro(Group group) {
        Animator intro = makeFade(group.getChildAt(0), 0, 1, 1);
        intro.setInterpolator(new DecelerateInterpolator());
        return intro;
    }

    @Override
    protected Animator makeIntroResume(Group group) {
        Layer child = group.getChildAt(0);
        // Starting at the current alpha lets a half-faded moon finish fading in without jumping
        // back to 0.
        Animator animator = makeFade(child, child.getAlpha(), 1, 1);
        animator.setInterpolator(new DecelerateInterpolator());
        return animator;
    }

    @Override
    protected Animator makeLoop(Group group) {
        // Null means the moon has no loop, so composites such as MostlyCloudy take their loop from
        // the clouds alone.
        return null;
    }

    @Override
    protected Animator makeLoopResume(Group group) {
        return null;
    }

    @Override
    protected Animator makeOutro(Group group) {
        return makeFade(group.getChildAt(0), 1, 0, 1);
    }

    @Override
    protected Animator makeOutroResume(Group group) {
        Layer child = group.getChildAt(0);
        // Fades from the current alpha to 0, so a resume in the middle of an intro reverses
        // smoothly.
        Animator animator = makeFade(child, child.getAlpha(), 0, 1);
        animator.setInterpolator(new DecelerateInterpolator());
        return animator;
    }

}
