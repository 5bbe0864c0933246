// Stand-in: a device app's carousel task provider (tasks of each group, gId), and the window manager's app-visibility call.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CarouselDevice extends ContentProvider {
    /** Every update the provider received, as its uri, in order. */
    public final List<String> updates = Collections.synchronizedList(new ArrayList<String>());
    private SQLiteDatabase db;

    /** Registers the task provider under the given authority for this test's application. */
    public static CarouselDevice install(String authority) {
        return Robolectric.setupContentProvider(CarouselDevice.class, authority);
    }

    /** The window manager makes the resumed activity's window visible, as on a device. */
    public static void showApp(Activity activity) {
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the query worker thread ("AsyncQueryWorker") finish its work, then the main looper deliver the results. */
    public static void settle() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.isAlive() && "AsyncQueryWorker".equals(thread.getName())) {
                Looper looper = ((HandlerThread) thread).getLooper();
                if (looper != null) shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tab fragment that another installed app ("com.example.tabs") contributes; it draws with that app's context. */
    public static class PluginTab extends android.app.Fragment {
        public Context packageContext;

        public void setPackageContext(Context packageContext) {
            this.packageContext = packageContext;
        }
    }

    /** Installs the app that contributes {@link PluginTab}. */
    public static void installPluginApp() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(Device.packageInfo("com.example.tabs", null));
    }

    /** A visible, removable task whose label is the string resource taskName ("pkg:type/name"), with no icons. */
    public void addTask(String taskTag, String taskName, String intent, int order) {
        ContentValues values = new ContentValues();
        values.put("task_tag", taskTag);
        values.put("task_name", taskName);
        values.put("intent", intent);
        values.putNull("res_package");
        values.putNull("icon_resource");
        values.putNull("selected_icon_resource");
        values.putNull("overlay_resource");
        values.put("task_order", order);
        values.put("is_host", 1);
        values.put("tab_id", "0");
        values.put("count_text", "0");
        values.put("count_text_visible", 0);
        values.put("is_removable", 1);
        values.put("is_updated", 0);
        db.insertOrThrow("tasks", null, values);
    }

    /** Another app removes a task. */
    public void removeTask(String taskTag) {
        db.delete("tasks", "task_tag = ?", new String[] { taskTag });
    }

    @Override
    public boolean onCreate() {
        // SQLiteDatabase.create(null) opens an in-memory database, so tasks exist only while this
        // provider instance lives, and each install starts with an empty table.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE tasks (_id INTEGER PRIMARY KEY, task_tag TEXT, task_name TEXT, alternative_name TEXT,"
                + " intent TEXT, res_package TEXT, icon_resource TEXT, selected_icon_resource TEXT, overlay_resource TEXT,"
                + " task_order INTEGER, is_host INTEGER, tab_id TEXT, count_text TEXT, count_text_visible INTEGER,"
                + " is_removable INTEGER, is_updated INTEGER)");
        return true;
    }

    /** Selection and its arguments, narrowed to the uri's group. */
    private static Object[] inGroup(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        if (selectionArgs != null) Collections.addAll(args, selectionArgs);
        args.add(uri.getQueryParameter("gId") + ":%");
        String where = (selection == null || selection.isEmpty() ? "" : "(" + selection + ") AND ") + "task_tag LIKE ?";
        return new Object[] { where, args.toArray(new String[args.size()]) };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Object[] where = inGroup(uri, selection, selectionArgs);
        Cursor cursor = db.query("tasks", projection, (String) where[0], (String[]) where[1], null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), tasksUri(uri));
        return cursor;
    }

    /** The uri that every change of the tasks is notified on. */
    private static Uri tasksUri(Uri uri) {
        return Uri.parse("content://" + uri.getAuthority() + "/tasks");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        updates.add(uri.toString());
        String path = uri.getLastPathSegment();
        ContentValues set = new ContentValues();
        String where;
        String[] whereArgs;
        if ("count_text".equals(path) || "count_text_visible".equals(path) || "alternate_name".equals(path)) {
            String param = "count_text".equals(path) ? "countText" : "count_text_visible".equals(path) ? "countTextVisible" : "alternativeName";
            set.put("alternate_name".equals(path) ? "alternative_name" : path, uri.getQueryParameter(param));
            where = "task_tag = ?";
            whereArgs = new String[] { uri.getQueryParameter("taskTag") };
        } else if ("reorder_task".equals(path)) {
            set.put("task_order", Integer.parseInt(uri.getQueryParameter("to")));
            set.put("is_host", 1);
            where = "_id = ?";
            whereArgs = new String[] { uri.getQueryParameter("id") };
        } else if ("remove".equals(path)) {
            set.put("is_host", 0);
            where = selection;
            whereArgs = selectionArgs;
        } else {
            set = values;
            where = selection;
            whereArgs = selectionArgs;
        }
        Object[] group = inGroup(uri, where, whereArgs);
        int count = db.update("tasks", set, (String) group[0], (String[]) group[1]);
        if (count == 0) throw new IllegalArgumentException("No task for " + uri);
        getContext().getContentResolver().notifyChange(tasksUri(uri), null);
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Tasks are added by their apps");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Tasks are removed by their apps");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
