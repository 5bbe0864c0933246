// Stand-in: the vendor framework's list popup (com.htc.widget.ListPopupWindow), which hands the list's keys to onKey.
package com.htc.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

public class ListPopupWindow extends android.widget.ListPopupWindow implements View.OnKeyListener {
    public ListPopupWindow(Context context) {
        super(context);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return event.getAction() == KeyEvent.ACTION_DOWN ? onKeyDown(keyCode, event) : onKeyUp(keyCode, event);
    }

    @Override
    public void show() {
        super.show();
        getListView().setOnKeyListener(this);
    }
}
