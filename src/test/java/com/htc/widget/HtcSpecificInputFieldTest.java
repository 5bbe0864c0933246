/*
 * Robolectric tests for HtcSpecificInputField, which holds an editor and a column of extra buttons
 * and a counter. The first test checks that button and counter settings change the column and also
 * reach the input method as private commands. The second checks that the soft keyboard state is
 * reported to a listener and that a click brings the keyboard up. Inner views are found by the
 * tags editor and sif_container. The input method side is watched through Robolectric's
 * InputMethodManager shadow.
 */
package com.htc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class HtcSpecificInputFieldTest {
    private Activity activity;
    private InputMethodManager imm;

    @Before
    public void setUp() {
        Device.boot();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        imm = activity.getSystemService(InputMethodManager.class);
    }

    @Test
    public void buttonSettingsAreShownAndSentToTheInputMethod() {
        HtcSpecificInputField field = new HtcSpecificInputField(activity);
        final List<Object[]> commands = new ArrayList<Object[]>();
        // Records every private command as view, action and data, in order. Index 0 is the button
        // command, 1 the counter text and 2 the counter shown.
        shadowOf(imm).setAppPrivateCommandListener((view, action, data) -> commands.add(new Object[] { view, action, data }));
        View editor = field.findViewWithTag("editor");
        ViewGroup column = (ViewGroup) field.findViewWithTag("sif_container");

        // Making button 0 visible shows the column with an HtcImageButton first, and sends a
        // single command.
        field.setButtonVisibility(0, View.VISIBLE);
        assertEquals(View.VISIBLE, column.getVisibility());
        assertTrue(column.getChildAt(0) instanceof HtcImageButton);
        assertEquals(View.VISIBLE, column.getChildAt(0).getVisibility());
        assertEquals(1, commands.size());
        assertEquals(editor, commands.get(0)[0]);
        assertEquals("CUSTOMIZE_LAND_UI", commands.get(0)[1]);
        // The stored value 0 equals View.VISIBLE. The same key is also placed in the editor's
        // input extras, which are read here with create set to true.
        assertEquals(0, ((Bundle) commands.get(0)[2]).getInt("BTN_SHOWN_1", -1));
        assertEquals(0, ((HtcEditText) editor).getInputExtras(true).getInt("BTN_SHOWN_1", -1));

        field.setCounterText("12/160");
        field.setCounterShown(true);
        assertEquals("12/160", ((Bundle) commands.get(1)[2]).getString("COUNTER_TEXT"));
        assertEquals(true, ((Bundle) commands.get(2)[2]).getBoolean("COUNTER_SHOWN"));
        // Once the counter is shown, the column holds two children: the button and the counter.
        assertEquals(2, column.getChildCount());
    }

    @Test
    public void softKeyboardStateIsReportedForAShrinkingField() {
        HtcSpecificInputField field = new HtcSpecificInputField(activity);
        final List<String> states = new ArrayList<String>();
        field.setOnSIPStateListener(new HtcSpecificInputField.OnSIPStateChangeListener() {
            public void onPreBringUpSIP() { states.add("pre"); }

            public void onSIPStateChange(boolean isOn) { states.add("sip " + isOn); }
        });
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The field is allowed to shrink while the
        // keyboard is off, which is the case this test needs.
        field.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        field.setNoShrinkWhenSipIsOffState(false);
        activity.setContentView(field, field.getLayoutParams());
        shadowOf(Looper.getMainLooper()).idle();
        // Laying out the shrinkable field reports the keyboard state once, as on, before any tap.
        assertEquals(List.of("sip true"), states);

        // while shrunk the field takes the tap and brings up the soft keyboard on its editor
        field.performClick();
        // The pre callback comes before the editor takes focus and the soft input is shown.
        assertEquals(List.of("sip true", "pre"), states);
        assertTrue(field.findViewWithTag("editor").isFocused());
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }
}
