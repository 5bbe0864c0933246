// Stand-in: the device's video widget resource package (com.htc.videowidget.res); its resources are built into the app's table.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class VideoDevice {
    public static final String RES_PACKAGE = "com.htc.videowidget.res";

    /** Installs com.htc.videowidget.res, whose Resources are the app's. */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = RES_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = RES_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        ShadowPackageManager.resources.put(RES_PACKAGE, app.getResources());
    }
}
