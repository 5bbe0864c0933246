/*
 * Drives HtcProgressDialog through its untitled spinner, titled spinner and horizontal layouts
 * inside a Robolectric activity. The tests check which views get the message, title, maximum and
 * progress, how long dismiss blocks, and how wide the panel is. setUp boots the device and creates
 * the activity that every dialog uses. Where values are read after show or setProgress, the tests
 * first idle the main looper so that posted work has run.
 */
package com.htc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class HtcProgressDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        Device.boot();
        activity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void spinnerShowsMessageAndStaysUpAtLeast300Ms() {
        HtcProgressDialog dialog = new HtcProgressDialog(activity);
        dialog.setMessage("m");
        dialog.setMax(50);
        dialog.show();

        // Without a title, the message and the progress bar are found inside the
        // android.R.id.custom container, not on the dialog itself.
        View custom = dialog.findViewById(android.R.id.custom);
        assertEquals("m", ((TextView) custom.findViewById(android.R.id.message)).getText().toString());
        assertEquals(50, ((ProgressBar) custom.findViewById(android.R.id.progress)).getMax());

        // The clock moves 100 ms into the 300 ms minimum, so dismiss is expected to block for
        // about the remaining 200 ms; the lower bound of 180 leaves slack and the upper bound of
        // 1500 catches a hang.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        long start = System.nanoTime();
        dialog.dismiss();
        // System.nanoTime measures real elapsed time; dividing by 1,000,000 gives whole
        // milliseconds.
        long waitedMs = (System.nanoTime() - start) / 1000000;
        assertTrue("waited " + waitedMs, waitedMs >= 180 && waitedMs < 1500);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void titledDialogUsesTitleSpinnerAndDialogMessage() {
        HtcProgressDialog dialog = new HtcProgressDialog(activity);
        dialog.setTitle("t");
        dialog.setMessage("m");
        dialog.show();

        // With a title set, the title goes to alertTitle and the message to the dialog's own
        // android.R.id.message view.
        assertEquals("t", ((TextView) dialog.findViewById(com.htc.internal.R.id.alertTitle)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(android.R.id.progress).getVisibility());
        assertEquals("m", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void horizontalStyleShowsNumberAndPercent() {
        HtcProgressDialog dialog = new HtcProgressDialog(activity);
        // Style 1 is the horizontal layout, whose number and percent labels are checked below.
        dialog.setProgressStyle(1);
        dialog.setMax(200);
        dialog.show();
        dialog.setProgress(50);
        // The labels are read only after the looper idles, so any updates that show or setProgress
        // posted have run.
        shadowOf(Looper.getMainLooper()).idle();

        // Progress 50 of maximum 200 shows as "50/200", and 50 * 100 / 200 = 25 shows as "25%".
        assertEquals("50/200", ((TextView) dialog.findViewById(android.R.id.text2)).getText().toString());
        assertEquals("25%", ((TextView) dialog.findViewById(com.htc.internal.R.id.htc_progressDialog_horizontal_progress_percent)).getText().toString());

        // progress set before show reaches the bar
        HtcProgressDialog early = new HtcProgressDialog(activity);
        early.setProgressStyle(1);
        early.setProgress(30);
        early.show();
        assertEquals(30, ((ProgressBar) early.findViewById(com.htc.internal.R.id.htc_progressDialog_horizontal_progressBar)).getProgress());
    }

    @Test
    public void untitledSpinnerPanelWrapsWhileTitledOneIsFixedWidth() {
        // Both dialogs are shown before one idle, so layout has run for each and their widths can
        // be compared.
        HtcProgressDialog untitled = new HtcProgressDialog(activity);
        untitled.setMessage("m");
        untitled.show();
        HtcProgressDialog titled = new HtcProgressDialog(activity);
        titled.setTitle("t");
        titled.setMessage("m");
        titled.show();
        shadowOf(Looper.getMainLooper()).idle();

        View panel = untitled.findViewById(com.htc.internal.R.id.parentPanel);
        // The untitled panel is narrower than its parent, while the titled panel must match its
        // parent's width exactly.
        assertTrue(panel.getWidth() < ((View) panel.getParent()).getWidth());
        panel = titled.findViewById(com.htc.internal.R.id.parentPanel);
        assertEquals(((View) panel.getParent()).getWidth(), panel.getWidth());
    }
}
