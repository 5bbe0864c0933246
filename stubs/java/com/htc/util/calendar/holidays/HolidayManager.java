// Stand-in: the vendor calendar's holiday engine (com.htc.util.calendar.holidays.HolidayManager); knows no holidays.
package com.htc.util.calendar.holidays;

import android.content.Context;

public class HolidayManager {
    private static HolidayManager sInstance;

    public static synchronized HolidayManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HolidayManager();
        }
        return sInstance;
    }

    /** The holiday or lunar text of a day (month 0-11), never null. */
    public String getHoliday(int year, int month, int day) {
        return "";
    }
}
