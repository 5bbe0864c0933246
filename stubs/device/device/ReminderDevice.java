// Device stand-in: the reminder view resource package (com.htc.reminderview.res), whose id array ReminderResWrap reads.
package device;

import android.content.pm.PackageManager;

public class ReminderDevice {
    /** Installs com.htc.reminderview.res with its resource APK. */
    public static void install() throws PackageManager.NameNotFoundException {
        LockscreenDevice.installResourcePackage("com.htc.reminderview.res");
    }
}
