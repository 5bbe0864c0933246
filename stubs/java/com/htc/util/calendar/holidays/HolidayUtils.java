// Stand-in: the vendor calendar's holiday settings (com.htc.util.calendar.holidays.HolidayUtils); the type is the device's system setting holiday_type.
package com.htc.util.calendar.holidays;

import android.content.Context;
import android.provider.Settings;

public class HolidayUtils {
    /** 0 none, 2 Japanese holidays, any other value lunar dates. */
    public static int getHolidayType(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "holiday_type", 0);
    }
}
