/*
 * Draws caption text as a TextView, with an optional outline pass and three ways to bring in new
 * text. Mode 0 replaces the text at once, mode 1 runs a roll-up animation and swaps the text when
 * it ends, and mode 2 paints the text on one character at a time from a Handler. TextCC input is
 * scaled through getSpannableString(mScale) before it reaches any of these paths. setEdgeType
 * turns the user's caption edge setting into stroke and shadow settings. painton and the Handler
 * share mPaintOnString, mPaintOnIndex and mPaintOnLength, and hide resets that state by cancelling
 * pending messages.
 */
package com.htc.videowidget.videoview.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.CaptioningManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.htc.videowidget.res.R;
import com.htc.videowidget.videoview.utilities.LOG;
import com.htc.videowidget.videoview.utilities.subtitle.CloseCaptionUISettingData;
import com.htc.videowidget.videoview.utilities.subtitle.parser.smpte.TextCC;

public class StrokeTextViewImp extends TextView {
    /**
     * A width of 0 turns off the extra outline pass in onDraw.
     */
    private int mStrokeWidth = 0;
    private int mStrokeColor = Color.WHITE;

    /**
     * 0 means immediate, 1 roll-up, 2 paint-on; a TextCC marked paint-on also sets this to 2.
     */
    private int mPresentationStyle = 0;
    private Context mContext = null;
    private float mScale = 1.0f;
    private String mId = "default";

    private boolean isDebugLog = false;
    private Bitmap mBitmap = null;
    private int mEdgeType = 0;
    private Animation mRollUpAnim = null;

    /**
     * State for a paint-on run: the full text, its length and the number of characters the next
     * tick will show.
     */
    private CharSequence mPaintOnString = null;
    private int mPaintOnLength = 0;
    private int mPaintOnIndex = 0;

    public StrokeTextViewImp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setVisibility(View.VISIBLE);
        if (isDebugLog)
            LOG.I("StrokeTextViewImp", "POS StrokeTextView 3 id(" + mId + ")");
    }

    public StrokeTextViewImp(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setVisibility(View.VISIBLE);
        if (isDebugLog)
            LOG.I("StrokeTextViewImp", "POS StrokeTextView 2 id(" + mId + ")");
    }

    public StrokeTextViewImp(Context context) {
        super(context);
        mContext = context;
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setVisibility(View.VISIBLE);
        if (isDebugLog)
            LOG.I("StrokeTextViewImp", "POS StrokeTextView 1 id(" + mId + ")");
    }

    /**
     * Only style 0 returns false, so styles 1, 2 and any other value all ask for a presentation.
     */
    private boolean needPresentation() {
        boolean need = true;

        if (0 == mPresentationStyle) {
            need = false;
        } else if (1 == mPresentationStyle) {
            need = true;
        }

        return need;
    }

    private void painton(CharSequence msg) {
        if (msg == null || msg.length() < 1 || mPaintOnHandler == null) {
            return;
        }

        if (isDebugLog)
            LOG.I("StrokeTextViewImp", "POS id(" + mId + "), painton text = " + msg);

        // If a paint-on is still running, its pending tick is removed and its whole text is shown
        // at once before the new run starts at index 0.
        if (mPaintOnString == null) {
            mPaintOnString = msg;
            mPaintOnIndex = 0;
            mPaintOnLength = mPaintOnString.length();
        } else {
            mPaintOnHandler.removeMessages(0);

            setText(mPaintOnString);

            mPaintOnString = msg;
            mPaintOnIndex = 0;
            mPaintOnLength = mPaintOnString.length();
        }

        // The first tick comes 50 ms later; the Handler then schedules each following tick itself.
        mPaintOnHandler.sendEmptyMessageDelayed(0, 50);
    }

    /**
     * The text changes only when the animation ends, so until then the old text stays on screen
     * while it animates.
     */
    private void rollup(final CharSequence tmpText) {
        if (mRollUpAnim != null) {
            mRollUpAnim.cancel();
            mRollUpAnim = null;
        }

        // The animation is created again on each call, and the 433 ms duration set here replaces
        // whatever the resource says.
        mRollUpAnim = AnimationUtils.loadAnimation(mContext, R.anim.cc_rollup);
        mRollUpAnim.setDuration(433);

        this.startAnimation(mRollUpAnim);

        mRollUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mRollUpAnim = null;

                // Sets alpha back to fully opaque before the new text appears, in case the roll-up
                // animation changed it.
                StrokeTextViewImp.this.setAlpha(1.0f);
                StrokeTextViewImp.this.setText(tmpText);
            }
        });
    }

    /**
     * In roll-up mode the clearing also goes through a roll-up to empty text; in the other modes
     * the text is cleared at once.
     */
    public void hide() {
        if (mPresentationStyle != 1)
            this.setText("");
        else
            setTextCC("");

        if (mPaintOnHandler != null) {
            mPaintOnHandler.removeMessages(0);
        }

        // Clearing the string makes the next painton start fresh instead of flushing old text.
        mPaintOnString = null;
    }

    /**
     * The normal fill pass runs first; with a stroke set, a second pass draws the text outline in
     * the stroke color on top of it, then the fill style and text color are put back for the next
     * draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mStrokeWidth != 0) {
            int restoreColor = this.getCurrentTextColor();

            LOG.I("StrokeTextViewImp", "onDraw() edgeType mEdgeType = " + mEdgeType);
            LOG.I("StrokeTextViewImp", "onDraw() text restoreColor = " + restoreColor);
            LOG.I("StrokeTextViewImp", "onDraw() edge mStrokeColor = " + mStrokeColor);

            TextPaint paint = this.getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(mStrokeWidth);

            this.setTextColor(mStrokeColor);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            this.setTextColor(restoreColor);
        }
    }

    /**
     * These calls go to this view's own setStroke and TextView's setShadowLayer; edge types
     * outside 0 to 4 leave stroke and shadow unchanged, and types 1 and 2 each change only one of
     * the two.
     */
    public void setEdgeType(CloseCaptionUISettingData settingData) {
        int edgeType = settingData.miCharacterEdge;
        int edgeColor = settingData.miEdgeColor;

        Resources resources = mContext.getResources();
        float pixel = 0f;

        if (edgeType == 0) {
            // #1 None
            setStroke(0, Color.WHITE);
            setShadowLayer(0f, 0f, 0f, Color.GRAY);
        } else if (edgeType == 1) {
            // #2 Outline
            setStroke(1, edgeColor);
        } else if (edgeType == 2) {
            // #3 Drop Shadow, radius and offset from framework dimension resources
            pixel = resources.getDimensionPixelSize(com.android.internal.R.dimen.subtitle_shadow_radius);
            float off = resources.getDimensionPixelSize(com.android.internal.R.dimen.subtitle_shadow_offset);
            LOG.I("StrokeTextViewImp", "setShadowLayer( " + pixel + "," + off + "," + off + ")");
            setShadowLayer(pixel, off, off, edgeColor);
        } else if (edgeType == 3) {
            // #4 Raised
            setStroke(3, Color.WHITE);
            setShadowLayer(0f, 0f, 0f, Color.GRAY);
        } else if (edgeType == 4) {
            // #5 Depressed
            setStroke(0, Color.WHITE);
            setShadowLayer(1f, -3f, -3f, Color.WHITE);
        }
    }

    /**
     * The typeface comes from the user's system caption style, and the family argument does not
     * affect it.
     */
    public void setFontFamity(String family) {
        // Use Captioning to change set textview
        CaptioningManager CCM = (CaptioningManager) mContext.getSystemService("captioning");
        Typeface tf = CCM.getUserStyle().getTypeface();
        this.setTypeface(tf);
    }

    public void setPresentationStyle(int style) {
        if (isDebugLog)
            LOG.I("StrokeTextViewImp", "POS id(" + mId + "), setPresentationStyle style = " + style);

        mPresentationStyle = style;
    }

    public void setScale(float scale) {
        if (isDebugLog)
            LOG.I("StrokeTextViewImp", "POS id(" + mId + "), setScale, " + this.mScale + " -> " + scale);
        this.mScale = scale;
    }

    /**
     * Negative widths are clamped to 0, which turns the outline pass off.
     */
    public void setStroke(int width, int color) {
        mStrokeWidth = width > 0 ? width : 0;
        mStrokeColor = color;
        invalidate();
    }

    public void setTextCC(TextCC textCC) {
        if (isDebugLog)
            LOG.I("StrokeTextViewImp", "POS id(" + mId + "), setTextCC textCc mmScale = " + this.mScale);
        // Setting the field makes paint-on stick for later calls too, not just this one.
        if (textCC.isPaintOn()) {
            mPresentationStyle = 2;
        }

        boolean presentation = needPresentation();

        final SpannableString scaledTextCC = textCC.getSpannableString(mScale);

        int presentationStyle = mPresentationStyle;

        // without a presentation style, text already shown is rolled up for this call only
        if (presentationStyle == 0 && (!"".equals(this.getText()) && this.getText() != null)) {
            presentationStyle = 1;
            presentation = true;
        }

        if (presentation) {
            if (presentationStyle == 1) {
                rollup(scaledTextCC);
            } else if (presentationStyle == 2) {
                painton(scaledTextCC);
            }

        } else {
            this.setText(scaledTextCC);
        }
    }

    /**
     * Unlike the TextCC overload, this applies no scaling, no paint-on detection and no temporary
     * roll-up; a style other than 0, 1 or 2 leaves the text unchanged.
     */
    public void setTextCC(CharSequence text) {
        if (needPresentation()) {
            if (mPresentationStyle == 1) {
                rollup(text);
            } else if (mPresentationStyle == 2) {
                painton(text);
            }
        } else {
            this.setText(text);
        }
    }

    /**
     * The text is set before alignment and gravity, but a paint-on run's first tick later resets
     * alignment to text start.
     */
    public void setTextCCAndLayout(TextCC textCC) {
        if (isDebugLog)
            LOG.I("StrokeTextViewImp", "POS id(" + mId + "), show(TextCC)");
        setTextCC(textCC);
        this.setTextAlignment(textCC.getTextAlign());
        this.setGravity(textCC.getDisplayAlign());
    }

    /**
     * Each tick is message 0, so removeMessages(0) cancels a run; as a no-argument Handler it runs
     * on the looper of the thread that built the view.
     */
    private Handler mPaintOnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Worked example for "Hi": the 50 ms tick clears the text, 100 ms shows "H",
                    // and 150 ms shows "Hi", ends the run and schedules nothing more.
                    if (mPaintOnIndex == 0) {
                        StrokeTextViewImp.this.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
                        StrokeTextViewImp.this.setText("");
                        this.sendEmptyMessageDelayed(0, 50);
                    } else if (mPaintOnIndex < mPaintOnLength && mPaintOnIndex > 0) {
                        // Once hide has cleared the string, the chain stops here because no
                        // further tick is scheduled.
                        if (mPaintOnString != null) {
                            CharSequence chars = mPaintOnString.subSequence(0, mPaintOnIndex);
                            StrokeTextViewImp.this.setText(chars);
                            this.sendEmptyMessageDelayed(0, 50);
                        }
                    } else if (mPaintOnIndex == mPaintOnLength) {
                        if (mPaintOnString != null) {
                            StrokeTextViewImp.this.setText(mPaintOnString);
                            mPaintOnString = null;
                        }
                    }
                    // The index goes up after every tick, including the first one that only clears
                    // the text, so the tick after index 0 shows one character.
                    mPaintOnIndex++;
                    break;
            }
        }
    };
}
