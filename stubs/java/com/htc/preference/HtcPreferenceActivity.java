// Stand-in: the vendor framework's preference activity (com.htc.preference.HtcPreferenceActivity).
package com.htc.preference;

import android.app.Activity;

import com.htc.widget.HtcListView;

public class HtcPreferenceActivity extends Activity {
    /** The list of the content view (android.R.id.list), or null before setContentView. */
    public HtcListView getHtcListView() {
        return (HtcListView) findViewById(android.R.id.list);
    }
}
