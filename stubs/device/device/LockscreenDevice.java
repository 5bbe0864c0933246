// Device stand-in: the lock screen package (com.htc.lockscreen), whose PIN pad layout HtcPinKeyboard inflates.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

public class LockscreenDevice {
    /** Installs com.htc.lockscreen with its resource APK. */
    public static void install() throws PackageManager.NameNotFoundException {
        installResourcePackage("com.htc.lockscreen");
    }

    /**
     * Installs a device package whose resources are the APK of the same name in the device folder; the package
     * manager serves that package's Resources.
     */
    static void installResourcePackage(String packageName) throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(System.getProperty("device.dir", "target/device"));
        PackageInfo info = Device.packageInfo(packageName, new File(dir, packageName + ".apk").getAbsolutePath());
        shadowOf(app.getPackageManager()).installPackage(info);
        ShadowPackageManager.resources.put(info.packageName, app.createPackageContext(info.packageName, 0).getResources());
    }
}
