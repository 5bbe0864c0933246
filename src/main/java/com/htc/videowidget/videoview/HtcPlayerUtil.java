/*
 * Loads and caches, in a static field, the Resources of the separate "com.htc.videowidget.res"
 * package.
 */
package com.htc.videowidget.videoview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class HtcPlayerUtil {
    // share the VP resources instance
    private static Resources mResources = null;


    public static Resources getResource(Context context) {
        // After a failed lookup the field stays null, so the next call tries again. A null context
        // returns whatever is cached, possibly null.
        if (mResources == null && context != null) {
            try {
                mResources = context.getPackageManager().getResourcesForApplication("com.htc.videowidget.res");
            } catch (PackageManager.NameNotFoundException e) {
                mResources = null;
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                mResources = null;
            }
        }
        return mResources;
    }
}
