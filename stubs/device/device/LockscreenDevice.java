// Device stand-in: the lock screen package (com.htc.lockscreen), whose PIN pad layout HtcPinKeyboard inflates.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class LockscreenDevice {
    /** Installs com.htc.lockscreen with its resource APK. */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(System.getProperty("device.dir", "target/device"));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.htc.lockscreen";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        info.applicationInfo.sourceDir = new File(dir, "com.htc.lockscreen.apk").getAbsolutePath();
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
