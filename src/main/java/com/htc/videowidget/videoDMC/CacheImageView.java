package com.htc.videowidget.videoDMC;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Each constructor passes its arguments unchanged to the matching ImageView constructor.
 */
public class CacheImageView extends ImageView {
    private static final String TAG = CacheImageView.class.getSimpleName();

    private final int CONNECTION_TIMEOUT = 60000;
    private final int READ_TIMEOUT       = 60000;

    public CacheImageView(Context paramContext) {
        super(paramContext);
    }

    public CacheImageView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public CacheImageView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }
}
