/*
 * Caches one weather provider row as strings, one slot per TABLE_DATA_COLUMNS constant, indexed by
 * ordinal. The cursor constructor fills each slot whose column the cursor has. getProjection names
 * every constant in the same order, so a query built with it fills all slots. Absent values read
 * back as empty strings. checkMaxAvailableIndex must be called to set the forecast index; until
 * then it stays -1. Parcelling writes the slot array and the index and reads them back in that
 * order.
 */
package com.htc.util.weather;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.htc.util.weather.WSPPUtility.TABLE_DATA_COLUMNS;

/**
 * One cached row of the weather sync provider's data table. Forecast columns (fst*) hold one
 * entry per day, separated by ';'.
 */
public class WSPPData implements Parcelable {
    /**
     * The enum's declaration order fixes both the projection order and the slot that each value
     * lands in.
     */
    private static final TABLE_DATA_COLUMNS[] COLUMNS = TABLE_DATA_COLUMNS.values();

    private final String[] mValues;
    /**
     * -1 means no forecast day is available or the index has not been computed.
     */
    private int mMaxAvailableIndex = -1;

    public WSPPData(Cursor c) {
        mValues = new String[COLUMNS.length];
        for (int i = 0; i < COLUMNS.length; i++) {
            final int index = c.getColumnIndex(COLUMNS[i].name());
            // getColumnIndex returns -1 for a column missing from the cursor, and that slot stays
            // null.
            if (index > -1) {
                mValues[i] = c.getString(index);
            }
        }
    }

    private WSPPData(String[] values, int maxAvailableIndex) {
        mValues = values;
        mMaxAvailableIndex = maxAvailableIndex;
    }

    public static String[] getProjection() {
        final String[] projection = new String[COLUMNS.length];
        for (int i = 0; i < COLUMNS.length; i++) {
            projection[i] = COLUMNS[i].name();
        }
        return projection;
    }

    private String get(TABLE_DATA_COLUMNS column) {
        final String value = mValues[column.ordinal()];
        // Turning null into an empty string spares callers a null check and makes missing forecast
        // columns count as zero days.
        return value == null ? "" : value;
    }

    public String getCurLocName() {
        return get(TABLE_DATA_COLUMNS.curLocName);
    }

    public String getCurLocState() {
        return get(TABLE_DATA_COLUMNS.curLocState);
    }

    public String getCurLocCountry() {
        return get(TABLE_DATA_COLUMNS.curLocCountry);
    }

    public String getCurLocLatTrim() {
        return get(TABLE_DATA_COLUMNS.curLocLatTrim);
    }

    public String getCurLocLngTrim() {
        return get(TABLE_DATA_COLUMNS.curLocLngTrim);
    }

    public long getLastUpdate() {
        try {
            // An empty or non-numeric value gives 0 instead of an exception.
            return Long.parseLong(get(TABLE_DATA_COLUMNS.lastUpdate));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The last forecast day for which every forecast column has an entry. */
    public void checkMaxAvailableIndex() {
        // Starting at the largest int lets the first forecast column set the count.
        int days = Integer.MAX_VALUE;
        for (TABLE_DATA_COLUMNS column : COLUMNS) {
            if (column.name().startsWith("fst")) {
                final String value = get(column);
                // The limit of -1 keeps trailing empty entries, so "a;b;" counts 3. An empty
                // column counts 0, which brings the index down to -1.
                days = Math.min(days, value.length() == 0 ? 0 : value.split(";", -1).length);
            }
        }
        // For example, forecast columns holding 3 and 5 entries give days = 3 and an index of 2.
        mMaxAvailableIndex = days - 1;
    }

    /** The request key: type and params of the row. */
    @Override
    public String toString() {
        // For example, type 2 with param1 X and an empty param2 gives "2_X_".
        return get(TABLE_DATA_COLUMNS.type) + "_" + get(TABLE_DATA_COLUMNS.param1) + "_"
                + get(TABLE_DATA_COLUMNS.param2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(mValues);
        dest.writeInt(mMaxAvailableIndex);
    }

    public static final Parcelable.Creator<WSPPData> CREATOR = new Parcelable.Creator<WSPPData>() {
        @Override
        public WSPPData createFromParcel(Parcel in) {
            // The array is read first and then the index, matching writeToParcel.
            return new WSPPData(in.createStringArray(), in.readInt());
        }

        @Override
        public WSPPData[] newArray(int size) {
            return new WSPPData[size];
        }
    };
}
