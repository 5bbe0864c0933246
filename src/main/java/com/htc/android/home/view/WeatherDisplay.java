/*
 * Shows a weather readout made of a timeline animation with an optional icon and an optional text
 * label layered over it in one frame. The animation view is built in the constructor and fills the
 * frame, while the icon and text views are created on first use and removed when given null. A
 * timeline plays its intro, then its loop; replacing it plays the current outro and installs the
 * queued timeline from the end callback. The mPlaying flag, shared by the setters, the stop
 * methods and that callback, decides whether an ended clip chains on to the next.
 */
package com.htc.android.home.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.android.animation.timeline.Timeline;
import com.htc.android.animation.timeline.TimelineView;
import com.htc.android.home.R;
import com.htc.android.home.util.Logger;
import com.htc.android.home.util.ResourceHelper;

/**
 * The weather display, including the temperature text and
 * the weather animation.
 */

public class WeatherDisplay extends FrameLayout {
    private static final String LOG_TAG = WeatherDisplay.class.getSimpleName();

    /**
     * Timeline waiting to replace the current one once its outro ends; null when nothing is
     * queued.
     */
    private Timeline mNextTimeline;
    private ImageView mIconView;
    private TextView mTextView;
    private TimelineView mTimelineView;
    /**
     * Anything but LAYER_TYPE_NONE makes setWeatherAnimation switch the animation view to a
     * hardware layer when a timeline appears and to no layer when it is cleared.
     */
    private int mWeatherLayerType = LAYER_TYPE_HARDWARE;
    private boolean mEnableTextSwLayer = false;
    private boolean mNoAnimation = false;
    /**
     * Callers clear this briefly around stop() calls, so an onEnd reached in that window does not
     * chain a new clip.
     */
    private boolean mPlaying = false;

    /**
     * An ended intro moves on to the loop; an ended outro installs the queued timeline, if any,
     * and restarts from the intro. Both steps happen only while mPlaying is true, and the callback
     * passes itself along so the new timeline keeps this chaining.
     */
    private TimelineView.PlayCallbacks mTimelineCallbacks = new TimelineView.PlayCallbacks() {
        @Override
        public void onEnd(String name) {
            if ("intro".equals(name)) {
                Logger.d("Timeline", "end of %s", name);
                if (mPlaying) mTimelineView.play("loop", false);
            }
            else if ("outro".equals(name)) {
                if (mNextTimeline != null) {
                    mTimelineView.setTimeline(mNextTimeline, this);
                    // Cleared after installing so a later outro does not reinstall the same
                    // timeline.
                    mNextTimeline = null;
                }

                if (mPlaying) mTimelineView.play("intro", false);
            }
        }
    };

    private TouchFeedbackHelper mTouchFeedbackHelper =
            new TouchFeedbackHelper(0.96F);

    /**
     * Loaded by setFocusable(true) and drawn over the children by dispatchDraw while
     * mDrawFocusIndicator, set from onFocusChanged, is true.
     */
    private Drawable mFocusIndicator;
    private boolean mDrawFocusIndicator;

    public WeatherDisplay(Context context) {
        this(context, null);
    }

    public WeatherDisplay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherDisplay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTimelineView = new TimelineView(context);
        // Added first, so the icon and text views added later are drawn over the animation.
        addView(mTimelineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Calls the overridden setFocusable, which loads the focus indicator here at construction.
        setFocusable(true);
    }

    /**
     * Icon width is weather_display_width less the left padding, which also becomes the left
     * margin; e.g. width 300 and left padding 20 give a 280-pixel view starting 20 pixels in. Top
     * and bottom paddings become margins, the right margin is zero, and height fills the frame.
     */
    private LayoutParams getLayout(Context context) {
        int weatherDisplayWidth = ResourceHelper.getSharedDimensionPixelSize(context, R.dimen.weather_display_width) -
                                  ResourceHelper.getSharedDimensionPixelSize(context, R.dimen.weather_display_padding_left);
        LayoutParams lp = new LayoutParams(weatherDisplayWidth, LayoutParams.MATCH_PARENT);
        lp.setMargins(ResourceHelper.getSharedDimensionPixelSize(context, R.dimen.weather_display_padding_left), // left
                      ResourceHelper.getSharedDimensionPixelSize(context, R.dimen.weather_display_padding_top), // top
                      0, // right
                      ResourceHelper.getSharedDimensionPixelSize(context, R.dimen.weather_display_padding_bottom));
        return lp;
    }

    /**
     * Both sizes are the display size less the paddings on both sides, and the same paddings
     * become margins; e.g. width 300 with left 20 and right 10 gives a 270-pixel view.
     */
    private LayoutParams getTextViewLayout(Context context) {
        int leftMargin = ResourceHelper.getSharedDimensionPixelSize(context, R.dimen.weather_display_padding_left);
        int bottomMargin = ResourceHelper.getSharedDimensionPixelSize(context, R.dimen.weather_display_padding_bottom);
        int rightMargin = ResourceHelper.getSharedDimensionPixelSize(context, R.dimen.weather_display_padding_right);
        int topMargin = ResourceHelper.getSharedDimensionPixelSize(context, R.dimen.weather_display_padding_top);
        int weatherDisplayWidth = ResourceHelper.getSharedDimensionPixelSize(context, R.dimen.weather_display_width) -
                                  leftMargin - rightMargin;
        int weatherDisplayHeight = ResourceHelper.getSharedDimensionPixelSize(context, R.dimen.weather_display_height) -
                                   topMargin - bottomMargin;
        LayoutParams lp = new LayoutParams(weatherDisplayWidth, weatherDisplayHeight);
        lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        return lp;
    }

    private boolean isEnableWeatherLayer() {
        return (mWeatherLayerType != LAYER_TYPE_NONE);
    }

    /**
     * Does nothing before the text view exists; the multiline style allows six lines and the
     * single style three, both ellipsized at the end and centered.
     */
    private void setupTextStyles(boolean multilines) {
        if (mTextView != null) {
            final Context context = getContext();
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ResourceHelper.getSharedDimensionPixelSize(context, R.dimen.list_text_size));
            mTextView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
            // Shared framework color resource
            mTextView.setTextColor(getContext().getResources().getColor(33947656));
            mTextView.setShadowLayer(4f, 0f, 3f, Color.argb(153, 0, 0, 0));
            if (multilines) {
                mTextView.setMaxLines(6);
                mTextView.setEllipsize(TruncateAt.END);
                mTextView.setGravity(Gravity.CENTER);
            }
            else {
                mTextView.setMaxLines(3);
                mTextView.setEllipsize(TruncateAt.END);
                mTextView.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Does nothing until a timeline is set. Any visibility but VISIBLE stops playback and disables
     * drawing; VISIBLE only re-enables drawing and does not restart playback, which playAgain
     * does.
     */
    void changeVisibility(int visibility) {
        boolean allow = (mTimelineView != null) && (mTimelineView.getTimeline() != null);
        if (allow) {
            allow = (visibility == View.VISIBLE);
            if (!allow) {
                Logger.beginTrace("stop weather anim");
                // When the intro is current, the loop is started and stopped at once, so the clip
                // left current after stopping is the loop rather than the intro.
                if ("intro"==mTimelineView.getNowPlayingName()) {
                    mTimelineView.stop();
                    mTimelineView.play("loop", false);
                    mTimelineView.stop();
                }
                else mTimelineView.stop();
                Logger.endTrace();
            }
            mTimelineView.enableAllowDrawing(allow);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so it sits on top; the clip bounds shrink by however far this
        // view overhangs the parent. E.g. X of -10 moves the left edge in by 10, and with parent
        // width 500, X 450 and width 100 the right edge moves in by 50.
        if (mDrawFocusIndicator) {
            final Rect bound = canvas.getClipBounds();
            final View parent = (View) getParent();
            if (parent != null) {
                final int W = parent.getWidth();
                final int H = parent.getHeight();
                final int X = Math.round(getX());
                final int Y = Math.round(getY());
                if (X < 0) bound.left -= X;
                if (Y < 0) bound.top -= Y;
                if (getWidth() + X > W) bound.right -= (X + getWidth() - W);
                if (getHeight() + Y > H) bound.bottom -= (Y + getHeight() - H);
            }
            mFocusIndicator.setBounds(bound);
            mFocusIndicator.draw(canvas);
        }
    }

    /**
     * Force play no animation
     */
    public void forceNoAnimation(boolean value) {
        mNoAnimation = value;
        // mPlaying is cleared only during stop() so no end callback chains, then restored; the
        // flag itself makes later first timelines in setWeatherAnimation start without animation.
        if (value && (mTimelineView != null)) {
            final boolean playing = mPlaying;
            mPlaying = false;
            mTimelineView.stop();
            mPlaying = playing;
        }
    }

    @Override
    protected void onFocusChanged(boolean focus, int direction, Rect previouslyFocusedRect) {
        // Recorded for dispatchDraw, which draws the indicator only while focused.
        mDrawFocusIndicator = focus;
        super.onFocusChanged(focus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClickable()) {
            mTouchFeedbackHelper.onTouchEvent(this, event);
        }
        return super.onTouchEvent(event);
    }

    void playAgain() {
        if (mTimelineView != null) {
            mPlaying = true;
            // Restarts from the intro; the end callback then moves on to the loop.
            mTimelineView.play("intro", false);
        }
    }

    /**
     * Enable text software layer
     */
    public void setEnableTextSwLayer(boolean value) {
        mEnableTextSwLayer = value;
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        // The indicator is loaded only once; mutate keeps the color filter from affecting other
        // users of the same drawable.
        if (focusable && (mFocusIndicator==null)) {
            final Resources resource = getContext().getResources();
            // Shared framework drawable and color resources
            mFocusIndicator = resource.getDrawable(34079019);
            if (mFocusIndicator != null) {
                mFocusIndicator.mutate();
                mFocusIndicator.setColorFilter(new PorterDuffColorFilter(
                        getResources().getColor(33947651),
                        PorterDuff.Mode.SRC_ATOP));
            }
        }
    }

    /**
     * Set weather animation
     */
    public void setWeatherAnimation(Timeline value, boolean animation) {
        // Null stops playback, drops any queued timeline, hides the view and detaches the
        // timeline.
        if (value == null) {
            mTimelineView.stop();
            mPlaying = false;
            mNextTimeline = null;
            if (isEnableWeatherLayer()) mTimelineView.setLayerType(LAYER_TYPE_NONE, null);
            mTimelineView.setVisibility(View.INVISIBLE);
            mTimelineView.setTimeline(null, null);
        }
        else {
            // The animation flag matters only when no timeline is showing: the intro is started
            // and at once stopped with mPlaying off, so no chaining, leaving mPlaying true. A
            // replacement always goes through the outro.
            if (mNoAnimation) animation = false;
            mPlaying = true;
            final Timeline old = mTimelineView.getTimeline();
            // A timeline that is already queued, or already showing with none queued, is ignored.
            if ((value != old) && (value != mNextTimeline)) {
                if (old == null) {
                    if (isEnableWeatherLayer()) mTimelineView.setLayerType(LAYER_TYPE_HARDWARE, null);
                    mTimelineView.setVisibility(View.VISIBLE);
                    mTimelineView.setTimeline(value, mTimelineCallbacks);
                    mTimelineView.play("intro", false);
                    if (!animation) {
                        mPlaying = false;
                        mTimelineView.stop();
                        mPlaying = true;
                    }
                }
                else {
                    // The outro starts only if none is pending; otherwise the queued entry is just
                    // replaced. E.g. with A showing, setting B plays the outro and queues B,
                    // setting C then queues C, and the outro's end installs C.
                    if (mNextTimeline == null) mTimelineView.play("outro", false);
                    mNextTimeline = value;
                }
            }
            else if ((value == old) && (mNextTimeline != null)) mNextTimeline = value;
        }
    }

    /**
     * Null removes the icon view; otherwise the view is built once with the icon layout and reused
     * for later drawables.
     */
    public void setWeatherIcon(Drawable d) {
        if( d == null ){
            if (mIconView != null) {
                removeView(mIconView);
                mIconView = null;
            }
        }
        else {
            if (mIconView == null) {
                final Context context = getContext();
                mIconView = new ImageView(context);
                final FrameLayout.LayoutParams layout = getLayout(context);
                addView(mIconView, layout);
                mIconView.setLayoutParams(layout);
            }
            mIconView.setImageDrawable(d);
        }
    }

    /**
     * Set layer type for weather
     * @param value must be one of:
     *              View.LAYER_TYPE_NONE,
     *              View.LAYER_TYPE_SOFTWARE,
     *              View.LAYER_TYPE_HARDWARE
     */
    void setWeatherLayerType(int value) {
        Logger.d(LOG_TAG, "setWeatherLayerType %d", value);
        // Unknown values are logged and ignored, keeping the previous layer type.
        switch (value) {
            case LAYER_TYPE_NONE:
            case LAYER_TYPE_SOFTWARE:
            case LAYER_TYPE_HARDWARE:
                mWeatherLayerType = value;
                if (mTimelineView != null) {
                    mTimelineView.setLayerType(value, null);
                }
                break;
            default:
                Logger.e(LOG_TAG, "Layer type can only be one of: " +
                        "LAYER_TYPE_NONE, LAYER_TYPE_SOFTWARE or LAYER_TYPE_HARDWARE");
                break;
        }
    }

    public void setWeatherText(WeatherTimeKeeper.WeatherInfo weather) {
        // Only when clickable: disabled location takes precedence with mText2, then disabled auto
        // sync with mText3, both in the multiline style; otherwise mText in the single style.
        // weather must be non-null.
        if (isClickable() && !weather.mIsLocationEnabled) {
            setWeatherText(weather.mText2);
            // Styles are applied after the text so the view exists; with null text the view is
            // removed and styling is skipped.
            setupTextStyles(true);
        }
        else if (isClickable() && !weather.mIsAutoSync) {
            setWeatherText(weather.mText3);
            setupTextStyles(true);
        }
        else {
            setWeatherText(weather.mText);
            setupTextStyles(false);
        }
    }

    /**
     * Null removes the text view; otherwise the view is built once with the text layout and
     * reused.
     */
    public void setWeatherText(CharSequence weather) {
        if (weather == null) {
            if (mTextView != null) {
                removeView(mTextView);
                mTextView = null;
            }
        }
        else {
            if (mTextView == null) {
                final Context context = getContext();
                mTextView = new TextView(context);
                final FrameLayout.LayoutParams layout = getTextViewLayout(context);
                addView(mTextView, layout);
                mTextView.setLayoutParams(layout);
            }

            // Applied on every call while enabled; clearing the flag later does not undo a layer
            // already set.
            if (mEnableTextSwLayer) mTextView.setLayerType(LAYER_TYPE_SOFTWARE, null);
            mTextView.setText(Masthead.toUpperCase(getContext(), weather.toString()));
        }
    }

    void stopAnimation() {
        // mPlaying is cleared before stopping so no end callback chains; a queued timeline stays
        // queued.
        if (mTimelineView != null) {
            mPlaying = false;
            mTimelineView.stop();
        }
    }
}
