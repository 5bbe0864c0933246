/*
 * Declares a callback that receives a caption string together with a bitmap when a caption frame
 * is complete.
 */
package com.htc.videowidget.videoview.widget.controller;

import android.graphics.Bitmap;

public class ControllerHelperEx {
    public static interface ICaptionFrameComplete {
        public abstract void onCaptionFrameComplete(String captionText, Bitmap bmp);
    }
}
