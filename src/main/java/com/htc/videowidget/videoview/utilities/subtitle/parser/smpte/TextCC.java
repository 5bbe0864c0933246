package com.htc.videowidget.videoview.utilities.subtitle.parser.smpte;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;

/**
 * One SMPTE-TT caption cue: its text and the styling the caption view applies. Unset values keep
 * the TTML defaults: pop-on, text-align start, display-align before, transparent background and
 * the view's own font size.
 */
public class TextCC {
    private final CharSequence mText;
    private boolean mPaintOn = false;
    /** Font size in pixels at scale 1; 0 keeps the view's text size. */
    private float mFontSize = 0f;
    private int mTextAlign = View.TEXT_ALIGNMENT_TEXT_START;
    private int mDisplayAlign = Gravity.TOP;
    private int mBackgroundColor = Color.TRANSPARENT;

    public TextCC(CharSequence text) {
        mText = text;
    }

    public boolean isPaintOn() {
        return mPaintOn;
    }

    public void setPaintOn(boolean paintOn) {
        mPaintOn = paintOn;
    }

    public void setFontSize(float px) {
        mFontSize = px;
    }

    /** One of View.TEXT_ALIGNMENT_*. */
    public int getTextAlign() {
        return mTextAlign;
    }

    public void setTextAlign(int textAlign) {
        mTextAlign = textAlign;
    }

    /** A Gravity value for the cue's block: TOP (before), CENTER_VERTICAL or BOTTOM (after). */
    public int getDisplayAlign() {
        return mDisplayAlign;
    }

    public void setDisplayAlign(int gravity) {
        mDisplayAlign = gravity;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    /**
     * The text with its font size multiplied by scale, e.g. 20 px at scale 1.5 gives 30 px.
     */
    public SpannableString getSpannableString(float scale) {
        SpannableString s = new SpannableString(toString());
        if (mFontSize > 0f && s.length() > 0) {
            s.setSpan(new AbsoluteSizeSpan(Math.round(mFontSize * scale)), 0, s.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return s;
    }

    @Override
    public String toString() {
        return mText == null ? "" : mText.toString();
    }
}
