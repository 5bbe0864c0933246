// Stand-in: the vendor framework's icon button (com.htc.widget.HtcIconButton).
package com.htc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class HtcIconButton extends ImageButton {
    public HtcIconButton(Context context) {
        super(context);
    }

    public HtcIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcIconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIconResource(int resId) {
        setImageResource(resId);
    }

    public void setIconDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }
}
