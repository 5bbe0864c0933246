package com.htc.feedframework.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.TextView;

/**
 * FeedViewFooter is a text view for a view footer. It supports a single-line text with an icon
 * in the left.
 */
public class FeedViewFooter extends TextView {

    /**
     * To control whether we need to suppress the relayout request in
     * {@link #requestLayout()} internally.
     * 
     * @see #requestLayout()
     * @see #setFooterIconBitmapWithoutRelayout(Bitmap)
     * @see #setFooterIconDrawableWithoutRelayout(Drawable)
     */
    private boolean m_bSuppressRelayout = false;

    /**
     * The width/height of the icon to show.<br>
     */
    private int m_nIconHeight, m_nIconWidth;

    /**
     * Constructor
     * 
     * @param context context
     */
    public FeedViewFooter(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     *
     * @param context context
     * @param attrs attributes
     */
    public FeedViewFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     * 
     * @param context context
     * @param attrs attributes
     * @param defStyle style resource
     */
    public FeedViewFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // text view initialization
        Resources resources = getResources();
        // The icon is square by default. setIconSize can change the width and height separately.
        m_nIconWidth = m_nIconHeight = getIconPixelSize(context);
        setCompoundDrawablePadding(resources.getDimensionPixelSize(33882115));
        // Together with setMaxLines(1), this keeps the footer to one line, with an ellipsis at the
        // end.
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(1);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** Returns the pixel size of the footer icon. */
    public static int getIconPixelSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        int iconSize = 14;
        switch (metrics.densityDpi) {
            default:
                iconSize = (int) (iconSize * metrics.density + 0.5f);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                iconSize = 22;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                iconSize = 18;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                iconSize = 30;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                iconSize = 44;
                break;
        }

        return iconSize;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#requestLayout()
     */
    @Override
    public void requestLayout() {
        // While the flag is set, layout requests are dropped. Only the WithoutRelayout setters set
        // it, and only for the duration of one setFooterIcon call.
        if (!m_bSuppressRelayout)
            super.requestLayout();
    }

    /**
     * Sets the bitmap to the footer Icon for the {@link FeedViewFooter}.
     * 
     * @param bitmap bitmap to set
     */
    public void setFooterIcon(Bitmap bitmap) {
        // A null bitmap clears the icon.
        setFooterIcon(null == bitmap ? null : new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * Sets the drawable to the footer Icon for the {@link FeedViewFooter}.
     * 
     * @param drawable drawable to set
     */
    public void setFooterIcon(Drawable drawable) {
        // setCompoundDrawables draws with the drawable's existing bounds, so they must be set
        // before the call.
        if (drawable != null)
            drawable.setBounds(0, 0, m_nIconWidth, m_nIconHeight);
        setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * This method is same as {@link #setFooterIcon(Bitmap)} but it causes no relayout to the
     * {@link FeedViewFooter}. It's designed for the cases which there's no any content change for the
     * footer icon.
     */
    public void setFooterIconBitmapWithoutRelayout(Bitmap bitmap) {
        // this will make a relayout request to be suppressed
        m_bSuppressRelayout = true;

        // Meant for an icon of unchanged size, where skipping the relayout leaves the layout
        // correct.
        setFooterIcon(bitmap);

        // allow relayout requests again
        m_bSuppressRelayout = false;
    }

    /**
     * This method is same as {@link #setFooterIcon(Drawable)} but it causes no relayout to the
     * {@link FeedViewFooter}. It's designed for the cases which there's no any content change for the
     * footer icon.
     */
    public void setFooterIconDrawableWithoutRelayout(Drawable drawable) {
        // this will make a relayout request to be suppressed
        m_bSuppressRelayout = true;

        setFooterIcon(drawable);

        // allow relayout requests again
        m_bSuppressRelayout = false;
    }

    /**
     * Sets the text for the {@link FeedViewFooter}.
     *
     * @param text text to set
     */
    public void setFooterText(CharSequence text) {
        setText(text);
    }

    /**
     * Sets the pixel number of the gap between the footer icon and the text to show.
     */
    public void setGapBetweenIconAndText(int pixelNumber) {
        // The value is in pixels, not dp.
        setCompoundDrawablePadding(pixelNumber);
    }

    /**
     * Sets the pixel number of the width/height for the footer icon.
     */
    public void setIconSize(int nIconWidth, int nIconHeight) {
        // Stored sizes also apply to icons set later through setFooterIcon.
        m_nIconWidth = nIconWidth;
        m_nIconHeight = nIconHeight;

        Drawable[] drawables = getCompoundDrawables();

        // Only the left slot holds the footer icon, so only it is resized.
        if (null != drawables[0]) {
            drawables[0].setBounds(0, 0, nIconWidth, nIconHeight);
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }
}
