/*
 * Describes what weather data to fetch. The type and two params come from the constructor.
 * setTypeCurrentLocation switches to type 1 and drops the params. setReqCurLoc attaches the
 * resolved location strings and its cached WSPPData. writeToParcel writes the int, then ten
 * strings, then the nested data. createFromParcel reads them back in the same sequence, so the two
 * must change together.
 */
package com.htc.util.weather;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A weather data request: type 1 the current location, 2 a city (param1), 3 a geo point (param1,
 * param2). A current-location request also carries the location it was resolved to.
 */
public class WSPRequest implements Parcelable {
    /**
     * The no-argument constructor leaves the type at 0, which is none of the three documented
     * types.
     */
    private int mType;
    private String mParam1, mParam2;
    private String mCurLocLat, mCurLocLng, mCurLocLatTrim, mCurLocLngTrim;
    private String mCurLocName, mCurLocState, mCurLocCountry, mCurLocTimezoneId;
    private WSPPData mCurLocData;

    public WSPRequest() {
    }

    public WSPRequest(int type, String param1, String param2) {
        mType = type;
        mParam1 = param1;
        mParam2 = param2;
    }

    public int getType() {
        return mType;
    }

    public String getParam1() {
        return mParam1;
    }

    public String getParam2() {
        return mParam2;
    }

    public void setTypeCurrentLocation() {
        // The params are cleared because a type 1 request identifies its place by the resolved
        // location, not by params.
        mType = 1;
        mParam1 = null;
        mParam2 = null;
    }

    public void setReqCurLoc(String lat, String lng, String latTrim, String lngTrim, String name,
            String state, String country, String timezoneId, WSPPData data) {
        mCurLocLat = lat;
        mCurLocLng = lng;
        mCurLocLatTrim = latTrim;
        mCurLocLngTrim = lngTrim;
        mCurLocName = name;
        mCurLocState = state;
        mCurLocCountry = country;
        mCurLocTimezoneId = timezoneId;
        mCurLocData = data;
    }

    public String toDebugInfo() {
        return "type: " + mType + ", param1: " + mParam1 + ", param2: " + mParam2
                + (mType == 1 ? ", curLoc: " + mCurLocLatTrim + "," + mCurLocLngTrim + " " + mCurLocName : "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeString(mParam1);
        dest.writeString(mParam2);
        dest.writeString(mCurLocLat);
        dest.writeString(mCurLocLng);
        dest.writeString(mCurLocLatTrim);
        dest.writeString(mCurLocLngTrim);
        dest.writeString(mCurLocName);
        dest.writeString(mCurLocState);
        dest.writeString(mCurLocCountry);
        dest.writeString(mCurLocTimezoneId);
        // writeParcelable also records the class and can write a null, so a request without cached
        // data parcels as well.
        dest.writeParcelable(mCurLocData, flags);
    }

    public static final Parcelable.Creator<WSPRequest> CREATOR = new Parcelable.Creator<WSPRequest>() {
        @Override
        public WSPRequest createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so type, param1 and param2 are read in the
            // order they were written. The next eight strings then fill setReqCurLoc's parameters
            // in write order.
            WSPRequest r = new WSPRequest(in.readInt(), in.readString(), in.readString());
            r.setReqCurLoc(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readParcelable(WSPPData.class.getClassLoader(), WSPPData.class));
            return r;
        }

        @Override
        public WSPRequest[] newArray(int size) {
            return new WSPRequest[size];
        }
    };
}
