package com.htc.android.home.view;

/**
 * Holds the weather texts a display shows.
 */
public class WeatherTimeKeeper {
    public static class WeatherInfo {
        public boolean mIsLocationEnabled;
        public boolean mIsAutoSync;
        public CharSequence mText;
        public CharSequence mText2;
        public CharSequence mText3;
    }
}
