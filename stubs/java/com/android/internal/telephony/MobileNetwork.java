// Stand-in: the vendor framework's telephony MobileNetwork (com.android.internal.telephony), reached by reflection from com.htc.telephony.MobileNetwork.
package com.android.internal.telephony;

import android.content.Context;

import java.util.HashMap;

public class MobileNetwork {
    // The last values written, per value type and selection
    private static final HashMap<String, Object[]> sValues = new HashMap<String, Object[]>();

    public static class Selection {
        public Long slot;
        public Integer phoneType;

        public Selection(Object parts) {
            slot = (Long) part(parts, 0);
            phoneType = (Integer) part(parts, 1);
        }
    }

    public static class Setting {
        public Boolean value;
        public Boolean grayOut;
        public Boolean hide;

        public Setting(Object parts) {
            value = (Boolean) part(parts, 0);
            grayOut = (Boolean) part(parts, 1);
            hide = (Boolean) part(parts, 2);
        }
    }

    private static Object part(Object parts, int index) {
        Object[] array = (Object[]) parts;
        return (array != null) && (array.length > index) ? array[index] : null;
    }

    // A null selection, or one of no slot and no phone type, is all SIMs' key; the data path is one per device, its selection is the value written
    private static String key(Selection slotNphone, String type) {
        return (slotNphone == null) || ((slotNphone.slot == null) && (slotNphone.phoneType == null)) || "dataPath".equals(type) ? type : type + ":" + slotNphone.slot + "+" + slotNphone.phoneType;
    }

    private static Object[] read(String key, Object[] fallback) {
        synchronized (sValues) {
            Object[] values = sValues.get(key);
            return (values != null) ? values.clone() : fallback;
        }
    }

    public static Object[] getValue(Context context, Selection slotNphone, String type) {
        return read(key(slotNphone, type), new Object[] {new Setting(new Object[] {false})});
    }

    public static Object[] getValueAsMenu(Context context, Selection slotNphone, String type) {
        return read(key(slotNphone, type), new Object[] {new Object[] {"Mobile data", null}});
    }

    public static Object[] getValueAsGivenClass(Context context, Selection slotNphone, String type, Class objectType) {
        return read(key(slotNphone, type), new Object[] {new Selection(new Object[] {0L, null})});
    }

    public static Throwable setValue(Context context, Selection slotNphone, String type, Object[] values, String privilege) {
        synchronized (sValues) {
            if (values == null) {
                sValues.remove(key(slotNphone, type));
            } else {
                sValues.put(key(slotNphone, type), values.clone());
            }
        }
        return null;
    }
}
