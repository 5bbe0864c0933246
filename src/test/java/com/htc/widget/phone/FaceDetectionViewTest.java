/*
 * Robolectric test of FaceDetectionView, which pads an image so that a given face point is
 * centred. A 200 x 400 bitmap with its face at (100, 160), in a 100 x 100 centre-cropped view,
 * gets 40 px of top padding. A drawable set in its place returns the padding to 0.
 */
package com.htc.widget.phone;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectionViewTest {
    @Test
    public void photoIsPaddedToCentreTheFace() {
        FaceDetectionView view = new FaceDetectionView(RuntimeEnvironment.getApplication());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.layout(0, 0, 100, 100);
        view.setPhoto(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888), new PointF(100, 160));
        assertEquals(40, view.getPaddingTop());
        // a drawable carries no face point, so the offset is dropped
        view.setPhoto(new ColorDrawable(0xff00ff00), new PointF(100, 160));
        assertEquals(0, view.getPaddingTop());
    }
}
