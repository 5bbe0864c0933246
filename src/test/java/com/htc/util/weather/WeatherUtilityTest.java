/*
 * Checks the weather provider helpers that read and write per-app settings and locations. Settings
 * are keyed by app and key: writing replaces the row and notifies a per-app URI, and two matching
 * rows read as none. Locations are expected back ordered by id, with names, states and countries
 * filled in from the location list by code. Without the providers installed, nothing is read,
 * written or notified.
 */
package com.htc.util.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Device;
import device.WeatherDevice;

@RunWith(RobolectricTestRunner.class)
public class WeatherUtilityTest {
    private static final Uri BASE = Uri.parse("content://com.htc.provider.weather");
    private ContentResolver cr;

    @Before
    public void setUp() {
        Device.boot();
        cr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Shared with the sync helper tests; every value is stored as text.
     */
    static void insert(ContentResolver cr, Uri uri, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        cr.insert(uri, v);
    }

    @Test
    public void settingIsReplacedAndItsAppIsNotified() {
        WeatherDevice.installProviders();
        WeatherUtility.insertOrUpdateSetting(cr, "a", "k", "v");
        WeatherUtility.insertOrUpdateSetting(cr, "a", "k", "w");
        Cursor c = cr.query(Uri.withAppendedPath(BASE, "setting"), null, null, null, null);
        // The second write replaces the first, so only one row exists.
        assertEquals(1, c.getCount());
        c.close();
        assertEquals("w", WeatherUtility.loadSetting(cr, "a", "k"));
        // The second notification is expected to use the per-app URI setting/a.
        assertEquals(Uri.withAppendedPath(BASE, "setting/a"), shadowOf(cr).getNotifiedUris().get(1).uri);
    }

    @Test
    public void aSettingStoredTwiceReadsAsNone() {
        WeatherDevice.installProviders();
        insert(cr, Uri.withAppendedPath(BASE, "setting"), "app", "a", "key", "k", "value", "1");
        insert(cr, Uri.withAppendedPath(BASE, "setting"), "app", "a", "key", "k", "value", "2");
        // Two rows for the same app and key are expected to read as null, as is a key that was
        // never stored.
        assertNull(WeatherUtility.loadSetting(cr, "a", "k"));
        assertNull(WeatherUtility.loadSetting(cr, "a", "other"));
    }

    @Test
    public void locationsComeBackByIdWithTranslatedNames() {
        WeatherDevice.installProviders();
        Uri location = Uri.withAppendedPath(BASE, "location");
        insert(cr, location, "_id", 2, "app", "com.htc.elroy.Weather", "type", 2, "code", "TW001", "name", "taipei");
        insert(cr, location, "_id", 1, "app", "com.htc.elroy.Weather", "type", 1, "code", "", "name", "Here");
        // This row belongs to another app and is expected to be left out.
        insert(cr, location, "_id", 3, "app", "other", "code", "TW001", "name", "x");
        insert(cr, Uri.withAppendedPath(BASE, "locationlist"), "code", "TW001", "name", "Taipei", "state",
                "Taipei City", "country", "Taiwan");

        // Queried under the world clock's package name, both rows stored for the weather app are
        // still expected back.
        WeatherLocation[] locs = WeatherUtility.loadLocations(cr, "com.htc.android.worldclock");
        assertEquals(2, locs.length);
        // Ordered by id, so id 1 comes first even though it was inserted second.
        assertEquals("Here", locs[0].getName());
        // The name, state and country come from the location-list row with the same code, TW001.
        assertArrayEquals(new String[] { "Taipei", "Taipei City", "Taiwan" },
                new String[] { locs[1].getName(), locs[1].getState(), locs[1].getCountry() });
    }

    @Test
    public void withoutTheProvidersNothingIsReadOrWritten() {
        // Nothing is installed in this case, so the provider check is expected to fail.
        assertFalse(WeatherUtility.isWeatherProviderInstalled(cr));
        assertEquals(0, WeatherUtility.loadLocations(cr, "a").length);
        WeatherUtility.insertOrUpdateSetting(cr, "a", "k", "v");
        assertNull(WeatherUtility.loadSetting(cr, "a", "k"));
        assertEquals(0, shadowOf(cr).getNotifiedUris().size());
    }
}
