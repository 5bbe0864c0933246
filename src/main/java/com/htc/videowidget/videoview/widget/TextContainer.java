/*
 * Hosts a subtitle rendering widget handed over through the SubtitleController anchor interface,
 * sizes itself to the video's aspect, and draws the widget inside its padding. Widget swaps and
 * the widget's change notices both go through a main-looper Handler, so attaching the new widget,
 * relayout and invalidation run on the main thread. The widget gets attach and detach calls that
 * follow this view's window state, is resized on every layout, and is drawn after the view's own
 * content. setViewSize must run before measurement for the aspect fit to use real video
 * dimensions.
 */
package com.htc.videowidget.videoview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.media.SubtitleController;
import android.media.SubtitleTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.htc.videowidget.videoview.MessageFactory;
import com.htc.videowidget.videoview.utilities.LOG;

/**
 * Anchor that SubtitleController draws subtitles into. setViewSize gives the video dimensions this
 * view keeps the aspect of; the rendering widget is sized to this view's own bounds.
 */
public class TextContainer extends RelativeLayout implements SubtitleController.Anchor {
    final String TAG = "TextContainer";
    private SubtitleTrack.RenderingWidget mSubtitleWidget;
    private SubtitleTrack.RenderingWidget.OnChangedListener mSubtitlesChangedListener;
    /**
     * Both start at 1 so a measure pass before setViewSize fits a square; setting either to zero
     * or less makes onMeasure skip the aspect fit.
     */
    private int mVideoWidth = 1;
    private int mVideoHeight = 1;

    /**
     * The controller makes its rendering calls to this anchor on the returned looper, here the
     * main one that owns this view.
     */
    @Override
    public Looper getSubtitleLooper() {
        return Looper.getMainLooper();
    }

    final int UI_ACTION_SUBTITLE = 0;
    final int UI_ACTION_CHANGE = 1;
    /**
     * Main-thread handler that puts widget installs and redraw requests in order; messages posted
     * from any thread are handled here.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_ACTION_SUBTITLE: {
                    // The attach state captured when setSubtitleWidget ran is combined with the
                    // state at the time this message is handled.
                    boolean attachedToWindow = msg.getData().getBoolean("boolean", false)
                            && isAttachedToWindow();
                    LOG.I(TAG, "UI_ACTION_SUBTITLE attachedToWindow = " + attachedToWindow);
                    // A null widget means subtitles were removed: the view goes back to not
                    // drawing itself, and draw() skips the widget branch.
                    if (mSubtitleWidget != null) {
                        // ViewGroups skip their own drawing by default; clearing the flag makes
                        // the framework call draw() so the widget gets painted.
                        setWillNotDraw(false);
                        // The widget's later changes then post UI_ACTION_CHANGE, which invalidates
                        // this view.
                        mSubtitleWidget.setOnChangedListener(mSubtitlesChangedListener);
                        // The widget is attached here only when the view was attached both at swap
                        // time and now; otherwise onAttachedToWindow attaches it later.
                        if (attachedToWindow) {
                            mSubtitleWidget.onAttachedToWindow();
                            requestLayout();
                        }
                    } else {
                        LOG.W(TAG, "UI_ACTION_SUBTITLE no mSubtitleWidget");
                        setWillNotDraw(true);
                    }
                    invalidate();
                    break;
                }
                // Posted by the change listener, so the redraw happens on the main thread whatever
                // thread the widget reported from.
                case UI_ACTION_CHANGE: {
                    invalidate();
                    break;
                }
                default:
                    break;
            }
        }
    };
    public TextContainer(Context context) {
        super(context);
        // Each constructor builds the same listener; it only posts a message and does no drawing
        // itself.
        mSubtitlesChangedListener = new SubtitleTrack.RenderingWidget.OnChangedListener() {

            @Override
            public void onChanged(SubtitleTrack.RenderingWidget mSubtitleWidget) {
                mUIHandler.sendEmptyMessage(UI_ACTION_CHANGE);
            }
        };

    }

    public TextContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSubtitlesChangedListener = new SubtitleTrack.RenderingWidget.OnChangedListener() {
            @Override
            public void onChanged(SubtitleTrack.RenderingWidget mSubtitleWidget) {
                mUIHandler.sendEmptyMessage(UI_ACTION_CHANGE);
            }

        };
    }

    public TextContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSubtitlesChangedListener = new SubtitleTrack.RenderingWidget.OnChangedListener() {
            @Override
            public void onChanged(SubtitleTrack.RenderingWidget mSubtitleWidget) {
                mUIHandler.sendEmptyMessage(UI_ACTION_CHANGE);
            }
        };
    }

    /**
     * Widget size is this view's size minus padding, e.g. 1280x720 with 16px padding on every side
     * gives 1248x688. Large padding can make it zero or negative.
     */
    private void measureAndLayoutSubtitleWidget() {
        int width = getWidth();
        int height = getHeight();
        width -= getPaddingLeft() + getPaddingRight();
        height -= getPaddingTop() + getPaddingBottom();
        // Callers check mSubtitleWidget for null first; this method uses it without a check.
        mSubtitleWidget.setSize(width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        // The widget is painted after the view's own content and children, so subtitles sit on
        // top.
        super.draw(canvas);
        if (mSubtitleWidget != null) {
            final int saveCount = canvas.save();
            // The shift moves the widget's origin to the padded area
            // measureAndLayoutSubtitleWidget sized it for; save and restore keep the shift out of
            // later drawing.
            canvas.translate(getPaddingLeft(), getPaddingTop());

            mSubtitleWidget.draw(canvas);

            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LOG.I(TAG, "onAttachedToWindow");
        // Keeps the current widget's attach state in step with this view's window.
        if (mSubtitleWidget != null)
            mSubtitleWidget.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LOG.I(TAG, "onDetachedFromWindow");
        if (mSubtitleWidget != null)
            mSubtitleWidget.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Resizing on each layout pass keeps the widget matched to this view's current size.
        if (mSubtitleWidget != null) {
            measureAndLayoutSubtitleWidget();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the video size only under UNSPECIFIED and the spec size otherwise;
        // these stay the result when the aspect fit is skipped.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);

        // Without a widget the normal RelativeLayout measurement applies and the video aspect is
        // ignored.
        if (mSubtitleWidget == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
                int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
                int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
                int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

                // Both sides fixed: the cross-multiplied comparison picks which side to shrink.
                // Example: video 1920x1080 in 1000x1000 gives 1920*1000 > 1080*1000, so height =
                // 1080*1000/1920 = 562 and width = 1000; integer division truncates.
                if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                    if (mVideoWidth * heightSpecSize < mVideoHeight * widthSpecSize) {
                        width = mVideoWidth * heightSpecSize / mVideoHeight;
                        height = heightSpecSize;
                    } else if (mVideoWidth * heightSpecSize > mVideoHeight * widthSpecSize) {
                        height = mVideoHeight * widthSpecSize / mVideoWidth;
                        width = widthSpecSize;
                    } else {
                        width = widthSpecSize;
                        height = heightSpecSize;
                    }
                } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                    width = widthSpecSize;
                    height = mVideoHeight * width / mVideoWidth;
                    if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                        height = heightSpecSize;
                    }
                } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                    height = heightSpecSize;
                    width = mVideoWidth * height / mVideoHeight;
                    if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                        width = widthSpecSize;
                    }
                } else {
                    width = mVideoWidth;
                    height = mVideoHeight;
                    if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                        height = heightSpecSize;
                        width = mVideoWidth * height / mVideoHeight;
                    }
                    if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                        width = widthSpecSize;
                        height = mVideoHeight * width / mVideoWidth;
                    }
                }
            }
            setMeasuredDimension(width, height);
        }
    }

    @Override
    public void setSubtitleWidget(SubtitleTrack.RenderingWidget subtitleWidget) {
        LOG.I(TAG, "setSubtitleWidget");
        // Setting the same widget again returns early, so no duplicate attach or redraw is posted.
        if (mSubtitleWidget == subtitleWidget) {
            LOG.I(TAG, "setSubtitleWidget exit, the object is the same");
            return;
        }
        // The attach state is taken now and sent with the message so the handler can check the
        // view stayed attached in between.
        boolean attachedToWindow = isAttachedToWindow();
        LOG.I(TAG, "setSubtitleWidget isAttachedToWindow = " + isAttachedToWindow());
        // The old widget is detached only if it was attached, and its listener is cleared so its
        // later changes no longer invalidate this view.
        if (mSubtitleWidget != null) {
            if (attachedToWindow)
                mSubtitleWidget.onDetachedFromWindow();
            mSubtitleWidget.setOnChangedListener(null);
        }

        mSubtitleWidget = subtitleWidget;
        // Dropping any pending install leaves only the newest widget's message queued; a null
        // widget is allowed and turns drawing off in the handler.
        mUIHandler.removeMessages(UI_ACTION_SUBTITLE);
        MessageFactory.sendMessageWithBoolean(UI_ACTION_SUBTITLE, attachedToWindow, mUIHandler);
    }

    /**
     * Only stores the size; no layout is requested, so it takes effect at the next measure pass.
     */
    public void setViewSize(int videoWidth, int videoHeight) {
        LOG.I(TAG, "setViewSize(" + videoWidth + "," + videoHeight + ")");
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only states other than VISIBLE are logged.
        if (visibility != View.VISIBLE) {
            LOG.I(TAG, "setVisibility(" + visibility + ")");
        }
    }

}
