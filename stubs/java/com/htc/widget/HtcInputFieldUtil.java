// Stand-in: the vendor framework's input field helpers (com.htc.widget.HtcInputFieldUtil).
package com.htc.widget;

public class HtcInputFieldUtil {
    /** XML modes 0 (light), 1 (dark), 2 (transparent) map to the same modes; others to 0. */
    public static int mapXMLMode(int xmlMode) {
        return (xmlMode == 1 || xmlMode == 2) ? xmlMode : 0;
    }

    /** The text appearance of a mode: inverse on the dark field, small on the transparent one. */
    public static int getDefaultFontStyleByMode(int mode) {
        switch (mode) {
            case 1: return android.R.style.TextAppearance_Material_Inverse;
            case 2: return android.R.style.TextAppearance_Material_Small;
            default: return android.R.style.TextAppearance_Material_Medium;
        }
    }
}
