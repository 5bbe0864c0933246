// Stand-in: the vendor framework's action bar container: a back-up button, centre views, right views.
package com.htc.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class ActionBarContainer extends LinearLayout {
    private final ImageButton mBackUp;
    private final LinearLayout mCenter;

    public ActionBarContainer(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        mBackUp = new ImageButton(context);
        mBackUp.setImageResource(android.R.drawable.ic_menu_revert);
        mBackUp.setContentDescription("Back");
        addView(mBackUp, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mCenter = new LinearLayout(context);
        mCenter.setGravity(Gravity.CENTER_VERTICAL);
        addView(mCenter, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void addCenterView(View view) {
        mCenter.addView(view);
    }

    public void addRightView(View view) {
        addView(view);
    }

    public void setBackUpEnabled(boolean enabled) {
        mBackUp.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setBackUpOnClickListener(View.OnClickListener listener) {
        mBackUp.setOnClickListener(listener);
    }
}
