/*
 * Draws a horizontal row of page indicators, one per page, placing the current page's drawable in
 * an offscreen bitmap so it alone can be tinted before the bitmap is drawn over the other
 * indicators. Both drawables must be set before the first draw, because onDraw reads the off
 * drawable's size. The measured size comes from the stored indicator width and height, with the
 * width clamped to the window's decor view.
 */
package com.htc.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public class PageIndicator extends View {
    private static int mOverlayColor;

    private Bitmap mBitMap;
    Activity mContext;
    Canvas mFakeCanvas;
    Drawable mIndicateOff;
    Drawable mIndicateOn;
    int mIndicatorHeight;
    int mIndicatorWidth;
    int mInterval;
    int mPageCount;
    int mPageNumber;

    public PageIndicator(Activity a) {
        super(a);
        mContext = a;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int intrinsicHeight = this.mIndicateOff.getIntrinsicHeight();
        int bitmapWidth = Math.max(1, getWidth());
        int bitmapHeight = Math.max(1, getHeight());
        // The offscreen bitmap is rebuilt only when the view size changes; each side is at least 1
        // because Bitmap.createBitmap rejects zero sizes.
        if (this.mBitMap == null || this.mBitMap.getWidth() != bitmapWidth || this.mBitMap.getHeight() != bitmapHeight) {
            this.mBitMap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            this.mFakeCanvas = new Canvas(this.mBitMap);
        }
        // Clears the previous frame's pixels so a page change leaves no old highlight behind.
        this.mFakeCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        int left = 0;
        for (int i = 0; i < this.mPageCount; i++) {
            if (i == 0) {
                left = 0;
            } else {
                // Each slot starts one indicator width plus the interval after the last, so with
                // width 10 and interval 4 the lefts are 0, 14, 28.
                left = ((left + this.mInterval) + this.mIndicateOff.getIntrinsicWidth());
            }
            int right = left + this.mIndicateOff.getIntrinsicWidth();
            if (i == this.mPageNumber) {
                this.mIndicateOn.setBounds(new Rect(left, 0, right, intrinsicHeight));
                this.mIndicateOn.draw(this.mFakeCanvas);
            } else {
                this.mIndicateOff.setBounds(new Rect(left, 0, right, intrinsicHeight));
                // Off indicators go straight to the view canvas, so the later tint never reaches
                // them.
                this.mIndicateOff.draw(canvas);
            }
        }
        // Tint only what was drawn into the offscreen bitmap (the current page indicator).
        int count = this.mFakeCanvas.save();
        // SRC_ATOP colours only pixels that are already opaque, keeping the indicator's shape.
        this.mFakeCanvas.drawColor(mOverlayColor, PorterDuff.Mode.SRC_ATOP);
        this.mFakeCanvas.restoreToCount(count);
        canvas.drawBitmap(this.mBitMap, 0.0f, 0.0f, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View decorView = this.mContext.getWindow().getDecorView();
        // Keeps the indicator no wider than the window's decor view.
        this.mIndicatorWidth = (this.mIndicatorWidth > decorView.getMeasuredWidth()) ? decorView.getMeasuredWidth() : this.mIndicatorWidth;
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(this.mIndicatorWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.mIndicatorHeight, MeasureSpec.EXACTLY));
    }

    public void setCurrentPage(int index) {
        if (index >= 0) {
            // Negative indexes are ignored and larger ones are clamped: with 5 pages, index 9
            // becomes 4.
            this.mPageNumber = index > this.mPageCount + -1 ? this.mPageCount + -1 : index;
        }
    }

    public void setIndicatorOffDrawable(Drawable drawable) {
        this.mIndicateOff = drawable;
    }

    public void setIndicatorOnDrawable(Drawable drawable) {
        this.mIndicateOn = drawable;
    }

    public void setInterval(int interval) {
        this.mInterval = interval;
    }
}
