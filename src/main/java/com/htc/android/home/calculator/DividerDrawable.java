/*
 * Draws a wrapped drawable, then decorates it with a pressed overlay and up to four edge lines set
 * by a DividerConfig. A bit mask given at construction picks the edges: 1 left, 2 top, 4 right, 8
 * bottom. Left and top use the bright color and size; right and bottom use the shadow color and
 * size. Bounds are forwarded to the wrapped drawable, and alpha and color filters are ignored.
 */
package com.htc.android.home.calculator;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DividerDrawable extends Drawable {

	private Paint mPaint;
	private Drawable mDrawable;
	private DividerConfig mConfig;
	private boolean mIsPressed;
	private int mBackgroundType;

	public DividerDrawable(Drawable drawable, DividerConfig config, int type) {
		mDrawable = drawable;
		mConfig = config;
		mBackgroundType = type;
	}

	@Override
	public void draw(Canvas canvas) {

		mDrawable.draw(canvas);

		// If any config field is still -1, all decoration is skipped and only the wrapped drawable
		// is drawn.
		if (!mConfig.isValidity()) {
			return;
		}
		if (mIsPressed) {
			// The pressed flag comes from the button's touch handling; OVERLAY blends the overlay
			// color across the whole canvas clip.
			canvas.drawColor(mConfig.overlayColor, PorterDuff.Mode.OVERLAY);
		}
		Rect bounds = getBounds();

		float halfBrightSize;
		float halfShadowSize;

		// Each line sits half its stroke width inside its edge, so the stroke stays within the
		// bounds. A bright size of 4 draws the top line at top + 2, covering top to top + 4.
		int brightSize = mConfig.brightSize;
		if (brightSize > 0) {
			halfBrightSize = (float) (mConfig.brightSize / 2.0);

		} else {
			halfBrightSize = (float) (0.0);
		}
		int shadowSize = mConfig.shadowSize;
		if (shadowSize > 0) {
			halfShadowSize = (float) (mConfig.shadowSize / 2.0);
		} else {
			halfShadowSize = (float) (0.0);
		}

		// Right edge
		if (mConfig.shadowSize > 0
				&& (mBackgroundType & 4) == 4) {
			getPaint().setStrokeWidth(mConfig.shadowSize);
			getPaint().setColor(mConfig.shadowColor);
			canvas.drawLine(bounds.right - halfShadowSize, bounds.top,
					bounds.right - halfShadowSize, bounds.bottom, getPaint());
		}

		// Top edge
		if (mConfig.brightSize > 0
				&& (mBackgroundType & 2) == 2) {
			getPaint().setStrokeWidth(mConfig.brightSize);
			getPaint().setColor(mConfig.brightColor);
			canvas.drawLine(bounds.left, bounds.top + halfBrightSize,
					bounds.right, bounds.top + halfBrightSize, getPaint());
		}

		// Left edge
		if (mConfig.brightSize > 0
				&& (mBackgroundType & 1) == 1) {
			getPaint().setStrokeWidth(mConfig.brightSize);
			getPaint().setColor(mConfig.brightColor);
			canvas.drawLine(bounds.left + halfBrightSize, bounds.top,
					bounds.left + halfBrightSize, bounds.bottom, getPaint());
		}

		// Bottom edge
		if (mConfig.shadowSize > 0
				&& (mBackgroundType & 8) == 8) {
			getPaint().setStrokeWidth(mConfig.shadowSize);
			getPaint().setColor(mConfig.shadowColor);
			canvas.drawLine(bounds.left, bounds.bottom - halfShadowSize, 
					bounds.right, bounds.bottom - halfShadowSize, getPaint());
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	/**
	 * One paint is created lazily and shared by every edge, which is why stroke width and color
	 * are set again before each line.
	 */
	Paint getPaint() {
		if (mPaint == null) {
			mPaint = new Paint();
		}
		return mPaint;
	}

	@Override
	public void setAlpha(final int alpha) {
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		if (mDrawable != null) {
			mDrawable.setBounds(left, top, right, bottom);
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	protected void setPressed(boolean pressed) {
		if (mIsPressed != pressed) {
			mIsPressed = pressed;
		}
	}

	protected static class DividerConfig {
		int brightColor;
		int shadowColor;
		int overlayColor;
		int brightSize;
		int shadowSize;

		/**
		 * Any field equal to -1 counts as unset. As an ARGB color, -1 is opaque white, so that
		 * color cannot be configured.
		 */
		boolean isValidity() {
			if (brightColor != -1 
					&& shadowColor != -1
					&& overlayColor != -1
					&& brightSize != -1
					&& shadowSize != -1) {
				return true;
			}
			return false;
		}
	}
}
