/*
 * Image view for remote views that shows a translucent white press highlight as its background
 * while touched, and cross-fades from a shared placeholder to the first real bitmap. The
 * constructor reads a colon-separated mask spec of type, corner type and radius from a styled
 * attribute. onTouchEvent uses the mask type to pick a plain or rounded-rect highlight, which is
 * built at the view's measured size and cached in static fields shared by every instance.
 * setImageResource keeps the first resource drawable in the static defaultDrawable, and
 * setImageBitmap compares the current drawable against it to decide whether to animate.
 */
package com.htc.android.home.people;

import android.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.RemotableViewMethod;
import android.widget.ImageView;
import android.widget.RemoteViews;

@RemoteViews.RemoteView
public class PeopleImageView extends ImageView {
    /**
     * Mask type from the attribute; it stays 0, meaning no highlight, when the attribute is
     * absent.
     */
    int mMaskType;
    int mRectType;
    /**
     * Corner radius in pixels, passed straight to drawRoundRect.
     */
    int mRadius;
    final int MASK_TYPE_RECT_BLACK = 0;
    final int MASK_TYPE_RECT_WHITE = 1;
    final int MASK_TYPE_ROUNDRECT = 2;
    final int RECT_TYPE_ROUNDED_ALL = 0;
    final int RECT_TYPE_ROUNDED_CORNER_LEFT = 1;
    final int RECT_TYPE_ROUNDED_CORNER_RIGHT = 2;
    final int RECT_TYPE_ROUNDED_CORNER_TOP = 3;
    final int RECT_TYPE_ROUNDED_CORNER_BUTTOM = 4;
    final int RECT_TYPE_ROUNDED_CORNER_RIGHT_TOP = 5;
    /**
     * Placeholder shared by all instances; the first setImageResource call fixes it and later
     * resource ids are ignored.
     */
    static Drawable defaultDrawable = null;
    /**
     * Highlight bitmaps cached across all instances at the size of whichever view first built
     * them.
     */
    static Bitmap mRectMaskWhite = null;
    static Bitmap mRoundRectMaskWhite = null;

    public PeopleImageView(Context context) {
        this(context, null);
    }

    public PeopleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PeopleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            // Only attributes actually present are scanned, and only index 10 is handled; its
            // string value goes to parseMaskArgs.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.View);
            int attributeCount = array.getIndexCount();
            for (int i = 0; i < attributeCount; ++i) {
                int attr = array.getIndex(i);
                switch (attr) {
                    case 10:
                        parseMaskArgs(array.getString(attr));
                        break;

                    default:
                        break;
                }
            }

            array.recycle();
        }
    }

    private void parseMaskArgs(String str) {
        // Splits on ':'. For example, "2:5:12" gives mask type 2 (rounded rect), corner type 5 and
        // radius 12. Fewer than three parts or a non-numeric part throws.
        String strTemp[] = str.split("[:]");
        mMaskType = Integer.parseInt(strTemp[0]);
        mRectType = Integer.parseInt(strTemp[1]);
        mRadius = Integer.parseInt(strTemp[2]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass still handles the event, for clicks, before the highlight logic runs.
        super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Log.d("com.htc.home.people.peopleImageView", "ACTION_DOWN, mMaskType:" + mMaskType);
                // Returning false on the down event means this view receives no more events from
                // this gesture.
                if (mMaskType == MASK_TYPE_RECT_BLACK) {
                    return false;
                } else if (mMaskType == MASK_TYPE_RECT_WHITE) {
                    if (mRectMaskWhite == null) {
                        // White at alpha 0x33. Before the view is measured the result is null, so
                        // setRectangle does nothing and a later press retries.
                        mRectMaskWhite = drawRectMask(0x33FFFFFF);
                    }
                    setRectangle(mRectMaskWhite);
                } else if (mMaskType == MASK_TYPE_ROUNDRECT) {
                    if (mRoundRectMaskWhite == null) {
                        // Built with this view's corner type and radius, but the cached bitmap is
                        // then reused by every instance whatever their own settings.
                        mRoundRectMaskWhite = drawRoundRect(mRectType, mRadius, 0x33FFFFFF);
                    }
                    setRectangle(mRoundRectMaskWhite);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                Log.d("com.htc.home.people.peopleImageView", "ACTION_UP");
                if (mMaskType == MASK_TYPE_RECT_BLACK) {
                    return false;
                }

                // Both up and cancel remove the highlight.
                clearRectangle();
                break;
            }

            default:
                break;
        }

        // Consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears any highlight left showing if the view is detached mid-press.
        setBackgroundDrawable(null);
    }

    @RemotableViewMethod
    @Override
    public void setImageBitmap(Bitmap bm) {
        // If the current image is the shared placeholder, fade to the new bitmap; otherwise
        // replace it at once.
        Drawable drawable = getDrawable();

        if (drawable != null) {
            if (drawable.equals(defaultDrawable)) {
                transitionAnimation(bm, drawable);
            } else {
                super.setImageBitmap(bm);
            }
        } else {
            super.setImageBitmap(bm);
        }
    }

    @RemotableViewMethod
    @Override
    public void setImageResource(int rid) {
        if (defaultDrawable == null) {
            defaultDrawable = getResources().getDrawable(rid);
        }
        super.setImageDrawable(defaultDrawable);
    }



    @RemotableViewMethod
    public void setImageExtraData(Bundle data) {
    }

    /**
     * Two layers fade from old to new over 100 ms; calling super.setImageDrawable avoids this
     * class's own overrides.
     */
    public void transitionAnimation(Bitmap newBm, Drawable oldDrawable) {
        Drawable[] layers = new Drawable[2];
        layers[0] = oldDrawable;
        layers[1] = new BitmapDrawable(getResources(), newBm);
        TransitionDrawable drawable = new TransitionDrawable(layers);
        super.setImageDrawable(drawable);
        drawable.startTransition(100);
    }

    // Press white mask
    private Bitmap drawRectMask(int color) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // An unmeasured view yields null rather than a zero-sized bitmap.
        if (width == 0 || height == 0) {
            return null;
        }

        Bitmap bitmap;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        Rect rect = new Rect(0, 0, width, height);

        paint.setAntiAlias(true);
        // Clears to fully transparent before filling, so only the painted shape shows.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRect(rect, paint);

        return bitmap;
    }

    // Press round-rect white mask
    private Bitmap drawRoundRect(int type, int radius, int color) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (width == 0 || height == 0) {
            return null;
        }

        Bitmap bitmap;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        RectF rectF = new RectF(new Rect(0, 0, width, height));

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        canvas.drawRoundRect(rectF, radius, radius, paint);

        // With DST_ATOP, the squares drawn below fill the transparent corner cut-outs while
        // leaving the already painted area as it was.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        // Type 5 squares off three corners by filling radius-sized squares, leaving only the
        // top-right corner rounded; every other type keeps all four corners rounded.
        switch (type) {
            case RECT_TYPE_ROUNDED_ALL:
                break;
            case RECT_TYPE_ROUNDED_CORNER_LEFT:
                break;
            case RECT_TYPE_ROUNDED_CORNER_RIGHT:
                break;
            case RECT_TYPE_ROUNDED_CORNER_RIGHT_TOP:
                canvas.drawRect(0, 0, radius, radius, paint);
                canvas.drawRect(0, height - radius, radius, height, paint);
                canvas.drawRect(width - radius, height - radius, width, height, paint);
                break;
            case RECT_TYPE_ROUNDED_CORNER_TOP:
                break;
            case RECT_TYPE_ROUNDED_CORNER_BUTTOM:
                break;
            default:
                break;
        }

        return bitmap;
    }

    private void setRectangle(Bitmap bm) {
        if (bm != null) {
            // A null bitmap from an unmeasured view is ignored and the background is left as it
            // was.
            setBackground(new BitmapDrawable(getResources(), bm));
        }
    }

    private void clearRectangle() {
        setBackgroundDrawable(null);
    }
}
