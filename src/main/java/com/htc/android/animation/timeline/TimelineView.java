/*
 * Plays one named animator of a Timeline at a time and redraws the timeline's layer tree while it
 * runs. play() looks the name up in the timeline's map, records it in mNowPlaying and mPlaying,
 * and starts it. mFrame then reposts itself every animation frame to invalidate until mPlaying
 * clears. mEndListener clears the shared state and reports the name through PlayCallbacks.
 * cancelPlaying() detaches that listener before cancelling, so a replaced segment never reports.
 */
package com.htc.android.animation.timeline;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.Map;

/**
 * Draws a timeline's content and plays its animators one named segment at a time.
 */
public class TimelineView extends View {
    public interface PlayCallbacks {
        void onEnd(String name);
    }

    private Timeline mTimeline;
    private PlayCallbacks mCallbacks;
    private String mNowPlaying;
    private Animator mPlaying;
    private boolean mAllowDrawing = true;

    private final Animator.AnimatorListener mEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Ignores end events from any animator that is not the one currently recorded as
            // playing.
            if (animation != mPlaying) {
                return;
            }
            // Detaching here means a later play of the same animator attaches the listener once
            // rather than twice.
            animation.removeListener(this);
            // The name is captured before the state is cleared, so the callback receives the
            // segment that just ended.
            final String name = mNowPlaying;
            mPlaying = null;
            mNowPlaying = null;
            invalidate();
            if (mCallbacks != null) {
                mCallbacks.onEnd(name);
            }
        }
    };

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            // The frame loop stops by itself once mPlaying is cleared by an end or a cancel.
            if (mPlaying != null) {
                invalidate();
                postOnAnimation(this);
            }
        }
    };

    public TimelineView(Context context) {
        super(context);
    }

    public void setTimeline(Timeline timeline, PlayCallbacks callbacks) {
        // Cancelling before the swap keeps the old timeline's animator from reporting to the new
        // callbacks.
        cancelPlaying();
        mTimeline = timeline;
        mCallbacks = callbacks;
        invalidate();
    }

    public Timeline getTimeline() {
        return mTimeline;
    }

    public String getNowPlayingName() {
        return mNowPlaying;
    }

    public void enableAllowDrawing(boolean allow) {
        mAllowDrawing = allow;
        invalidate();
    }

    /**
     * Starts the named segment, cancelling a running one without a callback. A segment the
     * timeline lacks ends at once.
     */
    public void play(String name, boolean unused) {
        cancelPlaying();
        final Map<String, Animator> animations = mTimeline != null ? mTimeline.getAnimations() : null;
        final Animator a = animations != null ? animations.get(name) : null;
        // A null timeline, a null map or an unknown name all end up here: the segment is reported
        // as ended at once and nothing is recorded as playing.
        if (a == null) {
            if (mCallbacks != null) {
                mCallbacks.onEnd(name);
            }
            return;
        }
        mNowPlaying = name;
        mPlaying = a;
        // The listener is attached before start, so an animator that ends during start() is still
        // reported.
        a.addListener(mEndListener);
        a.start();
        // If the animator already ended inside start(), mPlaying was cleared and no frame loop is
        // needed.
        if (mPlaying == a) {
            postOnAnimation(mFrame);
        }
        invalidate();
    }

    /** Ends the running segment at once, which calls back onEnd. */
    public void stop() {
        final Animator a = mPlaying;
        if (a != null) {
            a.end();
            if (mPlaying == a) {
                // Handles the case where end() did not deliver the end event to this listener. The
                // state is still cleared and onEnd still fires.
                mEndListener.onAnimationEnd(a);
            }
        }
    }

    private void cancelPlaying() {
        final Animator a = mPlaying;
        if (a != null) {
            // The listener is removed before cancel(), because cancelling also delivers an end
            // event that would otherwise trigger onEnd.
            a.removeListener(mEndListener);
            mPlaying = null;
            mNowPlaying = null;
            a.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAllowDrawing && mTimeline != null && mTimeline.getContent() != null) {
            // The content draws into an offscreen layer, so transfer modes such as clearing act
            // only on the content, not on what the view sits over.
            final int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            mTimeline.getContent().draw(canvas);
            canvas.restoreToCount(count);
        }
    }
}
