/*
 * Robolectric tests for the app's screens and its receiver. They cover the main Settings list of
 * three effect rows, the settings screen whose preferences switch packages and the SRS setting,
 * the profiles log screen, the SRS preset screen, and SRSReceiver, which applies presets per audio
 * session. Each test boots Device, which also provides the audio manager the tests read and write.
 * The tests observe the ice_control shared preferences, package enabled states, Settings.Global
 * values, sent broadcasts, started activities and services, and toasts. After each screen start or
 * click, the main looper is drained so posted work has run before the checks.
 */
package name.calnetec.icecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.AudioEffect;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings.Global;
import android.widget.ListView;
import android.widget.RadioButton;

import com.htc.widget.ActionBarContainer;

import device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void boot() {
        Device.boot();
        app = org.robolectric.RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("ice_control", Context.MODE_PRIVATE);
    }

    /**
     * Runs the controller through setup, then drains the main looper so any work posted during
     * start-up has run before the activity is returned.
     */
    private static <T extends Activity> T start(ActivityController<T> controller) {
        T activity = controller.setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Returns the texts TestViews.texts collects from the i-th visible child of the list, which is
     * a child index and not an adapter position.
     */
    private static List<String> row(ListView list, int i) {
        return TestViews.texts(list.getChildAt(i));
    }

    /**
     * The custom action bar view is an ActionBarContainer whose right-hand buttons start at child
     * 2, so rightIndex 0 clicks child 2. Child 0 is the one that finishes the settings screen at
     * the end of settingsScreenSwitchesPackagesAndSrs.
     */
    private static void clickBar(Activity activity, int rightIndex) {
        ActionBarContainer bar = (ActionBarContainer) activity.getActionBar().getCustomView();
        bar.getChildAt(2 + rightIndex).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Pops the next intent passed to startActivity from the shadow application, or returns null
     * when none is left. Each call consumes one intent, so a test that expects two launches must
     * call it twice.
     */
    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void mainScreenRowsFollowPrefsPackagesAndSrs() {
        // Only the second variant key of row 1 is on, and that choice sets the text row 1 shows.
        prefs.edit().putBoolean("xph_key_dolby", false).putBoolean("xph_key_dolby2", true).commit();
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class);
        ListView list = start(controller).findViewById(android.R.id.list);
        assertEquals(List.of("Sony Sound Enhancement", "Profiles of the Sony sound enhancement"), row(list, 0));
        assertEquals("Dolby Digital Plus", row(list, 1).get(1));
        // Rows are drawn at alpha 1 when their feature is on and 0.5 when it is off. Row 0 is at 1
        // here because its package is enabled. Row 2 is at 0.5 because the SRS setting is not yet
        // on. After the changes below, both flip.
        assertEquals(1f, list.getChildAt(0).getAlpha(), 0);
        assertEquals(0.5f, list.getChildAt(2).getAlpha(), 0);
        assertTrue(((android.widget.ImageView) list.getChildAt(2).findViewById(R.id.list_item_img)).getDrawable() != null);

        // Coming back to the screen re-reads the prefs, the packages and the SRS setting.
        controller.pause().stop();
        prefs.edit().putBoolean("xph_key_dolby", false).putBoolean("xph_key_dolby2", false).commit();
        // The package state and the global setting are changed while the screen is stopped, so
        // only a read on the way back can show them.
        app.getPackageManager().setApplicationEnabledSetting("com.sonyericsson.soundenhancement",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        Global.putString(app.getContentResolver(), "global_srs_enabled", "true");
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Dolby is off", row(list, 1).get(1));
        assertEquals(0.5f, list.getChildAt(0).getAlpha(), 0);
        assertEquals(0.5f, list.getChildAt(1).getAlpha(), 0);
        assertEquals(1f, list.getChildAt(2).getAlpha(), 0);
    }

    @Test
    public void infoButtonOpensDialogThatItsButtonCloses() {
        Settings activity = start(Robolectric.buildActivity(Settings.class));
        // Right-hand bar button 0 of the main screen opens the info dialog.
        clickBar(activity, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("About Ice Control", shadowOf(dialog).getTitle().toString());
        // The dialog's texts are gathered from its whole decor view, so the info text is found
        // wherever the dialog layout places it.
        assertTrue(TestViews.texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.info_text)));
        assertTrue(((android.widget.ImageView) dialog.findViewById(android.R.id.icon)).getDrawable() != null);
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // Clicking the neutral button and then draining the looper lets the dismiss run before
        // isShowing is read.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    /**
     * The settings screen hosts its PreferenceFragment in R.id.fragment_container.
     */
    private PreferenceFragment settingsFragment(SettingsActivity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * performClick on a preference needs the screen it belongs to. An unknown key gives a null
     * preference and a NullPointerException here.
     */
    private void click(PreferenceFragment fragment, String key) {
        Preference pref = fragment.findPreference(key);
        pref.performClick(fragment.getPreferenceScreen());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsScreenSwitchesPackagesAndSrs() {
        Settings main = start(Robolectric.buildActivity(Settings.class));
        // Right-hand bar button 1 of the main screen starts the settings screen. Its intent is
        // passed to the controller so the screen starts with what the app sent.
        clickBar(main, 1);
        Intent intent = nextActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity activity = start(Robolectric.buildActivity(SettingsActivity.class, intent));
        PreferenceFragment fragment = settingsFragment(activity);
        PackageManager pm = app.getPackageManager();

        // Turning on the first variant key turns off the row-0 package key and the second variant
        // key. It enables only its own package and disables the other two. It also sends the
        // close-session broadcast as the first broadcast of the test, and starts its service.
        click(fragment, "xph_key_dolby");
        assertTrue(prefs.getBoolean("xph_key_dolby", false));
        assertFalse(prefs.getBoolean("xph_key_sonyse", true));
        assertFalse(prefs.getBoolean("xph_key_dolby2", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getApplicationEnabledSetting("com.huawei.android.globaldolbyeffect"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, pm.getApplicationEnabledSetting("com.sonyericsson.soundenhancement"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, pm.getApplicationEnabledSetting("com.dolby"));
        assertEquals(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals("com.android.dolbymobileaudioeffect.DolbyMobileAudioEffectService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Switching to the row-0 package key reverses that choice. Its package is enabled, the
        // first variant's package is disabled, and the toast recommending a reboot is shown.
        click(fragment, "xph_key_sonyse");
        assertTrue(prefs.getBoolean("xph_key_sonyse", false));
        assertFalse(prefs.getBoolean("xph_key_dolby", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getApplicationEnabledSetting("com.sonyericsson.soundenhancement"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, pm.getApplicationEnabledSetting("com.huawei.android.globaldolbyeffect"));
        assertEquals(app.getString(R.string.toast_reboot_rec), ShadowToast.getTextOfLatestToast());

        // The gaps key only shows the plain reboot toast.
        click(fragment, "xph_key_gaps");
        assertEquals(app.getString(R.string.toast_reboot), ShadowToast.getTextOfLatestToast());

        // The first SRS click turns the global value on and sends the update broadcast as the last
        // one.
        click(fragment, "xph_key_srs");
        assertEquals("true", Global.getString(app.getContentResolver(), "global_srs_enabled"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("name.calnetec.icecontrol.UPDATE_SRS_PRESET", sent.get(sent.size() - 1).getAction());
        // The effect is set to 902 by hand so that the next click's move back to 800 can be seen.
        Device.audioManager.setGlobalEffect(902, "test");
        click(fragment, "xph_key_srs");
        assertEquals("false", Global.getString(app.getContentResolver(), "srs_enabled"));
        assertEquals(800, Device.audioManager.getGlobalEffect());
        assertEquals("name.calnetec.icecontrol.DISABLE_SRS_FOR_ALL", sent.get(sent.size() - 1).getAction());
        assertEquals(app.getString(R.string.toast_srs), ShadowToast.getTextOfLatestToast());

        // Child 0 of the bar finishes the settings screen.
        ActionBarContainer bar = (ActionBarContainer) activity.getActionBar().getCustomView();
        bar.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsScreenKeepsSonyOverDolbyOnStart() {
        // Both the row-0 package key and the second variant key are on before start. The screen
        // keeps the first and clears the second.
        prefs.edit().putBoolean("xph_key_sonyse", true).putBoolean("xph_key_dolby2", true).commit();
        start(Robolectric.buildActivity(SettingsActivity.class));
        assertTrue(prefs.getBoolean("xph_key_sonyse", false));
        assertFalse(prefs.getBoolean("xph_key_dolby2", true));
    }

    /**
     * Replaces the private log file that the profiles screen reads. Each line is one entry in the
     * form time|package|session id.
     */
    private void writeLog(String text) throws Exception {
        try (FileOutputStream out = app.openFileOutput("sonyse_log", Context.MODE_PRIVATE)) {
            out.write(text.getBytes());
        }
    }

    @Test
    public void sonyProfilesListUniqueEntriesNewestFirstAndClear() throws Exception {
        // Four lines, with the 10:00 session-5 line written twice, so there are three unique
        // entries. Ordered newest first by time they are 10:02, 10:01 and 10:00.
        writeLog("10:00|com.dolby.ds1appUI|5\n10:01|org.example.player|7\n10:00|com.dolby.ds1appUI|5\n10:02|com.dolby|9\n");
        Settings main = start(Robolectric.buildActivity(Settings.class));
        ListView rows = main.findViewById(android.R.id.list);
        // A click on row 0 of the main list starts the profiles screen. Its intent is taken from
        // the started-activity queue.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        SonySEProfiles activity = start(Robolectric.buildActivity(SonySEProfiles.class, nextActivity()));
        ListView list = activity.findViewById(android.R.id.list);
        // Four children: the header text row plus one row for each unique entry.
        assertEquals(4, list.getChildCount());
        assertEquals(List.of(app.getString(R.string.log_sonyse)), row(list, 0));
        assertEquals(List.of("Dolby Service", "10:02", "Session ID", "9"), row(list, 1));
        // A package with no known label shows (Unknown) in place of an app name.
        assertEquals(List.of("(Unknown)", "10:01", "Session ID", "7"), row(list, 2));
        assertEquals(List.of("Dolby Digital Plus", "10:00", "Session ID", "5"), row(list, 3));
        // a row the list recycles for another entry shows that entry's app
        assertEquals(row(list, 3), TestViews.texts(list.getAdapter().getView(3, list.getChildAt(1), list)));

        // Bar button 0 opens the platform audio effect control panel. Bar button 1 then clears the
        // log, leaving only the empty-text row.
        clickBar(activity, 0);
        assertEquals("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL", nextActivity().getAction());
        clickBar(activity, 1);
        assertEquals(1, list.getChildCount());
        assertEquals(List.of(app.getString(R.string.log_sonyse_empty)), row(list, 0));
    }

    @Test
    public void sonyProfilesWithPackageDisabledOpensSettings() {
        app.getPackageManager().setApplicationEnabledSetting("com.sonyericsson.soundenhancement",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        // With the row-0 package disabled, the profiles screen finishes at once and starts the
        // settings screen instead.
        SonySEProfiles activity = start(Robolectric.buildActivity(SonySEProfiles.class));
        assertTrue(activity.isFinishing());
        assertEquals(SettingsActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void dolbyRowStartsChosenPackage() {
        // With nothing written to the prefs in this test, row 1 starts the first variant's service
        // and screen.
        ListView rows = start(Robolectric.buildActivity(Settings.class)).findViewById(android.R.id.list);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals("com.android.dolbymobileaudioeffect.DolbyMobileAudioEffectService", shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("com.huawei.android.globaldolbyeffect.GlobalDolbyEffectActivity", nextActivity().getComponent().getClassName());

        // With the first variant key off, the second variant is chosen, and its own service and
        // screen start.
        prefs.edit().putBoolean("xph_key_dolby", false).commit();
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals("com.dolby.DsService", shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("com.dolby.ds1appUI.MainActivity", nextActivity().getComponent().getClassName());

        // with both variants off the row starts nothing
        prefs.edit().putBoolean("xph_key_dolby2", false).commit();
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertNull(nextActivity());
    }

    /** Whether the row at the position, as the list builds it, shows its radio checked. */
    private static boolean checked(ListView presets, int position, int id) {
        return ((RadioButton) presets.getAdapter().getView(position, null, presets).findViewById(id)).isChecked();
    }

    @Test
    public void srsPresetsSetEffectAndFollowTheLiveEffect() {
        ListView rows = start(Robolectric.buildActivity(Settings.class)).findViewById(android.R.id.list);
        // Row 2 of the main list opens the SRS screen.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        SRS activity = start(Robolectric.buildActivity(SRS.class, nextActivity()));
        ListView presets = activity.findViewById(R.id.presets);
        assertTrue(checked(presets, 0, R.id.radioOff));
        // Positions 2 and 6 are not enabled, so the presets sit at positions 3 to 5 and 7 to 9.
        assertFalse(presets.getAdapter().isEnabled(2));
        assertFalse(presets.getAdapter().isEnabled(6));

        // Table entry p pairs position positions[p] with preset p + 1 and radio radios[p]. For
        // example, position 7 is p = 3, preset 4, radio3. Every preset click sets effect 902.
        int[] positions = { 3, 4, 5, 7, 8, 9 };
        int[] radios = { R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5 };
        for (int p = 0; p < positions.length; p++) {
            presets.performItemClick(presets.getChildAt(positions[p]), positions[p], positions[p]);
            ShadowLooper.idleMainLooper();
            assertEquals(902, Device.audioManager.getGlobalEffect());
            assertEquals(p + 1, Global.getInt(app.getContentResolver(), "srs_preset", 0));
            assertTrue(checked(presets, positions[p], radios[p]));
        }
        assertEquals("true", Global.getString(app.getContentResolver(), "srs_enabled"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("name.calnetec.icecontrol.UPDATE_SRS_PRESET", sent.get(sent.size() - 1).getAction());
        // The toast names the preset of the last click, at position 9.
        assertEquals(app.getString(R.string.srs_on) + " - " + app.getString(R.string.preset_clear), ShadowToast.getTextOfLatestToast());

        // Position 1 turns SRS off in favour of effect 900, sends the disable broadcast and checks
        // radioBeats.
        presets.performItemClick(presets.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(900, Device.audioManager.getGlobalEffect());
        assertEquals("false", Global.getString(app.getContentResolver(), "srs_enabled"));
        assertEquals("name.calnetec.icecontrol.DISABLE_SRS_FOR_ALL", sent.get(sent.size() - 1).getAction());
        assertTrue(checked(presets, 1, R.id.radioBeats));

        // A device that refuses SRS keeps the previous effect, and the screen shows it again.
        Device.audioManager.refusesSrs = true;
        presets.performItemClick(presets.getChildAt(3), 3, 3);
        ShadowLooper.idleMainLooper();
        assertEquals(900, Device.audioManager.getGlobalEffect());
        // The failure toast replaces the preset toast, and a row rebuilt by checked still shows
        // position 1's radio.
        assertEquals(app.getString(R.string.srs_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(checked(presets, 1, R.id.radioBeats));

        // Position 0 sets effect 800 and checks radioOff again, as at start.
        presets.performItemClick(presets.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(800, Device.audioManager.getGlobalEffect());
        assertTrue(checked(presets, 0, R.id.radioOff));
    }

    /**
     * Sends the action under the name.calnetec.icecontrol prefix, with the session id as an extra,
     * then drains the looper so the receiver has run before returning.
     */
    private void broadcast(String action, int session) {
        app.sendBroadcast(new Intent("name.calnetec.icecontrol." + action).putExtra("name.calnetec.icecontrol.AUDIO_SESSION", session));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void srsReceiverAppliesPresetPerSession() {
        // helpers is static and keyed by session, so it is emptied first to drop any sessions left
        // by earlier tests.
        SRSReceiver.helpers.clear();
        Device.audioManager.setGlobalEffect(902, "test");
        Global.putString(app.getContentResolver(), "srs_enabled", "true");
        Global.putInt(app.getContentResolver(), "srs_preset", 3);
        broadcast("REQUEST_SRS", 5);
        broadcast("REQUEST_SRS", 7);
        // Session 0 gets no helper, so only two remain, for sessions 5 and 7.
        broadcast("REQUEST_SRS", 0);
        assertEquals(2, SRSReceiver.helpers.size());
        // The parameter names session 7 and the preset 3 file, which matches the srs_preset value
        // set above.
        assertTrue(Device.audioManager.parameters.contains("srsfx_sidechain=7,trumedia,/system/etc/soundimage/srsfx_icecave_preset3.cfg"));
        assertEquals("Preset_3", SRSReceiver.helpers.get(7).getBassBoostState());

        Global.putInt(app.getContentResolver(), "srs_preset", 6);
        // An update sent with session 0 still reaches the held sessions: session 5 now has preset
        // 6 and a new sidechain parameter.
        broadcast("UPDATE_SRS_PRESET", 0);
        assertEquals("Preset_6", SRSReceiver.helpers.get(5).getBassBoostState());
        assertTrue(Device.audioManager.parameters.contains("srsfx_sidechain=5,trumedia,/system/etc/soundimage/srsfx_icecave_preset6.cfg"));

        // Disabling for all sets a held helper to DISABLE, and the last audio parameter set turns
        // the video sound effect off.
        broadcast("DISABLE_SRS_FOR_ALL", 0);
        assertEquals("DISABLE", SRSReceiver.helpers.get(7).getBassBoostState());
        assertEquals("VIDEO_SOUNDEFFECT=OFF", Device.audioManager.parameters.get(Device.audioManager.parameters.size() - 1));

        // Removing session 5 drops only that helper.
        broadcast("REMOVE_SRS", 5);
        assertEquals(1, SRSReceiver.helpers.size());
        assertNull(SRSReceiver.helpers.get(5));
    }

    @Test
    public void screensTakeVendorThemeAndRecreateWhenItChanges() {
        ActivityController<SRS> controller = Robolectric.buildActivity(SRS.class);
        SRS activity = start(controller);
        // Under theme structure 0, the SRS window's decor background is this colour.
        assertEquals(0xff1f6fb2, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        controller.pause();
        // The structure changes while the screen is paused. On resume the screen is recreated, so
        // the controller returns a new instance with the other colour.
        Device.setThemeStructure(1);
        controller.resume();
        ShadowLooper.idleMainLooper();
        Activity recreated = controller.get();
        assertTrue(recreated != activity);
        assertEquals(0xffef6c00, ((ColorDrawable) recreated.getWindow().getDecorView().getBackground()).getColor());
        // Puts the structure back to 0 so that later tests run under it.
        Device.setThemeStructure(0);
    }
}
