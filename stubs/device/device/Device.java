// Device stand-in: boots the vendor device around the app under Robolectric and starts the app as the launcher does.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.SystemProperties;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.util.Arrays;

public class Device {
    public static DeviceAudioManager audioManager;

    /** Loads the vendor resource packages, installs the device's packages and its audio service. */
    public static void boot() {
        Application app = RuntimeEnvironment.getApplication();
        File[] apks = new File(System.getProperty("device.dir", "target/device")).listFiles((d, n) -> n.endsWith(".apk"));
        // com.htc goes first, so it gets package id 0x02 as on the device.
        Arrays.sort(apks, (a, b) -> a.getName().equals("com.htc.apk") ? -1 : b.getName().equals("com.htc.apk") ? 1 : a.compareTo(b));
        for (File apk : apks)
            app.getAssets().addAssetPath(apk.getAbsolutePath());

        install(app, "com.sonyericsson.soundenhancement", "Sony Sound Enhancement", null, null);
        install(app, "com.huawei.android.globaldolbyeffect", "Dolby Mobile",
                "com.android.dolbymobileaudioeffect.DolbyMobileAudioEffectService",
                "com.huawei.android.globaldolbyeffect.GlobalDolbyEffectActivity");
        install(app, "com.dolby", "Dolby Service", "com.dolby.DsService", null);
        install(app, "com.dolby.ds1appUI", "Dolby Digital Plus", null, "com.dolby.ds1appUI.MainActivity");

        audioManager = new DeviceAudioManager(app);
        setAudioService(app.getBaseContext());
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityPreCreated(Activity activity, Bundle state) { setAudioService(activity.getBaseContext()); }
            public void onActivityCreated(Activity activity, Bundle state) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    /** Switches the vendor UI structure, the row of array 0x020e0013 that screens take their theme from. */
    public static void setThemeStructure(int index) {
        SystemProperties.set("ro.htc.theme.structure", String.valueOf(index));
    }

    /** Starts the manifest's launcher activity, as a tap on the app's icon does. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static void setAudioService(Context contextImpl) {
        ((ShadowContextImpl) Shadow.extract(contextImpl)).setSystemService(Context.AUDIO_SERVICE, audioManager);
    }

    /** A device package as the package manager lists it, its code at sourceDir (null for none). */
    static PackageInfo packageInfo(String pkg, String sourceDir) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = sourceDir;
        return info;
    }

    private static void install(Context context, String pkg, String label, String service, String activity) {
        // These packages have no sourceDir, unlike packages on a device, whose application info
        // points at their installed APK; each also lists at most the one service and the one
        // activity passed in.
        PackageInfo info = packageInfo(pkg, null);
        info.applicationInfo.nonLocalizedLabel = label;
        if (service != null) {
            ServiceInfo si = new ServiceInfo();
            si.packageName = pkg;
            si.name = service;
            si.applicationInfo = info.applicationInfo;
            info.services = new ServiceInfo[] { si };
        }
        if (activity != null) {
            ActivityInfo ai = new ActivityInfo();
            ai.packageName = pkg;
            ai.name = activity;
            ai.applicationInfo = info.applicationInfo;
            ai.exported = true;
            info.activities = new ActivityInfo[] { ai };
        }
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
