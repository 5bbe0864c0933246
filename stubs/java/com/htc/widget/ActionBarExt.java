// Stand-in: the vendor framework's action bar extension; shows its container as the bar's custom view.
package com.htc.widget;

import android.app.ActionBar;
import android.app.Activity;

public class ActionBarExt {
    private final ActionBarContainer mContainer;

    public ActionBarExt(Activity activity, ActionBar actionBar) {
        mContainer = new ActionBarContainer(activity);
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(mContainer, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        }
    }

    public ActionBarContainer getCustomContainer() {
        return mContainer;
    }
}
