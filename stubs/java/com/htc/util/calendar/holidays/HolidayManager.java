// Stand-in: the vendor calendar's holiday engine (com.htc.util.calendar.holidays.HolidayManager); Japan's fixed-date holidays and lunar days.
package com.htc.util.calendar.holidays;

import android.content.Context;
import android.icu.util.ChineseCalendar;

import java.util.GregorianCalendar;
import java.util.Locale;

public class HolidayManager {
    // Japan's fixed-date public holidays: month (1-12) and day, then the name
    private static final String[] JAPAN_HOLIDAYS = {"0101元日", "0211建国記念の日", "0223天皇誕生日", "0429昭和の日",
            "0503憲法記念日", "0504みどりの日", "0505こどもの日", "0811山の日", "1103文化の日", "1123勤労感謝の日"};
    private final Context mContext;

    private HolidayManager(Context context) {
        mContext = context;
    }

    public static HolidayManager getInstance(Context context) {
        return new HolidayManager(context);
    }

    /** The holiday or lunar text of a day (month 0-11), never null. */
    public String getHoliday(int year, int month, int day) {
        int type = HolidayUtils.getHolidayType(mContext);
        if (type == 2) {
            String date = String.format(Locale.ROOT, "%02d%02d", month + 1, day);
            for (String holiday : JAPAN_HOLIDAYS) {
                if (holiday.startsWith(date)) {
                    return holiday.substring(4);
                }
            }
            return "";
        }
        if (type == 0) {
            return "";
        }
        // The lunar day (初一 to 三十); its first day names the month instead (正月 to 臘月, 閏 for a leap month)
        ChineseCalendar lunar = new ChineseCalendar(new GregorianCalendar(year, month, day).getTime());
        int lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        if (lunarDay == 1) {
            String leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "閏" : "";
            return leap + "正二三四五六七八九十冬臘".charAt(lunar.get(ChineseCalendar.MONTH)) + "月";
        }
        if (lunarDay % 10 == 0) {
            return "初二三".charAt(lunarDay / 10 - 1) + "十";
        }
        return "初十廿".charAt(lunarDay / 10) + "" + "一二三四五六七八九".charAt(lunarDay % 10 - 1);
    }
}
