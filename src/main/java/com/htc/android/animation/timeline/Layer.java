/*
 * Draws a tree of transformed nodes onto a canvas. draw() first sets mDrawAlpha from the parent's
 * alpha. It then applies this node's translate, rotate and scale, calls onDraw, and restores the
 * canvas. Group passes its own combined alpha down to each child, so opacity multiplies along the
 * tree. Sprite centres a drawable on the node's origin and applies that same combined alpha.
 * XferDrawable is a centred bitmap whose paint carries a Porter-Duff transfer mode, which lets a
 * Sprite act as a mask. Subclasses must read mDrawAlpha only inside onDraw, because it is set just
 * before that call.
 */
package com.htc.android.animation.timeline;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import java.util.ArrayList;

/**
 * A node of a timeline's content: a position, rotation, scale and alpha applied to what it draws.
 */
public class Layer {
    private float mX, mY, mRotate;
    /**
     * Defaults of 1 give an untransformed, fully opaque node; position and rotation default to 0.
     */
    private float mAlpha = 1, mScaleX = 1, mScaleY = 1;
    /** Alpha of this layer times that of its parents, set for each draw. */
    float mDrawAlpha = 1;

    public Layer setX(float x) {
        mX = x;
        return this;
    }

    public Layer setY(float y) {
        mY = y;
        return this;
    }

    public Layer setAlpha(float alpha) {
        mAlpha = alpha;
        return this;
    }

    public Layer setScaleX(float scaleX) {
        mScaleX = scaleX;
        return this;
    }

    public Layer setScaleY(float scaleY) {
        mScaleY = scaleY;
        return this;
    }

    public Layer setRotate(float degrees) {
        mRotate = degrees;
        return this;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getRotate() {
        return mRotate;
    }

    protected void onDraw(Canvas canvas) {
    }

    void draw(Canvas canvas) {
        draw(canvas, 1f);
    }

    void draw(Canvas canvas, float parentAlpha) {
        // Must run before onDraw, since Group and Sprite read mDrawAlpha there. For example, a
        // parent alpha of 0.5 and an own alpha of 0.8 give 0.4.
        mDrawAlpha = parentAlpha * mAlpha;
        int count = canvas.save();
        // Translating first means the later rotation (in degrees) and scale act about the node's
        // position, not about the canvas origin.
        canvas.translate(mX, mY);
        canvas.rotate(mRotate);
        canvas.scale(mScaleX, mScaleY);
        onDraw(canvas);
        // Undoing the transforms here makes each sibling start from the parent's matrix, not from
        // the previous sibling's.
        canvas.restoreToCount(count);
    }

    /** Draws its children in order, on the same canvas layer. */
    public static class Group extends Layer {
        private final ArrayList<Layer> mChildren = new ArrayList<Layer>();

        public void addChild(Layer child) {
            mChildren.add(child);
        }

        public Layer getChildAt(int index) {
            return mChildren.get(index);
        }

        public int getChildCount() {
            return mChildren.size();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (Layer child : mChildren) {
                // Children get this group's combined alpha as their parent alpha, not its raw
                // mAlpha.
                child.draw(canvas, mDrawAlpha);
            }
        }
    }

    /** A drawable centred on the layer's position. */
    public static class Sprite extends Layer {
        private final Drawable mDrawable;

        public Sprite(Drawable drawable) {
            mDrawable = drawable;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = mDrawable.getIntrinsicWidth(), h = mDrawable.getIntrinsicHeight();
            // Taking the right and bottom edges as w - w / 2 keeps the size exact for odd
            // dimensions. For example, w = 5 gives bounds -2 to 3.
            mDrawable.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
            // Maps the 0 to 1 alpha onto the drawable's 0 to 255 range. For example, 0.4 becomes
            // 102.
            mDrawable.setAlpha(Math.round(255 * mDrawAlpha));
            mDrawable.draw(canvas);
        }
    }

    /** A centred bitmap drawn with a transfer mode, such as a mask that erases what lies below. */
    public static class XferDrawable extends BitmapDrawable {
        public XferDrawable(Resources res, Bitmap bitmap, PorterDuff.Mode mode) {
            super(res, bitmap);
            setGravity(Gravity.CENTER);
            // The mode is set on the bitmap paint, so it governs how this bitmap combines with
            // whatever was drawn before it.
            getPaint().setXfermode(new PorterDuffXfermode(mode));
        }
    }
}
