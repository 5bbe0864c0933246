/*
 * An ImageView subclass that adds no behaviour of its own. Its three constructors pass their
 * arguments straight to the matching ImageView constructors, so it can be built from code or
 * inflated from XML.
 */
package com.htc.videowidget.videoDMC;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CacheImageView extends ImageView {
    private static final String TAG = CacheImageView.class.getSimpleName();

    private final int CONNECTION_TIMEOUT = 60000;
    private final int READ_TIMEOUT       = 60000;

    public CacheImageView(Context context) {
        super(context);
    }

    public CacheImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CacheImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
