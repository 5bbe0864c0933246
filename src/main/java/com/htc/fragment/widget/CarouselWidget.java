package com.htc.fragment.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.view.tabbar.TabBar;

/**
 * The carousel's tab bar: one label per tab, in adapter order. A click on a label moves the
 * content gallery to that tab; the gallery reports its scroll position and current tab back
 * through {@link CarouselHost.OnStateChangedListener}.
 */
class CarouselWidget extends TabBar implements CarouselHost.OnStateChangedListener {

    private final LinearLayout mLabels;
    private int mCurrent = -1;
    private boolean mPaused;

    CarouselWidget(Context context) {
        super(context);
        mLabels = new LinearLayout(context);
        mLabels.setOrientation(LinearLayout.HORIZONTAL);
        addView(mLabels, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private CarouselHost getHost() {
        ViewParent parent = getParent();
        return parent instanceof CarouselHost ? (CarouselHost) parent : null;
    }

    /**
     * Builds a label for each page title. The adapter's own views are the tab contents, so they
     * are never asked for here.
     */
    @Override
    public void setAdapter(TabAdapter adapter) {
        super.setAdapter(adapter);
        mLabels.removeAllViews();
        int count = adapter == null || adapter.isEmpty() ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView label = new TextView(getContext());
            label.setText(adapter.getPageTitle(i));
            label.setSingleLine();
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CarouselHost host = getHost();
                    if (!mPaused && host != null) {
                        host.mTabContent.jumpToTab(index);
                    }
                }
            });
            mLabels.addView(label, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        if (mCurrent >= count) {
            mCurrent = -1;
        }
        setCurrent(mCurrent);
    }

    void doPause() {
        mPaused = true;
    }

    void doResume() {
        mPaused = false;
        setCurrent(mCurrent);
    }

    @Override
    public void setCurrent(int position) {
        mCurrent = position;
        for (int i = 0; i < mLabels.getChildCount(); i++) {
            mLabels.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * The gallery is still scrolling while its offset is not a whole number of pages; returning
     * false ends the scroll.
     */
    @Override
    public boolean scrollTo(int px) {
        CarouselHost host = getHost();
        int galleryWidth = host == null ? 0 : host.mTabContent.getWidth();
        return galleryWidth > 0 && px % galleryWidth != 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CarouselHost host = getHost();
        if (host != null) {
            host.setOnStateChangedListener(this);
        }
    }
}
