/*
 * Shows a contact photo and, for a bitmap that comes with a face point, shifts the image down with
 * top padding computed from that point, the bitmap's size and the view itself. setPhoto stores the
 * point and bitmap size that setPhotoViewTopPadding reads, and onSizeChanged reruns that padding
 * step whenever the view's size changes. A drawable clears the stored point, so it is shown with
 * no padding.
 */
package com.htc.widget.phone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.htc.htcjavaflag.HtcBuildFlag;
import com.htc.util.contacts.ContactsUtility;

public class FaceDetectionView extends ImageView
{
    /**
     * Null means no face offset, and setPhotoViewTopPadding then leaves all padding at zero.
     */
    private PointF mFaceDetectionPoint;
    private int mBitmapWidth;
    private int mBitmapHeight;
    private boolean LOGGABLE = HtcBuildFlag.Htc_DEBUG_flag; 

    public FaceDetectionView(final Context context)
    {
        super(context);
    }

    public FaceDetectionView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FaceDetectionView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    private void setPhotoViewTopPadding() {
        // Reset first so padding from an earlier photo does not remain when no point is stored.
        setPadding(0, 0, 0, 0);
        if (mFaceDetectionPoint != null) {
            int offset = ContactsUtility.FaceDetectionUtility.getCenterCropImageViewTopPaddingByMidPoint(this, mBitmapWidth, mBitmapHeight,
                    mFaceDetectionPoint);
            
            // Top padding is twice the computed offset. For example, an offset of 15 gives 30
            // pixels, and the other sides stay zero.
            super.setPadding(0, offset * 2, 0 , 0);
            
            if(LOGGABLE) {
                Log.d("FaceDetectionView","faceDetectionPoint y " + mFaceDetectionPoint.y + " mPhotoView height " + getMeasuredHeight()+ 
                        " width " + getMeasuredWidth() + " contactsPhoto Width " + mBitmapWidth + " Height " + mBitmapHeight + " padding Top " + getPaddingTop());
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Padding is recomputed for the new size before the superclass handles the change.
        setPhotoViewTopPadding();
        super.onSizeChanged(w, h, oldw, oldh);
    };

    public void setPhoto(Object photo, PointF faceDetectionPoint)
    {
        if (photo instanceof Bitmap) {
            mFaceDetectionPoint = faceDetectionPoint;
            Bitmap bitmap = (Bitmap) photo;
            mBitmapWidth = bitmap.getWidth();
            mBitmapHeight = bitmap.getHeight();
            setPhotoViewTopPadding();
            super.setImageBitmap(bitmap);
        } else if (photo instanceof Drawable) {
            // Clearing the point stops later size changes from padding a drawable.
            mFaceDetectionPoint = null;
            super.setPadding(0, 0, 0, 0);
            super.setImageDrawable((Drawable) photo);
        }
    }
}
