/*
 * Provides static get and set calls for per-slot mobile data, data roaming, roaming sound, data
 * menu and data path values. Each read goes through getValueFromSystem and each write through
 * setValue. These either query the content provider found by getHtcMobileNetwork, when
 * isFrameworkSourceCode is true, or reflectively call same-named methods of the class named by
 * getFrameworkClassName. Several getters and setters then fall back to TelephonyManager,
 * ConnectivityManager or Settings keys chosen by API level. Selection, Setting, DataRoamingSetting
 * and Menu carry the values, parcel themselves as short strings and convert to and from Object
 * arrays so they can cross into the reflected class. WidgetHelper is a started Service that counts
 * intents, forwards each to a HandlerThread built by createBackgroundHandler (which loads
 * CachedSetting lists from SharedPreferences first, then refreshes or toggles values and calls
 * ThreadCallback hooks) and stops itself once the last reply is back.
 */
package com.htc.telephony;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.htc.htcjavaflag.HtcBuildFlag;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Reads and changes the mobile data, data roaming, data roaming sound, data menu and data path settings,
 * either through the HTC mobile data provider or through the framework implementation of this class.
 */
public class MobileNetwork {
    /**
     * Package prefix that getFrameworkClassName builds on and that isFrameworkSourceCode compares
     * with this class's own package; it is private and not final, and no code in this class
     * reassigns it.
     */
    private static String classification = "com.android.internal.telephony";

    /**
     * Appended by logExceptionPrefix and logAddVersion to exception messages and log lines, so
     * every message carries this library build tag.
     */
    private static final String LIBRARY_VERSION = "2014111801";

    /**** Intent ****/
    private static final String ACTION_MOBILEDATA_MODE              = "com.htc.intent.action.MOBILEDATA_MODE";
    /**
     * Long extra with the time of a change; handleIntentInBackgroundHandler treats zero or less as
     * absent and compares the rest directly with cache times taken from
     * SystemClock.elapsedRealtime, so a write time older than the cached entry skips the refresh.
     */
    private static final String ACTION_MOBILEDATA_UPDATE_TIME_EXTRA = "updateTime";
    /**
     * String extra naming the value an intent changes; when it is absent the intent only asks for
     * a refresh, and when present it must equal the value name of a handler pass (for example
     * dataSetting) for that pass to act.
     */
    private static final String ACTION_MOBILEDATA_TYPE              = "actionType";

    /**** Provider API ****/
    private static final String PROVIDER_KEY_VALUE        = "value";
    /**
     * Cursor column names read back in getValue, getValueAsMenu and getValueAsGivenClass; a column
     * whose getColumnIndex is below zero is skipped rather than treated as an error.
     */
    private static final String PROVIDER_KEY_TITLE        = "title";
    private static final String PROVIDER_KEY_SUMMARY      = "summary";
    /**
     * Slot, phone type and user serve both as ContentValues keys in setValue and as filter columns
     * in the where clause built by getValueFromSystem.
     */
    private static final String PROVIDER_KEY_SLOT         = "slot";
    private static final String PROVIDER_KEY_PHONE_TYPE   = "phoneType";
    private static final String PROVIDER_KEY_USER         = "user";
    /**
     * Gray-out and hide columns carry Setting.grayOut and Setting.hide; setValue writes them as
     * one character per part, in the same layout as the value column.
     */
    private static final String PROVIDER_KEY_UI_GRAY_OUT  = "uiGrayOut";
    private static final String PROVIDER_KEY_UI_HIDE      = "uiHide";

    /**
     * Used both as a ContentValues key in setValue and as the intent extra holding the privilege
     * string; setValue adds it only when it is non-null.
     */
    private static final String PROVIDER_TAG_PRIVILEGE    = "privilege";

    /**
     * Value names: each is appended as a path segment to the provider URI, passed as the type
     * argument of the reflected methods, used as the SharedPreferences key of a cache line, and
     * used as an intent extra name in handleIntentInBackgroundHandler.
     */
    private static final String PROVIDER_VAL_PHONE_DATA   = "dataSetting";
    private static final String PROVIDER_VAL_DATA_MENU    = "dataSettingMenu";
    private static final String PROVIDER_VAL_DATA_PATH    = "dataPath";
    private static final String PROVIDER_VAL_DATA_ROAMING = "roamingSetting";
    /**
     * Never read from or written to the provider; the background handler uses this name only to
     * decide whether to call ThreadCallback.updateDialogDisplay.
     */
    private static final String PROVIDER_VAL_DATA_Dialog  = "dataDialog";
    private static final String PROVIDER_VAL_ROAMING_SND  = "roamSoundSetting";


    /**** Framework API ****/
    private static String getFrameworkClassName() {
        // The nested classes are looked up as this name plus $Selection and $Setting, so the
        // reflected class must declare both with a public constructor taking Object.
        return classification + ".MobileNetwork";
    }

    /**
     * Static methods looked up with getDeclaredMethod; setAccessible lets them be private, but the
     * parameter types built in getValueFromSystem and setValue must match exactly or
     * NoSuchMethodException is thrown.
     */
    private static final String METHOD_NAME_SET               = "setValue";
    private static final String METHOD_NAME_VALUE             = "getValue";
    private static final String METHOD_NAME_VALUE_AS_MENU     = "getValueAsMenu";
    private static final String METHOD_NAME_VALUE_AS_OBJECT   = "getValueAsGivenClass";

    /**
     * Nested class names as used in the lookups; setValue picks Selection for data path parts and
     * Setting for every other type.
     */
    private static final String CLASS_NAME_SECECTION          = "Selection";
    private static final String CLASS_NAME_SETTING            = "Setting";

    /**** Selection ****/
    public static class Selection implements Parcelable {
        /**
         * Null means unspecified; a Selection with both fields null counts as no selection in
         * equals, in the where clause of getValueFromSystem and in cache key matching.
         */
        public Long slot;
        public Integer phoneType;

        public Selection() {
        }

        /**
         * Accepts five shapes. Null leaves both fields null, another Selection is copied, and a
         * Parcel is read as the slot+phoneType string. An Object[] of {Long, Integer} is the form
         * produced by convertToObject. Any other object works if its declared fields slot and
         * phoneType can be read by reflection, which is how objects returned from the reflected
         * class are converted. IllegalArgumentException is thrown only when no shape fits.
         */
        public Selection(Object obj) {
            if (obj != null) {
                if (obj instanceof Selection) {
                    this.slot = ((Selection) obj).slot;
                    this.phoneType = ((Selection) obj).phoneType;

                } else if (obj instanceof Parcel) {
                    // A null string makes constructFromString leave this object untouched, and a
                    // part that fails to parse also leaves its field null.
                    constructFromString(((Parcel) obj).readString(), this);

                } else {
                    boolean isConstruct = false;

                    // An empty array is accepted and leaves both fields null; a null element is
                    // skipped while isConstruct stays true, so {null, 2} gives phoneType 2 and no
                    // slot, and elements past the second are ignored.
                    if (obj instanceof Object[]) {
                        isConstruct = true;

                        Object[] parts = (Object[]) obj;
                        int index = 0;
                        if (parts.length > 0) {
                            if (parts[index] != null) {
                                // A non-Long first element, such as Integer 1 instead of 1L, marks
                                // the array as unusable; the field lookup below then also fails on
                                // the array, so the constructor throws.
                                isConstruct = (parts[index] instanceof Long);
                                if (isConstruct) {
                                    this.slot = (Long) parts[index];
                                }
                            }

                            if (isConstruct) {
                                index++;
                                if (parts.length > index) {
                                    if (parts[index] != null) {
                                        isConstruct = (parts[index] instanceof Integer);
                                        if (isConstruct) {
                                            this.phoneType = (Integer) parts[index];
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Each field is read separately and one readable field is enough; a field of
                    // another type makes the cast throw ClassCastException inside its try, which
                    // counts the same as a missing field.
                    if (!isConstruct) {
                        isConstruct = false;

                        try {
                            this.slot = (Long) getFieldFromObject(obj, "slot");
                            isConstruct = true;
                        } catch (Throwable error) {
                        }

                        try {
                            this.phoneType = (Integer) getFieldFromObject(obj, "phoneType");
                            isConstruct = true;
                        } catch (Throwable error) {
                        }

                        if (!isConstruct) {
                            throw new IllegalArgumentException(obj.toString());
                        }
                    }
                }
            }
        }

        public int describeContents() {
            return 0;
        }

        /**
         * The whole selection is written as one string from fillIntoString, so the Parcel branch
         * of the constructor reads exactly one string back; a null dest writes nothing.
         */
        public void writeToParcel(Parcel dest, int flags) {
            if (dest != null) {
                dest.writeString(fillIntoString(this));
            }
        }

        /**
         * Both creators route through the Object constructor, whose Parcel branch is the reader
         * matching writeToParcel.
         */
        public static final Parcelable.Creator<Selection> CREATOR
        = new Parcelable.Creator<Selection>() {
            public Selection createFromParcel(Parcel in) {
                return new Selection(in);
            }

            public Selection[] newArray(int size) {
                return new Selection[size];
            }
        };

        // internal methods
        private Object convertToObject() {
            // Produces the {slot, phoneType} array accepted by the Object[] branch of a
            // Selection(Object) constructor; objectToFramework passes it to the reflected class's
            // constructor.
            Object[] obj = new Object[2];
            obj[0] = this.slot;
            obj[1] = this.phoneType;
            return obj;
        }

        /**
         * Null-aware comparison: a null Selection equals one with both fields null, and otherwise
         * slot and phoneType must match, including nullness. For example {0, null} equals {0,
         * null} but not {0, 1}, and null equals new Selection(). findCachedStatus uses this as the
         * cache key match.
         */
        private static boolean equals(Selection selection1, Selection selection2) {
            boolean result = false;
            if ((selection1 == null) || selection1.isNull())  {
                if ((selection2 == null) || selection2.isNull()) {
                    result = true;
                }
            } else {
                if (selection2 != null) {
                    result = matchLongValue(selection1.slot, selection2.slot);
                    if (result) {
                        if (selection1.phoneType == null) {
                            result = (selection2.phoneType == null);
                        } else {
                            result = (selection2.phoneType != null)
                                    && selection1.phoneType.equals(selection2.phoneType);
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Parses the text written by fillIntoString. "1+2" gives slot 1 and phoneType 2. "1"
         * leaves phoneType as it was because parts[1] is out of range. "+2" sets phoneType 2 and
         * leaves slot as it was, since Long.valueOf("") throws. A null line returns output
         * unchanged, possibly null; otherwise a new Selection is made when output is null.
         */
        private static Selection constructFromString(String line, Selection output) {
            Selection selection = output;

            if (line != null) {
                if (selection == null) {
                    selection = new Selection();
                }

                // "slot+phoneType", as written by fillIntoString()
                String[] parts = line.split("\\+");
                try {
                    selection.slot = Long.valueOf(parts[0]);
                } catch (Throwable error) {
                }

                try {
                    selection.phoneType = Integer.valueOf(parts[1]);
                } catch (Throwable error) {
                }
            }
            return selection;
        }

        /**
         * Inverse of constructFromString: slot 3 with phoneType 1 gives "3+1", slot only gives
         * "3", phoneType only gives "+1", both null give the empty string, and a null selection
         * gives null; logValue and updateCachedStatus use this form, and it is the form read from
         * intent extras in handleIntentInBackgroundHandler.
         */
        private static String fillIntoString(Selection selection) {
            String result = null;

            if (selection != null) {
                StringBuilder text = new StringBuilder();

                if (selection.slot != null) {
                    text.append(selection.slot);
                }

                if (selection.phoneType != null) {
                    text.append("+");
                    text.append(selection.phoneType);
                }

                result = text.toString();
            }
            return result;
        }

        /**
         * True for a selection that names neither slot nor phone type, which getValueFromSystem
         * treats like no selection at all.
         */
        private boolean isNull() {
            return (this.slot == null) && (this.phoneType == null);
        }
    }

    /**** Setting ****/
    public static class Setting implements Parcelable {
        /**
         * Each flag is tri-state, and null means not set; convertBooleanToChar writes it as '-',
         * so setValue and the string form can carry an unknown value per field, and invertUi
         * refuses to toggle when grayOut or hide is true.
         */
        public Boolean value;
        public Boolean grayOut;
        public Boolean hide;

        public Setting() {
        }

        /**
         * Same shapes as Selection: a copy, a Parcel string, an Object[] {value, grayOut, hide} of
         * Booleans, or an object whose declared fields value, grayOut and hide are readable.
         * getValue uses the last shape to turn reflected framework results into this type.
         */
        public Setting(Object obj) {
            if (obj != null) {
                if (obj instanceof Setting) {
                    this.value = ((Setting) obj).value;
                    this.grayOut = ((Setting) obj).grayOut;
                    this.hide = ((Setting) obj).hide;

                } else if (obj instanceof Parcel) {
                    String line = ((Parcel) obj).readString();
                    // Null or empty text leaves every field null; otherwise the three-character
                    // form from fillIntoWriter is decoded into this object.
                    if (!TextUtils.isEmpty(line)) {
                        constructFromReader(new CharArrayReader(line.toCharArray()), this);
                    }

                } else {
                    boolean isConstruct = false;

                    // Elements are checked in order and parsing stops at the first non-Boolean; an
                    // array shorter than three leaves the rest null, so {true} gives value true
                    // only.
                    if (obj instanceof Object[]) {
                        isConstruct = true;

                        Object[] parts = (Object[]) obj;
                        int index = 0;
                        if (parts.length > 0) {
                            if (parts[index] != null) {
                                isConstruct = (parts[index] instanceof Boolean);
                                if (isConstruct) {
                                    this.value = (Boolean) parts[index];
                                }
                            }

                            if (isConstruct) {
                                index++;
                                if (parts.length > index) {
                                    if (parts[index] != null) {
                                        isConstruct = (parts[index] instanceof Boolean);
                                        if (isConstruct) {
                                            this.grayOut = (Boolean) parts[index];
                                        }
                                    }

                                    if (isConstruct) {
                                        index++;
                                        if (parts.length > index) {
                                            if (parts[index] != null) {
                                                isConstruct = (parts[index] instanceof Boolean);
                                                if (isConstruct) {
                                                    this.hide = (Boolean) parts[index];
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Also reached for a wrong-typed array, where every field read fails and the
                    // constructor throws; for a real object one readable field is enough.
                    if (!isConstruct) {
                        isConstruct = false;

                        try {
                            this.value = (Boolean) getFieldFromObject(obj, "value");
                            isConstruct = true;
                        } catch (Throwable error) {
                        }

                        try {
                            this.grayOut = (Boolean) getFieldFromObject(obj, "grayOut");
                            isConstruct = true;
                        } catch (Throwable error) {
                        }

                        try {
                            this.hide = (Boolean) getFieldFromObject(obj, "hide");
                            isConstruct = true;
                        } catch (Throwable error) {
                        }

                        if (!isConstruct) {
                            throw new IllegalArgumentException(obj.toString());
                        }
                    }
                }
            }
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Written as the three-character form of fillIntoWriter, so value true, grayOut null and
         * hide false travel as "1-0".
         */
        public void writeToParcel(Parcel dest, int flags) {
            if (dest != null) {
                CharArrayWriter writer = new CharArrayWriter();
                fillIntoWriter(writer, this);
                dest.writeString(writer.toString());
            }
        }

        public static final Parcelable.Creator<Setting> CREATOR
        = new Parcelable.Creator<Setting>() {
            public Setting createFromParcel(Parcel in) {
                return new Setting(in);
            }

            public Setting[] newArray(int size) {
                return new Setting[size];
            }
        };

        // internal methods
        private Object convertToObject() {
            // Produces the {value, grayOut, hide} array accepted by the Object[] branch of a
            // Setting(Object) constructor, also used nested inside
            // DataRoamingSetting.convertToObject.
            Object[] obj = new Object[3];
            obj[0] = this.value;
            obj[1] = this.grayOut;
            obj[2] = this.hide;
            return obj;
        }

        /**
         * Reads one Setting from a shared reader, so DataRoamingSetting can call it three times in
         * a row. A first character of '_', or an exhausted reader, consumes at most that one
         * character and returns output unchanged; otherwise up to three characters are consumed.
         * For example, a reader on "1-0_" yields value true, grayOut null and hide false, leaving
         * "_" for the next call. IO errors are swallowed and the partly filled setting is
         * returned.
         */
        private static Setting constructFromReader(CharArrayReader reader, Setting output) {
            Setting setting = output;

            try {
                if (reader != null) {
                    // '_' marks a missing setting
                    char css = '_';
                    if (reader.ready()) {
                        css = (char) reader.read();
                    }

                    if (css != '_') {
                        if (setting == null) {
                            setting = new Setting();
                        }

                        // value comes from the first character, and the other two are optional, so
                        // a lone "1" gives value true with grayOut and hide left null.
                        setting.value = convertIntToBoolean(css);
                        if (reader.ready()) {
                            css = (char) reader.read();
                            setting.grayOut = convertIntToBoolean(css);
                        }
                        if (reader.ready()) {
                            css = (char) reader.read();
                            setting.hide = convertIntToBoolean(css);
                        }

                    }
                }
            } catch (Throwable error) {
            }
            return setting;
        }

        /**
         * Writes exactly three characters, or a single '_' for a null setting; this fixed width
         * lets DataRoamingSetting join three settings without separators, for example {true,
         * false, null} writes "10-".
         */
        private static void fillIntoWriter(CharArrayWriter writer, Setting setting) {
            if (setting == null) {
                writer.append('_');
            } else {
                writer.append(convertBooleanToChar(setting.value));
                writer.append(convertBooleanToChar(setting.grayOut));
                writer.append(convertBooleanToChar(setting.hide));
            }
        }

        /**
         * Builds the toggled value used when an intent asks for a change without supplying one. It
         * copies the setting and flips value, but returns null when value is unknown or grayOut or
         * hide is true. For example, {true, null, false} becomes {false, null, false}, while
         * {true, true, null} gives null and so nothing is written.
         */
        private static Setting invertUi(Setting setting) {
            Setting result = null;
            if ((setting != null) && (setting.value != null)
                    && ((setting.grayOut == null) || !setting.grayOut)
                    && ((setting.hide == null) || !setting.hide)) {
                result = new Setting(setting);
                result.value = !result.value;
            }
            return result;
        }
    }

    /**** DataRoamingSetting ****/
    public static class DataRoamingSetting implements Parcelable {
        /**
         * Three independent settings; getDataRoaming fills them from rows 0, 1 and 2 of the
         * provider or framework result, and any of them may be null.
         */
        public Setting generic;
        public Setting national;

        public Setting area;

        public DataRoamingSetting() {
        }

        /**
         * The copy branch copies each non-null Setting into a new object. The Object[] branch
         * takes up to three elements, each accepted by new Setting(Object), which means arrays
         * from convertToObject or reflected Setting objects. The field branch reads generic,
         * national and area from a reflected object.
         */
        public DataRoamingSetting(Object obj) {
            if (obj != null) {
                if (obj instanceof DataRoamingSetting) {
                    if (((DataRoamingSetting) obj).generic != null) {
                        this.generic = new Setting(((DataRoamingSetting) obj).generic);
                    }

                    if (((DataRoamingSetting) obj).national != null) {
                        this.national = new Setting(((DataRoamingSetting) obj).national);
                    }

                    if (((DataRoamingSetting) obj).area != null) {
                        this.area = new Setting(((DataRoamingSetting) obj).area);
                    }

                } else if (obj instanceof Parcel) {
                    String line = ((Parcel) obj).readString();
                    if (!TextUtils.isEmpty(line)) {
                        constructFromReader(new CharArrayReader(line.toCharArray()), this);
                    }

                } else {
                    boolean isConstruct = false;

                    if (obj instanceof Object[]) {
                        isConstruct = true;

                        Object[] parts = (Object[]) obj;
                        int index = 0;
                        if (parts.length > 0) {
                            if (parts[index] != null) {
                                // A failing element marks the array as unusable and stops further
                                // elements; the field branch then fails on the array as well, so
                                // the constructor throws IllegalArgumentException.
                                try {
                                    this.generic = new Setting(parts[index]);
                                } catch (Throwable error) {
                                    isConstruct = false;
                                }
                            }

                            if (isConstruct) {
                                index++;
                                if (parts.length > index) {
                                    if (parts[index] != null) {
                                        try {
                                            this.national = new Setting(parts[index]);
                                        } catch (Throwable error) {
                                            isConstruct = false;
                                        }
                                    }

                                    if (isConstruct) {
                                        index++;
                                        if (parts.length > index) {
                                            if (parts[index] != null) {
                                                try {
                                                    this.area = new Setting(parts[index]);
                                                } catch (Throwable error) {
                                                    isConstruct = false;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (!isConstruct) {
                        isConstruct = false;

                        // isConstruct is set as soon as the field exists, even if its value is
                        // null, so an object with all three fields null yields an empty
                        // DataRoamingSetting instead of an exception.
                        try {
                            Object data = getFieldFromObject(obj, "generic");
                            isConstruct = true;
                            if (data != null) {
                                this.generic = new Setting(data);
                            }
                        } catch (Throwable error) {
                        }

                        try {
                            Object data = getFieldFromObject(obj, "national");
                            isConstruct = true;
                            if (data != null) {
                                this.national = new Setting(data);
                            }
                        } catch (Throwable error) {
                        }

                        try {
                            Object data = getFieldFromObject(obj, "area");
                            isConstruct = true;
                            if (data != null) {
                                this.area = new Setting(data);
                            }
                        } catch (Throwable error) {
                        }

                        if (!isConstruct) {
                            throw new IllegalArgumentException(obj.toString());
                        }
                    }
                }
            }
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Up to nine characters, with '_' for each missing setting: generic {true}, national null
         * and area {false, null, true} give "1--_0-1"; a DataRoamingSetting whose three fields are
         * null gives "___".
         */
        public void writeToParcel(Parcel dest, int flags) {
            if (dest != null) {
                CharArrayWriter writer = new CharArrayWriter();
                fillIntoWriter(writer, this);
                dest.writeString(writer.toString());
            }
        }

        public static final Parcelable.Creator<DataRoamingSetting> CREATOR
        = new Parcelable.Creator<DataRoamingSetting>() {
            public DataRoamingSetting createFromParcel(Parcel in) {
                return new DataRoamingSetting(in);
            }

            public DataRoamingSetting[] newArray(int size) {
                return new DataRoamingSetting[size];
            }
        };

        // internal methods
        private Object convertToObject() {
            // Nested form: each present setting becomes its own three-element array, so the
            // reflected constructor receives {Object[3], Object[3], Object[3]}, with null in place
            // of a missing setting.
            Object[] obj = new Object[3];
            if (this.generic != null) {
                obj[0] = this.generic.convertToObject();
            }
            if (this.national != null) {
                obj[1] = this.national.convertToObject();
            }
            if (this.area != null) {
                obj[2] = this.area.convertToObject();
            }
            return obj;
        }

        /**
         * Decodes the fillIntoWriter form by letting each Setting.constructFromReader consume its
         * own characters in order. A reader that is not ready leaves output as it was; otherwise
         * all three fields are overwritten, each possibly null. For example, "_1--" gives generic
         * null, national value true, and area null because the reader is then empty.
         */
        private static DataRoamingSetting constructFromReader(CharArrayReader reader, DataRoamingSetting output) {
            DataRoamingSetting roamingSetting = output;

            try {
                if (reader != null) {
                    if (reader.ready()) {
                        if (roamingSetting == null) {
                            roamingSetting = new DataRoamingSetting();
                        }

                        roamingSetting.generic = Setting.constructFromReader(reader, null);
                        roamingSetting.national = Setting.constructFromReader(reader, null);
                        roamingSetting.area = Setting.constructFromReader(reader, null);
                    }
                }
            } catch (Throwable error) {
            }
            return roamingSetting;
        }

        /**
         * Writes nothing for a null argument, unlike Setting.fillIntoWriter, which writes '_' for
         * a null setting.
         */
        private static void fillIntoWriter(CharArrayWriter writer, DataRoamingSetting setting) {
            if (setting != null) {
                Setting.fillIntoWriter(writer, setting.generic);
                Setting.fillIntoWriter(writer, setting.national);
                Setting.fillIntoWriter(writer, setting.area);
            }
        }

        /**
         * Toggles only the first present setting in the order generic, national, area, and copies
         * the ones after it, while the ones before it stay null. If that first setting cannot be
         * inverted (see Setting.invertUi), the whole result is null. For example, generic null,
         * national {false} and area {true} give national {true} plus an unchanged copy of area.
         */
        private static DataRoamingSetting invertUi(DataRoamingSetting setting) {
            DataRoamingSetting result = null;
            if (setting != null) {
                result = new DataRoamingSetting();
                if (setting.generic != null) {
                    result.generic = Setting.invertUi(setting.generic);
                    if (result.generic != null) {
                        if (setting.national != null) {
                            result.national = new Setting(setting.national);
                        }

                        if (setting.area != null) {
                            result.area = new Setting(setting.area);
                        }
                    } else {
                        result = null;
                    }
                } else if (setting.national != null) {
                    result.national = Setting.invertUi(setting.national);
                    if (result.national != null) {
                        if (setting.area != null) {
                            result.area = new Setting(setting.area);
                        }
                    } else {
                        result = null;
                    }
                } else if (setting.area != null) {
                    result.area = Setting.invertUi(setting.area);
                    if (result.area == null) {
                        result = null;
                    }
                } else {
                    result = null;
                }
            }
            return result;
        }
    }

    /**** Menu ****/
    public static class Menu implements Parcelable {
        /**
         * Plain strings from the title and summary columns; the cache line in updateCachedStatus
         * keeps only title.
         */
        public String title;
        public String summary;

        public Menu() {
        }

        /**
         * Unlike the other types, the Parcel branch reads two separate strings, matching
         * writeToParcel; the array shape is {title, summary} of Strings, and the field shape reads
         * title and summary by reflection.
         */
        public Menu(Object obj) {
            if (obj != null) {
                if (obj instanceof Menu) {
                    this.title = ((Menu) obj).title;
                    this.summary = ((Menu) obj).summary;

                } else if (obj instanceof Parcel) {
                    this.title = ((Parcel) obj).readString();
                    this.summary = ((Parcel) obj).readString();

                } else {
                    boolean isConstruct = false;

                    if (obj instanceof Object[]) {
                        isConstruct = true;

                        Object[] parts = (Object[]) obj;
                        int index = 0;
                        if (parts.length > 0) {
                            if (parts[index] != null) {
                                isConstruct = (parts[index] instanceof String);
                                if (isConstruct) {
                                    this.title = (String) parts[index];
                                }
                            }

                            if (isConstruct) {
                                index++;
                                if (parts.length > index) {
                                    if (parts[index] != null) {
                                        isConstruct = (parts[index] instanceof String);
                                        if (isConstruct) {
                                            this.summary = (String) parts[index];
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (!isConstruct) {
                        isConstruct = false;

                        try {
                            this.title = (String) getFieldFromObject(obj, "title");
                            isConstruct = true;
                        } catch (Throwable error) {
                        }

                        try {
                            this.summary = (String) getFieldFromObject(obj, "summary");
                            isConstruct = true;
                        } catch (Throwable error) {
                        }

                        if (!isConstruct) {
                            throw new IllegalArgumentException(obj.toString());
                        }
                    }
                }
            }
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Two strings in fixed order, title first; either may be null because Parcel.writeString
         * accepts null.
         */
        public void writeToParcel(Parcel dest, int flags) {
            if (dest != null) {
                dest.writeString(this.title);
                dest.writeString(this.summary);
            }
        }

        public static final Parcelable.Creator<Menu> CREATOR
        = new Parcelable.Creator<Menu>() {
            public Menu createFromParcel(Parcel in) {
                return new Menu(in);
            }

            public Menu[] newArray(int size) {
                return new Menu[size];
            }
        };

        // internal methods
        private Object convertToObject() {
            Object[] obj = new Object[2];
            obj[0] = this.title;
            obj[1] = this.summary;
            return obj;
        }

        /**
         * Builds "[title] <summary>", dropping a part whose field is null and the space when there
         * is no title; for example, title "On" with no summary gives "[On]". The text is appended
         * to builder when one is given and is returned in every case.
         */
        private String logToStringBuilder(StringBuilder builder) {
            StringBuilder text = new StringBuilder();
            boolean isSetTitle = false;
            if (this.title != null) {
                text.append('[');
                text.append(this.title);
                text.append(']');
                isSetTitle = true;
            }

            if (this.summary != null) {
                if (isSetTitle) {
                    text.append(' ');
                }

                text.append('<');
                text.append(this.summary);
                text.append('>');
            }

            if (builder != null) {
                builder.append(text.toString());
            }
            return text.toString();
        }
    }

    /**
     * One cache entry: the Selection it belongs to, the last value read for it (a Setting,
     * DataRoamingSetting, Menu, Selection, Long or String depending on the list), and the
     * SystemClock.elapsedRealtime time at which it was taken; the background handler keeps one
     * list per value name and serializes it for SharedPreferences.
     */
    private static class CachedSetting {
        private Selection slotNphone;
        private Object setting;
        private Long cachedTime;

        /**
         * Debug log of the serialized cache line after an update, prefixed by the handler's log
         * tag and the value name.
         */
        private static void logCacheUpdate(String logTag, String name, String status) {
            Log.d("LibMobileNetwork", logTag + " " + name + " [" + status + "]");
        }

        /**
         * Linear search returning the first entry whose key matches by Selection.equals, so a null
         * selection also matches a key with both fields null; a null list or null elements give no
         * match.
         */
        private static CachedSetting findCachedStatus(LinkedList<CachedSetting> cacheList, Selection slotNphone) {
            if (cacheList != null) {
                CachedSetting dbCache = null;
                boolean isMatch = false;
                Iterator<CachedSetting> iterator = cacheList.iterator();
                while (iterator.hasNext()) {
                    dbCache = iterator.next();
                    if (dbCache != null) {
                        isMatch = Selection.equals(dbCache.slotNphone, slotNphone);
                        if (isMatch) {
                            return dbCache;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Returns the cached value only when its runtime class is exactly type, so a list holding
         * another kind of value answers null, just like a missing entry or a null value.
         */
        private static Object findCachedStatus(LinkedList<CachedSetting> cacheList, Selection slotNphone, Class<?> type) {
            Object result = null;

            CachedSetting dbCache = findCachedStatus(cacheList, slotNphone);
            if (dbCache != null) {
                Object obj = dbCache.setting;
                if (obj == null) {
                    result = obj;
                } else {
                    if (obj.getClass() == type) {
                        result = obj;
                    }
                }
            }

            return result;
        }

        /**
         * Replaces the value and time of an existing entry with the same key, or else inserts the
         * new entry in key order. Then it serializes the whole list as selection:setting:hexTime
         * groups joined by ':' and returns the line, or null when there is nothing to write.
         * loadCachedStatus parses the same format back.
         */
        private static String updateCachedStatus(LinkedList<CachedSetting> cacheList, CachedSetting newCache) {
            if ((cacheList != null) && (newCache != null)) {
                CachedSetting dbCache = findCachedStatus(cacheList, newCache.slotNphone);
                if (dbCache != null) {
                    dbCache.cachedTime = newCache.cachedTime;
                    dbCache.setting = newCache.setting;
                } else {
                    // An entry without a key goes to the front.
                    if (newCache.slotNphone == null) {
                        cacheList.addFirst(newCache);
                    } else {
                        // Insert in front of the first entry ordered after the new one (by slot, then phone type)
                        for (int index = 0; index < cacheList.size(); index++) {
                            boolean isSameSlot = false;
                            boolean isInsert = false;
                            dbCache = cacheList.get(index);
                            if (dbCache != null) {
                                if (dbCache.slotNphone != null) {
                                    // Existing key with a null slot: it counts as the same slot
                                    // only when the new key's slot is also null, and otherwise
                                    // scanning moves on without inserting.
                                    if (dbCache.slotNphone.slot == null) {
                                        isSameSlot = newCache.slotNphone.slot == null;
                                    }
                                    else if (newCache.slotNphone.slot == null) {
                                        // A new key without a slot goes in front of the first
                                        // existing key that has one.
                                        isInsert = true;
                                    }
                                    else {
                                        // For example, with existing slots 0 and 2 and a new slot
                                        // 1, index 0 gives a difference of -1 and moves on, and
                                        // index 1 gives 1 and inserts there, leaving 0, 1, 2.
                                        long difference = dbCache.slotNphone.slot - newCache.slotNphone.slot;
                                        if (difference > 0L) {
                                            isInsert = true;
                                        } else {
                                            isSameSlot = difference == 0L;
                                        }
                                    }

                                    // Within the same slot a null phone type sorts first: the new
                                    // entry goes in front of an entry with a larger phone type, or
                                    // in front of any typed entry when its own type is null, so
                                    // {0,2} lands between {0,1} and {0,3}.
                                    if (isSameSlot && (dbCache.slotNphone.phoneType != null)) {
                                        if (newCache.slotNphone.phoneType == null) {
                                            isInsert = true;
                                        }
                                        else {
                                            isInsert = dbCache.slotNphone.phoneType > newCache.slotNphone.phoneType;
                                        }
                                    }
                                }
                            }

                            if (isInsert) {
                                cacheList.add(index, newCache);
                                // Pushing index past the end stops the loop right after the single
                                // insert; otherwise the next pass would compare against the
                                // shifted entry and could insert the new entry again.
                                index = cacheList.size();
                            }
                        }
                        // No insertion point means the key sorts after every entry, so it is
                        // appended.
                        if (!cacheList.contains(newCache)) cacheList.addLast(newCache);
                    }
                }

                // For example, entries {no key, Setting "1--", time 0x1f4} and {key 0+1, Setting
                // "10-", no time} give ":1--:1f4:0+1:10-:". A null setting, or a type not listed
                // below, leaves its middle part empty.
                StringBuilder text = new StringBuilder();
                Iterator<CachedSetting> iterator = cacheList.iterator();
                while (iterator.hasNext()) {
                    dbCache = iterator.next();
                    if (dbCache != null) {
                        if (text.length() > 0) {
                            text.append(":");
                        }

                        if (dbCache.slotNphone != null) {
                            text.append(Selection.fillIntoString(dbCache.slotNphone));
                        }

                        text.append(":");
                        if (dbCache.setting != null) {
                            CharArrayWriter writer = new CharArrayWriter();
                            if (dbCache.setting instanceof Setting) {
                                Setting.fillIntoWriter(writer, (Setting) dbCache.setting);
                            } else if (dbCache.setting instanceof DataRoamingSetting) {
                                DataRoamingSetting.fillIntoWriter(writer, (DataRoamingSetting) dbCache.setting);
                            } else if (dbCache.setting instanceof Menu) {
                                // A Menu keeps only its title here, so its summary does not
                                // survive a reload.
                                writer.append(((Menu) dbCache.setting).title);
                            } else if (dbCache.setting instanceof Long) {
                                writer.append(((Long) dbCache.setting).toString());
                            } else if (dbCache.setting instanceof String) {
                                writer.append((String) dbCache.setting);
                            }
                            text.append(writer.toString());
                        }

                        text.append(":");
                        if (dbCache.cachedTime != null) {
                            text.append(Long.toHexString(dbCache.cachedTime));
                        }
                    }
                }

                if (text.length() > 0) {
                    return text.toString();
                }
            }
            return null;
        }

        /**
         * Parses the line stored under key into entries, converting each middle part according to
         * type. A null preference, which the handler passes when the callback does not want that
         * value, or a missing key gives an empty list, never null. A parse failure ends the walk
         * but keeps the entries already added, and it is logged together with the raw line.
         */
        private static LinkedList<CachedSetting> loadCachedStatus(SharedPreferences preference, String key, Class<?> type, String logTag) {
            String line = null;
            Throwable throwable = null;
            LinkedList<CachedSetting> dataList = new LinkedList<CachedSetting>();

            if (preference != null) {
                if (key != null) {
                    try {
                        line = preference.getString(key, null);
                        if (!TextUtils.isEmpty(line)) {
                            // Entries of three parts: selection, setting, hexadecimal cached time
                            String[] parts = line.split(":");
                            if (parts != null) {
                                CachedSetting dbData = null;
                                // Walks the parts three at a time and stores an entry after its
                                // time part or when the parts run out. String.split drops trailing
                                // empty strings, so ":1--:" splits into only {"", "1--"}, and the
                                // final entry is stored by the index >= parts.length test, without
                                // a time.
                                for (int index = 0; index < parts.length;) {
                                    boolean isStore = false;
                                    switch (index % 3) {
                                    case 0:
                                        dbData = new CachedSetting();
                                        // An empty first part means the entry has no key, which is
                                        // how updateCachedStatus writes a null slotNphone.
                                        if (!TextUtils.isEmpty(parts[index])) {
                                            dbData.slotNphone = Selection.constructFromString(parts[index], null);
                                        }
                                        break;

                                    case 1:
                                        dbData.setting = parts[index];
                                        break;

                                    case 2:
                                        if (!TextUtils.isEmpty(parts[index])) {
                                            try {
                                                // Hexadecimal, matching Long.toHexString in
                                                // updateCachedStatus; a bad value leaves cachedTime
                                                // null, and isUpdateCacheRequired then never blocks
                                                // a refresh for that key.
                                                dbData.cachedTime = Long.valueOf(parts[index], 16);
                                            } catch (Throwable error) {
                                            }
                                        }

                                        isStore = true;
                                        break;
                                    }

                                    index++;
                                    if (!isStore) {
                                        isStore = (index % 3) == 0;
                                        if (!isStore) {
                                            isStore = index >= parts.length;
                                        }
                                    }

                                    if (isStore) {
                                        // The middle part is still the raw string here and is
                                        // replaced by the decoded value. An empty string decodes
                                        // to a null Setting or DataRoamingSetting, but for Long
                                        // and Selection it throws NumberFormatException and ends
                                        // the whole load.
                                        if (dbData.setting != null) {
                                            String status = (String) dbData.setting;
                                            CharArrayReader reader = new CharArrayReader(status.toCharArray());
                                            if (type == Setting.class) {
                                                // Data Setting
                                                dbData.setting = Setting.constructFromReader(reader, null);
                                            } else if (type == DataRoamingSetting.class) {
                                                // Data Roaming
                                                dbData.setting = DataRoamingSetting.constructFromReader(reader, null);
                                            } else if (type == Menu.class) {
                                                // Data Menu
                                                dbData.setting = new Menu();
                                                ((Menu) dbData.setting).title = status;
                                            } else if (type == Long.class) {
                                                // The whole remaining text is parsed as a decimal
                                                // Long.
                                                StringBuilder cache = new StringBuilder();
                                                while (reader.ready()) {
                                                    int css = reader.read();
                                                    cache.append((char) css);
                                                }
                                                dbData.setting = Long.valueOf(cache.toString());
                                            } else if (type == String.class) {
                                                StringBuilder cache = new StringBuilder();
                                                while (reader.ready()) {
                                                    int css = reader.read();
                                                    cache.append((char) css);
                                                }
                                                dbData.setting = cache.toString();
                                            } else if (type == Selection.class) {
                                                // Path
                                                StringBuilder cache = new StringBuilder();
                                                while (reader.ready()) {
                                                    int id = reader.read();
                                                    cache.append((char) id);
                                                }
                                                // For the data path list the stored text is read as
                                                // a phone type only, so the cached Selection never
                                                // has a slot.
                                                Selection cacheSelection = new Selection();
                                                cacheSelection.phoneType = Integer.valueOf(cache.toString());
                                                dbData.setting = cacheSelection;
                                            }
                                        }

                                        dataList.add(dbData);
                                    }
                                }
                            }
                        }
                    } catch (Throwable error) {
                        throwable = error;
                    }

                    // Logged on failure, or on every load when the build debug flag is on.
                    if ((throwable != null) || runtimeDebugOn()) {
                        StringBuilder text = new StringBuilder();
                        if (logTag != null) {
                            text.append(logTag);
                        }

                        text.append("load ");
                        text.append(key);

                        if (line != null) {
                            text.append(" [");
                            text.append(line);
                            text.append(']');
                        }

                        Log.d("LibMobileNetwork", text.toString(), throwable);
                    }
                }
            }
            return dataList;
        }

        /**
         * Returns a new entry keyed by slotNphone and stamped with the current elapsedRealtime
         * when a refresh should run, or null when writeTime is older than the existing entry's
         * time. For example, an entry cached at 8000 with a write time of 7000 gives null, while
         * 9000, a missing write time or a missing entry give a new entry. That entry is not yet in
         * the list; updateCachedStatus adds it after a value was read.
         */
        private static CachedSetting isUpdateCacheRequired(LinkedList<CachedSetting> cacheList, Selection slotNphone, Long writeTime) {
            // No update when the cached value is newer than the given write time
            CachedSetting dbCache = new CachedSetting();

            if (writeTime != null) {
                CachedSetting oldCache = findCachedStatus(cacheList, slotNphone);
                if (oldCache != null) {
                    if ((oldCache.cachedTime != null)
                            && (writeTime < oldCache.cachedTime)) {
                        dbCache = null;
                    }
                }
            }

            if (dbCache != null) {
                dbCache.slotNphone = slotNphone;
                dbCache.cachedTime = SystemClock.elapsedRealtime();
            }
            return dbCache;
        }

        private CachedSetting() {
        }
    }

    /**
     * Gates the extra debug logging in the loader and the background handler on a build-time flag.
     */
    private static boolean runtimeDebugOn() {
        return HtcBuildFlag.Htc_DEBUG_flag;
    }

    private static int getAndroidApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * True only when this class is loaded in the package named by classification, in which case
     * reads and writes go straight to the content provider. With the package declared at the top
     * of this file the names differ, so getValueFromSystem and setValue take their reflection
     * branches. A failure to get the package counts as false.
     */
    private static boolean isFrameworkSourceCode() {
        boolean result = false;
        try {
            Package object = MobileNetwork.class.getPackage();
            if (object != null) {
                result = TextUtils.equals(object.getName(), classification);
            }
        } catch (Throwable error) {
        }
        return result;
    }

    /**
     * Builds exception text as the title, " API", the SDK level, a space and LIBRARY_VERSION, for
     * example "get data path API21 " followed by the version; a null title becomes "Unknown".
     */
    private static String logExceptionPrefix(String title) {
        StringBuilder text = new StringBuilder();
        if (title == null) {
            text.append("Unknown");
        } else {
            text.append(title);
        }
        text.append(" API");
        text.append(getAndroidApiLevel());
        text.append(' ');
        text.append(LIBRARY_VERSION);
        return text.toString();
    }

    /**
     * Formats "name [slot+type] value" for debug logs, so dataSetting with selection {0,1} and
     * Setting {true,null,null} gives "dataSetting [0+1] 1--". When both name and selection are
     * null the value is left out and the empty string is returned. A null value prints "null", and
     * an unknown type prints "...".
     */
    private static String logValue(String methodName, Selection slotNphone, Object value) {
        StringBuilder text = new StringBuilder();
        if (methodName != null) {
            text.append(methodName);
        }

        if (slotNphone != null) {
            if (methodName != null) {
                text.append(' ');
            }

            text.append('[');
            text.append(Selection.fillIntoString(slotNphone));
            text.append(']');
        }

        if (text.length() > 0) {
            text.append(' ');

            if (value == null) {
                text.append((Object) null);
            } else {
                if (value instanceof Setting) {
                    CharArrayWriter writer = new CharArrayWriter();
                    Setting.fillIntoWriter(writer, (Setting) value);
                    text.append(writer.toString());

                } else if (value instanceof DataRoamingSetting) {
                    CharArrayWriter writer = new CharArrayWriter();
                    DataRoamingSetting.fillIntoWriter(writer, (DataRoamingSetting) value);
                    text.append(writer.toString());

                } else if (value instanceof Menu) {
                    ((Menu) value).logToStringBuilder(text);

                } else if (value instanceof Long) {
                    text.append(((Long) value).toString());

                } else if (value instanceof String) {
                    text.append((String) value);

                } else {
                    text.append("...");
                }
            }
        }
        return text.toString();
    }

    /**
     * Tri-state encoding shared by the parcel strings, the cache lines and the provider columns:
     * null gives '-', true gives '1' and false gives '0'.
     */
    private static char convertBooleanToChar(Boolean obj) {
        char value = '-';
        if (obj != null) {
            value = obj ? '1' : '0';
        }
        return value;
    }

    /**
     * Decodes one character of that encoding: '-' gives null, '0' gives false, and any other
     * character reads as true, including '_' or '2'.
     */
    private static Boolean convertIntToBoolean(int value) {
        return (value != '-') ? (value != '0') : null;
    }

    /**
     * Null-aware Long equality: two nulls match, a single null never matches, otherwise equals
     * decides.
     */
    private static boolean matchLongValue(Long value1, Long value2) {
        boolean result = false;
        if (value1 == null) {
            if (value2 == null) {
                result = true;
            }
        } else {
            if (value2 != null) {
                result = value1.equals(value2);
            }
        }
        return result;
    }

    /**
     * Shared read step for getValue, getValueAsMenu and getValueAsGivenClass. With provider access
     * it returns {ContentProviderClient, Cursor moved to its first row, row count}; through
     * reflection it returns the framework method's array, or null for a type it does not route.
     * Every failure is thrown, and the first one recorded wins. A null context or empty type
     * throws IllegalArgumentException.
     */
    private static Object[] getValueFromSystem(Context context, Selection slotNphone, String type) throws Throwable {
        Object[] result = null;
        Throwable throwable = null;
        if ((context != null) && !TextUtils.isEmpty(type)) {
            boolean isFrameworkCode = isFrameworkSourceCode();
            Uri.Builder path = null;
            ContentProviderClient provider = null;
            try {
                path = getHtcMobileNetwork(context);
                if (isFrameworkCode) {
                    if (path != null) {
                        ContentResolver resolver = context.getContentResolver();
                        if (resolver != null) {
                            // With an unstable client a provider crash does not take this process
                            // down, but the client must be released: here on failure, or by the
                            // caller once the result array is handed over.
                            provider = resolver.acquireUnstableContentProviderClient(path.build());
                        }
                        path.appendPath(type);
                    }
                }
            } catch (Throwable error) {
                throwable = error;
            }

            if (isFrameworkCode && (provider != null)) {
                Cursor cursor = null;
                // Read android.os.UserHandle::myUserId()
                Long user_id = getUserID();

                try {
                    int number = 0;
                    StringBuilder args1 = new StringBuilder();
                    // Each known field adds an "= ? OR IS NULL" group so that rows stored without
                    // that field also match. Slot 1, phoneType 2 and user 0 give "(slot = ? OR
                    // slot IS NULL) AND (phoneType = ? OR phoneType IS NULL) AND (user = ? OR user
                    // IS NULL)".
                    if ((slotNphone != null) && !slotNphone.isNull()) {
                        if (slotNphone.slot != null) {
                            args1.append('(');
                            args1.append(PROVIDER_KEY_SLOT);
                            args1.append(" = ? OR ");
                            args1.append(PROVIDER_KEY_SLOT);
                            args1.append(" IS NULL)");
                            number++;
                        }

                        if (slotNphone.phoneType != null) {
                            if (number > 0) {
                                args1.append(" AND ");
                            }

                            args1.append('(');
                            args1.append(PROVIDER_KEY_PHONE_TYPE);
                            args1.append(" = ? OR ");
                            args1.append(PROVIDER_KEY_PHONE_TYPE);
                            args1.append(" IS NULL)");
                            number++;
                        }
                    }

                    if (user_id != null) {
                        if (number > 0) {
                            args1.append(" AND ");
                        }

                        args1.append('(');
                        args1.append(PROVIDER_KEY_USER);
                        args1.append(" = ? OR ");
                        args1.append(PROVIDER_KEY_USER);
                        args1.append(" IS NULL)");
                        number++;
                    }

                    String where = null;
                    if (args1.length() > 0) {
                        where = args1.toString();
                    }

                    // number equals the count of placeholders, and the arguments are filled from
                    // the last position backwards (user, then phoneType, then slot) so they line
                    // up with the groups; the example above gives args2 {"1", "2", "0"}.
                    String[] args2 = null;
                    if (number > 0) {
                        args2 = new String[number];
                    }

                    if (user_id != null) {
                        number--;
                        args2[number] = user_id.toString();
                    }

                    if ((slotNphone != null) && !slotNphone.isNull()) {
                        if (slotNphone.phoneType != null) {
                            number--;
                            args2[number] = slotNphone.phoneType.toString();
                        }

                        if (slotNphone.slot != null) {
                            number--;
                            args2[number] = slotNphone.slot.toString();
                        }
                    }

                    // With no selection and no user id the where clause and arguments are null,
                    // which asks the provider for all rows of this type.
                    cursor = provider.query(path.build(), null, where, args2, null);

                } catch (Throwable error) {
                    if (throwable == null) {
                        throwable = error;
                    }
                }

                if (cursor != null) {
                    try {
                        int count = cursor.getCount();
                        // Zero rows counts as a failure, not as an empty result.
                        if ((count > 0) && cursor.moveToFirst()) {
                            // The caller closes the cursor and releases the provider
                            result = new Object[3];
                            result[0] = provider;
                            result[1] = cursor;
                            result[2] = count;
                            return result;
                        } else {
                            if (throwable == null) {
                                throwable = new UnsupportedOperationException(logExceptionPrefix("read value [" + type + "] from HTC"));
                            }
                        }
                    } catch (Throwable error) {
                        if (throwable == null) {
                            throwable = error;
                        }
                    }

                    // Only reached when no result array was returned, so the cursor and client are
                    // closed here instead of by the caller.
                    try {
                        cursor.close();
                    } catch (Throwable error) {
                    }
                } else {
                    if (throwable == null) {
                        throwable = new UnsupportedOperationException(logExceptionPrefix("access value [" + type + "] from HTC"));
                    }
                }

                try {
                    provider.release();
                } catch (Throwable error) {
                }
            } else if (!isFrameworkCode && (path != null)) {
                // This branch still requires getHtcMobileNetwork to have returned a builder,
                // although the provider itself is not queried here.
                try {
                    Object[] parameters1 = null;
                    Class<?>[] parameters2 = null;

                    String frameName = getFrameworkClassName();

                    Class<?> system = Class.forName(frameName);
                    Class<?> section = Class.forName(frameName + "$" + CLASS_NAME_SECECTION);

                    Object sectionObj = null;
                    if (slotNphone != null) {
                        // The local Selection is flattened to {slot, phoneType} by
                        // objectToFramework and rebuilt as the reflected Selection; a null
                        // selection passes null.
                        sectionObj = section.getConstructor(Object.class).newInstance(objectToFramework(slotNphone));
                    }

                    // The Setting-valued types share getValue(Context, Selection, String); the
                    // returned array holds reflected Setting objects, which getValue converts back
                    // with new Setting(Object).
                    if (TextUtils.equals(type, PROVIDER_VAL_PHONE_DATA)  // data setting
                            || TextUtils.equals(type, PROVIDER_VAL_DATA_ROAMING)  // data roaming setting
                            || TextUtils.equals(type, PROVIDER_VAL_ROAMING_SND)) {  // roaming sound setting
                        parameters1 = new Object[3];
                        parameters1[0] = context;
                        parameters1[1] = sectionObj;
                        parameters1[2] = type;

                        parameters2 = new Class<?>[3];
                        parameters2[0] = Context.class;
                        parameters2[1] = section;
                        parameters2[2] = String.class;

                        Method command = system.getDeclaredMethod(METHOD_NAME_VALUE, parameters2);
                        command.setAccessible(true);
                        result = (Object[]) command.invoke(null, parameters1);

                    } else if (TextUtils.equals(type, PROVIDER_VAL_DATA_MENU)) {  // data menu
                        parameters1 = new Object[3];
                        parameters1[0] = context;
                        parameters1[1] = sectionObj;
                        parameters1[2] = type;

                        parameters2 = new Class<?>[3];
                        parameters2[0] = Context.class;
                        parameters2[1] = section;
                        parameters2[2] = String.class;

                        Method command = system.getDeclaredMethod(METHOD_NAME_VALUE_AS_MENU, parameters2);
                        command.setAccessible(true);
                        result = (Object[]) command.invoke(null, parameters1);

                    } else if (TextUtils.equals(type, PROVIDER_VAL_DATA_PATH)) {  // data path
                        // The data path call also passes the reflected Selection class, and its
                        // results are converted back with new Selection(Object) in
                        // getValueAsGivenClass.
                        parameters1 = new Object[4];
                        parameters1[0] = context;
                        parameters1[1] = sectionObj;
                        parameters1[2] = type;
                        parameters1[3] = section;

                        parameters2 = new Class<?>[4];
                        parameters2[0] = Context.class;
                        parameters2[1] = section;
                        parameters2[2] = String.class;
                        parameters2[3] = Class.class;

                        Method command = system.getDeclaredMethod(METHOD_NAME_VALUE_AS_OBJECT, parameters2);
                        command.setAccessible(true);
                        result = (Object[]) command.invoke(null, parameters1);
                    }

                } catch (Throwable error) {
                    throwable = error;
                }
            } else {
                // Reached when no provider client was obtained in framework mode, or when
                // getHtcMobileNetwork returned null because the provider is missing, disabled, not
                // exported or signed differently from the peer package.
                if (throwable == null) {
                    throwable = new UnsupportedOperationException(logExceptionPrefix("get value [" + type + "] from HTC"));
                }
            }
        } else {
            throwable = new IllegalArgumentException(logExceptionPrefix("get value from HTC"));
        }

        if (throwable != null) {
            throw throwable;
        }
        return result;
    }

    /**
     * Writes a value to the HTC provider or to the framework implementation.
     * @return the failure, or null on success
     */
    public static Throwable setValue(Context context, Selection slotNphone, String type, Object[] parts, String privilege) {
        Throwable throwable = null;
        if ((context != null) && !TextUtils.isEmpty(type)) {
            ContentProviderClient provider = null;
            boolean isFrameworkCode = isFrameworkSourceCode();
            Uri.Builder path = null;
            Throwable pathError = null;
            try {
                path = getHtcMobileNetwork(context);
                if (isFrameworkCode) {
                    if (path != null) {
                        ContentResolver resolver = context.getContentResolver();
                        if (resolver != null) {
                            provider = resolver.acquireUnstableContentProviderClient(path.build());
                        }
                        path.appendPath(type);
                    }
                }
            } catch (Throwable error) {
                pathError = error;
            }

            // Provider branch: every field goes into one ContentValues row sent by update with a
            // null where clause, so slot, phoneType and user travel as values, not as a filter.
            if (isFrameworkCode && (provider != null)) {
                ContentValues data = new ContentValues();

                // Read android.os.UserHandle::myUserId()
                Long user_id = getUserID();
                try {
                    if (slotNphone != null) {
                        if (slotNphone.slot != null) {
                            data.put(PROVIDER_KEY_SLOT, slotNphone.slot);
                        }

                        if (slotNphone.phoneType != null) {
                            data.put(PROVIDER_KEY_PHONE_TYPE, slotNphone.phoneType);
                        }
                    }

                    if (user_id != null) {
                        data.put(PROVIDER_KEY_USER, user_id);
                    }

                    // For the data path, the first part's slot and phone type overwrite those from
                    // slotNphone, and setDataPath passes the same Selection for both; parts must
                    // be an actual Selection[] because the array is cast as a whole.
                    if (TextUtils.equals(type, PROVIDER_VAL_DATA_PATH)) {
                        if ((parts != null) && (parts.length > 0)) {
                            Selection data2 = ((Selection[]) parts)[0];
                            if (data2 != null) {
                                if (data2.slot != null) {
                                    data.put(PROVIDER_KEY_SLOT, data2.slot);
                                }
                                if (data2.phoneType != null) {
                                    data.put(PROVIDER_KEY_PHONE_TYPE, data2.phoneType);
                                }
                            }
                        }

                    } else {
                        // No parts writes all three columns as SQL NULL.
                        if ((parts == null) || (parts.length <= 0)) {
                            data.putNull(PROVIDER_KEY_VALUE);
                            data.putNull(PROVIDER_KEY_UI_GRAY_OUT);
                            data.putNull(PROVIDER_KEY_UI_HIDE);

                        } else {
                            // Each column gets one character per part, in part order, with '-' for
                            // a null part or field. For example, parts {true,null,null}, null and
                            // {false,true,null} give value "1-0", grayOut "--1" and hide "---".
                            StringBuilder values = new StringBuilder();
                            StringBuilder grayOut = new StringBuilder();
                            StringBuilder hide = new StringBuilder();

                            Setting[] settings = (Setting[]) parts;
                            for (Setting part : settings) {
                                if (part != null) {
                                    values.append(convertBooleanToChar(part.value));
                                    grayOut.append(convertBooleanToChar(part.grayOut));
                                    hide.append(convertBooleanToChar(part.hide));

                                } else {
                                    values.append(convertBooleanToChar(null));
                                    grayOut.append(convertBooleanToChar(null));
                                    hide.append(convertBooleanToChar(null));
                                }
                            }

                            data.put(PROVIDER_KEY_VALUE, values.toString());
                            data.put(PROVIDER_KEY_UI_GRAY_OUT, grayOut.toString());
                            data.put(PROVIDER_KEY_UI_HIDE, hide.toString());
                        }
                    }

                    if (privilege != null) {
                        data.put(PROVIDER_TAG_PRIVILEGE, privilege);
                    }

                    // Success needs at least one updated row; zero rows becomes
                    // UnsupportedOperationException.
                    if (provider.update(path.build(), data, null, null) > 0) {
                        throwable = pathError;
                    } else {
                        throwable = new UnsupportedOperationException(logExceptionPrefix("update value to HTC"));
                    }
                } catch (Throwable error) {
                    throwable = (pathError != null) ? pathError : error;
                }

                // Released after success and after failure alike, since this method holds the only
                // reference to the client.
                try {
                    provider.release();
                } catch (Throwable error) {
                }

            } else if (!isFrameworkCode && (path != null)) {
                // Each part is flattened by objectToFramework and rebuilt as the reflected nested
                // class. The framework setValue's returned Throwable, or null, is returned
                // unchanged, and a failed lookup or call is returned in its place.
                try {
                    Object[] declaration = null;

                    String frameName = getFrameworkClassName();
                    Class<?> system = Class.forName(frameName);
                    Class<?> section = Class.forName(frameName + "$" + CLASS_NAME_SECECTION);

                    Object sectionObj = null;
                    if (slotNphone != null) {
                        sectionObj = section.getConstructor(Object.class).newInstance(objectToFramework(slotNphone));
                    }

                    if (parts != null) {
                        final String className = TextUtils.equals(type, PROVIDER_VAL_DATA_PATH)  // Data path
                            ? CLASS_NAME_SECECTION
                            : CLASS_NAME_SETTING;
                        Class<?> setting = Class.forName(frameName + "$" + className);
                        // Array.newInstance gives an array whose runtime element type is the
                        // reflected class, not Object.
                        declaration = (Object[]) Array.newInstance(setting, parts.length);
                        for (int index = 0; index < parts.length; index++) {
                            declaration[index] = setting.getConstructor(Object.class).newInstance(objectToFramework(parts[index]));
                        }
                    }

                    Object[] parameters1 = new Object[5];
                    parameters1[0] = context;
                    parameters1[1] = sectionObj;
                    parameters1[2] = type;
                    parameters1[3] = declaration;
                    parameters1[4] = privilege;

                    Class<?>[] parameters2 = new Class<?>[5];
                    parameters2[0] = Context.class;
                    parameters2[1] = section;
                    parameters2[2] = String.class;
                    parameters2[3] = Object[].class;
                    parameters2[4] = String.class;

                    Method command = system.getDeclaredMethod(METHOD_NAME_SET, parameters2);
                    command.setAccessible(true);
                    throwable = (Throwable) command.invoke(null, parameters1);

                } catch (Throwable error) {
                    throwable = error;
                }
            } else {
                throwable = (pathError != null)
                        ? pathError
                        : new UnsupportedOperationException(logExceptionPrefix("set value to HTC"));
            }
        } else {
            throwable = new IllegalArgumentException(logExceptionPrefix("set invalid value to HTC"));
        }
        return throwable;
    }

    /**
     * Returns the calling user's id as a Long, or null when UserHandle.myUserId cannot be found or
     * called; a null id leaves the user column out of both the query filter and the written row.
     */
    private static Long getUserID() {
        Long result = null;
        try {
            // Read android.os.UserHandle::myUserId()
            Method command = Class.forName("android.os.UserHandle").getDeclaredMethod("myUserId");
            command.setAccessible(true);
            int id = (Integer) command.invoke(null);
            result = Long.valueOf(id);
        } catch (Throwable error) {
        }
        return result;
    }

    /**
     * Returns a builder for the content URI of the provider only when it resolves, is enabled and
     * exported, and its package's signature matches the peer package chosen by API level;
     * otherwise it returns null. A null context throws from getPackageManager, which is why the
     * callers check context first.
     */
    private static Uri.Builder getHtcMobileNetwork(Context context) throws Throwable {
        Uri.Builder result = null;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            ProviderInfo info = pm.resolveContentProvider("com.htc.mobiledata", 0);
            if ((info != null) && info.enabled && info.exported) {
                // Trust the provider only if it is signed like the platform phone package
                String peer = (getAndroidApiLevel() < 21)
                    ? "com.android.phone"
                    : "com.htc.sense.hsp";
                if (pm.checkSignatures(info.packageName, peer) == PackageManager.SIGNATURE_MATCH) {
                    result = new Uri.Builder();
                    result.scheme(ContentResolver.SCHEME_CONTENT);
                    result.authority("com.htc.mobiledata");
                }
            }
        }
        return result;
    }

    // define public methods
    /**
     * Get mobile data.
     *
     * @param context
     * Context to use and must not be null.
     * @param slotNphone
     * Multi-SIM information, null indicates to get the mobile data of all Multi-SIM combination.
     * @return mobile data
     * @see #setMobileData(Context, Selection, Setting, String)
     * @throws Throwable
     * Exception
     */
    public static Setting getMobileData(Context context, Selection slotNphone) throws Throwable {
        // Here isException means a value source was reached, not that something failed. The
        // sources are tried in order: getValue, then TelephonyManager.getDataEnabled on API 21 and
        // later, then ConnectivityManager.getMobileDataEnabled on API 8 and later. Each later
        // source runs only while no earlier one was reached.
        Setting result = null;
        boolean isException = false;
        Throwable throwable = null;
        Throwable fallbackError = null;
        final int android_api = getAndroidApiLevel();

        try {
            Setting[] parts = getValue(context, slotNphone, PROVIDER_VAL_PHONE_DATA);
            // Only the first returned Setting is used, even when several rows match.
            if ((parts != null) && (parts.length > 0)) {
                isException = true;
                result = parts[0];
            } else {
                throwable = new UnsupportedOperationException(logExceptionPrefix("get mobile data"));
            }
        } catch (Throwable error) {
            throwable = error;
        }

        if (android_api >= Build.VERSION_CODES.LOLLIPOP && !isException) {
            Method command = null;
            try {
                command = Class.forName("android.telephony.TelephonyManager")
                        .getDeclaredMethod("getDataEnabled");
                command.setAccessible(true);
                fallbackError = null;
            } catch (Throwable error) {
                fallbackError = error;
            }
            if (command != null && fallbackError == null) {
                // Once the telephony call was made, no further fallback is tried
                isException = true;
                try {
                    // Called on the TelephonyManager instance with no slot argument, so slotNphone
                    // plays no part in this fallback.
                    Boolean enabled = (Boolean) command.invoke((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                    result = new Setting();
                    result.value = enabled;
                } catch (Throwable error) {
                    fallbackError = error;
                }
            }
        }

        // On API 21 and later this runs only when getDataEnabled could not be looked up; if the
        // method was found but its call failed, isException is already true and this step is
        // skipped.
        if (android_api >= Build.VERSION_CODES.FROYO && !isException) {
            Method command = null;
            fallbackError = null;
            try {
                command = Class.forName("android.net.ConnectivityManager")
                    .getDeclaredMethod("getMobileDataEnabled");
                command.setAccessible(true);
            } catch (Throwable error) {
                fallbackError = error;
            }
            if (command != null && fallbackError == null) {
                isException = true;
                try {
                    Boolean enabled = (Boolean) command.invoke((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
                    result = new Setting();
                    result.value = enabled;
                } catch (Throwable error) {
                    fallbackError = error;
                }
            }
        }

        // A reached source whose call failed leaves result null and falls through to the throw
        // below.
        if (isException && (result != null)) {
            return result;
        }

        // The error thrown is the last fallback error if there is one, else the getValue error,
        // else a generic UnsupportedOperationException.
        if (fallbackError == null) {
            fallbackError = throwable;
        }
        throw (fallbackError == null)
                ? new UnsupportedOperationException(logExceptionPrefix("query mobile data"))
                : fallbackError;
    }

    /**
     * Set mobile data.
     *
     * @param context
     * Context to use and must not be null.
     * @param slotNphone
     * Multi-SIM information, null indicates to set all Multi-SIM combination.
     * @param newValue
     * New mobile data.
     * @param privilege
     * Privilege to set mobile data.
     * @see #getMobileData(Context, Selection)
     * @throws Throwable
     * Exception
     */
    public static void setMobileData(Context context, Selection slotNphone, Setting newValue, String privilege) throws Throwable {
        // Here isException means success. throwable holds the latest failure and is reset to null
        // whenever a fallback method is found, so a later successful fallback leaves nothing to
        // throw.
        final int android_api = getAndroidApiLevel();

        boolean isException = true;
        Throwable throwable = null;
        if (newValue == null) {
            throwable = new IllegalArgumentException(logExceptionPrefix("write mobile data"));
            isException = false;

        } else {
            // A one-element array, because setValue writes one character per part into each
            // column.
            Setting[] parts = new Setting[1];
            parts[0] = newValue;
            throwable = setValue(context, slotNphone, PROVIDER_VAL_PHONE_DATA, parts, privilege);
            isException = (throwable == null);

            // The fallbacks act only on a known value, so a Setting with value null and only UI
            // flags fails with the setValue error; like the getter, none of the fallbacks takes
            // slotNphone into account.
            if (!isException && (newValue.value != null)) {
                boolean turnOn = newValue.value;

                // Fall back to TelephonyManager.setDataEnabled()
                if (!isException && (android_api >= Build.VERSION_CODES.LOLLIPOP)) {
                    Method command = null;
                    try {
                        command = Class.forName("android.telephony.TelephonyManager")
                                .getDeclaredMethod("setDataEnabled", boolean.class);
                        command.setAccessible(true);
                        throwable = null;
                    } catch (Throwable error) {
                        throwable = error;
                    }
                    if (command != null && throwable == null) {
                        try {
                            command.invoke((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE), turnOn);
                            isException = true;
                        } catch (Throwable error) {
                            throwable = error;
                        }
                    }
                }

                // Fall back to TelephonyManager.enableDataConnectivity() / disableDataConnectivity()
                if (!isException && (android_api >= Build.VERSION_CODES.LOLLIPOP)) {
                    Method command = null;
                    // The method name follows the direction: turnOn false looks up
                    // disableDataConnectivity, which has no parameters.
                    String adOn = turnOn ? "enableDataConnectivity" : "disableDataConnectivity";
                    try {
                        command = Class.forName("android.telephony.TelephonyManager")
                                .getDeclaredMethod(adOn);
                        command.setAccessible(true);
                        throwable = null;
                    } catch (Throwable error) {
                        throwable = error;
                    }
                    if (command != null && throwable == null) {
                        try {
                            command.invoke((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                            isException = true;
                        } catch (Throwable error) {
                            throwable = error;
                        }
                    }
                }

                // Fall back to ConnectivityManager.setMobileDataEnabled()
                if (!isException && (android_api >= Build.VERSION_CODES.FROYO)) {
                    Method command = null;
                    try {
                        command = Class.forName("android.net.ConnectivityManager")
                            .getDeclaredMethod("setMobileDataEnabled", boolean.class);
                        command.setAccessible(true);
                        throwable = null;
                    } catch (Throwable error) {
                        throwable = error;
                    }
                    if (command != null && throwable == null) {
                        try {
                            command.invoke((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE), turnOn);
                            isException = true;
                        } catch (Throwable error) {
                            throwable = error;
                        }
                    }
                }
            }
        }

        if (!isException) {
            if (throwable == null) {
                throwable = new UnsupportedOperationException(logExceptionPrefix("write mobile data"));
            }
        }

        if (throwable != null) {
            throw throwable;
        }
    }

    /**
     * Get data path.
     *
     * @param context
     * Context to use and must not be null.
     * @return data path
     * @see #setDataPath(Context, Selection)
     * @throws Throwable
     * Exception
     */
    public static Selection getDataPath(Context context) throws Throwable {
        // Reads the data path with no selection filter and returns the first element. An empty
        // array, or a null first element (a provider row with neither slot nor phone type), throws
        // instead.
        Selection result = null;
        boolean isException = false;
        Throwable throwable = null;

        try {
            Object[] parts = getValueAsGivenClass(context, null, PROVIDER_VAL_DATA_PATH, Selection.class);
            if (parts != null) {
                if (parts.length > 0) {
                    isException = true;
                    result = (Selection) parts[0];
                }
            }
        } catch (Throwable error) {
            throwable = error;
        }

        if (!isException || (result == null)) {
            if (throwable == null) {
                throwable = new UnsupportedOperationException(logExceptionPrefix("get data path"));
            }
            throw throwable;
        }
        return result;
    }

    /**
     * Set data path.
     *
     * @param context
     * Context to use and must not be null.
     * @param newSelection
     * New selection.
     * @see #getDataPath(Context)
     * @throws Throwable
     * Exception
     */
    public static void setDataPath(Context context, Selection newSelection) throws Throwable {
        // The new selection is both the slotNphone filter and the single part; no privilege is
        // sent and there is no fallback.
        boolean isException = true;
        Throwable throwable = null;
        if (newSelection == null) {
            throwable = new IllegalArgumentException(logExceptionPrefix("write data path"));
            isException = false;

        } else {
            Selection[] parts = new Selection[1];
            parts[0] = newSelection;

            throwable = setValue(context, newSelection, PROVIDER_VAL_DATA_PATH, parts, null);
            isException = (throwable == null);
        }

        if (!isException) {
            if (throwable == null) {
                throwable = new UnsupportedOperationException(logExceptionPrefix("update data path"));
            }
        }

        if (throwable != null) {
            throw throwable;
        }
    }

    /**
     * Get data roaming status.
     *
     * @param context
     * Context to use and must not be null.
     * @param slotNphone
     * Multi-SIM information, null indicates to get the data roaming setting of all Multi-SIM combination.
     * @return data roaming setting
     * @see #setDataRoaming(Context, Selection, DataRoamingSetting, String)
     * @throws Throwable
     * Exception
     */
    public static DataRoamingSetting getDataRoaming(Context context, Selection slotNphone) throws Throwable {
        // Provider or framework rows fill generic, national and area in that order, and missing
        // rows leave fields null. If that read fails, API 21 and later fall back to the global
        // data roaming setting for generic only. Earlier levels read the Settings.Secure keys
        // chosen by slot for generic and national.
        DataRoamingSetting result = null;
        boolean isException = false;
        Throwable throwable = null;
        Throwable settingsError = null;
        final int android_api = getAndroidApiLevel();

        try {
            Setting[] parts = getValue(context, slotNphone, PROVIDER_VAL_DATA_ROAMING);
            if (parts != null) {
                if (parts.length > 0) {
                    isException = true;

                    result = new DataRoamingSetting();
                    result.generic = parts[0];

                    if (parts.length > 1) {
                        result.national = parts[1];
                    }
                    if (parts.length > 2) {
                        result.area = parts[2];
                    }
                }
            }
        } catch (Throwable error) {
            throwable = error;
        }

        // Fall back to the system settings
        if (android_api >= Build.VERSION_CODES.LOLLIPOP && !isException) {
            result = new DataRoamingSetting();
            try {
                // Any nonzero stored value reads as enabled; a missing setting throws, leaving
                // isException false so the error is thrown below.
                int setting = getDataRoamingInSettings(context, throwable);
                result.generic = new Setting();
                result.generic.value = setting != 0;
                isException = true;
            } catch (Throwable error) {
                settingsError = error;
            }
        }

        if (android_api < Build.VERSION_CODES.LOLLIPOP && !isException) {
            // Only slots 0 and 1 are supported here: slot 0 maps to the slot1 keys and slot 1 to
            // the slot2 keys, and a null slot uses the general data roaming setting with
            // national_roaming_on. So slot 1 reads data_roaming_slot2 and national_roaming_slot2,
            // while slot 2 throws UnsupportedOperationException.
            Long useSlotIndex = (slotNphone != null) ? slotNphone.slot : null;
            if (useSlotIndex != null) {
                if (useSlotIndex < 0 || useSlotIndex >= 2) {
                    settingsError = new UnsupportedOperationException(logExceptionPrefix("query data roaming slot" + useSlotIndex));
                }
            }

            if (settingsError == null) {
                result = new DataRoamingSetting();

                String data_roaming_key = null;
                String national_roaming_key = "national_roaming_on";

                if (useSlotIndex != null) {
                    if (useSlotIndex.longValue() == 0L) {
                        data_roaming_key = "data_roaming_slot1";
                        national_roaming_key = "national_roaming_slot1";
                    } else {
                        data_roaming_key = "data_roaming_slot2";
                        national_roaming_key = "national_roaming_slot2";
                    }
                }

                try {
                    if (useSlotIndex == null) {
                        int setting = getDataRoamingInSettings(context, throwable);
                        result.generic = new Setting();
                        result.generic.value = setting != 0;
                    } else {
                        // Settings.Secure.getInt without a default throws SettingNotFoundException
                        // for a key never written, which leaves generic null.
                        int setting = Settings.Secure.getInt(context.getContentResolver(), data_roaming_key);
                        result.generic = new Setting();
                        result.generic.value = setting != 0;
                    }
                }
                catch (Throwable error) {
                    settingsError = error;
                }

                try {
                    int setting = Settings.Secure.getInt(context.getContentResolver(), national_roaming_key);
                    result.national = new Setting();
                    result.national.value = (setting != 0);
                }
                catch (Throwable error) {
                    if (settingsError == null) {
                        settingsError = error;
                    }
                }

                // The setting is returned even when single keys could not be read
                isException = true;
            }
        }

        if (isException && (result != null)) {
            return result;
        }

        if (settingsError != null) {
            throwable = settingsError;
        }
        throw (throwable == null)
                ? new UnsupportedOperationException(logExceptionPrefix("query data roaming"))
                : throwable;
    }

    /**
     * Set data roaming.
     *
     * @param context
     * Context to use and must not be null.
     * @param slotNphone
     * Multi-SIM information, null indicates to set all Multi-SIM combination.
     * @param newValue
     * New data roaming setting.
     * @param privilege
     * Privilege to set data roaming.
     * @see #getDataRoaming(Context, Selection)
     * @throws Throwable
     * Exception
     */
    public static void setDataRoaming(Context context, Selection slotNphone, DataRoamingSetting newValue, String privilege) throws Throwable {
        // Here isException means success. All three settings go to setValue together. If that
        // fails, API 21 and later write only generic.value to the global setting, while earlier
        // levels write the keys chosen by slot for generic and national, but never area.
        boolean isException = false;
        Throwable throwable = null;
        Throwable settingsError = null;
        if (newValue == null) {
            settingsError = new IllegalArgumentException(logExceptionPrefix("write data roaming"));

        } else {
            // A null member becomes '-' in each column, the same as a present setting whose fields
            // are all null.
            Setting[] parts = new Setting[3];
            parts[0] = newValue.generic;
            parts[1] = newValue.national;
            parts[2] = newValue.area;
            throwable = setValue(context, slotNphone, PROVIDER_VAL_DATA_ROAMING, parts, privilege);
            isException = (throwable == null);

            final int android_api = getAndroidApiLevel();

            // Fall back to the system settings
            if (!isException && (android_api >= Build.VERSION_CODES.LOLLIPOP)
                    && (newValue.generic != null) && (newValue.generic.value != null)) {
                try {
                    setDataRoamingInSettings(context, newValue.generic.value ? 1 : 0, throwable);
                    isException = true;
                } catch (Throwable error) {
                    settingsError = error;
                }
            }

            if (!isException && (android_api < Build.VERSION_CODES.LOLLIPOP)) {
                settingsError = null;
                Long useSlotIndex = (slotNphone != null) ? slotNphone.slot : null;
                if (useSlotIndex != null) {
                    if (useSlotIndex < 0 || useSlotIndex >= 2) {
                        settingsError = new UnsupportedOperationException(logExceptionPrefix("update data roaming slot" + useSlotIndex));
                    }
                }

                if (settingsError == null) {
                    String data_roaming_key = null;
                    String national_roaming_key = "national_roaming_on";

                    if (useSlotIndex != null) {
                        if (useSlotIndex.longValue() == 0L) {
                            data_roaming_key = "data_roaming_slot1";
                            national_roaming_key = "national_roaming_slot1";
                        } else {
                            data_roaming_key = "data_roaming_slot2";
                            national_roaming_key = "national_roaming_slot2";
                        }
                    }

                    // A null setting or null value leaves its key untouched, so generic null with
                    // national {true} writes only the national key.
                    boolean data_roaming_on = (newValue.generic != null) && (newValue.generic.value != null);
                    if (data_roaming_on) {
                        if (useSlotIndex == null) {
                            try {
                                setDataRoamingInSettings(context, newValue.generic.value ? 1 : 0, throwable);
                            }
                            catch (Throwable error) {
                                settingsError = error;
                            }
                        } else {
                            try {
                                Settings.Secure.putInt(context.getContentResolver(), data_roaming_key, newValue.generic.value ? 1 : 0);
                            }
                            catch (Throwable error) {
                                settingsError = error;
                            }
                        }
                    }

                    boolean inter_roaming_on = (newValue.national != null) && (newValue.national.value != null);
                    if (inter_roaming_on) {
                        try {
                            Settings.Secure.putInt(context.getContentResolver(), national_roaming_key, newValue.national.value ? 1 : 0);
                        }
                        catch (Throwable error) {
                            settingsError = error;
                        }
                    }

                    // Failures of single keys are not reported
                    isException = true;
                }
            }
        }

        if (!isException) {
            if (settingsError != null) {
                throwable = settingsError;
            }
            throw (throwable == null)
                    ? new UnsupportedOperationException(logExceptionPrefix("update data roaming"))
                    : throwable;
        }
    }

    /**
     * Get data roaming sound status.
     *
     * @param context
     * Context to use and must not be null.
     * @param slotNphone
     * Multi-SIM information, null indicates to get the data roaming sound setting of all Multi-SIM combination.
     * @return data roaming sound setting
     * @see #setDataRoamingSound(Context, Selection, Setting, String)
     * @throws Throwable
     * Exception
     */
    public static Setting getDataRoamingSound(Context context, Selection slotNphone) throws Throwable {
        // Only the first returned Setting is used; the roaming_sound_on fallback exists only below
        // API 21, so later levels throw when the provider or framework read fails.
        Setting result = null;
        boolean isException = false;
        Throwable throwable = null;
        Throwable settingsError = null;

        try {
            Setting[] parts = getValue(context, slotNphone, PROVIDER_VAL_ROAMING_SND);
            if (parts != null) {
                if (parts.length > 0) {
                    isException = true;
                    result = parts[0];
                }
            }
        } catch (Throwable error) {
            throwable = error;
        }

        // Fall back to the system settings
        if ((getAndroidApiLevel() < Build.VERSION_CODES.LOLLIPOP) && !isException) {
            try {
                int setting = Settings.Secure.getInt(context.getContentResolver(), "roaming_sound_on");
                result = new Setting();
                result.value = setting != 0;
                isException = true;
            } catch (Throwable error) {
                settingsError = error;
            }
        }

        if (isException && (result != null)) {
            return result;
        }

        if (settingsError == null) {
            settingsError = throwable;
        }
        throw (settingsError == null)
                ? new UnsupportedOperationException(logExceptionPrefix("get data roaming sound"))
                : settingsError;
    }

    /**
     * Set data roaming sound.
     *
     * @param context
     * Context to use and must not be null.
     * @param slotNphone
     * Multi-SIM information, null indicates to set all Multi-SIM combination.
     * @param newValue
     * New data roaming sound setting.
     * @param privilege
     * Privilege to set data roaming sound.
     * @see #getDataRoamingSound(Context, Selection)
     * @throws Throwable
     * Exception
     */
    public static void setDataRoamingSound(Context context, Selection slotNphone, Setting newValue, String privilege) throws Throwable {
        boolean isException = true;
        Throwable throwable = null;
        Throwable settingsError = null;
        if (newValue == null) {
            settingsError = new IllegalArgumentException(logExceptionPrefix("write data roaming sound"));
            isException = false;

        } else {
            Setting[] parts = new Setting[1];
            parts[0] = newValue;

            throwable = setValue(context, slotNphone, PROVIDER_VAL_ROAMING_SND, parts, privilege);
            isException = (throwable == null);

            // Fall back to the system settings
            if (!isException && (getAndroidApiLevel() < Build.VERSION_CODES.LOLLIPOP)
                    && (newValue.value != null)) {
                boolean roamingSndOn = newValue.value.booleanValue();
                try {
                    // putInt returns false when the write fails, which keeps isException false and
                    // leads to the setValue error being thrown.
                    isException = Settings.Secure.putInt(context.getContentResolver(), "roaming_sound_on", roamingSndOn ? 1 : 0);
                } catch (Throwable error) {
                    settingsError = error;
                }
            }
        }

        if (!isException) {
            if (settingsError != null) {
                throwable = settingsError;
            }
            throw (throwable == null)
                    ? new UnsupportedOperationException(logExceptionPrefix("update data roaming sound"))
                    : throwable;
        }
    }

    /**
     * Get data menu status.
     *
     * @param context
     * Context to use and must not be null.
     * @param slotNphone
     * Multi-SIM information, null indicates to get the data menu status of all Multi-SIM combination.
     * @return data menu status
     * @throws Throwable
     * Exception
     */
    public static Menu getMobileDataMenu(Context context, Selection slotNphone) throws Throwable {
        // The menu has no fallback: the first Menu from getValueAsMenu is returned, and an empty
        // array or a null first element throws.
        Menu result = null;
        boolean isException = false;
        Throwable throwable = null;

        try {
            Menu[] parts = getValueAsMenu(context, slotNphone, PROVIDER_VAL_DATA_MENU);
            if ((parts != null) && (parts.length > 0)) {
                isException = true;
                result = parts[0];
            } else {
                throwable = new UnsupportedOperationException(logExceptionPrefix("get mobile data menu"));
            }
        } catch (Throwable error) {
            throwable = error;
        }

        getAndroidApiLevel();

        if (!isException || (result == null)) {
            if (throwable == null) {
                throwable = new UnsupportedOperationException(logExceptionPrefix("query mobile data menu"));
            }
            throw throwable;
        }
        return result;
    }

    /**
     * Get menu items.
     *
     * @param context
     * Context to use and must not be null.
     * @param slotNphone
     * Multi-SIM information, null indicates to get the data menu status of all Multi-SIM combination.
     * @param type
     * Data type.
     * @return menu items, or null if none were read
     * @see #getMobileDataMenu(Context, Selection)
     * @throws Throwable
     * Exception
     */
    public static Menu[] getValueAsMenu(Context context, Selection slotNphone, String type) throws Throwable {
        // The provider branch builds one Menu per cursor row from the title and summary columns,
        // starting at the row getValueFromSystem moved to, and closes the cursor and client it was
        // handed. The reflection branch converts each framework object with new Menu(Object). A
        // null array from getValueFromSystem is returned as null.
        Menu[] result = null;
        Throwable throwable = null;

        Object[] parts = getValueFromSystem(context, slotNphone, type);
        if (parts != null) {
            if (isFrameworkSourceCode()) {
                ContentProviderClient provider = null;
                Cursor cursor = null;

                try {
                    provider = (ContentProviderClient) parts[0];
                    cursor = (Cursor) parts[1];
                    int count = (Integer) parts[2];

                    int index_value_slot = cursor.getColumnIndex(PROVIDER_KEY_SLOT);
                    int index_value_phoneType = cursor.getColumnIndex(PROVIDER_KEY_PHONE_TYPE);
                    int index_value_title = cursor.getColumnIndex(PROVIDER_KEY_TITLE);
                    int index_value_summary = cursor.getColumnIndex(PROVIDER_KEY_SUMMARY);

                    Selection[] slots = new Selection[count];
                    result = new Menu[count];

                    // When none of the expected columns exists the loop is skipped and the array
                    // holds only nulls.
                    if ((index_value_slot >= 0) || (index_value_phoneType >= 0)
                        || (index_value_title >= 0) || (index_value_summary >= 0)) {
                        for (int index = 0; index < result.length; index++) {
                            if ((index_value_slot >= 0) && !cursor.isNull(index_value_slot)) {
                                // slot
                                if (slots[index] == null) {
                                    slots[index] = new Selection();
                                }
                                slots[index].slot = cursor.getLong(index_value_slot);
                            }

                            if ((index_value_phoneType >= 0) && !cursor.isNull(index_value_phoneType)) {
                                // phoneType
                                if (slots[index] == null) {
                                    slots[index] = new Selection();
                                }
                                slots[index].phoneType = cursor.getInt(index_value_phoneType);
                            }

                            result[index] = new Menu();
                            if ((index_value_title >= 0) && !cursor.isNull(index_value_title)) {
                                result[index].title = cursor.getString(index_value_title);
                            }
                            if ((index_value_summary >= 0) && !cursor.isNull(index_value_summary)) {
                                result[index].summary = cursor.getString(index_value_summary);
                            }

                            // Stops early if the cursor has fewer rows than getCount reported,
                            // leaving the remaining elements null.
                            if (!cursor.moveToNext()) {
                                index = result.length;
                            }
                        }
                    }

                } catch (Throwable error) {
                    throwable = error;
                }

                // Closed and released even after a read failure, because getValueFromSystem passed
                // them over still open.
                try {
                    cursor.close();
                } catch (Throwable error) {
                }

                try {
                    provider.release();
                } catch (Throwable error) {
                }
            } else {
                result = new Menu[parts.length];
                for (int index = 0; index < parts.length; index++) {
                    result[index] = new Menu(parts[index]);
                }
            }
        }

        if (throwable != null) {
            throw throwable;
        }
        return result;
    }

    /**
     * Get status.
     *
     * @param context
     * Context to use and must not be null.
     * @param slotNphone
     * Multi-SIM information, null indicates to get the data status of all Multi-SIM combination.
     * @param type
     * Data type.
     * @return data status, or null if none was read
     * @throws Throwable
     * Exception
     */
    public static Setting[] getValue(Context context, Selection slotNphone, String type) throws Throwable {
        // Same flow as getValueAsMenu, but builds Settings: value, grayOut and hide are each read
        // with getLong and any nonzero number means true, while a NULL column leaves the field
        // null. A row with value 1, grayOut 0 and hide NULL becomes {true, false, null}.
        Setting[] result = null;
        Throwable throwable = null;

        Object[] parts = getValueFromSystem(context, slotNphone, type);
        if (parts != null) {
            if (isFrameworkSourceCode()) {
                ContentProviderClient provider = null;
                Cursor cursor = null;

                try {
                    provider = (ContentProviderClient) parts[0];
                    cursor = (Cursor) parts[1];
                    int count = (Integer) parts[2];

                    int index_value_slot = cursor.getColumnIndex(PROVIDER_KEY_SLOT);
                    int index_value_phoneType = cursor.getColumnIndex(PROVIDER_KEY_PHONE_TYPE);
                    int index_value_value = cursor.getColumnIndex(PROVIDER_KEY_VALUE);
                    int index_value_gray_out = cursor.getColumnIndex(PROVIDER_KEY_UI_GRAY_OUT);
                    int index_value_hide = cursor.getColumnIndex(PROVIDER_KEY_UI_HIDE);

                    Selection[] slots = new Selection[count];
                    result = new Setting[count];

                    if ((index_value_slot >= 0) || (index_value_phoneType >= 0) || (index_value_value >= 0)
                        || (index_value_gray_out >= 0) || (index_value_hide >= 0)) {
                        for (int index = 0; index < result.length; index++) {
                            if ((index_value_slot >= 0) && !cursor.isNull(index_value_slot)) {
                                // slot
                                if (slots[index] == null) {
                                    slots[index] = new Selection();
                                }
                                slots[index].slot = cursor.getLong(index_value_slot);
                            }

                            if ((index_value_phoneType >= 0) && !cursor.isNull(index_value_phoneType)) {
                                // phoneType
                                if (slots[index] == null) {
                                    slots[index] = new Selection();
                                }
                                slots[index].phoneType = cursor.getInt(index_value_phoneType);
                            }

                            result[index] = new Setting();
                            if ((index_value_value >= 0) && !cursor.isNull(index_value_value)) {
                                result[index].value = (cursor.getLong(index_value_value) != 0);
                            }
                            if ((index_value_gray_out >= 0) && !cursor.isNull(index_value_gray_out)) {
                                result[index].grayOut = (cursor.getLong(index_value_gray_out) != 0);
                            }
                            if ((index_value_hide >= 0) && !cursor.isNull(index_value_hide)) {
                                result[index].hide = (cursor.getLong(index_value_hide) != 0);
                            }

                            if (!cursor.moveToNext()) {
                                index = result.length;
                            }
                        }
                    }

                } catch (Throwable error) {
                    throwable = error;
                }

                try {
                    cursor.close();
                } catch (Throwable error) {
                }

                try {
                    provider.release();
                } catch (Throwable error) {
                }
            } else {
                // Framework results are converted through new Setting(Object), which throws
                // IllegalArgumentException for an element it cannot read; a null element gives an
                // empty Setting.
                result = new Setting[parts.length];
                for (int index = 0; index < parts.length; index++) {
                    result[index] = new Setting(parts[index]);
                }
            }
        }

        if (throwable != null) {
            throw throwable;
        }
        return result;
    }

    /**
     * Get object with specified class.
     *
     * @param context
     * Context to use and must not be null.
     * @param slotNphone
     * Multi-SIM information, null indicates to get all Multi-SIM combination.
     * @param type
     * Data type.
     * @param objectType
     * Class of the values to read.
     * @return objects, or null if none were read
     * @see #setValue(Context, Selection, String, Object[], String)
     * @throws Throwable
     * Exception
     */
    public static Object[] getValueAsGivenClass(Context context, Selection slotNphone, String type, Class objectType) throws Throwable {
        // The value column is read as a String or a Long according to objectType, and any other
        // class leaves it null. For the data path type each element is replaced by the row's
        // Selection, so objectType makes no difference there. For example, a data path row with
        // slot NULL and phoneType 1 yields Selection {null, 1}.
        Object[] result = null;
        Throwable throwable = null;

        Object[] parts = getValueFromSystem(context, slotNphone, type);
        if (parts != null) {
            if (isFrameworkSourceCode()) {
                ContentProviderClient provider = null;
                Cursor cursor = null;

                try {
                    provider = (ContentProviderClient) parts[0];
                    cursor = (Cursor) parts[1];
                    int count = (Integer) parts[2];

                    int index_value_value = cursor.getColumnIndex(PROVIDER_KEY_VALUE);
                    int index_value_phoneType = cursor.getColumnIndex(PROVIDER_KEY_PHONE_TYPE);
                    int index_value_slot = cursor.getColumnIndex(PROVIDER_KEY_SLOT);

                    Selection[] slots = new Selection[count];
                    result = new Object[count];

                    if ((index_value_value >= 0) || (index_value_slot >= 0) || (index_value_phoneType >= 0)) {
                        for (int index = 0; index < result.length; index++) {
                            if ((index_value_value >= 0) && !cursor.isNull(index_value_value)) {
                                if (objectType == String.class) {
                                    // value
                                    result[index] = cursor.getString(index_value_value);

                                } else if (objectType == Long.class) {
                                    result[index] = cursor.getLong(index_value_value);
                                }
                            }

                            if ((index_value_slot >= 0) && !cursor.isNull(index_value_slot)) {
                                // slot
                                if (slots[index] == null) {
                                    slots[index] = new Selection();
                                }
                                slots[index].slot = cursor.getLong(index_value_slot);
                            }

                            if ((index_value_phoneType >= 0) && !cursor.isNull(index_value_phoneType)) {
                                // phoneType
                                if (slots[index] == null) {
                                    slots[index] = new Selection();
                                }
                                slots[index].phoneType = cursor.getInt(index_value_phoneType);
                            }

                            // Overrides whatever the value column gave, and stays null for a row
                            // with neither slot nor phone type.
                            if (TextUtils.equals(type, PROVIDER_VAL_DATA_PATH)) {
                                result[index] = slots[index];  // Selection
                            }

                            if (!cursor.moveToNext()) {
                                index = result.length;
                            }
                        }
                    }

                } catch (Throwable error) {
                    throwable = error;
                }

                try {
                    cursor.close();
                } catch (Throwable error) {
                }

                try {
                    provider.release();
                } catch (Throwable error) {
                }
            } else {
                if (TextUtils.equals(type, PROVIDER_VAL_DATA_PATH)) {  // Selection
                    result = new Selection[parts.length];
                    for (int index = 0; index < parts.length; index++) {
                        result[index] = new Selection(parts[index]);
                    }
                } else {
                    // Other types return the framework array unconverted, so its elements are
                    // whatever the reflected method produced.
                    result = parts;
                }
            }
        }

        if (throwable != null) {
            throw throwable;
        }
        return result;
    }

    /**
     * Callback for the background handler; each update method is called only when its need method returns true.
     */
    public static class ThreadCallback {
        /**
         * Check if an update of data path is required.
         * @return true: is required; false: not required.
         */
        public boolean needDataPathUpdate() {
            // Every need method defaults to false: the matching cache is then loaded empty at
            // handler start and intents for that value are ignored, and only updateDialogDisplay
            // is reached without overriding any of them.
            return false;
        }

        /**
         * Check if an update of data roaming sound is required.
         * @return true: is required; false: not required.
         */
        public boolean needDataRoamingSoundUpdate() {
            // Returning true also makes the handler load the roaming sound cache line from
            // preferences at its start.
            return false;
        }

        /**
         * Check if an update of data roaming is required.
         * @return true: is required; false: not required.
         */
        public boolean needDataRoamingUpdate() {
            // Returning true also makes the handler load the data roaming cache line from
            // preferences at its start.
            return false;
        }

        /**
         * Check if an update of data menu is required.
         * @return true: is required; false: not required.
         */
        public boolean needMobileDataMenuUpdate() {
            // Returning true also makes the handler load the menu cache line from preferences at
            // its start, where only titles are kept.
            return false;
        }

        /**
         * Check if an update of mobile data is required.
         * @return true: is required; false: not required.
         */
        public boolean needMobileDataUpdate() {
            // Returning true also makes the handler load the mobile data cache line from
            // preferences at its start.
            return false;
        }

        /**
         * @param context
         * Context.
         * @param newValue
         * New data path.
         */
        public void updateDataPath(Context context, Selection newValue) {
        }

        /**
         * @param context
         * Context.
         * @param slotNphone
         * Multi-SIM information, may be null.
         * @param newValue
         * New value of data roaming.
         */
        public void updateDataRoaming(Context context, Selection slotNphone, DataRoamingSetting newValue) {
        }

        /**
         * @param context
         * Context.
         * @param slotNphone
         * Multi-SIM information, may be null.
         * @param newValue
         * New value of data roaming sound.
         */
        public void updateDataRoamingSound(Context context, Selection slotNphone, Setting newValue) {
        }

        /**
         * @param context
         * Context.
         * @param slotNphone
         * Multi-SIM information, may be null.
         * @param newValue
         * Extra data, may be null.
         */
        public void updateDialogDisplay(Context context, Selection slotNphone, Bundle newValue) {
        }

        /**
         * @param context
         * Context.
         * @param slotNphone
         * Multi-SIM information, may be null.
         * @param newValue
         * New value of menu.
         */
        public void updateMobileDataMenu(Context context, Selection slotNphone, Menu newValue) {
        }

        /**
         * @param context
         * Context.
         * @param slotNphone
         * Multi-SIM information, may be null.
         * @param newValue
         * New value of mobile data.
         */
        public void updateMobileData(Context context, Selection slotNphone, Setting newValue) {
        }
    }

    // Creates a handler on the given looper: the first message loads the cached values,
    // later messages carry the intents to handle and the handler to answer to.
    private static Handler createBackgroundHandler(Context context, Looper looper, String settingLineTag, ThreadCallback callback, boolean isSmsEnabled, Selection smsNphone, String logTag) {
        // Returns null when context or callback is null, in which case no handler and no init
        // message exist.
        Handler mHandler = null;
        if (context != null) {
            if (callback != null) {
                // The handler keeps its own copies of the arguments and one cache list per value,
                // all read and written only from handleMessage on the given looper.
                mHandler = new Handler(looper) {
                    // Handler variables
                    private Context context = null;
                    private ThreadCallback callback = null;
                    // Set from the isSmsEnabled and smsNphone arguments; together they decide
                    // which selection a refresh reads, see handleIntentInBackgroundHandler.
                    private boolean callbackMatchSlotNphone = false;
                    private Selection callbackSlotNphone = null;

                    // Global variables
                    private boolean inited = false;
                    // One list per value name, filled by loadCachedStatus at init and changed by
                    // updateCachedStatus after each refresh.
                    private LinkedList<CachedSetting> cachedMobileData = null;
                    private LinkedList<CachedSetting> cachedMobileDataMenu = null;
                    private LinkedList<CachedSetting> cachedDataRoaming = null;
                    private LinkedList<CachedSetting> cachedDataRoamingSound = null;
                    private LinkedList<CachedSetting> cachedDataPath = null;

                    @Override
                    public void handleMessage(Message msg) {
                        // Both stages carry an Object[] in obj: the init message built at the end
                        // of this method, then {intent, reply handler, reply what, log tag} from
                        // WidgetHelper.
                        Object[] parts = (Object[]) msg.obj;

                        // The stage is chosen by the inited flag alone; the message's what code
                        // plays no part.
                        if (!inited) {
                            // Stage 1: init the handler
                            this.context = (Context) parts[0];
                            this.callback = (ThreadCallback) parts[1];
                            this.callbackMatchSlotNphone = (Boolean) parts[2];
                            this.callbackSlotNphone = (Selection) parts[3];

                            String settingLineTag = (String) parts[4];
                            String logTag = (String) parts[5];

                            SharedPreferences shared = null;
                            if (!TextUtils.isEmpty(settingLineTag)) {
                                try {
                                    // If preferences cannot be opened, shared stays null and every
                                    // cache below loads empty.
                                    shared = this.context.getSharedPreferences(settingLineTag, Context.MODE_PRIVATE);
                                } catch (Throwable error) {
                                    Log.w("LibMobileNetwork", logAddVersion(null, logTag, " Fail to load previous status"), error);
                                }
                            }

                            boolean accessDB = false;
                            try {
                                accessDB = this.callback.needMobileDataUpdate();
                            } catch (Throwable throwable) {
                            }
                            // Preferences are read only for values the callback asks for;
                            // otherwise loadCachedStatus gets null and returns an empty list, so
                            // every list is non-null afterwards.
                            this.cachedMobileData = CachedSetting.loadCachedStatus(accessDB ? shared : null, PROVIDER_VAL_PHONE_DATA, Setting.class, logTag);

                            accessDB = false;
                            try {
                                accessDB = this.callback.needMobileDataMenuUpdate();
                            } catch (Throwable throwable) {
                            }
                            this.cachedMobileDataMenu = CachedSetting.loadCachedStatus(accessDB ? shared : null, PROVIDER_VAL_DATA_MENU, Menu.class, logTag);

                            accessDB = false;
                            try {
                                accessDB = this.callback.needDataRoamingUpdate();
                            } catch (Throwable throwable) {
                            }
                            this.cachedDataRoaming = CachedSetting.loadCachedStatus(accessDB ? shared : null, PROVIDER_VAL_DATA_ROAMING, DataRoamingSetting.class, logTag);

                            accessDB = false;
                            try {
                                accessDB = this.callback.needDataRoamingSoundUpdate();
                            } catch (Throwable throwable) {
                            }
                            this.cachedDataRoamingSound = CachedSetting.loadCachedStatus(accessDB ? shared : null, PROVIDER_VAL_ROAMING_SND, Setting.class, logTag);

                            accessDB = false;
                            try {
                                accessDB = this.callback.needDataPathUpdate();
                            } catch (Throwable throwable) {
                            }
                            this.cachedDataPath = CachedSetting.loadCachedStatus(accessDB ? shared : null, PROVIDER_VAL_DATA_PATH, Selection.class, logTag);  // Path

                            this.inited = true;
                        } else {
                            // Stage 2: handle update and callback
                            Intent intent = (Intent) parts[0];
                            Handler callback = (Handler) parts[1];
                            Integer callbackWhat = (Integer) parts[2];
                            String logTag = (String) parts[3];

                            Bundle callbackBundle = null;

                            // Only intents with this action are examined; any other intent still
                            // gets a reply below, carrying a null bundle.
                            if ((intent != null) && TextUtils.equals(ACTION_MOBILEDATA_MODE, intent.getAction())) {
                                callbackBundle = new Bundle();

                                boolean test1 = false;
                                try {
                                    test1 = this.callback.needDataPathUpdate();
                                } catch (Throwable throwable) {
                                }
                                if (test1) {
                                    // Values are handled in a fixed order (data path, roaming
                                    // sound, dialog, roaming, menu, mobile data), and each one
                                    // whose cache changed adds its serialized line to
                                    // callbackBundle under its value name.
                                    handleIntentInBackgroundHandler(intent, callbackBundle, this.context, this.callback, this.callbackMatchSlotNphone, this.callbackSlotNphone, PROVIDER_VAL_DATA_PATH, this.cachedDataPath, logTag);  // Data path
                                }

                                test1 = false;
                                try {
                                    test1 = this.callback.needDataRoamingSoundUpdate();
                                } catch (Throwable throwable) {
                                }
                                if (test1) {
                                    handleIntentInBackgroundHandler(intent, callbackBundle, this.context, this.callback, this.callbackMatchSlotNphone, this.callbackSlotNphone, PROVIDER_VAL_ROAMING_SND, this.cachedDataRoamingSound, logTag);
                                }

                                // The dialog pass runs without a need check and without a cache
                                // list.
                                handleIntentInBackgroundHandler(intent, callbackBundle, this.context, this.callback, this.callbackMatchSlotNphone, this.callbackSlotNphone, PROVIDER_VAL_DATA_Dialog, null, logTag);

                                test1 = false;
                                try {
                                    test1 = this.callback.needDataRoamingUpdate();
                                } catch (Throwable throwable) {
                                }
                                if (test1) {
                                    handleIntentInBackgroundHandler(intent, callbackBundle, this.context, this.callback, this.callbackMatchSlotNphone, this.callbackSlotNphone, PROVIDER_VAL_DATA_ROAMING, this.cachedDataRoaming, logTag);
                                }

                                test1 = false;
                                try {
                                    test1 = this.callback.needMobileDataMenuUpdate();
                                } catch (Throwable throwable) {
                                }
                                if (test1) {
                                    handleIntentInBackgroundHandler(intent, callbackBundle, this.context, this.callback, this.callbackMatchSlotNphone, this.callbackSlotNphone, PROVIDER_VAL_DATA_MENU, this.cachedMobileDataMenu, logTag);
                                }

                                test1 = false;
                                try {
                                    test1 = this.callback.needMobileDataUpdate();
                                } catch (Throwable throwable) {
                                }
                                if (test1) {
                                    handleIntentInBackgroundHandler(intent, callbackBundle, this.context, this.callback, this.callbackMatchSlotNphone, this.callbackSlotNphone, PROVIDER_VAL_PHONE_DATA, this.cachedMobileData, logTag);
                                }
                            }

                            // The reply copies arg1 and arg2 from the incoming message, so
                            // WidgetHelper can tie it to the start id and sequence number; it is
                            // sent for every intent message, which lets WidgetHelper count
                            // finished intents.
                            if ((callback != null) && (callbackWhat != null)) {
                                try {
                                    callback.sendMessage(callback.obtainMessage(callbackWhat, msg.arg1, msg.arg2, callbackBundle));
                                } catch (Throwable throwable) {
                                }
                            }
                        }
                    }
                };

                // The init message is queued before this method returns, so handleMessage sees it
                // ahead of any intent message later posted to the same handler.
                mHandler.sendMessage(mHandler.obtainMessage(0, new Object[] {context,
                        callback, isSmsEnabled, smsNphone, settingLineTag, logTag}));
            }
        }
        return mHandler;
    }

    /**
     * Builds prefix, then LIBRARY_VERSION, then postfix, appending to output when given and
     * returning the full text of output, not only the part just added.
     */
    private static String logAddVersion(StringBuilder output, String prefix, String postfix) {
        StringBuilder text = output;
        if (text == null) {
            text = new StringBuilder();
        }
        if (prefix != null) {
            text.append(prefix);
        }
        text.append(LIBRARY_VERSION);
        if (postfix != null) {
            text.append(postfix);
        }
        return text.toString();
    }

    /**
     * Handles one value name for one intent. With no actionType but an extra named valueName, it
     * refreshes: the value is read live, given to the callback and cached. When actionType equals
     * valueName, it changes the value: the new value comes from that parcelable extra, or is the
     * cached or live value toggled, and is written through the matching setter. Any new cache line
     * is put into bundle.
     */
    private static void handleIntentInBackgroundHandler(Intent intent, Bundle bundle, Context context, ThreadCallback callback, boolean callbackMatchSlotNphone, Selection callbackSlotNphone, String valueName, LinkedList<CachedSetting> cachedSetting, String logTag) {
        Long cachedTime = null;
        if (intent.hasExtra(ACTION_MOBILEDATA_UPDATE_TIME_EXTRA)) {
            cachedTime = intent.getLongExtra(ACTION_MOBILEDATA_UPDATE_TIME_EXTRA, 0);
            // Zero or a negative time counts as missing, and a missing time never blocks a
            // refresh.
            if (cachedTime <= 0) {
                cachedTime = null;
            }
        }

        String actionType = intent.getStringExtra(ACTION_MOBILEDATA_TYPE);

        boolean handled = false;
        // The extra named valueName must exist in both modes; in refresh mode its string holds the
        // selection in slot+phoneType form.
        if (intent.hasExtra(valueName)) {
            if (actionType == null) {
                handled = true;
            } else {
                handled = TextUtils.equals(actionType, valueName);
            }
        }

        if (handled) {
            // A missing extra string gives null here, and a string such as "1" gives slot 1 with
            // no phone type.
            Selection intentSlotNphone = Selection.constructFromString(intent.getStringExtra(valueName), null);

            CachedSetting cacheSetting = null;
            Throwable throwable = null;
            handled = false;
            if (actionType == null) {
                // Refresh cache
                boolean isRequired = false;
                // Without selection matching, the intent's selection is used as is. With matching,
                // an intent naming a different non-empty selection is skipped, and one naming none
                // or the same selection refreshes callbackSlotNphone. Reassigning the parameter
                // affects only this call, not the handler's field.
                if (!callbackMatchSlotNphone) {
                    isRequired = true;
                    callbackSlotNphone = intentSlotNphone;
                } else if ((intentSlotNphone != null) && !intentSlotNphone.isNull()
                        && !Selection.equals(intentSlotNphone, callbackSlotNphone)) {
                    callbackSlotNphone = null;
                } else {
                    isRequired = true;
                }

                if (isRequired) {
                    // Null means the cached value is newer than the intent's write time, so
                    // nothing is read or called back.
                    cacheSetting = CachedSetting.isUpdateCacheRequired(cachedSetting, callbackSlotNphone, cachedTime);
                }

                if (cacheSetting != null) {
                    // Get real setting
                    if (TextUtils.equals(valueName, PROVIDER_VAL_PHONE_DATA)) {
                        try {
                            cacheSetting.setting = getMobileData(context, callbackSlotNphone);
                            if (cacheSetting.setting != null) {
                                // The callback gets a copy, so changes it makes do not alter the
                                // cached value; the menu below is passed without copying.
                                callback.updateMobileData(context, callbackSlotNphone, new Setting(cacheSetting.setting));
                            }
                        } catch (Throwable error) {
                            throwable = error;
                        }

                    } else if (TextUtils.equals(valueName, PROVIDER_VAL_DATA_MENU)) {
                        try {
                            cacheSetting.setting = getMobileDataMenu(context, callbackSlotNphone);
                            if (cacheSetting.setting != null) {
                                callback.updateMobileDataMenu(context, callbackSlotNphone, (Menu) cacheSetting.setting);
                            }
                        } catch (Throwable error) {
                            throwable = error;
                        }

                    } else if (TextUtils.equals(valueName, PROVIDER_VAL_DATA_ROAMING)) {
                        try {
                            cacheSetting.setting = getDataRoaming(context, callbackSlotNphone);
                            if (cacheSetting.setting != null) {
                                callback.updateDataRoaming(context, callbackSlotNphone, new DataRoamingSetting((DataRoamingSetting) cacheSetting.setting));
                            }
                        } catch (Throwable error) {
                            throwable = error;
                        }

                    } else if (TextUtils.equals(valueName, PROVIDER_VAL_ROAMING_SND)) {
                        try {
                            cacheSetting.setting = getDataRoamingSound(context, callbackSlotNphone);
                            if (cacheSetting.setting != null) {
                                callback.updateDataRoamingSound(context, callbackSlotNphone, new Setting((Setting) cacheSetting.setting));
                            }
                        } catch (Throwable error) {
                            throwable = error;
                        }

                    } else if (TextUtils.equals(valueName, PROVIDER_VAL_DATA_PATH)) {
                        try {
                            // The data path is read without a selection, whatever
                            // callbackSlotNphone holds.
                            cacheSetting.setting = getDataPath(context);
                            if (cacheSetting.setting != null) {
                                callback.updateDataPath(context, (Selection) cacheSetting.setting);
                            }
                        } catch (Throwable error) {
                            throwable = error;
                        }

                    } else if (TextUtils.equals(valueName, PROVIDER_VAL_DATA_Dialog)) {
                        try {
                            // The dialog callback gets no bundle and leaves cacheSetting.setting
                            // null, so nothing is cached for it.
                            callback.updateDialogDisplay(context, callbackSlotNphone, null);
                        } catch (Throwable error) {
                            throwable = error;
                        }
                    }
                    // Marked handled even when the read failed, so the failure is logged below; a
                    // null setting then keeps the cache unchanged.
                    handled = true;
                }

            } else {
                // Change setting
                if (TextUtils.equals(actionType, PROVIDER_VAL_PHONE_DATA)) {
                    // The intent may carry the full new Setting. Otherwise the current value is
                    // taken from the cache, or read live if not cached, and toggled by invertUi;
                    // that gives null for unknown, grayed or hidden values, and then nothing is
                    // written.
                    Setting newValue = intent.getParcelableExtra(actionType);
                    if (newValue == null) {
                        newValue = (Setting) CachedSetting.findCachedStatus(cachedSetting, intentSlotNphone, Setting.class);
                        if (newValue == null) {
                            try {
                                newValue = getMobileData(context, intentSlotNphone);
                            } catch (Throwable error) {
                            }

                            if (runtimeDebugOn()) {
                                StringBuilder text = new StringBuilder();
                                if (logTag != null) {
                                    text.append(logTag);
                                }
                                text.append("invert runtime ");
                                text.append(logValue(actionType, intentSlotNphone, newValue));
                                Log.w("LibMobileNetwork", text.toString(), null);
                            }
                        }

                        newValue = Setting.invertUi(newValue);
                    }

                    if (newValue != null) {
                        String mode_privilege = intent.getStringExtra(PROVIDER_TAG_PRIVILEGE);
                        try {
                            // The privilege extra, possibly null, is passed unchanged to the
                            // setter; change mode creates no cache entry, because only refresh
                            // mode updates the cache.
                            setMobileData(context, intentSlotNphone, newValue, mode_privilege);
                        } catch (Throwable error) {
                            throwable = error;
                        }
                        handled = true;
                    }

                } else if (TextUtils.equals(actionType, PROVIDER_VAL_DATA_ROAMING)) {
                    DataRoamingSetting newValue = intent.getParcelableExtra(actionType);
                    if (newValue == null) {
                        newValue = (DataRoamingSetting) CachedSetting.findCachedStatus(cachedSetting, intentSlotNphone, DataRoamingSetting.class);
                        if (newValue == null) {
                            try {
                                newValue = getDataRoaming(context, intentSlotNphone);
                            } catch (Throwable error) {
                            }

                            if (runtimeDebugOn()) {
                                StringBuilder text = new StringBuilder();
                                if (logTag != null) {
                                    text.append(logTag);
                                }
                                text.append("invert runtime ");
                                text.append(logValue(actionType, intentSlotNphone, newValue));
                                Log.w("LibMobileNetwork", text.toString(), null);
                            }
                        }

                        // Only the first present setting of the roaming value is toggled, see
                        // DataRoamingSetting.invertUi.
                        newValue = DataRoamingSetting.invertUi(newValue);
                    }

                    if (newValue != null) {
                        String mode_privilege = intent.getStringExtra(PROVIDER_TAG_PRIVILEGE);
                        try {
                            setDataRoaming(context, intentSlotNphone, newValue, mode_privilege);
                        } catch (Throwable error) {
                            throwable = error;
                        }
                        handled = true;
                    }

                } else if (TextUtils.equals(actionType, PROVIDER_VAL_ROAMING_SND)) {
                    Setting newValue = intent.getParcelableExtra(actionType);
                    if (newValue == null) {
                        newValue = (Setting) CachedSetting.findCachedStatus(cachedSetting, intentSlotNphone, Setting.class);
                        if (newValue == null) {
                            try {
                                newValue = getDataRoamingSound(context, intentSlotNphone);
                            } catch (Throwable error) {
                            }

                            if (runtimeDebugOn()) {
                                StringBuilder text = new StringBuilder();
                                if (logTag != null) {
                                    text.append(logTag);
                                }
                                text.append("invert runtime ");
                                text.append(logValue(actionType, intentSlotNphone, newValue));
                                Log.w("LibMobileNetwork", text.toString(), null);
                            }
                        }

                        newValue = Setting.invertUi(newValue);
                    }

                    if (newValue != null) {
                        String mode_privilege = intent.getStringExtra(PROVIDER_TAG_PRIVILEGE);
                        try {
                            setDataRoamingSound(context, intentSlotNphone, newValue, mode_privilege);
                        } catch (Throwable error) {
                            throwable = error;
                        }
                        handled = true;
                    }

                } else if (TextUtils.equals(actionType, PROVIDER_VAL_DATA_PATH)) {
                    // A data path change needs the Selection in the intent; there is no toggle
                    // from the cache.
                    Selection newSetting = intent.getParcelableExtra(actionType);
                    if (newSetting != null) {
                        intent.getStringExtra(PROVIDER_TAG_PRIVILEGE);

                        try {
                            setDataPath(context, newSetting);
                        } catch (Throwable error) {
                            throwable = error;
                        }
                        handled = true;
                    }
                }
            }

            // perform callback
            if (handled) {
                if (throwable != null) {
                    if (runtimeDebugOn()) {
                        StringBuilder text = new StringBuilder();
                        if (logTag != null) {
                            text.append(logTag);
                        }
                        text.append("fail when ");
                        if (actionType == null) {
                            text.append("notify ");
                        } else {
                            text.append("set ");
                        }
                        text.append(logValue(valueName, intentSlotNphone, null));
                        Log.d("LibMobileNetwork", text.toString(), throwable);
                    }
                }

                // Only refresh mode with a value read fills cacheSetting.setting; the whole
                // serialized list for this value goes into the bundle, together with the first
                // logTag seen.
                if (cacheSetting != null) {
                    if (cacheSetting.setting != null) {
                        String line = CachedSetting.updateCachedStatus(cachedSetting, cacheSetting);
                        if (line != null) {
                            if (bundle != null) {
                                bundle.putString(valueName, line);
                                if (!bundle.containsKey("logTag")) {
                                    bundle.putString("logTag", logTag);
                                }
                            }

                            if (runtimeDebugOn()) {
                                StringBuilder text = new StringBuilder();
                                if (logTag != null) {
                                    text.append(logTag);
                                }
                                text.append("cache");
                                CachedSetting.logCacheUpdate(text.toString(), valueName, line);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stop background thread
     * @param looper
     * Thread to stop, may be null.
     * @return if an error happened, return the error.
     */
    private static Throwable destroyThread(HandlerThread looper) {
        // Prefers HandlerThread.quitSafely, found by reflection on API 18 and later, which lets
        // messages that are already due finish; otherwise quit drops pending messages. Returns the
        // error of the last attempt, or null on success or for a null thread.
        Throwable result = null;
        if (looper != null) {
            boolean safelyStop = false;
            Throwable throwable = null;
            if (MobileNetwork.getAndroidApiLevel() >= 18) {
                try {
                    Class<?> library = Class.forName("android.os.HandlerThread");
                    Method call = library.getMethod("quitSafely");
                    call.invoke(looper);
                    safelyStop = true;
                    throwable = null;
                } catch (Throwable error) {
                    throwable = error;
                }
            }

            if (!safelyStop) {
                throwable = null;
                try {
                    looper.quit();
                } catch (Throwable error) {
                    throwable = error;
                }
            }
            result = throwable;
        }
        return result;
    }

    /**
     * API 17 and later write Settings.Global.DATA_ROAMING by reflection, taking the key name from
     * the field; earlier levels write Settings.Secure.DATA_ROAMING. Both need
     * WRITE_SECURE_SETTINGS, and a refusal reaches the caller as an exception, wrapped in
     * InvocationTargetException on the reflection path.
     */
    private static void setDataRoamingInSettings(Context context, int value, Throwable throwable) throws Throwable {
        if (MobileNetwork.getAndroidApiLevel() >= 17) {
            Class<?> library = Class.forName("android.provider.Settings$Global");
            Method call = library.getMethod("putInt", ContentResolver.class, String.class, int.class);
            Field string = library.getField("DATA_ROAMING");
            call.invoke(null, context.getContentResolver(), (String) string.get(null), value);
        } else {
            Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.DATA_ROAMING, value);
        }
    }

    /**
     * A missing setting throws, wrapped in InvocationTargetException on the reflection path;
     * callers treat any throw as a failed fallback.
     */
    private static int getDataRoamingInSettings(Context context, Throwable throwable) throws Throwable {
        if (MobileNetwork.getAndroidApiLevel() >= 17) {
            Class<?> library = Class.forName("android.provider.Settings$Global");
            Method call = library.getMethod("getInt", ContentResolver.class, String.class);
            Field string = library.getField("DATA_ROAMING");
            return (Integer) call.invoke(null, context.getContentResolver(), (String) string.get(null));
        } else {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DATA_ROAMING);
        }
    }

    /**
     * Flattens the four value types to the Object[] forms their constructors accept, so the
     * reflected nested classes can be built without sharing types with this class; anything else,
     * including null, passes through unchanged.
     */
    private static Object objectToFramework(Object obj) throws Throwable {
        Object result = obj;
        if (result != null) {
            if (result instanceof Selection) {
                result = ((Selection) result).convertToObject();

            } else if (result instanceof Setting) {
                result = ((Setting) result).convertToObject();

            } else if (result instanceof Menu) {
                result = ((Menu) result).convertToObject();

            } else if (result instanceof DataRoamingSetting) {
                result = ((DataRoamingSetting) result).convertToObject();
            }
        }
        return result;
    }

    /**
     * getDeclaredField sees only fields declared by the object's own class, not inherited ones,
     * and throws NoSuchFieldException otherwise; the constructors catch that and go on to the next
     * field, and a null obj throws NullPointerException.
     */
    private static Object getFieldFromObject(Object obj, String variableName) throws Throwable {
        Field value = obj.getClass().getDeclaredField(variableName);
        value.setAccessible(true);
        return value.get(obj);
    }

    /**
     * A started, unbound service. onStartCommand counts each intent and posts it to mainHandler,
     * which forwards it to the background handler. Each reply stores cache lines and lowers the
     * count, and at zero the service stops itself and from then on passes new intents back to
     * startService.
     */
    public static class WidgetHelper extends Service {
        // variables
        private Context context;
        /**
         * Intents forwarded but not yet answered; the count is raised in onStartCommand, lowered
         * on each what-3 reply, and never taken below zero.
         */
        private int receivedIntents;
        /**
         * Running count of accepted intents; it is passed as arg2 and shown in hex in the log
         * tags.
         */
        private int seqNoIntents;
        /**
         * Set once the count returns to zero and stopSelf was called, after which this instance no
         * longer queues intents.
         */
        private boolean stopReceiveIntents;
        /**
         * Also passed as settingLineTag to createBackgroundHandler, so the lines
         * handleCacheWriteback writes are the ones the next background handler loads at its start.
         */
        private static final String SHARED_PREFERENCE_FILE = WidgetHelper.class.getSimpleName();
        /**
         * Created in message 1 and stopped in onDestroy; threadHandler runs on its looper.
         */
        private HandlerThread thread;
        /**
         * Runs on the thread that called init and is the only place the counters change after
         * onStartCommand posts.
         */
        private Handler mainHandler;
        /**
         * Background handler from createBackgroundHandler; it exists only after message 1 has run.
         */
        private Handler threadHandler;

        // public APIs
        /**
         * <strong>the method is open to overriding</strong><br />
         * @return Class type of ThreadCallback
         */
        public Class getCallbackClass() {
            // The default null makes newInstance throw in message 1, which is logged and replaced
            // by a plain ThreadCallback that opts into no value; a subclass returned here needs a
            // public no-argument constructor for Class.newInstance.
            return null;
        }

        // internal methods
        private static Throwable activeService(Context context, Class<?> serviceClass, Intent intent) {
            // Starts the service the intent names, first making the intent explicit when
            // serviceClass is a WidgetHelper subclass; a null serviceClass keeps the intent's own
            // target. A null ComponentName from startService means no service matched and is
            // reported as ClassNotFoundException, and errors are returned, not thrown.
            Throwable throwable = null;

            ComponentName service = null;
            if (serviceClass != null) {
                if (WidgetHelper.class.isAssignableFrom(serviceClass)) {
                    intent.setClassName(context, serviceClass.getName());
                }
            }

            try {
                service = context.startService(intent);
                throwable = null;
            } catch (Throwable error) {
                throwable = error;
            }

            if ((service == null) && (throwable == null)) {
                throwable = new ClassNotFoundException("No service existed");
            }
            return throwable;
        }

        /**
         * Writes the cache lines from the reply bundle for mobile data, data roaming and roaming
         * sound into the preferences file; menu and data path lines are not written. apply commits
         * asynchronously, and a failure is only logged.
         */
        private void handleCacheWriteback(String threadTag, Object obj) {
            if (obj != null) {
                if (obj instanceof Bundle) {
                    Bundle bundle = (Bundle) obj;
                    boolean isValueExisted = bundle.containsKey(PROVIDER_VAL_PHONE_DATA);
                    boolean isValue2Existed = bundle.containsKey(PROVIDER_VAL_DATA_ROAMING);
                    boolean isValue3Existed = bundle.containsKey(PROVIDER_VAL_ROAMING_SND);
                    if (isValueExisted || isValue2Existed || isValue3Existed) {
                        try {
                            SharedPreferences shared = context.getSharedPreferences(SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
                            if (shared != null) {
                                SharedPreferences.Editor editor = shared.edit();
                                if (editor != null) {
                                    if (isValueExisted) {
                                        editor.putString(PROVIDER_VAL_PHONE_DATA, bundle.getString(PROVIDER_VAL_PHONE_DATA));
                                    }
                                    if (isValue2Existed) {
                                        editor.putString(PROVIDER_VAL_DATA_ROAMING, bundle.getString(PROVIDER_VAL_DATA_ROAMING));
                                    }
                                    if (isValue3Existed) {
                                        editor.putString(PROVIDER_VAL_ROAMING_SND, bundle.getString(PROVIDER_VAL_ROAMING_SND));
                                    }
                                    editor.apply();
                                }
                            }
                        } catch (Throwable error) {
                            StringBuilder logTag = new StringBuilder();
                            appendLogTag(logTag, null);

                            Log.w("LibMobileNetwork", logTag.toString() + "Fail to update status", error);
                        }
                    }
                }
            }
        }

        /**
         * Makes "[hash.prefix] " from the low 12 bits of this instance's identity hash in hex;
         * hash 0x1234abcd with prefix "5." gives "[bcd.5.] ". The tag is appended to output when
         * given and is always returned.
         */
        private String appendLogTag(StringBuilder output, String prefix) {
            StringBuilder result = new StringBuilder();
            result.append('[');
            result.append(Integer.toHexString(System.identityHashCode(this) & 0xFFF));
            result.append('.');
            if (prefix != null) {
                result.append(prefix);
            }
            result.append(']');
            result.append(' ');

            if (output != null) {
                output.append(result.toString());
            }
            return result.toString();
        }

        /**
         * Runs from onCreate; a Handler built without a looper binds to the calling thread's
         * looper. Message 1 is queued instead of building the thread inline, and every message 2
         * from onStartCommand queues behind it, so threadHandler exists before the first intent is
         * forwarded.
         */
        private void init(Context context) {
            this.context = context;
            this.mainHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // 1: start the background thread and its handler
                    // 2: pass a received intent to the background handler
                    // 3: the background handler finished an intent; store the cache and stop when no intent is left

                    StringBuilder logTag = null;
                    Throwable throwable = null;
                    switch (msg.what) {
                    case 1: {
                        Object[] obj = (Object[]) msg.obj;
                        // The provider and settings work runs on this thread at background
                        // priority.
                        thread = new HandlerThread((String) obj[0], Process.THREAD_PRIORITY_BACKGROUND);
                        thread.start();

                        // The default callback stays in place when the class from getCallbackClass
                        // cannot be instantiated.
                        ThreadCallback callback = new ThreadCallback();
                        try {
                            callback = (ThreadCallback) getCallbackClass().newInstance();
                        } catch (Throwable error) {
                            StringBuilder logTag2 = new StringBuilder();
                            appendLogTag(logTag2, null);
                            logAddVersion(logTag2, null, " Given class incompatible");
                            Log.e("LibMobileNetwork", logTag2.toString(), error);
                        }
                        // isSmsEnabled false and no selection mean every refresh uses the
                        // selection carried by the intent; getLooper waits until the started
                        // thread has prepared its looper.
                        threadHandler = MobileNetwork.createBackgroundHandler((Context) obj[1], thread.getLooper(), SHARED_PREFERENCE_FILE, callback, false, null, appendLogTag(null, null));
                        break;
                    }

                    case 2: {
                        // The intent's own logTag extra, if present, joins the sequence number in
                        // the tag passed down to the background handler.
                        Object obj2 = msg.obj;
                        Handler uiHandler = mainHandler;
                        String userLogTag = null;
                        if ((msg.obj != null) && (msg.obj instanceof Intent)) {
                            userLogTag = ((Intent) msg.obj).getStringExtra("logTag");
                        }

                        StringBuilder threadTag = new StringBuilder();
                        // arg2 is the sequence number from onStartCommand, so intent 26 is tagged
                        // "1a".
                        threadTag.append(Integer.toHexString(msg.arg2));
                        if (userLogTag != null) {
                            threadTag.append('.');
                            threadTag.append(userLogTag);
                        }
                        userLogTag = appendLogTag(null, threadTag.toString());

                        // send to the background handler, which answers with message 3
                        threadHandler.sendMessage(threadHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, new Object[] {obj2, uiHandler,
                                3, userLogTag}));

                        break;
                    }

                    case 3: {
                        // arg2 comes back unchanged in the background reply, so this tag names the
                        // same intent as in case 2.
                        String userLogTag = Integer.toHexString(msg.arg2) + ".";

                        // The cache is stored before the count is checked, so the last reply's
                        // lines are written before the service stops.
                        handleCacheWriteback(userLogTag, msg.obj);

                        if (runtimeDebugOn()) {
                            logTag = new StringBuilder();
                            appendLogTag(logTag, userLogTag);
                            logTag.append("stopping service ");
                            logTag.append(receivedIntents);
                        }

                        // A reply arriving with the count already at zero changes nothing.
                        if (receivedIntents > 0) {
                            receivedIntents--;

                            // Stop this service after receiving the result of last intent
                            if (receivedIntents <= 0) {
                                stopReceiveIntents = true;

                                if (logTag != null) {
                                    logTag.append(" done");
                                }

                                try {
                                    // stopSelf without a start id stops the service regardless of
                                    // later start ids; intents arriving meanwhile take the resend
                                    // path in onStartCommand.
                                    stopSelf();
                                } catch (Throwable error) {
                                    StringBuilder logTag2 = new StringBuilder();
                                    appendLogTag(logTag2, userLogTag);
                                    logTag2.append("stop service");

                                    throwable = error;
                                    logTag = logTag2;
                                }
                            }
                        }
                        break;
                    }

                    default:
                        logTag = null;
                    }

                    if (logTag != null) {
                        Log.d("LibMobileNetwork", logTag.toString(), throwable);
                    }
                }
            };

            // Arguments
            String name = getClass().getSimpleName();
            // The simple class name of the running subclass becomes the background thread's name.
            mainHandler.sendMessage(mainHandler.obtainMessage(1, new Object[] {name, context}));
        }

        // public methods
        @Override
        public IBinder onBind(Intent intent) {
            // we don't need to bind a service
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // The application context, not the service, is what the handlers and preference writes
            // use.
            init(getApplicationContext());
        }

        @Override
        public void onDestroy() {
            // Stops the background looper; what happens to messages still queued there depends on
            // which quit method destroyThread could use.
            destroyThread(thread);
            thread = null;

            super.onDestroy();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Each accepted intent raises both counters, and startId travels as arg1 and the
            // sequence number as arg2 through both handlers and back.
            if (!stopReceiveIntents) {
                receivedIntents++;
                seqNoIntents++;
                mainHandler.sendMessage(mainHandler.obtainMessage(2, startId, seqNoIntents, intent));

            } else {
                // Resend the intent to a new service
                StringBuilder logTag = new StringBuilder();
                appendLogTag(logTag, (intent != null) ? intent.getStringExtra("logTag") : null);
                logTag.append("resend ");
                logTag.append(startId);
                if (intent != null) {
                    logTag.append(':');
                    logTag.append(intent.getAction());
                }

                Throwable throwable = null;
                try {
                    stopSelfResult(startId);
                    throwable = null;
                } catch (Throwable error) {
                    throwable = error;
                }

                if (throwable != null) {
                    logTag.append(" stop-fail");
                }

                // A null serviceClass sends the intent to whatever component it already names.
                Throwable resendError = activeService(context, null, intent);
                if (resendError != null) {
                    logTag.append(" resend-fail");
                }

                Log.d("LibMobileNetwork", logTag.toString(), (throwable != null) ? throwable : resendError);
            }
            // START_NOT_STICKY means a killed process does not recreate this service with a null
            // intent; it restarts only when new intents are sent.
            return START_NOT_STICKY;
        }
    }

}
