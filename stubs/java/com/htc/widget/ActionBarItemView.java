// Stand-in: the vendor framework's action bar button.
package com.htc.widget;

import android.content.Context;
import android.widget.ImageButton;

public class ActionBarItemView extends ImageButton {
    public ActionBarItemView(Context context) {
        super(context);
    }

    public void setIcon(int resId) {
        setImageResource(resId);
    }

    public void setTitle(CharSequence title) {
        setContentDescription(title);
    }
}
