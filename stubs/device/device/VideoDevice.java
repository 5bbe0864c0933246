// Stand-in: the device's video widget resource package (com.htc.videowidget.res); its resources are built into the app's table.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class VideoDevice {
    public static final String RES_PACKAGE = "com.htc.videowidget.res";

    /** Installs com.htc.videowidget.res, whose Resources are the app's. */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(Device.packageInfo(RES_PACKAGE, null));
        ShadowPackageManager.resources.put(RES_PACKAGE, app.getResources());
    }
}
