package com.htc.util.contacts;

import android.graphics.PointF;
import android.util.Log;
import android.widget.ImageView;

import com.htc.htcjavaflag.HtcBuildFlag;

/**
 * Static helpers for positioning images around detected faces.
 */
public class ContactsUtility {
    private static final String LOG_TAG = "ContactsUtility";
    
    /**
     * Debug logging in this class is enabled only when the build's debug flag is set.
     */
    public static final boolean DEBUG = (HtcBuildFlag.Htc_DEBUG_flag) ? true : false;
    
    public static class FaceDetectionUtility {

        /**
         * Calculate exact the top padding value for a given ImageView that uses ScaleType.CENTER_CROP
         *  
         * @param imageView The image view which ScaleType is ScaleType.CENTER_CROP.
         * @param originalWidth The original width of image.
         * @param originalHeight The original height of image.
         * @param imageMidPoint The mid point of face or all faces in the image.
         * @return The value in pixel that is the top padding for the center of face or all faces is near the center of the ImageView.
         */
        static public int getCenterCropImageViewTopPaddingByMidPoint(ImageView imageView,
                int originalWidth, int originalHeight, PointF imageMidPoint) {
            
            // Stays 0 whenever a check below fails, so the image is left centered.
            int topPadding = 0;
            
            // do/while(false) lets every guard leave with break and still reach the single return.
            do {
                
                if (null == imageView) break;
                
                if (originalWidth <= 0) break;
                
                if (originalHeight <= 0) break;
                
                if (null == imageMidPoint) break;
                
                if (ImageView.ScaleType.CENTER_CROP != imageView.getScaleType()) break;
                
                // A mid point at 0 or below on either axis is treated as no face and gives no
                // shift.
                if (0 >= imageMidPoint.x || 0 >= imageMidPoint.y) break;
                
                // CENTER_CROP scales into the area inside the padding, so padding is excluded from
                // the view size.
                final int imageViewWidth = imageView.getWidth() - imageView.getPaddingLeft()
                        - imageView.getPaddingRight();
                
                final int imageViewHeight = imageView.getHeight() - imageView.getPaddingTop()
                        - imageView.getPaddingBottom();

                if (0 >= imageViewWidth) break;

                if (0 >= imageViewHeight) break;

                if (0 >= originalWidth) break;

                if (0 >= originalHeight) break;

                try {
                    final float scaleByWidth = (float) imageViewWidth / (float) originalWidth;
                    
                    final float scaleByHeight = (float) imageViewHeight / (float) originalHeight;

                    // The image fills the width and overflows vertically, so only a vertical shift
                    // applies.
                    if (scaleByWidth >= scaleByHeight) {
                        final float scaleImageWidth = originalWidth;
                        
                        final float scaleImageHeight = originalHeight * scaleByWidth;
                        
                        // Example: view 100x100, image 200x400 gives scaleByWidth 0.5, scaled
                        // height 200 and padding (200 - 100) * 0.5 = 50.
                        final float paddingValue = (scaleImageHeight - imageViewHeight) * 0.5f; // The maximum value in pixel of the padding. 
                        
                        final float midPointValueInPx = scaleByWidth * imageMidPoint.y; // The Y value of the image mid point in the scaled image, in pixel.
                        
                        // Positive when the face is above the scaled image's center; mid y 160
                        // gives 80 px and delta 100 - 80 = 20.
                        float deltaYInPx = scaleImageHeight * 0.5f - midPointValueInPx;
                        
                        // Clamped to the overflow so the shift never exposes a blank band; mid y
                        // 40 gives delta 80, clamped to 50.
                        if (Math.abs(deltaYInPx) >= paddingValue) {
                            topPadding = (int) (scaleImageHeight * 0.5f - midPointValueInPx > 0 ? 
                                    paddingValue : -paddingValue);
                            
                        } else {
                            // The int cast truncates toward zero, so 20.7 becomes 20 and -20.7
                            // becomes -20.
                            topPadding = (int) deltaYInPx;
                        }

                    } else {
                        // This branch only logs, so topPadding stays 0.
                        if (DEBUG) {
                            Log.w(LOG_TAG, "getCenterCropImageViewTopPaddingByMidPoint should not have this case!");
                        }
                    }
                    
                } catch (Exception ex) {
                    Log.w(LOG_TAG, "getCenterCropImageViewTopPaddingByMidPoint", ex);
                }
                
                if (DEBUG) {
                    Log.d(LOG_TAG,
                            "getCenterCropImageViewTopPaddingByMidPoint topPadding: "
                                    + topPadding);
                }
                
            } while (false);
            
            return topPadding;
        } // getCenterCropImageViewTopPaddingByMidPoint
    } // public static class FaceDetectionUtility
}
