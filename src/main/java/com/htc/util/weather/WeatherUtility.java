/*
 * Reads and writes a weather content provider's location and setting tables through a
 * ContentResolver, turning cursor rows into WeatherLocation objects. Loading locations first
 * checks that the sync provider and the weather provider resolve, queries the location table for
 * one app sorted by _id, then for each row with a code queries the location list at the default
 * locale and overwrites name, state and country with that result. Settings are kept as one row per
 * app and key: insertOrUpdateSetting deletes any match before inserting, and loadSetting returns a
 * value only when exactly one row matches. Every value placed inside a selection string has its
 * single quotes doubled first, and errors in the loaders become an empty array or null.
 */
package com.htc.util.weather;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.htc.htcjavaflag.HtcBuildFlag;

import java.util.ArrayList;

/**
 * Stateless static helpers; the only fields are constant URIs and a projection, shared by all
 * calls.
 */
public class WeatherUtility {
	
    private static final String TAG = "WeatherUtility";
    
    /**
     * Used by insertOrUpdateSetting for the delete, the insert and as the base of the change
     * notification; loadSetting builds the same path inline.
     */
    private static final Uri URI_SETTING = Uri.withAppendedPath(
            WeatherConsts.CONTENT_URI, "setting");
    private static final Uri URI_LOCATION = Uri.withAppendedPath(
            WeatherConsts.CONTENT_URI, "location");
    private static final Uri URI_LOCATION_LIST = Uri
            .withAppendedPath(WeatherConsts.CONTENT_URI, "locationlist");
    /**
     * The order is name, state, country, and _loadLocations reads the result by position 0, 1 and
     * 2, so reordering this array swaps those fields.
     */
    private static final String[] LANGUAGE_TRANSFER_PROJECT = {
        WeatherConsts.LOCATION_LIST_COLUMN_NAME.name.name(),
        WeatherConsts.LOCATION_LIST_COLUMN_NAME.state.name(),
        WeatherConsts.LOCATION_LIST_COLUMN_NAME.country.name()
    };
    private static final Uri LOCATION_LIST_URI_IN_ENGLISH = Uri.withAppendedPath(
            WeatherConsts.CONTENT_URI, "locationlist/lang/0409WWE");
    /**
     * Has no language segment, so the provider picks the locale; translation lookups query this
     * URI.
     */
    private static final Uri LOCATION_LIST_URI_DEFAULT = Uri.withAppendedPath(
            WeatherConsts.CONTENT_URI, "locationlist");// Use default locale
    
    /**
     * Copies the cursor's current row into a new WeatherLocation without moving the cursor, so the
     * caller must position it first. Each column is looked up by name, and one the cursor lacks
     * (index -1) leaves that field at WeatherLocation's default, so a partial projection is
     * accepted.
     */
    public static WeatherLocation CursorToWeatherLocation(Cursor cursor) {
        WeatherLocation weatherLocation = new WeatherLocation();
        int columnIndex = cursor
                .getColumnIndex(WeatherConsts.LOCATION_COLUMN_NAME._id.name());
        if (columnIndex > -1) {
            weatherLocation.setId(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex(WeatherConsts.LOCATION_COLUMN_NAME.type.name());
        // A type of 2 marks a custom location; any other value, such as 1, gives false.
        if (columnIndex > -1)
            weatherLocation.setCustomLocation(cursor.getInt(columnIndex) == 2);
        columnIndex = cursor.getColumnIndex(WeatherConsts.LOCATION_COLUMN_NAME.code
                .name());
        if (columnIndex > -1)
            weatherLocation.setCode(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex(WeatherConsts.LOCATION_COLUMN_NAME.name
                .name());
        if (columnIndex > -1)
            weatherLocation.setName(cursor.getString(columnIndex));
        columnIndex = cursor
                .getColumnIndex(WeatherConsts.LOCATION_COLUMN_NAME.state.name());
        if (columnIndex > -1)
            weatherLocation.setState(cursor.getString(columnIndex));
        columnIndex = cursor
                .getColumnIndex(WeatherConsts.LOCATION_COLUMN_NAME.country.name());
        if (columnIndex > -1)
            weatherLocation.setCountry(cursor.getString(columnIndex));
        columnIndex = cursor
                .getColumnIndex(WeatherConsts.LOCATION_COLUMN_NAME.latitude
                        .name());
        if (columnIndex > -1)
            weatherLocation.setLatitude(cursor.getString(columnIndex));
        columnIndex = cursor
                .getColumnIndex(WeatherConsts.LOCATION_COLUMN_NAME.longitude
                        .name());
        if (columnIndex > -1)
            weatherLocation.setLongitude(cursor.getString(columnIndex));
        columnIndex = cursor
                .getColumnIndex(WeatherConsts.LOCATION_COLUMN_NAME.timezone
                        .name());
        if (columnIndex > -1)
            weatherLocation.setTimezone(cursor.getString(columnIndex));
        columnIndex = cursor
                .getColumnIndex(WeatherConsts.LOCATION_COLUMN_NAME.timezoneId
                        .name());
        if (columnIndex > -1)
            weatherLocation.setTimezoneId(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex(WeatherConsts.LOCATION_COLUMN_NAME.app
                .name());
        if (columnIndex > -1)
            weatherLocation.setApp(cursor.getString(columnIndex));
        return weatherLocation;
    }

    /**
     * Reads the same columns into the same setters as CursorToWeatherLocation; _loadLocations
     * picks it when forClock is true.
     */
    public static WeatherLocation CursorToWeatherLocationForWorldClock(Cursor cursor) {
        WeatherLocation weatherLocation = new WeatherLocation();
        int columnIndex = cursor
                .getColumnIndex(WeatherConsts.LOCATION_COLUMN_NAME._id.name());
        if (columnIndex > -1) {
            weatherLocation.setId(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex(WeatherConsts.LOCATION_COLUMN_NAME.type
                .name());
        if (columnIndex > -1)
            weatherLocation.setCustomLocation(cursor.getInt(columnIndex) == 2);
        columnIndex = cursor.getColumnIndex(WeatherConsts.LOCATION_COLUMN_NAME.code
                .name());
        if (columnIndex > -1)
            weatherLocation.setCode(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex(WeatherConsts.LOCATION_COLUMN_NAME.name
                .name());
        if (columnIndex > -1)
            weatherLocation.setName(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex(WeatherConsts.LOCATION_COLUMN_NAME.state
                .name());
        if (columnIndex > -1)
            weatherLocation.setState(cursor.getString(columnIndex));
        columnIndex = cursor
                .getColumnIndex(WeatherConsts.LOCATION_COLUMN_NAME.country
                        .name());
        if (columnIndex > -1)
            weatherLocation.setCountry(cursor.getString(columnIndex));
        columnIndex = cursor
                .getColumnIndex(WeatherConsts.LOCATION_COLUMN_NAME.latitude
                        .name());
        if (columnIndex > -1)
            weatherLocation.setLatitude(cursor.getString(columnIndex));
        columnIndex = cursor
                .getColumnIndex(WeatherConsts.LOCATION_COLUMN_NAME.longitude
                        .name());
        if (columnIndex > -1)
            weatherLocation.setLongitude(cursor.getString(columnIndex));
        
        columnIndex = cursor.getColumnIndex(WeatherConsts.LOCATION_COLUMN_NAME.timezone.name());
        if (columnIndex > -1)  
            weatherLocation.setTimezone(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex(WeatherConsts.LOCATION_COLUMN_NAME.timezoneId.name());
        if (columnIndex > -1) 
            weatherLocation.setTimezoneId(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex(WeatherConsts.LOCATION_COLUMN_NAME.app.name());
        if (columnIndex > -1) 
            weatherLocation.setApp(cursor.getString(columnIndex));
        return weatherLocation;
    }

    /**
     * Returns an array, never null: empty when the provider is missing or nothing matches. If an
     * exception is thrown mid-loop, the locations added before it are still returned, because the
     * catch only logs and the list is converted after finally.
     */
    private static WeatherLocation[] _loadLocations(
            ContentResolver contentResolver, String app, boolean forClock) {
        ArrayList<WeatherLocation> weatherLocations = new ArrayList<WeatherLocation>();
        if (!isWeatherProviderInstalled(contentResolver)) {
            return weatherLocations.toArray(new WeatherLocation[0]);
        }
        Cursor query = null;
        Cursor transfer = null;
        ContentProviderClient client = null;
        try {
            // get location with name & state & country.
            final Uri uri = Uri.withAppendedPath(WeatherConsts.CONTENT_URI,"location");
            // An unstable client lets a crash of the provider process surface as an exception here
            // instead of ending the caller; the same client serves the per-row translation queries
            // and is released in finally.
            client = contentResolver.acquireUnstableContentProviderClient(uri);
            // Matches rows whose app column equals the quote-doubled app and sorts them by _id; a
            // null projection returns every column, which the converters then read by name.
            query = client.query(uri, null,
                    WeatherConsts.LOCATION_COLUMN_NAME.app.name() + "='" + escapeQuotes(app)
                            + "'", null,
                    WeatherConsts.LOCATION_COLUMN_NAME._id.name());
            // An empty or null result skips the loop and leaves the list empty.
            if (query != null && query.getCount() > 0 && query.moveToFirst()) {
                do {
                    WeatherLocation loc;
                    if(forClock)
                    {
                        loc = CursorToWeatherLocationForWorldClock(query);
                    }
                    else
                    {
                        loc = CursorToWeatherLocation(query);
                    }
                    /* get translated name, state and country by code */
                    final String code = loc.getCode();
                    // Rows without a code keep the name, state and country read from the location
                    // table.
                    if(code != null && !code.equals(""))
                    {
                        transfer = getLocationListByCodeForLanguageTransfer(client,code);
                        // Only the first matching list row is used; with no match, the location
                        // table's values stay.
                        if( (transfer != null) && transfer.getCount() > 0 && transfer.moveToFirst())
                        {
                            loc.setName(transfer.getString(0));
                            loc.setState(transfer.getString(1));
                            loc.setCountry(transfer.getString(2));
                        }
                        // Closing inside the loop keeps at most one translation cursor open, and
                        // resetting it to null stops finally from closing it again.
                        if(transfer != null)
                        {
                            transfer.close();
                            transfer = null;
                        }
                    }
                    weatherLocations.add(loc);
                } while (query.moveToNext());
            }

        } catch (Exception exception) {
            // The exception is logged only when the debug flag is set; otherwise it is dropped
            // silently.
            if (HtcBuildFlag.Htc_DEBUG_flag) {
                Log.w(TAG, "_loadLocations exception was caught: " + exception.getMessage(), exception);
            }
        } finally {
            // Catches a translation cursor left open when an exception jumps out between its query
            // and its close.
            if (transfer != null && (!transfer.isClosed())) {
                transfer.close();
                transfer = null;
            }
            if (query != null) {
                query.close();
                query = null;
            }
            if(client != null)
            {
                client.release();
                client = null;
            }
        }
        return weatherLocations.toArray(new WeatherLocation[0]);
    }

    
    /**
     * A RemoteException is not handled here and reaches the catch in _loadLocations. The code is
     * quote-doubled and trimmed, so "a'b " is sent as a''b.
     */
    private static Cursor getLocationListByCodeForLanguageTransfer(ContentProviderClient client,String code) throws RemoteException {
        Cursor cursor = null;
        final String selection = WeatherConsts.LOCATION_LIST_COLUMN_NAME.code.name()
                                 + "='" + saftSearchCharacters(code) + "'";
        cursor = client.query(LOCATION_LIST_URI_DEFAULT, LANGUAGE_TRANSFER_PROJECT,
                                 selection, null, null);
        return cursor;
    }
    
    /**
     * Works as delete then insert, so afterwards at most one row exists for the pair, which
     * loadSetting needs since it rejects a count other than 1. Exceptions are not caught here and
     * reach the caller, and the app id is used as given, with no replaceClockApp mapping.
     */
    public static void insertOrUpdateSetting(
            ContentResolver contentResolver, String app,
            String key, String value) {

        if (!isWeatherProviderInstalled(contentResolver)) {
            return;
        }

        contentResolver.delete(
                URI_SETTING,
                WeatherConsts.SETTING_COLUMN_NAME.app.name() + "='" + escapeQuotes(app)
                        + "' and " + WeatherConsts.SETTING_COLUMN_NAME.key.name()
                        + "='" + escapeQuotes(key) + "'", null);
        ContentValues values = new ContentValues();
        values.put(WeatherConsts.SETTING_COLUMN_NAME.app.name(), app);
        values.put(WeatherConsts.SETTING_COLUMN_NAME.key.name(), key);
        values.put(WeatherConsts.SETTING_COLUMN_NAME.value.name(), value);
        contentResolver.insert(URI_SETTING, values);
        // Observers see the change on setting/<app>, and only after the new row is inserted.
        contentResolver
                .notifyChange(Uri.withAppendedPath(URI_SETTING, app), null);
    }

    /**
     * Fails when the sync provider check fails; otherwise acquires and immediately releases a
     * client, which only shows that the authority resolves, since no query is run.
     */
    public static boolean isWeatherProviderInstalled(
            ContentResolver contentResolver) {

        if (!WSPPUtility.isWeatherSyncProviderInstalled(contentResolver)) {
            Log.e(TAG, "check WeatherProvider, but WeatherSyncProvider is not installed!");

            return false;
        }

        ContentProviderClient client = contentResolver
                .acquireUnstableContentProviderClient(WeatherConsts.CONTENT_URI);
        if (client != null) {
            client.release();
            return true;
        }
        Log.e(TAG, "WeatherProvider is not installed!");
        return false;
    }

    public static WeatherLocation[] loadLocations(ContentResolver contentResolver, String app) {
        // Maps the world clock app id to the weather app id so both read the same location rows,
        // and always uses the non-clock converter.
        return _loadLocations(contentResolver, replaceClockApp(app), false);
    }

    /**
     * Returns null when the provider is missing, when no row or more than one row matches, or on
     * any exception; otherwise the value column of the single row.
     */
    public static String loadSetting(ContentResolver contentResolver,
            String app, String key) {
        ContentProviderClient client = null;
        Cursor query = null;
        try {

            if (!isWeatherProviderInstalled(contentResolver)) {

                return null;
            }

            client = contentResolver
                    .acquireUnstableContentProviderClient(Uri.withAppendedPath(
                            WeatherConsts.CONTENT_URI, "setting"));

            query = client
                    .query(Uri.withAppendedPath(WeatherConsts.CONTENT_URI,
                            "setting"),
                            new String[] { WeatherConsts.SETTING_COLUMN_NAME.value
                                    .name() }, WeatherConsts.SETTING_COLUMN_NAME.app
                                    .name() + "='" + escapeQuotes(app)
                                    + "' and "
                                    + WeatherConsts.SETTING_COLUMN_NAME.key
                                            .name()
                                    + "='" + escapeQuotes(key) + "'", null, null);

            // For example, two rows stored for the same app and key give a count of 2 and a null
            // result, not the first value.
            return query != null && query.getCount() == 1 && query.moveToFirst() ? query
                    .getString(0) : null;
        } catch (Exception ex) {
            if (HtcBuildFlag.Htc_DEBUG_flag) {
                Log.w(TAG, "loadSetting() - Catch Exception: ", ex);
            }
            return null;
        } finally {
            if (query != null) {
                query.close();
                query = null;
            }

            if (client != null) {
                client.release();
                client = null;
            }
        }

    }

    /**
     * Only an exact match of the clock app id is replaced; any other string, including null, comes
     * back unchanged because equals is called on the literal.
     */
    private static String replaceClockApp(String app) {
        if ("com.htc.android.worldclock".equals(app)) {
            if (HtcBuildFlag.Htc_DEBUG_flag) {
                Log.d(TAG, "Query with Clock, replace with Weather");
            }
            app = "com.htc.elroy.Weather";
        }
        return app;
    }
    
    /**
     * Expects a non-null string; its only caller passes non-empty codes. Trimming runs after the
     * quotes are doubled.
     */
    private static String saftSearchCharacters(String str)
    {
        //replace "'" -> "''" for prevent injection
        return str.replaceAll("'", "''").trim();
    }

    // doubles single quotes so a value can be placed inside a quoted selection; null stays null
    private static String escapeQuotes(String str)
    {
        // For example, O'Hare becomes O''Hare, which the provider reads back as the single quote
        // it stands for inside '...'.
        return str == null ? null : str.replace("'", "''");
    }
}
