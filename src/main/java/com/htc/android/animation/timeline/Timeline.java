/*
 * Pairs a layer tree with named animators that change it. init() builds the content first, then
 * the animators for that content. It then hooks each animator's end to onAnimationEnd, so
 * subclasses get one callback for any segment that finishes. The static helpers turn 30 fps
 * second-and-frame marks into milliseconds and dp into pixels, using a density shared by all
 * timelines.
 */
package com.htc.android.animation.timeline;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;

import java.util.Map;

/**
 * A content layer tree and its named animators. Subclasses build both in init().
 */
public abstract class Timeline {
    /**
     * Starts from the system density. Each Timeline constructor overwrites it, so dpToPx uses the
     * density of the most recently constructed timeline's context.
     */
    private static float sDensity = Resources.getSystem().getDisplayMetrics().density;

    private Layer mContent;
    private Map<String, Animator> mAnimations;

    public Timeline(Context context) {
        sDensity = context.getResources().getDisplayMetrics().density;
    }

    protected void init(Resources r) {
        mContent = onCreateContent(r);
        // The order matters: the animators are created against the content layers, so the content
        // must exist first.
        mAnimations = onCreateAnimation(mContent);
        if (mAnimations != null) {
            for (Animator a : mAnimations.values()) {
                a.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Timeline.this.onAnimationEnd(animation);
                    }
                });
            }
        }
    }

    public Layer getContent() {
        return mContent;
    }

    public Map<String, Animator> getAnimations() {
        return mAnimations;
    }

    public abstract Layer onCreateContent(Resources r);

    public abstract Map<String, Animator> onCreateAnimation(Layer content);

    protected void onAnimationEnd(Animator animation) {
    }

    /** Milliseconds of a time in seconds and frames, at 30 frames a second. */
    public static int calculateTime(int second, int frame) {
        // Integer arithmetic truncates. For example, 1 s 15 frames gives 45 * 1000 / 30 = 1500 ms,
        // and a single frame gives 33 ms.
        return (second * 30 + frame) * 1000 / 30;
    }

    public static int calculateDuration(int second1, int frame1, int second2, int frame2) {
        // Negative when the second mark comes before the first.
        return calculateTime(second2, frame2) - calculateTime(second1, frame1);
    }

    public static float dpToPx(float dp) {
        return dp * sDensity;
    }
}
