/*
 * Exercises the wizard preference activity through a subclass that sets progress 2 of 5, fills the
 * list with 50 rows and records the ids of clicked footer buttons. The tests cover the footer
 * buttons and progress bar, the delay before Back is honoured after resume, and scrolling the list
 * to the top when a status-bar tap is broadcast.
 */
package com.htc.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class HtcWizardPreferenceActivityTest {
    public static class Wizard extends HtcWizardPreferenceActivity {
        final List<Integer> clicks = new ArrayList<Integer>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setProgressBar(2, 5);
            List<String> items = new ArrayList<String>();
            // Fifty rows make the list long enough to select row 30 and see it as the first
            // visible row.
            for (int i = 0; i < 50; i++) items.add("Step " + i);
            getHtcListView().setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
        }

        @Override
        public void onClick(View v) {
            clicks.add(v.getId());
        }
    }

    private Wizard wizard;

    @Before
    public void setUp() {
        Device.boot();
        wizard = Robolectric.buildActivity(Wizard.class).setup().get();
    }

    @Test
    public void footerButtonsProgressAndHiding() {
        ProgressBar progress = wizard.findViewById(R.id.home_progress);
        assertEquals(5, progress.getMax());
        assertEquals(2, progress.getProgress());
        wizard.findViewById(R.id.btn_next).performClick();
        wizard.findViewById(R.id.btn_back).performClick();
        assertEquals(List.of(R.id.btn_next, R.id.btn_back), wizard.clicks);

        wizard.hideFooter(true);
        wizard.hideProgress(true);
        assertEquals(View.GONE, wizard.findViewById(R.id.footer).getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
        // A negative step is ignored: progress keeps the earlier value of 2.
        wizard.setProgressBar(-1, 5);
        assertEquals(2, progress.getProgress());
    }

    /**
     * Sends a full Back press, down then up, through dispatchKeyEvent.
     */
    private void back() {
        wizard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        wizard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backIsHeldJustAfterResumeThenAnswersResult2() {
        // The first Back right after setup leaves the activity running; after 600 ms of looper
        // time, a second Back finishes it with result code 2.
        back();
        assertFalse(wizard.isFinishing());
        // idleFor advances the paused main-looper clock, so the hold window is measured in
        // simulated time, not by sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        back();
        assertTrue(wizard.isFinishing());
        assertEquals(2, shadowOf(wizard).getResultCode());
    }

    @Test
    public void statusBarTapScrollsTheListToTheTop() {
        // setSelection takes effect at layout, hence the idle before reading the first visible
        // position.
        wizard.getHtcListView().setSelection(30);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, wizard.getHtcListView().getFirstVisiblePosition());
        // The broadcast is delivered on the main looper; after idling, the list must be back at
        // row 0.
        wizard.sendBroadcast(new Intent("com.htc.intent.action.STATUS_BAR_TAP_EVENT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, wizard.getHtcListView().getFirstVisiblePosition());
    }
}
