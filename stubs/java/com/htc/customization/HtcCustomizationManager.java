// Stand-in: the vendor framework's customization manager (com.htc.customization.HtcCustomizationManager).
package com.htc.customization;

public class HtcCustomizationManager {
    private static final HtcCustomizationManager sInstance = new HtcCustomizationManager();

    public static HtcCustomizationManager getInstance() {
        return sInstance;
    }

    /** A device without customization data: every reader falls back to the defaults. */
    public HtcCustomizationReader getCustomizationReader(String name, int type, boolean system) {
        return new HtcCustomizationReader();
    }
}
