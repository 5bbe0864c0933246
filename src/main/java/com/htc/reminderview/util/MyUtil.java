package com.htc.reminderview.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class MyUtil {
    /**
     * The resources of the reminder resource package, or null when it is not installed.
     */
    public static Resources getResourceFormResApp(Context context) {
        try {
            return context.getPackageManager().getResourcesForApplication("com.htc.reminderview.res");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
