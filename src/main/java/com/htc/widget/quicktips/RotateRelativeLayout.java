/*
 * Turns a RelativeLayout's content by a quarter-turn mode from 0 to 3. setRotation stores the mode
 * and requests layout. onMeasure then measures with axes swapped for landscape modes, and
 * rotateMeasureMent rebuilds a rotation matrix and its inverse. Drawing and dirty regions go
 * through the inverse, while touch points go through the forward matrix. The matrices change only
 * during measurement, so a new mode takes effect on the next measure pass. Trackball motion is
 * turned straight from the mode, without the matrices.
 */
package com.htc.widget.quicktips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.RelativeLayout;

public class RotateRelativeLayout extends RelativeLayout {
    /**
     * These values match the switch cases in rotateMeasureMent: 0, 1, 2 and 3 turn the content by
     * 0, 90, 180 and 270 degrees.
     */
    public static int SCREEN_MODE_ILANDSCAPE = 3;
    public static int SCREEN_MODE_IPORTRAIT = 2;
    public static int SCREEN_MODE_LANDSCAPE = 1;
    public static int SCREEN_MODE_PORTRAIT = 0;
    /**
     * Read by measure, layout, event dispatch and getRotation, and changed only through
     * setRotation.
     */
    private int current_orientation_mode = SCREEN_MODE_PORTRAIT;
    private Matrix invMatrix = new Matrix();
    private boolean mIsArrowStyle = false;
    private boolean mIsInverse = false;
    private RectF newRectF = new RectF();
    private Matrix rotMatrix = new Matrix();
    private String TAG = "RotateRelativeLayout";

    public RotateRelativeLayout(Context context) {
        super(context);
    }

    public RotateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children are drawn through the inverse matrix, so content laid out in the turned space
     * appears rotated on screen.
     */
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(this.invMatrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /**
     * Maps the touch point through the forward matrix into the children's turned space before
     * normal dispatch. For mode 1 with measured height 100, a touch at (10, 20) becomes (-20, 10)
     * after the turn and (80, 10) after the shift.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        float[] pts = new float[]{event.getX(), event.getY()};
        this.rotMatrix.mapPoints(pts);
        event.setLocation(pts[0], pts[1]);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Trackball events carry relative motion, so only the turn is applied, with no shift. Mode 1
     * turns (x, y) into (-y, x), and mode 0 leaves the event unchanged.
     */
    public boolean dispatchTrackballEvent(MotionEvent event) {
        if (this.current_orientation_mode == SCREEN_MODE_IPORTRAIT) {
            event.setLocation(-event.getX(), -event.getY());
        } else if (this.current_orientation_mode == SCREEN_MODE_LANDSCAPE) {
            event.setLocation(-event.getY(), event.getX());
        } else if (this.current_orientation_mode == SCREEN_MODE_ILANDSCAPE) {
            event.setLocation(event.getY(), -event.getX());
        }
        return super.dispatchTrackballEvent(event);
    }

    /**
     * Returns the mode index, 0 to 3, rather than an angle in degrees.
     */
    public float getRotation() {
        return (float) this.current_orientation_mode;
    }

    /**
     * Moves the child's dirty rectangle into this layout's space and maps it through the inverse
     * matrix to screen space. It then rounds outward so that fractional edges stay covered.
     */
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        dirty.offset(location[0], location[1]);
        this.newRectF.set(dirty);
        this.invMatrix.mapRect(this.newRectF);
        this.newRectF.roundOut(dirty);
        invalidate(dirty);
        return null;
    }

    /**
     * Any mode other than 0 swaps the horizontal and vertical bounds handed to RelativeLayout.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (this.current_orientation_mode == SCREEN_MODE_PORTRAIT && this.current_orientation_mode != SCREEN_MODE_IPORTRAIT) {
            super.onLayout(changed, left, top, right, bottom);
        } else {
            super.onLayout(changed, top, left, bottom, right);
        }
    }

    /**
     * Landscape modes measure children with the width and height specs exchanged, so they lay out
     * in the turned space. rotateMeasureMent then swaps the result back.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.current_orientation_mode == SCREEN_MODE_PORTRAIT) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (this.current_orientation_mode == SCREEN_MODE_IPORTRAIT) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        }
        rotateMeasureMent();
    }

    // Swaps the measured size for landscape modes and rebuilds the rotation matrix and its inverse.
    protected void rotateMeasureMent() {
        // Swaps the landscape result back to the parent's axes, so the translations below read the
        // size as the screen sees it.
        if (this.current_orientation_mode != SCREEN_MODE_IPORTRAIT && this.current_orientation_mode != SCREEN_MODE_PORTRAIT) {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        }
        this.rotMatrix.reset();
        switch (this.current_orientation_mode) {
            case 0:
                this.rotMatrix.setRotate(0.0f);
                this.rotMatrix.postTranslate(0.0f, 0.0f);
                break;
            case 1:
                this.rotMatrix.setRotate(90.0f);
                this.rotMatrix.postTranslate((float) getMeasuredHeight(), 0.0f);
                break;
            case 2:
                this.rotMatrix.setRotate(180.0f);
                this.rotMatrix.postTranslate((float) getMeasuredWidth(), (float) getMeasuredHeight());
                break;
            case 3:
                this.rotMatrix.setRotate(270.0f);
                this.rotMatrix.postTranslate(0.0f, (float) getMeasuredWidth());
                break;
        }
        this.invMatrix = new Matrix(this.rotMatrix);
        this.rotMatrix.invert(this.invMatrix);
    }

    public void setRotation(int orientation_mode) {
        // A mode of -1 is ignored, and the current mode is kept.
        if (orientation_mode != -1) {
            // True when the old and new modes have the same parity, for example 0 to 2 or 1 to 3.
            this.mIsInverse = (this.current_orientation_mode - orientation_mode) % 2 == 0;
            this.current_orientation_mode = orientation_mode;
            // requestLayout leads to onMeasure, which rebuilds both matrices for the new mode.
            requestLayout();
            invalidate();
        }
    }
}
