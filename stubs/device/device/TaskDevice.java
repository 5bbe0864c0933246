// Device stand-in: the task widget package (com.htc.taskwidget), whose list item layout and icons TaskListItem reads.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

public class TaskDevice {
    /**
     * Installs the package with its resource APK. On the device the vendor resources (com.htc, id 0x02) are system
     * resources, in every package's resource table, so they are added to the system assets that package contexts
     * made from now on start with.
     */
    public static void install() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(System.getProperty("device.dir", "target/device"));
        ApkAssets htc = ApkAssets.loadFromPath(new File(dir, "com.htc.apk").getAbsolutePath());
        AssetManager.getSystem().setApkAssets(new ApkAssets[] { htc }, true);
        shadowOf(app.getPackageManager()).installPackage(
                Device.packageInfo("com.htc.taskwidget", new File(dir, "com.htc.taskwidget.apk").getAbsolutePath()));
    }
}
