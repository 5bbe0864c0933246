// Stand-in: the vendor framework's customization reader (com.htc.customization.HtcCustomizationReader).
package com.htc.customization;

public class HtcCustomizationReader {
    /** No customization data is stored, so the caller's default comes back. */
    public int readInteger(String key, int defaultValue) {
        return defaultValue;
    }
}
