/*
 * An Activity base whose onCreate overload applies the current HTC theme and then builds the
 * header with Helpers.setupHeader. onResume recreates the activity when the theme id has changed
 * since then.
 */
package name.calnetec.icecontrol;

import android.app.Activity;
import android.os.Bundle;

import com.htc.configuration.HtcWrapConfiguration;
import com.htc.widget.ActionBarContainer;

public class ActivityEx extends Activity {
    private int mThemeId = 0;
    /**
     * Filled in by Helpers.setupHeader.
     */
    ActionBarContainer actionBarContainer;

    protected void onCreate(Bundle savedInstanceState, int titleRes) {
        super.onCreate(savedInstanceState);
        mThemeId = HtcWrapConfiguration.getHtcThemeId(this, 0);
        // The theme is set before setupHeader, which resolves a theme attribute.
        setTheme(mThemeId);
        Helpers.setupHeader(this, titleRes);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (HtcWrapConfiguration.getHtcThemeId(this, 0) != mThemeId)
            recreate();
    }
}
