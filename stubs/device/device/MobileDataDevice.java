// Stand-in: the device's vendor packages that open MobileNetwork's vendor route: com.htc.sense.hsp and the com.htc.mobiledata provider's package, signed alike.
package device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;

import static org.robolectric.Shadows.shadowOf;

public class MobileDataDevice {
    public static void install(Context context) {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.htc.mobiledata";
        provider.name = "com.htc.mobiledata.MobileDataProvider";
        provider.packageName = "com.htc.mobiledata";
        provider.exported = true;
        provider.enabled = true;
        install(context, "com.htc.sense.hsp", null);
        install(context, provider.packageName, provider);
    }

    private static void install(Context context, String packageName, ProviderInfo provider) {
        PackageInfo info = Device.packageInfo(packageName, null);
        // Both packages get this one fixed signature, so they match; a device's packages carry
        // their signing certificate instead.
        info.signatures = new Signature[] {new Signature("0a1b2c3d")};
        if (provider != null) {
            provider.applicationInfo = info.applicationInfo;
            info.providers = new ProviderInfo[] {provider};
        }
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
