/*
 * Two-method contract for a player that can capture a frame and report its position.
 */
package com.htc.videowidget.videoview;

import android.graphics.Bitmap;

public interface IHtcPlayerAPI {
    public Bitmap captureFrame();
    public int getCurrentPosition();
}
