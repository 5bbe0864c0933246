/*
 * Checks the weather sync provider helper: cached results, when it starts the sync service,
 * current-location broadcasts, sync settings and the account rule, and its string helpers. Each
 * case seeds the fake weather providers through content inserts, optionally adds the single sync
 * account with auto sync on, then calls request or a helper. It then reads the provider, the
 * started services and the sent broadcasts. Freshness is measured against the one-hour default
 * sync frequency.
 */
package com.htc.util.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import device.Device;
import device.WeatherDevice;

@RunWith(RobolectricTestRunner.class)
public class WSPPUtilityTest {
    /**
     * Prefix shared by the sync account type, the service and broadcast actions, and the settings
     * keys.
     */
    private static final String SP = "com.htc.sync.provider.weather";
    private Application app;
    private ContentResolver cr;

    @Before
    public void setUp() {
        Device.boot();
        WeatherDevice.installProviders();
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
    }

    private void autoSync() {
        // Auto sync counts only with one account of this type that is set to sync automatically.
        Account account = new Account("weather", SP);
        shadowOf(AccountManager.get(app)).addAccount(account);
        ContentResolver.setSyncAutomatically(account, SP, true);
    }

    private long lastRequest() {
        // Reads lastRequest from the first data row; the cases that use it keep a single row.
        Cursor c = cr.query(WSPPUtility.URI_DATA, new String[] { "lastRequest" }, null, null, null);
        c.moveToFirst();
        long t = c.getLong(0);
        c.close();
        return t;
    }

    @Test
    public void freshCacheIsReturnedAndTheRequestRecorded() {
        autoSync();
        WeatherUtilityTest.insert(cr, WSPPUtility.URI_DATA, "type", 2, "param1", "Taipei", "lastUpdate",
                System.currentTimeMillis(), "lastRequest", 0);
        WSPPData data = WSPPUtility.request(app, new WSPRequest(2, "Taipei", null));
        // The expected form is type_param1_param2, with the missing param2 left empty.
        assertEquals("2_Taipei_", data.toString());
        assertTrue(lastRequest() > 0);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void dueCacheStartsTheSyncService() {
        autoSync();
        WeatherUtilityTest.insert(cr, WSPPUtility.URI_DATA, "type", 2, "param1", "Taipei", "lastUpdate",
                System.currentTimeMillis() - 3600001);
        WSPPUtility.request(app, new WSPRequest(2, "Taipei", null));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SP + ".SyncService", service.getAction());
        assertEquals(1, service.getIntExtra("source", 0));
        assertEquals("Taipei", ((WSPRequest) service.getParcelableArrayExtra("requests")[0]).getParam1());
    }

    @Test
    public void missingCacheSyncsOnlyWithAutoSync() {
        // With no cache and no auto sync the result is null and nothing starts, but a request row
        // of type 3 is still expected to be stored.
        assertNull(WSPPUtility.request(app, new WSPRequest(3, "25.0", "121.5")));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, cr.query(WSPPUtility.URI_DATA, null, "type = 3", null, null).getCount());
        autoSync();
        WSPPUtility.request(app, new WSPRequest(3, "25.0", "121.5"));
        // The repeated request must not add a second row for the same parameters.
        assertEquals(1, cr.query(WSPPUtility.URI_DATA, null, null, null, null).getCount());
        assertEquals(SP + ".SyncService", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void currentLocationDataIsBroadcastOnceWhileTheFlagIsOn() {
        WeatherUtilityTest.insert(cr, Uri.parse("content://com.htc.provider.weather/location"), "app",
                "com.htc.htclocationservice", "latitude", "25.03456", "longitude", "121.5", "name", "Taipei");
        WeatherUtilityTest.insert(cr, WSPPUtility.URI_DATA, "type", 1, "curLocName", "Taipei", "lastUpdate",
                System.currentTimeMillis());
        // Only while this flag is on are current-location results expected to be broadcast.
        WeatherUtility.insertOrUpdateSetting(cr, SP, "curLocFlag", "on");

        WSPRequest req = WSPPUtility.generateWSPReqestForCurrentLocation();
        assertEquals("1__", WSPPUtility.request(app, req).toString());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Two broadcasts are expected: the result, with the data's string as its category, and a
        // widget trigger that carries the same string.
        assertEquals(2, sent.size());
        assertEquals(SP + ".result", sent.get(0).getAction());
        assertTrue(sent.get(0).hasCategory("1__"));
        assertEquals("Taipei", ((WSPPData) sent.get(0).getParcelableExtra("data")).getCurLocName());
        assertEquals(SP + ".trigger.weatherwidget", sent.get(1).getAction());
        assertEquals("1__", sent.get(1).getStringExtra("data"));
        // The flag is expected to be switched off after one broadcast, so the repeated request
        // below sends nothing more.
        assertFalse(WSPPUtility.isWSPCurrentLocationFlagOn(app));

        WSPPUtility.request(app, req);
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void currentLocationNeedsALocationAndAMatchingName() {
        // Without a stored location the request returns null.
        assertNull(WSPPUtility.request(app, WSPPUtility.generateWSPReqestForCurrentLocation()));
        WeatherUtilityTest.insert(cr, Uri.parse("content://com.htc.provider.weather/location"), "app",
                "com.htc.htclocationservice", "latitude", "25.03456", "longitude", "121.5", "name", "Taipei");
        WeatherUtilityTest.insert(cr, WSPPUtility.URI_DATA, "type", 1, "curLocName", "Tainan", "lastUpdate",
                System.currentTimeMillis());
        // The cached curLocName Tainan does not match the location's name Taipei, so the result is
        // still null.
        assertNull(WSPPUtility.request(app, WSPPUtility.generateWSPReqestForCurrentLocation()));
    }

    @Test
    public void syncSettingsWriteTheirDefaults() {
        // Reading an unset setting is expected to return its default and write it back to system
        // settings.
        assertEquals("c", WSPPUtility.getTemperatureUnit(app));
        assertEquals("c", Settings.System.getString(cr, SP + ".setting.temperatureunit"));
        assertEquals(3600000L, WSPPUtility.getAutoSyncFrequency(app));
        assertEquals("3600000", Settings.System.getString(cr, SP + ".setting.autosyncfrequency"));
        Settings.System.putString(cr, SP + ".setting.autosyncfrequency", "60000");
        assertEquals(60000L, WSPPUtility.getAutoSyncFrequency(app));
    }

    @Test
    public void autoSyncNeedsExactlyOneAccount() {
        assertFalse(WSPPUtility.isSyncAutomatically(app));
        autoSync();
        assertTrue(WSPPUtility.isSyncAutomatically(app));
        // A second account of the same type makes the sync account null, which turns auto sync
        // off.
        shadowOf(AccountManager.get(app)).addAccount(new Account("second", SP));
        assertNull(WSPPUtility.getWeatherSyncAccount(app));
        assertFalse(WSPPUtility.isSyncAutomatically(app));
    }

    @Test
    public void locationSourceWithoutRequestsOnlyBroadcasts() {
        // Source 2 with no requests only sends the location-setting broadcast and starts no
        // service.
        WSPPUtility.triggerSyncService(app, null, null, 2);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("com.htc.app.autosetting.location", shadowOf(app).getBroadcastIntents().get(0).getAction());

        // Source 3 starts the service in the sync package and passes the category name as an
        // extra.
        WSPPUtility.triggerSyncService(app, "cat", null, 3);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("cat", service.getStringExtra("categoryName"));
        assertEquals(SP, service.getPackage());
    }

    @Test
    public void pureHelpers() {
        // Single quotes are doubled inside the quoted value.
        assertEquals("type = 2 AND param1 = 'O''Neil'",
                WSPPUtility.generateWeatherRequestDbWhereCondition(2, "O'Neil", null));
        // For type 3 a null param2 is written as the text 'null'; type 1 ignores both parameters.
        assertEquals("type = 3 AND param1 = '25.0' AND param2 = 'null'",
                WSPPUtility.generateWeatherRequestDbWhereCondition(3, "25.0", null));
        assertEquals("type = 1", WSPPUtility.generateWeatherRequestDbWhereCondition(1, "x", "y"));
        // Trims to three decimal places; a shorter value, or one with two dots, is returned
        // unchanged.
        assertEquals("25.034", WSPPUtility.trimLatitude("25.03456"));
        assertEquals("121.5", WSPPUtility.trimLatitude("121.5"));
        assertEquals("1.2.3", WSPPUtility.trimLatitude("1.2.3"));
        assertEquals(1, WSPPUtility.generateWSPReqestForCurrentLocation().getType());
    }
}
