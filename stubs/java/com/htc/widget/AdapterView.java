// Stand-in: the vendor framework's adapter view base class (com.htc.widget.AdapterView).
package com.htc.widget;

import android.content.Context;
import android.view.View;

public class AdapterView extends View {
    public AdapterView(Context context) {
        super(context);
    }
}
