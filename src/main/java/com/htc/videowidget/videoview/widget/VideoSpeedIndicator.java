/*
 * Shows a speed icon on a dark dialog background, built by stacking two icon drawables from the
 * fast-forward or fast-rewind resources with color filters. The view starts hidden and with no
 * image; init loads the four drawables once, and setImageResource later picks one of four layer
 * combinations by index. The drawables stay in fields and are recolored in place on each call, so
 * every combination reuses the same four drawable objects.
 */
package com.htc.videowidget.videoview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.videowidget.res.R;
import com.htc.videowidget.videoview.utilities.UIHelper;

public class VideoSpeedIndicator extends RelativeLayout {
    private ImageView mImgView = null;
    private Context mContext = null;

    public VideoSpeedIndicator(Context context) {
        super(context);
        mContext = context;
        init();
    }
    public VideoSpeedIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public VideoSpeedIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Loaded once in init; they stay null if the context or its resources are null, and then
     * getIconDrawable returns null for every index.
     */
    private Drawable mDrawable_F1 = null;
    private Drawable mDrawable_F2 = null;
    private Drawable mDrawable_R1 = null;
    private Drawable mDrawable_R2 = null;

    /**
     * Indices 1 and 2 use the F pair, 3 and 4 the R pair; 1 and 3 paint the first layer white and
     * the second in the category color, 2 and 4 paint both in the category color. Any other index,
     * or any missing drawable, returns null, which clears the image.
     */
    private Drawable getIconDrawable(int id) {
        LayerDrawable d = null;
        int color = UIHelper.getCategoryColor(mContext);
        if (null == mDrawable_F1 || null == mDrawable_F2 || null ==  mDrawable_R1 || null ==  mDrawable_R2)
            return null;
        if (id == 1) {
            // setColorFilter changes the shared field drawables, so a LayerDrawable returned
            // earlier takes on the new colors too.
            mDrawable_F1.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            mDrawable_F2.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            d = new LayerDrawable(new Drawable[] {
                    mDrawable_F1,
                    mDrawable_F2,
            } );
            d.setLayerInset(0, 0, 0, 0, 0);
            // The second layer is inset one pixel on each side within the first.
            d.setLayerInset(1, 1, 1, 1, 1);
            return d;
        } else if (id == 2) {
            mDrawable_F1.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            mDrawable_F2.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            d = new LayerDrawable(new Drawable[] {
                    mDrawable_F1,
                    mDrawable_F2,
            } );
            d.setLayerInset(0, 0, 0, 0, 0);
            d.setLayerInset(1, 1, 1, 1, 1);
            return d;
        } else if (id == 3) {
            mDrawable_R1.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            mDrawable_R2.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            d = new LayerDrawable(new Drawable[] {
                    mDrawable_R1,
                    mDrawable_R2,
            } );
            d.setLayerInset(0, 0, 0, 0, 0);
            d.setLayerInset(1, 1, 1, 1, 1);
            return d;
        } else if (id == 4) {
            mDrawable_R1.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            mDrawable_R2.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            d = new LayerDrawable(new Drawable[] {
                    mDrawable_R1,
                    mDrawable_R2,
            } );
            d.setLayerInset(0, 0, 0, 0, 0);
            d.setLayerInset(1, 1, 1, 1, 1);
            return d;
        }
        return null;
    }
    private void init() {
        // Starts hidden and takes neither focus nor clicks.
        setVisibility(View.GONE);
        setFocusable(false);
        setClickable(false);
        setBackgroundResource(R.drawable.common_dialogbox_full_dark);
        // padding dimension resource
        int padding = (int)getResources().getDimensionPixelSize(33882118);
        // Equal padding on all four sides frames the icon inside the background.
        setPadding(padding, padding, padding, padding);
        if (null != mContext && null != mContext.getResources()) {
            mDrawable_F1 = mContext.getResources().getDrawable(
                    R.drawable.icon_btn_video_play_fastforward_1_dark_xxl);
            mDrawable_F2 = mContext.getResources().getDrawable(
                    R.drawable.icon_btn_video_play_fastforward_2_dark_xxl);
            mDrawable_R1 = mContext.getResources().getDrawable(
                    R.drawable.icon_btn_video_play_fastrewind_1_dark_xxl);
            mDrawable_R2 = mContext.getResources().getDrawable(
                    R.drawable.icon_btn_video_play_fastrewind_2_dark_xxl);
        }
        mImgView = new ImageView(getContext());
        // Index 0 matches no case, so the view starts with no image.
        mImgView.setImageDrawable(getIconDrawable(0));
        // Wrap-content sizing lets the image view take the layered drawable's own size.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mImgView.setLayoutParams(p);
        addView(mImgView);
    }
    /**
     * The argument is an index for getIconDrawable, not a resource id; 1 to 4 select an icon and
     * anything else clears it.
     */
    public void setImageResource(int index){
        if(mImgView != null){
            mImgView.setImageDrawable(getIconDrawable(index));
        }
        invalidate();
    }
}
