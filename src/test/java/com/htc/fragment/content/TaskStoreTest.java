/*
 * Checks that building a TaskStore copies an old SQLite "tasks" table in carousel.db into the
 * "carousel.tasks" SharedPreferences. It also records store.version 3 there, so later
 * constructions do not read the table again. insert binds its six values, in column order, to a
 * parameterized INSERT.
 */
package com.htc.fragment.content;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class TaskStoreTest {
    @Before
    public void setUp() {
        Device.boot();
    }

    private static void insert(SQLiteDatabase db, Object... row) {
        // Values must follow this column order: tag, order, host flag, count visibility, count
        // text, alternative name.
        db.execSQL("INSERT INTO tasks (task_tag, task_order, is_host, count_text_visible, count_text, alternative_name) VALUES (?, ?, ?, ?, ?, ?)", row);
    }

    @Test
    public void oldTableMovesIntoPreferencesOnce() {
        Application app = RuntimeEnvironment.getApplication();
        app.getDatabasePath("carousel.db").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("carousel.db"), null);
        db.execSQL("CREATE TABLE tasks (task_tag TEXT, task_order INTEGER, is_host INTEGER, count_text_visible INTEGER, count_text TEXT, alternative_name TEXT)");
        insert(db, "g:mail", 2, 0, 1, "5", "Mail box");
        insert(db, "g:news", 1, 1, 0, null, null);

        // The result is checked only through SharedPreferences, not through the store object.
        new TaskStore(app, "c");
        Map<String, Object> expected = new HashMap<String, Object>();
        expected.put("store.version", 3);
        // Each row becomes one string keyed by its tag, with the other five columns joined by
        // spaces: 2, 0, 1, "5", "Mail box" gives "2 0 1 5 Mail box".
        expected.put("g:mail", "2 0 1 5 Mail box");
        // The two null columns become empty fields, so the value ends in two trailing spaces after
        // "1 1 0".
        expected.put("g:news", "1 1 0  ");
        assertEquals(expected, app.getSharedPreferences("carousel.tasks", 0).getAll());

        // Once at version 3, the table is not read again.
        insert(db, "g:more", 3, 1, 0, null, null);
        // The extra row is written to the database before the second construction, which must
        // still leave the preferences unchanged.
        db.close();
        new TaskStore(app, "c");
        assertEquals(expected, app.getSharedPreferences("carousel.tasks", 0).getAll());
    }
}
