// Device stand-in: the calendar package (com.htc.calendar): its day view, opened for content://com.android.calendar/day-events-list/<millis>, the binding to its event service, and its holiday setting.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.PatternMatcher;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class CalendarDevice {
    public static final String PACKAGE = "com.htc.calendar";
    /** The intent that binds the calendar's event service. */
    public static final Intent EVENT_SERVICE = new Intent(PACKAGE + ".EVENT_SERVICE").setPackage(PACKAGE);

    /** Installs the day view and lets EVENT_SERVICE bind to the given service binder. */
    public static void install(IBinder eventService) throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName dayView = new ComponentName(PACKAGE, PACKAGE + ".DayEventsActivity");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(dayView);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataAuthority("com.android.calendar", null);
        filter.addDataPath("/day-events-list", PatternMatcher.PATTERN_PREFIX);
        pm.addIntentFilterForActivity(dayView, filter);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(EVENT_SERVICE,
                new ComponentName(PACKAGE, PACKAGE + ".EventService"), eventService);
    }

    /** The calendar's holiday setting: 0 none, 2 Japanese holidays, any other value lunar dates. */
    public static void setHolidayType(int type) {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "holiday_type", type);
    }
}
