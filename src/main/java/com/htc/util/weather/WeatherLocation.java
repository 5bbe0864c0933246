/*
 * Mutable holder for one location's values, filled field by field through setters with no checks.
 * Fields that are never set keep their Java defaults: 0, false or null. Coordinates and time zone
 * values are kept as the strings given, not parsed, so callers convert them when they need
 * numbers.
 */
package com.htc.util.weather;

/**
 * One location row of the weather provider.
 */
public class WeatherLocation {
    private int mId;
    private boolean mCustomLocation;
    /**
     * Every value here is stored exactly as passed in, including null.
     */
    private String mCode, mName, mState, mCountry, mLatitude, mLongitude, mTimezone, mTimezoneId, mApp;

    public void setId(int id) {
        mId = id;
    }

    public void setCustomLocation(boolean customLocation) {
        mCustomLocation = customLocation;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setState(String state) {
        mState = state;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public void setLatitude(String latitude) {
        // No range or format check is made, so any string is accepted as a latitude.
        mLatitude = latitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public void setTimezone(String timezone) {
        mTimezone = timezone;
    }

    public void setTimezoneId(String timezoneId) {
        mTimezoneId = timezoneId;
    }

    public void setApp(String app) {
        mApp = app;
    }

    public String getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    public String getState() {
        return mState;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public String getTimezoneId() {
        return mTimezoneId;
    }
}
