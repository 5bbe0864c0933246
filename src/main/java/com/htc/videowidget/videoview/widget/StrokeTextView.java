/*
 * Wraps a single StrokeTextViewImp child in a RelativeLayout, passing caption styling to that
 * child and handling where the caption box sits and whether it is shown. setOrigin, setMargin,
 * setExtent and setScale only store numbers, apart from setExtent resizing an existing layout.
 * setTextCCAndLayout turns those numbers into layout params and attaches the view to the root
 * given by setRoot, so those setters must run before it for the first placement to use them. The
 * view starts GONE and turns VISIBLE when non-empty text arrives. Null or empty text goes through
 * hide, which clears the child and detaches this view from the root.
 */
package com.htc.videowidget.videoview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.htc.videowidget.res.R;
import com.htc.videowidget.videoview.utilities.LOG;
import com.htc.videowidget.videoview.utilities.subtitle.CloseCaptionUISettingData;
import com.htc.videowidget.videoview.utilities.subtitle.parser.smpte.TextCC;

/**
 * The child uses MATCH_PARENT width and WRAP_CONTENT height, so the caption box width set here
 * decides where its text wraps.
 */
public class StrokeTextView extends RelativeLayout {
    private int mStrokeWidth = 0;
    private int mStrokeColor = Color.WHITE;

    private int mPaddingLeft = 0;
    private int mPaddingTop = 0;

    private int mMarginTop = 0;
    private int mMarginLeft = 0;

    private View mRoot = null;
    private Context mContext = null;

    private float mScale = 1.0f;
    private String mId = "default";

    /**
     * Unscaled caption box size and origin; every layout calculation multiplies them by mScale.
     */
    private int mCCWidth;
    private int mCCHeight;
    private int mCCLeft;
    private int mCCTop;

    private StrokeTextViewImp mView = null;

    private boolean isDebugLog = true;

    /**
     * When set, the box height is also scaled; otherwise the height wraps the text.
     */
    private boolean mbImageView = false;
    private boolean mbPermanent = false;

    /**
     * Every constructor does the same work: it starts GONE, adds the child and gives it a default
     * dark shadow whose offsets and color come from resources.
     */
    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        this.setVisibility(View.GONE);
        mView = new StrokeTextViewImp(context, attrs, defStyle);
        this.mView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.addView(mView);
        // Goes through this class's setShadowLayer, so the shadow lands on the child rather than
        // on the layout.
        setShadowLayer(0.1f, getResources().getInteger(R.integer.dark_shadow_xoffset), getResources().getInteger(R.integer.dark_shadow_yoffset), getResources().getColor(R.color.dark_shadow));
        if (isDebugLog)
            LOG.I("StrokeTextView", "POS StrokeTextView 3 id(" + mId + ")");
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.setVisibility(View.GONE);
        mView = new StrokeTextViewImp(context, attrs);
        this.mView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.addView(mView);
        setShadowLayer(0.1f, getResources().getInteger(R.integer.dark_shadow_xoffset), getResources().getInteger(R.integer.dark_shadow_yoffset), getResources().getColor(R.color.dark_shadow));
        if (isDebugLog)
            LOG.I("StrokeTextView", "POS StrokeTextView 2 id(" + mId + ")");
    }

    public StrokeTextView(Context context) {
        super(context);
        mContext = context;
        this.setVisibility(View.GONE);
        mView = new StrokeTextViewImp(context);
        this.mView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.addView(mView);
        setShadowLayer(0.1f, getResources().getInteger(R.integer.dark_shadow_xoffset), getResources().getInteger(R.integer.dark_shadow_yoffset), getResources().getColor(R.color.dark_shadow));
        if (isDebugLog)
            LOG.I("StrokeTextView", "POS StrokeTextView 1 id(" + mId + ")");
    }

    /**
     * While mbPermanent is set, this returns at once and the caption stays on screen and attached.
     */
    public void hide() {
        if (mbPermanent) {
            return;
        }

        if (this.mView != null) {
            this.mView.hide();
        }
        this.setVisibility(View.GONE);
        // Detaching means the next setTextCCAndLayout finds no parent and rebuilds the layout
        // params from the stored origin, margin and extent.
        if (mRoot != null && mRoot instanceof ViewGroup) {
            ((ViewGroup) mRoot).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setRoot(View root) {
        mRoot = root;
    }

    public void setEdgeType(CloseCaptionUISettingData settingData) {
        if (this.mView != null) {
            this.mView.setEdgeType(settingData);
        }
    }

    /**
     * The width and height are stored unscaled, and a zero in either one leaves everything
     * unchanged; current layout params are updated only if the view already has them, and margins
     * are left alone.
     */
    public void setExtent(int minCCWidth, int minCCHeight) {
        if (!((minCCWidth == 0) || (minCCHeight == 0))) {
            if (isDebugLog)
                LOG.I("StrokeTextView", "POS id(" + mId + "),setExtent (" + minCCWidth + "," + minCCHeight
                        + ") setScale = " + this.mScale);
            this.mCCWidth = minCCWidth;
            this.mCCHeight = minCCHeight;

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();

            if (lp != null) {
                // Worked example: extent 320x60 at scale 1.5 gives 480x90 in image mode, or a
                // width of 480 with a wrapping height otherwise; the cast truncates fractions.
                int width = (int) (this.mCCWidth * this.mScale);
                int height = (int) (this.mCCHeight * this.mScale);
                LOG.I("StrokeTextView", "POS id(" + mId + "),setExtent lp (width,height) = (" + lp.width + ","
                        + lp.height + ") -> (" + width + "," + height + ") with scale = " + this.mScale);

                if (mbImageView) {
                    lp.width = width;
                    lp.height = height;
                } else {
                    lp.width = width;
                    lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                }

                this.setLayoutParams(lp);
                this.requestLayout();
            } else {
                if (isDebugLog)
                    LOG.W("StrokeTextView", "POS setExtent failed no lp");
            }
        }
    }

    public void setFontFamity(String family) {
        if (mView != null) {
            mView.setFontFamity(family);
        }
    }

    /**
     * The margins are added unscaled to the scaled origin, but only when setTextCCAndLayout builds
     * new layout params.
     */
    public void setMargin(int mLeft, int mTop) {
        if (isDebugLog)
            LOG.I("StrokeTextView", "POS id(" + mId + "),setMargin (" + mLeft + "," + mTop + ")");
        this.mMarginLeft = mLeft;
        this.mMarginTop = mTop;
    }

    public void setOrigin(int left, int top) {
        if (isDebugLog)
            LOG.I("StrokeTextView", "POS id(" + mId + "),setOrigin (" + left + "," + top + ")");
        this.mCCLeft = left;
        this.mCCTop = top;
    }

    /**
     * This overload keeps the left and top values and calls the four-argument View.setPadding with
     * zero right and bottom padding.
     */
    public void setPadding(int mLeft, int mTop) {
        if (isDebugLog)
            LOG.I("StrokeTextView", "POS id(" + mId + "),setPadding (" + mLeft + "," + mTop + ")");
        this.mPaddingLeft = mLeft;
        this.mPaddingTop = mTop;
        this.setPadding(mLeft, mTop, 0, 0);
    }

    public void setPresentationStyle(int presentationStyle) {
        if (mView != null) {
            this.mView.setPresentationStyle(presentationStyle);
        }
    }

    /**
     * A negative scale is ignored, while zero is accepted; the new scale reaches the child's text
     * scaling and, once a full extent is stored, the size of this box.
     */
    public void setScale(float scale) {
        if (scale < 0) {
            return;
        }

        this.mScale = scale;

        if (this.mView != null) {
            this.mView.setScale(scale);
        }

        if (mCCWidth > 0 && mCCHeight > 0) {
            setExtent(mCCWidth, mCCHeight);
        }
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        LOG.I("StrokeTextView", "setShadowLayer( " + radius + "," + dx + "," + dy + "," + color + ")");
        if (this.mView != null) {
            mView.setShadowLayer(radius, dx, dy, color);
        }
    }

    public void setStroke(int width, int color) {
        if (this.mView != null) {
            this.mView.setStroke(width, color);
        }
    }

    public void setTextAppearance(Context context, int resId) {
        if (this.mView != null) {
            this.mView.setTextAppearance(context, resId);
        }
    }

    /**
     * The TextCC background color is set on this layout, because the child keeps a transparent
     * background; the view becomes VISIBLE even when there is no child.
     */
    public void setTextCC(TextCC textCC) {
        if (textCC == null || "".equals(textCC.toString())) {
            hide();
            return;
        }

        if (isDebugLog)
            LOG.I("StrokeTextView", "POS setTextCC 3");
        if (this.mView != null) {
            this.mView.setTextCC(textCC);
            setBackgroundColor(textCC.getBackgroundColor());
        } else {
            if (isDebugLog)
                LOG.I("StrokeTextView", "POS setTextCC failed no mView");
        }

        setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the TextCC overload, this leaves the background color unchanged.
     */
    public void setTextCC(CharSequence text) {
        if (text == null || "".equals(text.toString())) {
            hide();
            return;
        }

        if (this.mView != null) {
            this.mView.setTextCC(text);
        } else {
            if (isDebugLog)
                LOG.I("StrokeTextView", "POS setTextCC failed no mView");
        }

        setVisibility(View.VISIBLE);
    }

    public void setTextCCAndLayout(TextCC textCC) {
        if (textCC == null || "".equals(textCC.toString())) {
            hide();
            return;
        }

        if (this.mView != null) {
            this.mView.setTextCCAndLayout(textCC);
            setBackgroundColor(textCC.getBackgroundColor());
        }

        // The position is computed only when the view is detached, so origin or margin changes
        // made while it is attached take effect after the next hide.
        if (this.getParent() == null) {
            if (isDebugLog)
                LOG.I("StrokeTextView", "POS new layout ");

            int w = (int) (this.mCCWidth * this.mScale);
            int h = (int) (this.mCCHeight * this.mScale);
            RelativeLayout.LayoutParams lp = null;

            if (mbImageView) {
                lp = new RelativeLayout.LayoutParams(w, h);
            } else {
                lp = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            // Worked example: origin (101,200), scale 0.5 and margin (10,20) give l = 50 + 10 = 60
            // and t = 100 + 20 = 120.
            int l = (int) (this.mCCLeft * this.mScale) + mMarginLeft;
            int t = (int) (this.mCCTop * this.mScale) + mMarginTop;

            if (isDebugLog)
                LOG.I("StrokeTextView", "POS id(" + mId + "), (l,t) = (" + l + "," + t + ")");

            lp.leftMargin = l;
            lp.topMargin = t;

            this.setLayoutParams(lp);

            // If the root is not a ViewGroup, the params are still set but the view is not
            // attached to anything.
            if (mRoot instanceof ViewGroup) {
                ((ViewGroup) mRoot).addView(this);
            }
        }

        this.setVisibility(View.VISIBLE);
    }

    public void setTextColor(int color) {
        LOG.I("StrokeTextView", "setTextColor( " + color + ")");
        if (this.mView != null) {
            this.mView.setTextColor(color);
        }
    }

    // please find the detail of TextSize unit COMPLEX_UNIT_XXXX define
    // COMPLEX_UNIT_PX: Value is Pixels
    // COMPLEX_UNIT_DIP or COMPLEX_UNIT_DP: Value is Device Independent Pixels
    // COMPLEX_UNIT_SP: Value is Scaled device independent Pixels
    // COMPLEX_UNIT_PT: Value is points
    // COMPLEX_UNIT_IN: Value is Inches
    // COMPLEX_UNIT_MM: Value is millimeters
    public void setTextSize(int unit, float size) {
        // The unit and size go to the child unchanged, with no caption scale applied.
        LOG.I("StrokeTextView", "setTextSize( " + unit + "," + size + ")");
        if (this.mView != null) {
            this.mView.setTextSize(unit, size);
        }
    }

    /**
     * Skips the super call when the visibility already matches, so repeated show or hide calls
     * cause no extra visibility change work.
     */
    @Override
    public void setVisibility(int visibility) {
        if (getVisibility() != visibility)
            super.setVisibility(visibility);
    }
}
