/*
 * Checks a broadcast receiver for media-player events. Stop-position broadcasts are expected to
 * save the position in milliseconds: keyed by canonical path for local files, in a separate store
 * for streams, and with the file added to a recent list. A cookie other than -1 is ignored, and
 * session-end or boot broadcasts clear the output-state preferences. The recent list keeps the 30
 * newest files and drops the position of any file it evicts.
 */
package com.htc.videowidget.videoDMC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.htc.videowidget.videoview.utilities.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.stream.Collectors;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class DLNAReceiverTest {
    private static final String STOP = "com.htc.htcdlnamiddlelayer.action.dmc_stop_position";
    private Application app;

    @Before
    public void setUp() {
        Device.boot();
        app = RuntimeEnvironment.getApplication();
        // Runs async tasks inline, so their effects are visible as soon as onReceive returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void receive(String action, int cookie, String media, long seconds) {
        Intent intent = new Intent(action).putExtra("appName", "x").putExtra("cookie", cookie);
        // The position extra is in seconds; the stored values are expected in milliseconds.
        if (media != null) intent.putExtra("media", media).putExtra("position", seconds);
        new DLNAReceiver().onReceive(app, intent);
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private List<String> recentFiles() throws Exception {
        // The recent list is read back as one path per line, newest first.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(app.openFileInput("pref_player_sequence.txt")))) {
            return r.lines().collect(Collectors.toList());
        }
    }

    @Test
    public void stopPositionOfLocalFileAndStreamIsStored() throws Exception {
        // The position is keyed by the file's canonical path, not by the path as sent.
        String path = new File("/sdcard/a.mp4").getCanonicalPath();
        receive(STOP, -1, "/sdcard/a.mp4", 95L);
        assertEquals(95000, prefs("pref_player_position").getInt(path, -1));
        assertEquals(path, recentFiles().get(0));

        // A URL goes to the stream store, with 7 s saved as 7000 ms and the URL saved under its
        // own key.
        receive(STOP, -1, "http://media/v.m3u8", 7L);
        assertEquals(7000, prefs("pref_stream_position").getInt("perf_key_streampath", -1));
        assertEquals("http://media/v.m3u8", prefs("pref_stream_position").getString("pref_stream_savepath", null));
    }

    @Test
    public void wrongCookieIsIgnoredAndSessionEndsClearOutputState() {
        // Cookie 5 does not match the expected -1, so nothing is stored.
        receive(STOP, 5, "/sdcard/b.mp4", 3L);
        assertTrue(prefs("pref_player_position").getAll().isEmpty());

        for (String action : new String[] {"com.htc.htcdlnamiddlelayer.PLAY_END",
                "com.htc.htcdlnamiddlelayer.action.dmc_destroy_notify", Intent.ACTION_BOOT_COMPLETED}) {
            // The flag is set before each action so that clearing it can be observed.
            prefs("pref_outputing").edit().putBoolean("on", true).commit();
            // The boot broadcast carries no extras, so it bypasses the helper.
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) new DLNAReceiver().onReceive(app, new Intent(action));
            else receive(action, -1, null, 0);
            assertTrue(action, prefs("pref_outputing").getAll().isEmpty());
        }
    }

    @Test
    public void recentListKeepsThirtyNewestAndDropsEvictedPosition() throws Exception {
        // 31 writes, for files 0 to 30, so one more than the list holds.
        for (int i = 0; i <= 30; i++) PreferenceHelper.writeLastPositionToSharePref(app, i * 1000, "/v/" + i + ".mp4");
        List<String> recent = recentFiles();
        assertEquals(30, recent.size());
        assertEquals("/v/30.mp4", recent.get(0));
        // File 0 is the oldest and is evicted, and its saved position goes with it, while file 1
        // keeps its position.
        assertFalse(prefs("pref_player_position").contains("/v/0.mp4"));
        assertEquals(1000, prefs("pref_player_position").getInt("/v/1.mp4", -1));
    }
}
