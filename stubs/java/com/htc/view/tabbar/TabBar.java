// Stand-in: the vendor framework's tab bar (com.htc.view.tabbar.TabBar).
package com.htc.view.tabbar;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public class TabBar extends FrameLayout {

    public interface TabAdapter extends ListAdapter {
        int getPageCount(int position);
        CharSequence getPageTitle(int position);
        boolean isAutomotiveMode();
    }

    private TabAdapter mAdapter;

    public TabBar(Context context) {
        super(context);
    }

    public void setAdapter(TabAdapter adapter) {
        mAdapter = adapter;
    }

    public TabAdapter getAdapter() {
        return mAdapter;
    }
}
