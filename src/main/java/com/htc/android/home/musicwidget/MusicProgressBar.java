/*
 * Shows playback progress for a remote-views button and advances it locally once per second while
 * playing, so the host only has to push a position now and then. setProgress(Bundle) checks
 * position and duration, applies them, and replaces the private Timer with a new one. Each tick of
 * that Timer adds 1000 to mNowProcess and stops at the duration. The timer starts or stops
 * according to isPlaying, and attach and detach pause and resume it using mPlaying. Timer posts to
 * a Handler made on the constructing thread and reposts itself after every tick until stopped.
 */
package com.htc.android.home.musicwidget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.RemotableViewMethod;
import android.widget.RemoteViews;

import com.htc.widget.HtcProgressButton;

@RemoteViews.RemoteView
public class MusicProgressBar extends HtcProgressButton {

    /**
     * Current ticker; a new one replaces it on every setProgress(Bundle) call.
     */
    private Timer mTmrProgress;
    /**
     * Position shown on the bar, advanced by 1000 on each tick and clamped to the duration.
     */
    private float mNowProcess;
    /**
     * Whether ticking should run; read on reattach and cleared when a tick reaches the duration.
     */
    private boolean mPlaying;

    public MusicProgressBar(Context context) {
        super(context);
    }

    public MusicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MusicProgressBar(Context context, boolean isFromPhoneSkin, int layoutResID) {
        super(context, isFromPhoneSkin, layoutResID);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTmrProgress != null && mPlaying)
            mTmrProgress.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mTmrProgress != null)
            mTmrProgress.stop();
        super.onDetachedFromWindow();
    }

    @RemotableViewMethod
    public void setProgress(Bundle bundle) {
        Log.d("com.htc.home.musicwidget.MusicProgressBar", "setProgress: start+");
        final long position = bundle.getLong("position", 0);
        final long duration = bundle.getLong("duration", 0);
        final boolean isPlaying = bundle.getBoolean("isPlaying", false);
        Log.d("com.htc.home.musicwidget.MusicProgressBar", "setProgress: position = " + position + ", duration = " + duration
            + ", isPlaying = " + isPlaying);

        // Negative values or a position past the end leave the previous progress and timer
        // untouched. For example, position 5000 with duration 4000 only logs a warning.
        if (duration < 0 || position < 0 || position > duration) {
            Log.w("com.htc.home.musicwidget.MusicProgressBar", "setProgress: start- arguments are wrong.");
            return;
        }

        setMax(duration);
        setProgress(position);

        mNowProcess = position;
        this.setProgress(mNowProcess);

        // The old timer is stopped before it is dropped so its queued tick cannot keep advancing
        // the bar alongside the new timer.
        if (mTmrProgress != null) {
            mTmrProgress.stop();
            mTmrProgress = null;
        }

        mTmrProgress = new Timer();
        mTmrProgress.setInterval(1000);
        // With position 58000 and duration 60000, the ticks give 59000 and then 60000. The next
        // tick reaches 61000, which is above the duration, so it is clamped to 60000, mPlaying is
        // cleared and the timer stops.
        mTmrProgress.setOnTickHandler(new Runnable() {
            public void run() {
                mNowProcess += 1000;
                if (mNowProcess > duration) {
                    Log.d("com.htc.home.musicwidget.MusicProgressBar", "setProgress: timer stop");
                    mNowProcess = duration;
                    mPlaying = false;
                    mTmrProgress.stop();
                }
                MusicProgressBar.this.setProgress(mNowProcess);
            }
        });

        // Recorded before starting so onAttachedToWindow can restore the same state later.
        mPlaying = isPlaying;
        if (isPlaying)
            mTmrProgress.start();
        else
            mTmrProgress.stop();
        Log.d("com.htc.home.musicwidget.MusicProgressBar", "setProgress: start-");
    }

    private static class Timer {
        private Handler mHandler;
        private int mInterval;
        private Runnable mDelegate;
        private Runnable mTickHandler;
        private boolean mTicking;

        public Timer() {
            // The Handler binds to the looper of the constructing thread, so ticks run on that
            // thread.
            mHandler = new Handler();
        }

        public void setInterval(int interval) {
            this.mInterval = interval;
        }

        public void setOnTickHandler(Runnable handler) {
            if (handler != null) {
                this.mTickHandler = handler;

                // The mTicking check means a tick already dequeued after stop() neither runs nor
                // reposts itself.
                this.mDelegate = new Runnable() {
                    public void run() {
                        if (mTickHandler != null && mTicking) {
                            mTickHandler.run();
                            mHandler.postDelayed(mDelegate, mInterval);
                        }
                    }
                };
            }
        }

        /**
         * Repeated calls while ticking are ignored so ticks are never double-scheduled; the first
         * tick comes one interval after start.
         */
        public void start() {
            if (!mTicking) {
                this.mHandler.postDelayed(mDelegate, mInterval);
                mTicking = true;
            }
        }

        public void stop() {
            // Removes the pending tick; calling it when not ticking just clears the flag.
            this.mHandler.removeCallbacks(mDelegate);
            mTicking = false;
        }

    }
}
