// Stand-in: the vendor calendar's holiday settings (com.htc.util.calendar.holidays.HolidayUtils); the device shows no holidays.
package com.htc.util.calendar.holidays;

import android.content.Context;

public class HolidayUtils {
    /** 0 none, 2 Japanese holidays, any other value lunar dates. */
    public static int getHolidayType(Context context) {
        return 0;
    }
}
