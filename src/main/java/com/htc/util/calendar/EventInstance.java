/*
 * Immutable value describing one event occurrence, which can be sent between processes as a
 * Parcel. writeToParcel writes the five fields as ints in one fixed order. createFromParcel reads
 * them back in the same order, so adding or reordering a field means changing both together.
 */
package com.htc.util.calendar;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One calendar event occurrence: Julian start and end days (end inclusive) and start and end
 * minutes (0-1440) from local midnight of those days.
 */
public class EventInstance implements Parcelable {
    private final int mStartDay;
    private final int mEndDay;
    private final int mStartTime;
    private final int mEndTime;
    /**
     * Marks an all-day occurrence. The start and end minutes are stored as given whatever this
     * flag is.
     */
    private final boolean mAllDay;

    public EventInstance(int startDay, int endDay, int startTime, int endTime, boolean allDay) {
        mStartDay = startDay;
        mEndDay = endDay;
        mStartTime = startTime;
        mEndTime = endTime;
        mAllDay = allDay;
    }

    public boolean isAllday() {
        return mAllDay;
    }

    public int getStartDay() {
        return mStartDay;
    }

    public int getEndDay() {
        return mEndDay;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mStartDay);
        dest.writeInt(mEndDay);
        dest.writeInt(mStartTime);
        dest.writeInt(mEndTime);
        // The flag is written as 1 or 0. On reading, any non-zero value counts as true.
        dest.writeInt(mAllDay ? 1 : 0);
    }

    public static final Parcelable.Creator<EventInstance> CREATOR = new Parcelable.Creator<EventInstance>() {
        @Override
        public EventInstance createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the reads follow the write order: start
            // day, end day, start time, end time, all-day flag.
            return new EventInstance(source.readInt(), source.readInt(), source.readInt(),
                    source.readInt(), source.readInt() != 0);
        }

        @Override
        public EventInstance[] newArray(int size) {
            return new EventInstance[size];
        }
    };
}
