/*
 * Tests the mobile-network facade for mobile data, data roaming, roaming sound, the data menu and
 * the data path, with and without the vendor packages that MobileDataDevice.install adds. The
 * value types Selection, Setting, DataRoamingSetting and Menu are checked for construction from
 * arrays, copies and same-named fields, and for Parcel round trips. The last two tests run the
 * widget service subclass H, which reports through the Cb callback and caches results in the
 * "WidgetHelper" preferences. Cb.calls is static, so setUp clears it before each test.
 */
package com.htc.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.htc.telephony.MobileNetwork.DataRoamingSetting;
import com.htc.telephony.MobileNetwork.Menu;
import com.htc.telephony.MobileNetwork.Selection;
import com.htc.telephony.MobileNetwork.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import device.Device;
import device.MobileDataDevice;

@RunWith(RobolectricTestRunner.class)
public class MobileNetworkTest {
    private Application app;
    private TelephonyManager telephony;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Device.boot();
        telephony = app.getSystemService(TelephonyManager.class);
        Cb.calls.clear();
    }

    @Test
    public void valuesBuildFromEachFormAndSurviveParcel() {
        // The array form fills fields in order: for Selection, element 0 is the slot as a Long and
        // element 1 is the phone type as an Integer.
        Selection selection = Selection.CREATOR.createFromParcel(parcel(new Selection(new Object[] {1L, 2})));
        assertEquals(Long.valueOf(1), selection.slot);
        assertEquals(Integer.valueOf(2), selection.phoneType);

        // A null element leaves its field null, and that null must survive the parcel round trip.
        Setting setting = Setting.CREATOR.createFromParcel(parcel(new Setting(new Object[] {true, null, false})));
        assertEquals(Boolean.TRUE, setting.value);
        assertNull(setting.grayOut);
        assertEquals(Boolean.FALSE, setting.hide);

        // A DataRoamingSetting takes its parts in order as generic, national and area. Each part
        // may be an array to build a Setting from, null, or an existing Setting.
        DataRoamingSetting roaming = DataRoamingSetting.CREATOR.createFromParcel(
                parcel(new DataRoamingSetting(new Object[] {new Object[] {true}, null, setting})));
        assertEquals(Boolean.TRUE, roaming.generic.value);
        assertNull(roaming.national);
        assertEquals(Boolean.FALSE, roaming.area.hide);

        // This Menu is built from another Menu, so the copy form is parcelled as well.
        Menu menu = Menu.CREATOR.createFromParcel(parcel(new Menu(new Menu(new Object[] {"Data", "On"}))));
        assertEquals("Data", menu.title);
        assertEquals("On", menu.summary);
    }

    @Test
    public void valuesBuildFromSameNamedFieldsAndRejectOthers() {
        // An anonymous object with a field named slot fills the matching field; phoneType, which
        // that object lacks, stays null.
        Selection selection = new Selection(new Object() { Long slot = 3L; });
        assertEquals(Long.valueOf(3), selection.slot);
        assertNull(selection.phoneType);
        // A String where a Boolean belongs, and an object with no matching fields, are both
        // rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new Setting(new Object[] {"yes"}));
        assertThrows(IllegalArgumentException.class, () -> new Menu(new Object()));
    }

    @Test
    public void mobileDataSwitchesThroughVendorRoute() throws Throwable {
        // With the vendor route installed, the value is stored through it, and the platform
        // TelephonyManager data flag stays off.
        MobileDataDevice.install(app);
        MobileNetwork.setMobileData(app, null, new Setting(new Object[] {true}), null);
        assertEquals(Boolean.TRUE, MobileNetwork.getMobileData(app, null).value);
        assertFalse(telephony.isDataEnabled());
    }

    @Test
    public void dataRoamingSwitchesThroughVendorRoute() throws Throwable {
        MobileDataDevice.install(app);
        MobileNetwork.setDataRoaming(app, null, new DataRoamingSetting(new Object[] {new Object[] {true}, new Object[] {false}}), null);
        DataRoamingSetting roaming = MobileNetwork.getDataRoaming(app, null);
        assertEquals(Boolean.TRUE, roaming.generic.value);
        assertEquals(Boolean.FALSE, roaming.national.value);
        // The global DATA_ROAMING setting is not written on this route, so reading it throws.
        assertThrows(Settings.SettingNotFoundException.class,
                () -> Settings.Global.getInt(app.getContentResolver(), Settings.Global.DATA_ROAMING));
    }

    @Test
    public void roamingIsKeptPerSimAndClears() throws Throwable {
        MobileDataDevice.install(app);
        // Selections for slot 0 and slot 1 keep separate roaming values.
        Selection slot0 = new Selection(new Object[] {0L, 1});
        Selection slot1 = new Selection(new Object[] {1L, 1});
        MobileNetwork.setDataRoaming(app, slot0, new DataRoamingSetting(new Object[] {new Object[] {true}}), null);
        MobileNetwork.setDataRoaming(app, slot1, new DataRoamingSetting(new Object[] {new Object[] {false}}), null);
        assertEquals(Boolean.TRUE, MobileNetwork.getDataRoaming(app, slot0).generic.value);
        assertEquals(Boolean.FALSE, MobileNetwork.getDataRoaming(app, slot1).generic.value);

        // Passing null values to setValue for roamSoundSetting returns no error, and the sound
        // setting then reads back as false.
        MobileNetwork.setDataRoamingSound(app, null, new Setting(new Object[] {true}), null);
        assertNull(MobileNetwork.setValue(app, null, "roamSoundSetting", null, null));
        assertEquals(Boolean.FALSE, MobileNetwork.getDataRoamingSound(app, null).value);
    }

    @Test
    public void roamingSoundMenuAndPathThroughVendorRoute() throws Throwable {
        MobileDataDevice.install(app);
        MobileNetwork.setDataRoamingSound(app, null, new Setting(new Object[] {true}), null);
        assertEquals(Boolean.TRUE, MobileNetwork.getDataRoamingSound(app, null).value);
        assertEquals("Mobile data", MobileNetwork.getMobileDataMenu(app, null).title);
        // The data path keeps both its slot and its phone type through the vendor route.
        MobileNetwork.setDataPath(app, new Selection(new Object[] {1L, 2}));
        Selection path = MobileNetwork.getDataPath(app);
        assertEquals(Long.valueOf(1), path.slot);
        assertEquals(Integer.valueOf(2), path.phoneType);
    }

    @Test
    public void genericValuesOfEachType() throws Throwable {
        MobileDataDevice.install(app);
        // Setting {false, true} means a value of false with grayOut true. Each of the three
        // setting types must store it and return it unchanged through the generic setValue and
        // getValue calls, where a null return means no error.
        Setting off = new Setting(new Object[] {false, true});
        for (String type : new String[] {"dataSetting", "roamingSetting", "roamSoundSetting"}) {
            assertNull(MobileNetwork.setValue(app, null, type, new Setting[] {off}, null));
            Setting[] values = MobileNetwork.getValue(app, null, type);
            assertEquals(Boolean.FALSE, values[0].value);
            assertEquals(Boolean.TRUE, values[0].grayOut);
        }
        assertEquals("Mobile data", MobileNetwork.getValueAsMenu(app, null, "dataSettingMenu")[0].title);
        assertNull(MobileNetwork.setValue(app, null, "dataPath", new Selection[] {new Selection(new Object[] {0L, 3})}, null));
        // Elements come back untyped and are cast to Selection; phone type 3 must survive the
        // round trip.
        Selection path = (Selection) MobileNetwork.getValueAsGivenClass(app, null, "dataPath", Selection.class)[0];
        assertEquals(Integer.valueOf(3), path.phoneType);
    }

    @Test
    public void withoutVendorPackagesFallsBackToTelephonyAndSettings() throws Throwable {
        // Without the vendor packages, the generic setValue returns an
        // UnsupportedOperationException instead of throwing it. The named setters then fall back
        // to TelephonyManager and the global DATA_ROAMING setting. Roaming sound, the menu and the
        // data path have no fallback and throw.
        assertTrue(MobileNetwork.setValue(app, null, "dataSetting", new Setting[] {new Setting()}, null)
                instanceof UnsupportedOperationException);
        MobileNetwork.setMobileData(app, null, new Setting(new Object[] {true}), null);
        assertTrue(telephony.isDataEnabled());
        assertEquals(Boolean.TRUE, MobileNetwork.getMobileData(app, null).value);
        MobileNetwork.setDataRoaming(app, null, new DataRoamingSetting(new Object[] {new Object[] {true}}), null);
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.DATA_ROAMING));
        assertEquals(Boolean.TRUE, MobileNetwork.getDataRoaming(app, null).generic.value);
        assertThrows(UnsupportedOperationException.class, () -> MobileNetwork.getDataRoamingSound(app, null));
        assertThrows(UnsupportedOperationException.class, () -> MobileNetwork.getMobileDataMenu(app, null));
        assertThrows(UnsupportedOperationException.class, () -> MobileNetwork.getDataPath(app));
    }

    @Test
    public void widgetRefreshReportsAndCachesThenToggleSwitches() throws Throwable {
        // A refresh with a null selection reports "mobileData null false" to Cb. It caches a
        // string matching the pattern with an empty selection prefix, and the service then stops
        // itself.
        ServiceController<H> service = run(new Intent().putExtra("dataSetting", (String) null));
        assertEquals("mobileData null false", Cb.calls.get(0));
        assertTrue(prefs().getString("dataSetting", "").matches(":0--:[0-9a-f]+"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // actionType dataSetting toggles the value: before the vendor route, mobile data goes from
        // off to on through TelephonyManager, and after install a stored false becomes true.
        run(new Intent().putExtra("actionType", "dataSetting").putExtra("dataSetting", ""));
        assertTrue(telephony.isDataEnabled());

        MobileDataDevice.install(app);
        MobileNetwork.setMobileData(app, null, new Setting(new Object[] {false}), null);
        run(new Intent().putExtra("actionType", "dataSetting").putExtra("dataSetting", ""));
        assertEquals(Boolean.TRUE, MobileNetwork.getMobileData(app, null).value);
    }

    @Test
    public void widgetCachesPerSlotAndSetsDataPath() throws Throwable {
        // The selection string "1+2" is passed through to the callback and prefixed to the cached
        // entry, so cached entries differ per slot.
        run(new Intent().putExtra("dataSetting", "1+2"));
        assertEquals("mobileData 1+2 false", Cb.calls.get(0));
        assertTrue(prefs().getString("dataSetting", "").matches("1\\+2:0--:[0-9a-f]+"));

        MobileDataDevice.install(app);
        // The cast picks the Parcelable overload of putExtra for the Selection.
        run(new Intent().putExtra("actionType", "dataPath").putExtra("dataPath", (Parcelable) new Selection(new Object[] {0L, 5})));
        Selection path = MobileNetwork.getDataPath(app);
        assertEquals(Long.valueOf(0), path.slot);
        assertEquals(Integer.valueOf(5), path.phoneType);
    }

    /**
     * Asks for both mobile data and data path updates, and logs each mobile data report as
     * "mobileData <slot+phoneType or null> <value>". The list is synchronized because reports may
     * arrive from another thread.
     */
    public static class Cb extends MobileNetwork.ThreadCallback {
        static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        @Override public boolean needMobileDataUpdate() { return true; }
        @Override public boolean needDataPathUpdate() { return true; }

        @Override
        public void updateMobileData(Context context, Selection slotNphone, Setting newValue) {
            calls.add("mobileData " + (slotNphone == null ? null : slotNphone.slot + "+" + slotNphone.phoneType) + " " + newValue.value);
        }
    }

    /**
     * Plugs Cb in as the callback class the widget service uses.
     */
    public static class H extends MobileNetwork.WidgetHelper {
        @Override
        public Class getCallbackClass() {
            return Cb.class;
        }
    }

    /** Starts the widget service with one intent and pumps until it stops itself. */
    private ServiceController<H> run(Intent intent) throws InterruptedException {
        intent.setAction("com.htc.intent.action.MOBILEDATA_MODE");
        ServiceController<H> service = Robolectric.buildService(H.class, intent).create();
        shadowOf(Looper.getMainLooper()).idle();
        service.startCommand(0, 1);
        // Polls up to 40 times at 50 ms intervals, about two seconds, idling the main looper each
        // time so posted work can finish. destroy runs whether or not the service stopped itself.
        for (int i = 0; i < 40 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        service.destroy();
        return service;
    }

    /**
     * The same preferences file the widget caches into, read back to check the cached strings.
     */
    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences("WidgetHelper", Context.MODE_PRIVATE);
    }

    /**
     * Writes the value and rewinds to position 0 so the CREATOR reads from the start.
     */
    private static Parcel parcel(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }
}
