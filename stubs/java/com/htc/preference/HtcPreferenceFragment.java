// Stand-in: the vendor framework's preference fragment.
package com.htc.preference;

import android.preference.PreferenceFragment;

public class HtcPreferenceFragment extends PreferenceFragment {
}
