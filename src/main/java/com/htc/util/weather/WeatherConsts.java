/*
 * Declares a content URI and three enums listing the identifiers for location, location-list and
 * setting columns.
 */
package com.htc.util.weather;

import android.net.Uri;

public class WeatherConsts {
    public static final Uri CONTENT_URI = Uri.parse("content://com.htc.provider.weather");

    public enum LOCATION_COLUMN_NAME {
        _id, app, type, code, name, state, country, latitude, longitude, timezone, timezoneId
    }

    public enum LOCATION_LIST_COLUMN_NAME {
        _id, code, name, state, country, latitude, longitude, timezone, timezoneId
    }

    public enum SETTING_COLUMN_NAME {
        _id, app, key, value
    }
}
