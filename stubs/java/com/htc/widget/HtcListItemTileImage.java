// Stand-in: the vendor framework's list item tile image.
package com.htc.widget;

import android.content.Context;
import android.widget.ImageView;

public class HtcListItemTileImage extends ImageView {
    public HtcListItemTileImage(Context context) {
        super(context);
    }

    public void setTileImageResource(int resId) {
        setImageResource(resId);
    }
}
