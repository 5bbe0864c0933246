// Stand-in: the device's weather packages (home and weather resource packages, the weather provider
// com.htc.provider.weather, the weather sync provider com.htc.sync.provider.weather and its sync
// service) and the device's animator property lookup.
package device;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.animation.PropertyValuesHolder;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.htc.util.weather.WSPPUtility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;

public class WeatherDevice {
    public static final String HOME_RES = "com.htc.android.home.res";
    public static final String WEATHER_RES = "com.htc.weather.res";
    public static final String SYNC = "com.htc.sync.provider.weather";

    /** Installs the home and weather resource packages, built into the app's resource table. */
    public static void installResources() {
        Application app = RuntimeEnvironment.getApplication();
        // With device.dir at its default target/device, the APK is target/app-res.apk, shared by
        // both resource packages.
        String apk = new File(System.getProperty("device.dir", "target/device")).getParentFile()
                .getAbsolutePath() + "/app-res.apk";
        install(app, HOME_RES, apk, null);
        install(app, WEATHER_RES, apk, null);
        ShadowPackageManager.resources.put(WEATHER_RES, app.getResources());
    }

    /** Installs the weather provider, the sync provider and the sync service's package. */
    public static void installProviders() {
        install(RuntimeEnvironment.getApplication(), SYNC, null, SYNC + ".SyncService");
        Robolectric.setupContentProvider(WeatherProvider.class, "com.htc.provider.weather");
        Robolectric.setupContentProvider(SyncProvider.class, SYNC);
    }

    private static void install(Application app, String pkg, String sourceDir, String service) {
        PackageInfo info = Device.packageInfo(pkg, sourceDir);
        if (service != null) {
            ServiceInfo si = new ServiceInfo();
            si.packageName = pkg;
            si.name = service;
            si.applicationInfo = info.applicationInfo;
            info.services = new ServiceInfo[] { si };
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** One SQLite table per first path segment. */
    abstract static class TableProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insertOrThrow(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** content://com.htc.provider.weather: location, locationlist, setting. */
    public static class WeatherProvider extends TableProvider {
        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            String place = "code TEXT, name TEXT, state TEXT, country TEXT, latitude TEXT, longitude TEXT,"
                    + " timezone TEXT, timezoneId TEXT";
            db.execSQL("CREATE TABLE location (_id INTEGER PRIMARY KEY, app TEXT, type INTEGER, " + place + ")");
            db.execSQL("CREATE TABLE locationlist (_id INTEGER PRIMARY KEY, " + place + ")");
            db.execSQL("CREATE TABLE setting (_id INTEGER PRIMARY KEY, app TEXT, key TEXT, value TEXT)");
            return true;
        }
    }

    /** content://com.htc.sync.provider.weather: data, one row per request, the columns the client names. */
    public static class SyncProvider extends TableProvider {
        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            StringBuilder sql = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY");
            for (WSPPUtility.TABLE_DATA_COLUMNS c : WSPPUtility.TABLE_DATA_COLUMNS.values()) {
                if (c != WSPPUtility.TABLE_DATA_COLUMNS._id) {
                    String name = c.name();
                    sql.append(", ").append(name).append(name.equals("type") || name.startsWith("last") ? " INTEGER" : " TEXT");
                }
            }
            db.execSQL(sql.append(")").toString());
            return true;
        }
    }

    /**
     * Finds animator setters and getters as the device does: JNI reaches non-public methods, and
     * ART calls public methods of non-public classes.
     */
    @Implements(value = PropertyValuesHolder.class, isInAndroidSdk = false)
    public static class ShadowPropertyValuesHolder {
        @RealObject PropertyValuesHolder real;

        @Implementation
        protected Method setupSetterOrGetter(Class<?> targetClass,
                HashMap<Class<?>, HashMap<String, Method>> propertyMapMap, String prefix, Class<?> valueType) {
            // The framework's own lookup runs first; the fallback below only runs when it found
            // nothing.
            Method m = reflector(Reflector.class, real).setupSetterOrGetter(targetClass, propertyMapMap, prefix, valueType);
            String name = real.getPropertyName();
            name = prefix + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            // The framework's lookup only finds public methods; getDeclaredMethod also sees
            // non-public ones but only those the class itself declares, so the loop climbs
            // superclasses until a match is found or Object is passed.
            for (Class<?> c = targetClass; m == null && c != null; c = c.getSuperclass()) {
                try {
                    // Only the exact value type matches here, whereas the framework also tries the
                    // boxed or primitive form of it; a null valueType looks for a no-argument
                    // getter.
                    m = valueType == null ? c.getDeclaredMethod(name) : c.getDeclaredMethod(name, valueType);
                } catch (NoSuchMethodException e) {
                    // look in the superclass
                }
            }
            if (m != null) {
                // Without this, invoking a non-public method, or a public one of a non-public
                // class, throws IllegalAccessException.
                m.setAccessible(true);
            }
            return m;
        }

        @ForType(PropertyValuesHolder.class)
        interface Reflector {
            @Direct
            Method setupSetterOrGetter(Class<?> targetClass,
                    HashMap<Class<?>, HashMap<String, Method>> propertyMapMap, String prefix, Class<?> valueType);
        }
    }
}
