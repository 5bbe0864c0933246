package com.htc.widget;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Wraps a list adapter with header and footer views, as the vendor lists use it.
 */
public class HtcHeaderViewListAdapter2 extends HeaderViewListAdapter {
    public HtcHeaderViewListAdapter2(ArrayList<ListView.FixedViewInfo> headerViewInfos,
            ArrayList<ListView.FixedViewInfo> footerViewInfos, ListAdapter adapter) {
        super(headerViewInfos, footerViewInfos, adapter);
    }
}
