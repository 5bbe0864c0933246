/*
 * Checks the top padding that a centre-cropped image view needs to bring a detected face's
 * midpoint to the middle of the view. The expected values follow from a 200 x 400 image scaled
 * into a 100 x 100 view, with the result clamped to the 50 px overflow. Scale types other than
 * centre-crop are expected to give 0.
 */
package com.htc.util.contacts;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.widget.ImageView;

import com.htc.util.contacts.ContactsUtility.FaceDetectionUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class ContactsUtilityTest {
    private ImageView view;

    @Before
    public void setUp() {
        Device.boot();
        view = new ImageView(RuntimeEnvironment.getApplication());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Layout alone gives the view its 100 x 100 bounds; no measure pass is needed for the
        // calculation.
        view.layout(0, 0, 100, 100);
    }

    // A 200x400 image in a 100x100 view shows at 100x200: 50 px overflow each way.
    @Test
    public void topPaddingCentresTheFace() {
        // y 160 scales to 80 and shows at 80 - 50 = 30 after the crop, so shifting by 20 puts the
        // face at the view's centre of 50.
        assertEquals(20, padding(100, 160));
    }

    @Test
    public void paddingIsClampedToTheOverflowAndZeroWithoutAFace() {
        // y 40 would need 50 - (20 - 50) = 80, clamped to 50; y 390 would need 50 - (195 - 50) =
        // -95, clamped to -50.
        assertEquals(50, padding(100, 40));
        assertEquals(-50, padding(100, 390));
        // A midpoint with x = 0 is expected to give no padding.
        assertEquals(0, padding(0, 5));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        assertEquals(0, padding(100, 160));
    }

    private int padding(float x, float y) {
        return FaceDetectionUtility.getCenterCropImageViewTopPaddingByMidPoint(view, 200, 400, new PointF(x, y));
    }
}
