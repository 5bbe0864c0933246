/*
 * Robolectric tests for the preference classes built on android.preference.Preference. A row
 * layout set on a list preference is inflated as given, and that preference's context carries its
 * own theme. Dialog, edit text and multi-select preferences with no layout of their own build the
 * platform row, whose title view shows the title.
 */
package com.htc.widget.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.Preference;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class HtcPreferenceTest {
    private Application app;

    @Before
    public void setUp() {
        Device.boot();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void customRowLayoutIsInflatedInTheVendorTheme() {
        HtcListPreference pref = new HtcListPreference(app, null);
        pref.setTitle("Ringtone");
        pref.setLayoutResource(android.R.layout.simple_list_item_1);
        // getView with a null convertView inflates a new row under the given parent.
        View row = pref.getView(null, new FrameLayout(app));
        assertTrue(row instanceof TextView);
        assertEquals(android.R.id.text1, row.getId());
        // the preference reads its attributes in the vendor preference theme
        assertEquals(0x020301bf, ((ContextThemeWrapper) pref.getContext()).getThemeResId());
    }

    @Test
    public void withoutACustomLayoutThePlatformRowIsBuilt() {
        // The dialog preference is created as an anonymous subclass with an empty body. All three
        // are built with a null attribute set, and each gets its own new parent.
        Preference[] prefs = { new HtcDialogPreference(app, null) {}, new HtcEditTextPreference(app, null),
                new HtcMultiSelectListPreference(app, null) };
        for (Preference pref : prefs) {
            pref.setTitle("Name");
            View row = pref.getView(null, new FrameLayout(app));
            assertEquals("Name", ((TextView) row.findViewById(android.R.id.title)).getText().toString());
        }
    }
}
