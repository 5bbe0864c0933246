// Stand-in: the vendor framework's seek bar dialog preference (com.htc.preference.HtcSeekBarDialogPreference).
package com.htc.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.htc.widget.HtcSeekBar;
import com.htc.widget.preference.HtcDialogPreference;

public class HtcSeekBarDialogPreference extends HtcDialogPreference {
    public HtcSeekBarDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The dialog holds one seek bar, id com.android.internal.R.id.seekbar. */
    @Override
    protected View onCreateDialogView() {
        LinearLayout layout = new LinearLayout(getContext());
        HtcSeekBar seekBar = new HtcSeekBar(getContext());
        seekBar.setId(com.android.internal.R.id.seekbar);
        layout.addView(seekBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
