/*
 * Keeps per-tab task records in memory and persists them to a private SharedPreferences file, one
 * string entry per task tag. The constructor first migrates rows from an older SQLite table when
 * the stored version differs. It then parses every string entry into a cache of last-persisted
 * tasks. save() merges all tabs, renumbers orders within each tab and host group, and rewrites the
 * whole preference file only when some in-memory task differs from the cache or is absent from it.
 */
package com.htc.fragment.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TaskStore {
    private Set<String> uniques = new HashSet<String>();
    /**
     * Tasks grouped by tab id, then by integer id; each per-tab map is a Hashtable created on
     * first request in getTaskSet.
     */
    private Map<String /*tabId*/, Map<Integer /*id*/, Task>> mTasks = new HashMap<String, Map<Integer,Task>>();
    private SharedPreferences pref;
    /**
     * Tasks as last read from or written to the preferences, keyed by task tag; save compares
     * against and updates these same objects.
     */
    private Map<String, Task> prefData;
    private int generatedId = 1;

    /**
     * Only tag, order, host flag, count visibility, count text and alternative name reach the
     * preferences, with the tab id derived from the tag on load; isRemovable and isUpdated stay in
     * memory.
     */
    private static class Task {
        String taskTag;
        int taskOrder = 0;
        int isHost = 0;
        String tabId = "0"; // default tab
        String countText = "0";
        int countTextVisible = 0;
        String alternativeName;
        int isRemovable = 1;
        int isUpdated = 0;
    }

    /**
     * A non-blank tabId returns that tab's live map, creating and registering an empty one if
     * needed, so callers may add to it. A null or blank tabId returns a new merged copy of all
     * tabs, locking each tab map while copying; adding to that copy does not reach mTasks, though
     * its Task objects are shared.
     */
    private Map<Integer, Task> getTaskSet(String tabId) {
        Map<Integer, Task> ret = null;

        if (tabId != null && !tabId.trim().isEmpty()) {
            ret = mTasks.get(tabId);
            if (ret == null) {
                ret = new Hashtable<Integer, Task>();
                mTasks.put(tabId, ret);
            }
        } else {
            ret = new HashMap<Integer, Task>();

            for (Map<Integer, Task> set : mTasks.values()) {
                synchronized (set) {
                    ret.putAll(set);
                }
            }
        }

        return ret;
    }

    /**
     * Null-safe equality: two nulls count as equal, one null as different.
     */
    private boolean isSameText(String a, String b) {
        if (a != null && b != null) {
            return a.equals(b);
        } else {
            return (a == null && b == null);
        }
    }

    /**
     * Sorts by tab id in string order (so "10" precedes "2"), then isHost ascending, then existing
     * order, and renumbers from 1 within each tab and host group. Example: in tab "0", non-host
     * orders 5 and 9 plus a host at order 2 become 1, 2 and 1.
     */
    private void normalizeTaskOrder(List<Task> result) {
        Collections.sort(result, new Comparator<Task>() {
            @Override
            public int compare(Task task1, Task task2) {
                int ret = 0;

                if (task1.tabId.equals(task2.tabId)) {
                    ret = task1.isHost == task2.isHost ? (task1.taskOrder - task2.taskOrder) : (task1.isHost - task2.isHost);
                } else {
                    ret = task1.tabId.compareTo(task2.tabId);
                }

                return ret;
            }
        });

        String tabId = null;
        int host = -1;
        int taskOrder = 0;

        for (Task task : result) {
            // A new group starts whenever the tab or host value changes; tabId is null only before
            // the first task.
            if (tabId == null || !tabId.equals(task.tabId) || host != task.isHost) {
                tabId = task.tabId;
                host = task.isHost;
                taskOrder = 0;
            }

            taskOrder += 1;
            task.taskOrder = taskOrder;
        }
    }

    /**
     * Returns defValue for null or unparsable text, logging the parse failure.
     */
    private int toInt(String s, int defValue) {
        int ret = defValue;

        try {
            if (s != null) {
                ret = Integer.parseInt(s);
            }
        } catch (NumberFormatException e) {
            Log.e("TaskStore", e.toString(), e);
        }

        return ret;
    }

    /**
     * Maps blank text to null so empty fields read back as absent.
     */
    private String toString(String s) {
        return (s == null || s.trim().isEmpty()) ? null : s;
    }

    private static final String PREF_NAME = "carousel.tasks";

    public TaskStore(Context context, String category) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        prefData = new HashMap<String, Task>();

        final int VERSION = 3;
        final String DB_NAME = "carousel.db";
        final String TABLE_NAME = "tasks";
        final String COL_TASK_TAG = "task_tag";
        final String COL_TASK_ORDER = "task_order";
        final String COL_IS_HOST = "is_host";
        final String COL_COUNT_TEXT_VISIBLE = "count_text_visible";
        final String COL_COUNT_TEXT = "count_text";
        final String COL_ALTERNATIVE_NAME = "alternative_name";

        // A missing version counts as 1, so a fresh install also takes the migration branch, which
        // just records version 3 when no database file exists.
        int version = pref.getInt("store.version", 1);
        Log.d("TaskStore", "" + category +  ": version = " + version);
        if (version != VERSION) {
            SharedPreferences.Editor edit = pref.edit();
            edit.putInt("store.version", VERSION);

            Context ctx = context;
            File dbFile = ctx.getDatabasePath(DB_NAME);

            if (dbFile.exists()) {
                Log.d("TaskStore", "database file exists: " + dbFile);
                // The helper only opens the existing file; its empty callbacks create and upgrade
                // nothing.
                SQLiteOpenHelper helper = new SQLiteOpenHelper(ctx, DB_NAME, null, VERSION) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };

                SQLiteDatabase db = null;
                Cursor c = null;

                try {
                    db = helper.getReadableDatabase();
                    // Rows come back ordered by task_order; each is re-encoded as order, host,
                    // visibility, count text and alternative name joined by single spaces, with a
                    // trailing space when the name is null so the fifth field parses as blank.
                    c = db.query(TABLE_NAME, new String[] { COL_TASK_TAG, COL_TASK_ORDER, COL_IS_HOST, COL_COUNT_TEXT_VISIBLE, COL_COUNT_TEXT, COL_ALTERNATIVE_NAME }, null, null, null, null, COL_TASK_ORDER);
                    Log.d("TaskStore", "query " + c.getCount() + " records from database");

                    if (c.moveToFirst()) {
                        do {
                            String taskTag = c.getString(0);
                            String taskOrder = c.getString(1);
                            String isHost = c.getString(2);
                            String isCountTextVisible = c.getString(3);
                            String countText = (c.getString(4) != null) ? c.getString(4) : "";
                            String alternativeName = c.getString(5);

                            Log.d("TaskStore", "taskTag=" + taskTag + ", taskOrder=" + taskOrder + " isHost=" + isHost + ", alternativeName=" + alternativeName + ", countTextVisible=" + isCountTextVisible + ", countText=" + countText);

                            if (alternativeName != null) {
                                edit.putString(taskTag, taskOrder + " " + isHost + " " + isCountTextVisible + " " + countText + " " + alternativeName);
                            } else {
                                edit.putString(taskTag, taskOrder + " " + isHost + " " + isCountTextVisible + " " + countText + " ");
                            }
                        } while (c.moveToNext());
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }

                    if (db != null) {
                        db.close();
                    }
                }
            }

            // The version and migrated entries are committed together; apply writes to disk
            // asynchronously, but the getAll below already sees the edits in memory.
            edit.apply();
            Log.d("TaskStore", "upgrade completed");
        }

        final String SEP = " ";
        Map<String, ?> map = pref.getAll();
        for (String key : map.keySet()) {
            Object value = map.get(key);

            // Only string entries are tasks; the integer store.version entry is skipped.
            if (value instanceof String) {
                String valueString = (String) value;
                // Splits on spaces into at most five fields; the last takes the remainder, so an
                // alternative name may contain spaces. Example: "2 0 1 5 Mail app" gives order 2,
                // host 0, visible 1, count "5", name "Mail app"; "4 1" stops early, leaving later
                // fields null.
                String[] splits = new String[5];

                int start = 0;
                int splitCount = splits.length;

                for (int i = 0; i < splitCount; i++) {
                    if (i == (splitCount - 1)) {
                        splits[i] = valueString.substring(start);
                    } else {
                        int index = valueString.indexOf(SEP.charAt(0), start);

                        if (index > -1) {
                            splits[i] = valueString.substring(start, index);
                            start = index + SEP.length();
                        } else {
                            splits[i] = valueString.substring(start);
                            break;
                        }
                    }
                }

                Task info = new Task();
                info.taskTag = key;
                // Every task key must contain a colon; the text before the first one is the tab
                // id, and a key without one makes substring throw.
                info.tabId = key.substring(0, key.indexOf(':'));
                info.taskOrder = toInt(splits[0], 0);
                // A missing host field defaults to 1, unlike the zero default of a new Task.
                info.isHost = toInt(splits[1], 1);
                info.countTextVisible = toInt(splits[2], 0);
                info.countText = toString(splits[3]);
                info.alternativeName = toString(splits[4]);

                prefData.put(key, info);
            }
        }
    }

    public void save() {
        // Works on the merged view of all tabs; normalizing rewrites taskOrder on the shared Task
        // objects held in mTasks as well.
        Map<Integer, Task> tasks = getTaskSet("");
        List<Task> result = new ArrayList<Task>();
        result.addAll(tasks.values());
        normalizeTaskOrder(result);

        boolean isDirty = false;

        // The scan stops at the first difference; entries present in prefData but absent from the
        // tasks never mark the store dirty.
        for (Task info : result) {
            if (prefData.containsKey(info.taskTag)) {
                Task info2 = prefData.get(info.taskTag);
                if (info.taskOrder != info2.taskOrder ||
                    info.isHost != info2.isHost ||
                    !isSameText(info.alternativeName, info2.alternativeName) ||
                    info.countTextVisible != info2.countTextVisible ||
                    !isSameText(info.countText, info2.countText)) {
                    isDirty = true;
                    break;
                }
            } else {
                isDirty = true;
                break;
            }
        }

        if (isDirty) {
            // Existing cache objects are updated in place so the next save compares against these
            // values.
            for (Task info : result) {
                Task info2 = prefData.get(info.taskTag);
                if (info2 == null) {
                    info2 = new Task();
                }

                info2.tabId = info.tabId;
                info2.taskTag = info.taskTag;
                info2.taskOrder = info.taskOrder;
                info2.isHost = info.isHost;
                info2.alternativeName = info.alternativeName;
                info2.countTextVisible = info.countTextVisible;
                info2.countText = info.countText;

                prefData.put(info.taskTag, info2);
            }

            final String SEP = " ";

            int version = pref.getInt("store.version", 1);
            SharedPreferences.Editor edit = pref.edit();
            // Clearing drops every stored entry, so the version is put back and every cached task,
            // including ones no longer in mTasks, is rewritten.
            edit.clear();
            edit.putInt("store.version", version);

            for (String key : prefData.keySet()) {
                Task info = prefData.get(key);
                // Null count text is stored as empty, which reads back as null through toString.
                String countText = (info.countText != null) ? info.countText : "";

                if (info.alternativeName != null) {
                    edit.putString(info.taskTag, info.taskOrder + SEP + info.isHost + SEP + info.countTextVisible + SEP + countText + SEP + info.alternativeName);
                } else {
                    edit.putString(info.taskTag, info.taskOrder + SEP + info.isHost + SEP + info.countTextVisible + SEP + countText + SEP);
                }
            }

            edit.apply();
        }
    }
}
