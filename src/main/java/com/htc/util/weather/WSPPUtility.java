/*
 * Serves weather data requests from a sync provider's content table, which acts as a cache.
 * request() resolves the system current location when needed, reads the cached row matching the
 * request's type and params through _getCacheData, and records the request through
 * _addRequestInDatabase. It then uses the auto-sync setting and the row's age to decide whether to
 * start the sync service. Each database helper first checks that the provider resolves, uses its
 * own unstable client, and releases it and any cursor in finally, so any exception becomes a null
 * or false result. The settings helpers read system settings and write a default back when a value
 * is absent or unparsable.
 */
package com.htc.util.weather;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.htc.customization.HtcCustomizationManager;
import com.htc.customization.HtcCustomizationReader;
import com.htc.htcjavaflag.HtcBuildFlag;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WSPPUtility {
    private static final boolean LOG_FLAG = HtcBuildFlag.Htc_DEBUG_flag;
    private static final String TAG = "WSPPUtility";

    /**
     * Static final, so the tablet check runs once during class initialization; a later change to
     * the device-type customization is seen only in a new process.
     */
    private static final String DEFAULT_getWeatherByCity = isTabletDevice() ? "http://htctablet.accu-weather.com/widget/htctablet/weather-data.asp" : "http://htc2.accu-weather.com/widget/htc2/weather-data.asp";

    private static final String DEFAULT_getWeatherByGeo = isTabletDevice() ? "http://htctablet.accu-weather.com/widget/htctablet/weather-data.asp" : "http://htc2.accu-weather.com/widget/htc2/weather-data.asp";

    /**
     * Every database helper here and the install check go through this one URI.
     */
    public static final Uri URI_DATA = Uri.parse("content://com.htc.sync.provider.weather/data");

    /**
     * Upserts the request row. If a row matches the key, only lastRequest is refreshed; otherwise
     * a row with type, param1, param2 and lastRequest is inserted. Failure is only logged, never
     * thrown to the caller.
     */
    private static void _addRequestInDatabase(final Context context, final WSPRequest req) {
        if(context == null || req == null) {
            return;
        }

        if(!isWeatherSyncProviderInstalled(context.getContentResolver())) {
            return;
        }

        final String where = generateWeatherRequestDbWhereCondition(req.getType(), req.getParam1(), req.getParam2());

        boolean success = true;

        final ContentValues values = new ContentValues();
        values.put(TABLE_DATA_COLUMNS.lastRequest.name(), System.currentTimeMillis());

        ContentProviderClient client = null;
        try {
            client = context.getContentResolver().acquireUnstableContentProviderClient(URI_DATA);

            if(_hasRequested(context, where)) {
                // An update that touches zero rows counts as a failure.
                success = client.update(URI_DATA, values, where, null) > 0;
            } else {
                values.put(TABLE_DATA_COLUMNS.type.name(), req.getType());
                values.put(TABLE_DATA_COLUMNS.param1.name(), req.getParam1());
                values.put(TABLE_DATA_COLUMNS.param2.name(), req.getParam2());
                // insert returns the new row's Uri; a null result counts as a failure.
                success = null != client.insert(URI_DATA, values);
            }

        } catch(final Exception e) {
            if(HtcBuildFlag.Htc_DEBUG_flag) {
                Log.w(TAG, "_addRequestInDatabase() - Catch Exception: ", e);
            }
            success = false;
        } finally {
            if(client != null) {
                client.release();
            }
        }

        if(!success) {
            Log.w(TAG, "adding request is failed, request: " + req.toDebugInfo());
        }

    }

    /**
     * For current-location requests (type 1), curLoc must be non-null, because it is dereferenced
     * without a check; request() guarantees this. The row found is dropped unless it matches
     * curLoc, and the location is recorded on req either way.
     */
    private static WSPPData _getCacheData(final Context context, final WSPRequest req, final WeatherLocation curLoc) {
        if(context == null || req == null) {
            return null;
        }

        if(!isWeatherSyncProviderInstalled(context.getContentResolver())) {
            return null;
        }

        final String where = generateWeatherRequestDbWhereCondition(req.getType(), req.getParam1(), req.getParam2());

        WSPPData ret = null;
        ContentProviderClient client = null;
        Cursor c = null;
        try {
            client = context.getContentResolver().acquireUnstableContentProviderClient(URI_DATA);

            c = client.query(URI_DATA, WSPPData.getProjection(), where, null, null);

            // When several rows match the key, only the first one is used.
            if(c != null && c.getCount() > 0 && c.moveToFirst()) {
                ret = new WSPPData(c);
            } else {
                ret = null;
            }

        } catch(final Exception e) {
            if(HtcBuildFlag.Htc_DEBUG_flag) {
                Log.w(TAG, "_getCacheData() - Catch Exception: ", e);
            }
            ret = null;
        } finally {
            if(c != null) {
                c.close();
            }

            if(client != null) {
                client.release();
            }
        }

        // request type 1: current location
        if(1 == req.getType()) {

            // Both coordinates go through trimLatitude, which cuts the fraction to three digits.
            // For example, "25.0478123" becomes "25.047", so small coordinate jitter still matches
            // the cached row.
            final String curLocLatTrim = trimLatitude(curLoc.getLatitude());
            final String curLocLngTrim = trimLatitude(curLoc.getLongitude());

            if(null != ret) {
                // if any location name part exists, the names must match
                if(ret.getCurLocName().length() > 0 || ret.getCurLocState().length() > 0 || ret.getCurLocCountry().length() > 0 || curLoc.getName().length() > 0 || curLoc.getState().length() > 0 || curLoc.getCountry().length() > 0) {
                    if(!curLoc.getName().equals(ret.getCurLocName()) || !curLoc.getState().equals(ret.getCurLocState()) || !curLoc.getCountry().equals(ret.getCurLocCountry())) {
                        ret = null;
                    }
                }
                // if not, the trimmed latitude and longitude must match
                else if(!curLocLatTrim.equals(ret.getCurLocLatTrim()) || !curLocLngTrim.equals(ret.getCurLocLngTrim())) {
                    ret = null;
                }
            }

            // Runs even when ret is null, so the request still carries the raw and trimmed
            // coordinates, the names and the timezone.
            req.setReqCurLoc(curLoc.getLatitude(), curLoc.getLongitude(), curLocLatTrim, curLocLngTrim, curLoc.getName(), curLoc.getState(), curLoc.getCountry(), curLoc.getTimezoneId(), ret);
        }

        return ret;
    }

    /**
     * Uses only the first stored location and logs when there are more. Returns null when there is
     * none or when the latitude or longitude is null or empty. Otherwise it fills a null name,
     * state, country or timezone with "" so later comparisons never see null.
     */
    private static WeatherLocation _getCurrentLocation(final Context context) {
        final String packageName = "com.htc.htclocationservice";
        final WeatherLocation[] curLoc = WeatherUtility.loadLocations(context.getContentResolver(), packageName);

        if(null == curLoc || curLoc.length < 1) {
            return null;
        }

        if(curLoc.length > 1) {
            Log.w(TAG, "_getCurrentLocation: curLoc.length:" + curLoc.length);
        }

        WeatherLocation ret;

        ret = curLoc[0];

        if(null == ret
                || null == ret.getLatitude() || ret.getLatitude().length() < 1 || null == ret.getLongitude() || ret.getLongitude().length() < 1) {
            ret = null;
        } else {
            if(null == ret.getName()) {
                ret.setName("");
            }
            if(null == ret.getState()) {
                ret.setState("");
            }
            if(null == ret.getCountry()) {
                ret.setCountry("");
            }
            if(null == ret.getTimezoneId()) {
                ret.setTimezoneId("");
            }
        }

        return ret;
    }

    /**
     * Projects only _id, because only the presence of at least one matching row matters. Any
     * failure returns false, which makes _addRequestInDatabase insert a row rather than update
     * one.
     */
    private static boolean _hasRequested(final Context context, final String where) {
        if(context == null) {
            return false;
        }

        if(!isWeatherSyncProviderInstalled(context.getContentResolver())) {
            return false;
        }

        boolean ret = false;
        ContentProviderClient client = null;
        Cursor c = null;
        try {
            client = context.getContentResolver().acquireUnstableContentProviderClient(URI_DATA);

            c = client.query(URI_DATA, new String[]{TABLE_DATA_COLUMNS._id.name()}, where, null, null);

            if(c != null && c.getCount() > 0) {
                ret = true;
            } else {
                ret = false;
            }

        } catch(final Exception e) {
            if(HtcBuildFlag.Htc_DEBUG_flag) {
                Log.w(TAG, "_hasRequested() - Catch Exception: ", e);
            }
            ret = false;
        } finally {
            if(c != null) {
                c.close();
            }

            if(client != null) {
                client.release();
            }
        }

        return ret;

    }

    /**
     * Sends two broadcasts, both requiring the same permission. The first carries the data object
     * under category data.toString(); the second is a widget trigger whose extra holds that same
     * category string. checkMaxAvailableIndex runs before the category string is taken.
     */
    public static void broadcastDataIntent(final Context context, final WSPPData data) {
        if(data == null) {
            Log.w(TAG, "can not broadcast data intent because of a null data object");
            return;
        }
        data.checkMaxAvailableIndex();
        final String category = data.toString();

        final Intent dataIntent = new Intent("com.htc.sync.provider.weather.result");
        dataIntent.addCategory(category);
        dataIntent.putExtra("data", data);
        context.sendBroadcast(dataIntent, "htc.permission.weather.USE_DATA");

        if(LOG_FLAG) {
            Log.i(TAG, "broadcast data intent, category: " + category);
        }

        final Intent triggerIntent = new Intent("com.htc.sync.provider.weather.trigger.weatherwidget");
        triggerIntent.addCategory("trigger_widget_update");
        triggerIntent.putExtra("data", category);
        context.sendBroadcast(triggerIntent, "htc.permission.weather.USE_DATA");

        if(LOG_FLAG) {
            Log.i(TAG, "broadcast trigger widget intent, category: trigger_widget_update, Extra: " + category);
        }
    }

    public static WSPRequest generateWSPReqestForCurrentLocation() {
        final WSPRequest req = new WSPRequest();
        req.setTypeCurrentLocation();
        return req;
    }

    /**
     * Type is always matched. Type 3 also matches param1 and param2, type 2 matches param1, and
     * any other type matches on type alone, so all requests of such a type share one row. For
     * example, type 2 with "Taipei" gives "type = 2 AND param1 = 'Taipei'". For type 3,
     * String.valueOf turns a null param into the text "null".
     */
    public static String generateWeatherRequestDbWhereCondition(final int reqType, final String reqParam1, final String reqParam2) {
        String where;

        where = TABLE_DATA_COLUMNS.type.name() + " = " + reqType;

        if(reqType == 3) {
            where += " AND " + TABLE_DATA_COLUMNS.param1.name() + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(reqParam1)) + " AND " + TABLE_DATA_COLUMNS.param2.name() + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(reqParam2));

        } else if(reqType == 2) {
            where += " AND " + TABLE_DATA_COLUMNS.param1.name() + " = " + DatabaseUtils.sqlEscapeString(reqParam1);
        }

        return where;
    }

    /**
     * The setting holds milliseconds. Long.parseLong throws NumberFormatException for a null or
     * non-numeric value; in that case the default is stored and 60*60*1000 = 3600000 is returned,
     * the same value that setDefaultAutoSyncFrequency writes.
     */
    public static long getAutoSyncFrequency(final Context context) {

        long dataValidTime = 0;

        try {
            dataValidTime = Long.parseLong(Settings.System.getString(context.getContentResolver(), "com.htc.sync.provider.weather.setting.autosyncfrequency"));

        } catch(final NumberFormatException e) {
            setDefaultAutoSyncFrequency(context);
            dataValidTime = 60 * 60 * 1000;
        }

        return dataValidTime;
    }

    /**
     * A null or empty setting stores the default "c" and returns it.
     */
    public static String getTemperatureUnit(final Context context) {
        String output = Settings.System.getString(context.getContentResolver(), "com.htc.sync.provider.weather.setting.temperatureunit");

        if(output == null || output.length() == 0) {
            setDefaultTemperatureUnit(context);
            output = "c";
        }

        return output;
    }

    /**
     * Returns an account only when exactly one of this type exists; zero or several accounts give
     * null.
     */
    public static Account getWeatherSyncAccount(final Context context) {
        final AccountManager manager = AccountManager.get(context);
        final Account[] accounts = manager.getAccountsByType("com.htc.sync.provider.weather");

        Account account;
        if(accounts != null && accounts.length == 1) {
            account = accounts[0];
        } else {
            account = null;
        }

        return account;
    }

    /**
     * Without a single sync account this returns false, so request() never triggers a sync.
     */
    public static boolean isSyncAutomatically(final Context context) {
        final Account account = getWeatherSyncAccount(context);
        final boolean autoSync;
        if(account == null) {
            Log.w(TAG, "can't get weather sync account");
            autoSync = false;
        } else {
            autoSync = ContentResolver.getSyncAutomatically(account, "com.htc.sync.provider.weather");
        }

        return autoSync;
    }

    /**
     * Reads device_type with a default of 1. Only the value 2 counts as a tablet, and a missing
     * manager or reader gives false.
     */
    private static boolean isTabletDevice() {
        final HtcCustomizationManager ctm = HtcCustomizationManager.getInstance();

        if(ctm != null) {
            final HtcCustomizationReader reader = ctm.getCustomizationReader("System", 1, false);
            if(reader != null) {
                final int deviceType = reader.readInteger("device_type", 1);

                // device type 2: tablet
                if(deviceType == 2) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A missing setting is treated as "off"; only the exact string "on" returns true.
     */
    public static boolean isWSPCurrentLocationFlagOn(final Context context) {
        String value = WeatherUtility.loadSetting(context.getContentResolver(), "com.htc.sync.provider.weather", "curLocFlag");
        if(value == null) {
            value = "off";
        }

        return value.equals("on");
    }

    /**
     * Tests for the provider by acquiring a client for URI_DATA and releasing it at once. A null
     * client means no provider resolves that authority.
     */
    public static boolean isWeatherSyncProviderInstalled(final ContentResolver resolver) {
        final ContentProviderClient client = resolver.acquireUnstableContentProviderClient(URI_DATA);
        boolean isInstalled;
        if(client != null) {
            client.release();
            isInstalled = true;
        } else {
            Log.e(TAG, "WeatherSyncProvider is not installed!");
            isInstalled = false;
        }

        return isInstalled;
    }

    /**
     * Returns the cached row even when it is due for refresh, or null when there is none.
     * Triggering a sync does not change the returned value.
     */
    public static WSPPData request(final Context context, final WSPRequest req) {
        if(context == null || req == null) {
            throw new IllegalArgumentException("Context or WSPRequest can not be null");
        }

        if(LOG_FLAG) {
            Log.d(TAG, "EVENT - REQUEST, req: " + req.toString());
        }

        final boolean isReqCurLoc = 1 == req.getType();

        WeatherLocation sysCurLoc = null;
        if(isReqCurLoc) {

            // need to get sys cur loc first, otherwise, won't work
            sysCurLoc = _getCurrentLocation(context);
            // Returning here skips both recording the request and any sync.
            if(sysCurLoc == null) {
                Log.w(TAG, "request cur loc, but there is no sys cur");
                return null;
            }
        }

        // look up cached data
        WSPPData cache = _getCacheData(context, req, sysCurLoc);

        // add request in database
        _addRequestInDatabase(context, req);

        // cache status
        boolean autoSync = isSyncAutomatically(context);
        // The cache is read before the request row is upserted, so the first request for a key
        // finds no row and reports no cache.
        boolean hasCache = cache != null;
        boolean isDueCache = false;
        if(hasCache) {
            // get auto-sync frequency to decide the valid time of cache data
            final long dataValidTime = getAutoSyncFrequency(context);
            // check is data due or not
            final long now = System.currentTimeMillis();
            final long lastUpdate = cache.getLastUpdate();
            // Due when the last update is strictly older than the validity window. Example:
            // frequency 3600000, now 10000000, lastUpdate 6000000; 6000000 < 6400000, so the row
            // is due. A lastUpdate exactly at the boundary is not due.
            isDueCache = lastUpdate < (now - dataValidTime);
            // output log
            final SimpleDateFormat formater = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
            if(LOG_FLAG) {
                Log.d(TAG, "req " + req.toString() + " cache at: " + formater.format(new Date(lastUpdate)) + ", " + isDueCache);
            }
        }

        // A fresh cached current location is rebroadcast only while the flag is on. The flag is
        // cleared before the broadcast, so later requests do not rebroadcast until something sets
        // it to "on" again.
        if(isReqCurLoc && hasCache && !isDueCache) {
            if(isWSPCurrentLocationFlagOn(context)) {
                // turn the flag off
                turnOffWSPCurrentLocationFlag(context);
                // broadcast data to all data receivers
                broadcastDataIntent(context, cache);
            }
        }

        // With auto-sync off, nothing is triggered, even when there is no cache at all.
        boolean needToSync = autoSync && (!hasCache || isDueCache);

        if(LOG_FLAG) {
            Log.v(TAG, "req info: " + req.toDebugInfo() + ", cache:" + hasCache + ", due:" + isDueCache + ", auto:" + autoSync + ", trigger:" + needToSync);
        }

        // if no data or data due, perform sync immediately
        if(needToSync) {
            // Source 1 always passes the check in triggerSyncService, so the service is started
            // with this single request and no category.
            triggerSyncService(context, null, new WSPRequest[]{req}, 1);
        }

        return cache;
    }

    /**
     * Stores the same value that getAutoSyncFrequency falls back to, so the next read parses it.
     */
    public static void setDefaultAutoSyncFrequency(final Context context) {
        Log.w(TAG, "no customization data - auto sync frequency, set default value");
        Settings.System.putString(context.getContentResolver(), "com.htc.sync.provider.weather.setting.autosyncfrequency", "3600000");
    }

    public static void setDefaultTemperatureUnit(final Context context) {
        Log.w(TAG, "no customization data - temperature unit, set default value");
        Settings.System.putString(context.getContentResolver(), "com.htc.sync.provider.weather.setting.temperatureunit", "c");
    }

    /**
     * Starts the sync service unless the source is 2 with a null or empty request array. Source 2
     * also sends the location broadcast in every case. For example, source 2 with null requests
     * only broadcasts, while source 1 with null starts the service without a requests extra.
     * setPackage limits the service intent to that one package.
     */
    public static void triggerSyncService(final Context context, final String categoryName, final WSPRequest[] requests, final int source) {
        // source 2 without requests skips the sync service
        if(2 != source || requests != null && requests.length >= 1) {
            final Intent intent = new Intent("com.htc.sync.provider.weather.SyncService");

            if(categoryName != null) {
                intent.putExtra("categoryName", categoryName);
            }

            if(requests != null) {
                intent.putExtra("requests", requests);
            }

            intent.putExtra("source", source);
            intent.setPackage("com.htc.sync.provider.weather");

            context.startService(intent);
        }

        // source 2: also notify the location auto-setting
        if(2 == source) {
            context.sendBroadcast(new Intent("com.htc.app.autosetting.location"));
        }
    }

    /**
     * Splits on a literal dot and trims only when there are exactly two parts. A longer fraction
     * is cut to three digits, a shorter one is kept ("121.5" stays "121.5"), and input with no dot
     * or several dots comes back unchanged. split drops trailing empty strings, so "25." gives one
     * part and is returned as is.
     */
    public static String trimLatitude(final String latitude) {
        String retStr = latitude;
        final String[] sepLatitude = latitude.split("[.]");
        if(2 == sepLatitude.length) {
            if(sepLatitude[1].length() > 3) {
                sepLatitude[1] = sepLatitude[1].substring(0, 3);
            }
            retStr = sepLatitude[0] + "." + sepLatitude[1];
        }

        return retStr;
    }

    /**
     * Inserts or updates the flag to "off"; isWSPCurrentLocationFlagOn then reports false.
     */
    public static void turnOffWSPCurrentLocationFlag(final Context context) {
        WeatherUtility.insertOrUpdateSetting(context.getContentResolver(), "com.htc.sync.provider.weather", "curLocFlag", "off");
    }

    /**
     * name() of each constant is used as the column string in where clauses and ContentValues, so
     * renaming a constant changes the column it addresses.
     */
    public enum TABLE_DATA_COLUMNS {
        // for request
        _id, // auto created primary key

        type, param1, param2, // type and param as key

        /**
         * lastRequest is written on every request, while lastUpdate is what request() compares
         * against the sync frequency.
         */
        lastRequest,

        lastUpdate,

        curTempC, curTempF, curConditionId,

        fstName, fstDate, fstConditionId, fstHighTempC, fstHighTempF, fstLowTempC, fstLowTempF,

        // for current location
        curLocLat, curLocLng, curLocLatTrim, curLocLngTrim, curLocName, curLocState, curLocCountry, curLocTimezoneId,

        cityLocalTime, cityLatitude, cityLongitude, cityTimeZone, cityWebURL, dayLightFlag, curFeelTempC,
        curFeelTempF, curHumidity, curWinddirection, curWindspeed, curVisibility, fstSunrise, fstSunset, fstFeelHighTempC, fstFeelHighTempF,
        fstFeelLowTempC, fstFeelLowTempF, fstNightFeelHighTempC, fstNightFeelHighTempF, fstNightFeelLowTempC, fstNightFeelLowTempF, fstNightConditionId, fstNightHighTempC, fstNightHighTempF,
        fstNightLowTempC, fstNightLowTempF, fstPrecip, fstNightPrecip, hourName, hourConditionId, hourTempC, hourTempF, hourFeelTempC,
        hourFeelTempF, hourPrecip,
        // for time zone
        timeZoneAbbreviation, currentSetTimezone
    }
}
