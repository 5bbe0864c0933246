/*
 * Checks that NotifyingAsyncQueryHandler runs queries straight away but holds updates until
 * startProcessingOperations is called. It also checks that the handler falls back to the
 * memory-mode callbacks when an update can't be applied. Both listeners append strings to the
 * shared events list. setUp installs a provider for authority "a" with the single task "g:one" and
 * builds the handler on the app's ContentResolver. CarouselDevice.settle() runs before the
 * assertions so that pending work has finished.
 */
package com.htc.fragment.content;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import device.CarouselDevice;
import device.Device;

@RunWith(RobolectricTestRunner.class)
public class NotifyingAsyncQueryHandlerTest {
    /**
     * Synchronized because callbacks may arrive off the main thread; the query entry records which
     * thread it came from.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private CarouselDevice provider;
    private NotifyingAsyncQueryHandler handler;
    /**
     * The update target carries group "g", task tag "g:one" (the colon URL-encoded as %3A) and
     * count 7 as query parameters.
     */
    private final Uri countUri = Uri.parse("content://a/count_text?gId=g&taskTag=g%3Aone&countText=7");

    private final NotifyingAsyncQueryHandler.AsyncQueryListener listener = new NotifyingAsyncQueryHandler.AsyncQueryListener() {
        public void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Records token, row count and thread, for example "query 1 1 on main".
            events.add("query " + token + " " + cursor.getCount() + " on " + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker"));
            cursor.close();
        }
        public void onInsertComplete(int token, Object cookie, Uri uri) {}
        public void onUpdateComplete(int token, Object cookie, int result) {
            // Records token, cookie and the number of rows changed, for example "update 1003 -1
            // 1".
            events.add("update " + token + " " + cookie + " " + result);
        }
        public void onDeleteComplete(int token, Object cookie, int result) {}
        public void onExceptionHandle(int token, Object cookie, int op, Uri uri, ContentValues cv, String where, String[] args, Exception ex) {}
    };

    private final NotifyingAsyncQueryHandler.AsyncQueryListenerExt ext = new NotifyingAsyncQueryHandler.AsyncQueryListenerExt() {
        public void addTabMemoryMode(int token, Object cookie) {}
        public void updateTabMemoryMode(int token, Object cookie) {
            events.add("memory " + token + " " + cookie);
        }
        public void prepareForInsertion(Object cookie, ContentValues values, int[] token) {}
        public void onCheckInsertOrUpdateComplete(int token, Object cookie, Object result) {}
        public void isUpdateRequired(Object cookie, Cursor c, ContentValues values, int[] token, String[] tag) {}
        public void onAddTabComplete() {
            events.add("complete");
        }
    };

    @Before
    public void setUp() {
        Device.boot();
        provider = CarouselDevice.install("a");
        provider.addTask("g:one", "android:string/ok", "#Intent;action=x;end", 1);
        handler = new NotifyingAsyncQueryHandler(RuntimeEnvironment.getApplication().getContentResolver(), listener, ext);
    }

    @Test
    public void queryReportsBackAndUpdatesWaitForOneBatch() {
        // Queries the tasks of group "g"; the one task from setUp gives a count of 1.
        handler.startQuery(1, null, Uri.parse("content://a/tasks?gId=g"), null, null, null, null);
        ContentValues values = new ContentValues();
        values.put("count_text", "7");
        // Token 1003 and cookie -1 come back unchanged in the update callback.
        handler.startUpdate(1003, -1, countUri, values, null, new String[0]);
        CarouselDevice.settle();
        // After settling, only the query has finished, and the provider has seen no update.
        assertEquals(Arrays.asList("query 1 1 on main"), events);
        assertEquals(0, provider.updates.size());

        // Starting processing releases the held update, so the provider records exactly countUri.
        handler.startProcessingOperations();
        CarouselDevice.settle();
        assertEquals(Arrays.asList("query 1 1 on main", "update 1003 -1 1"), events);
        assertEquals(Arrays.asList(countUri.toString()), provider.updates);
    }

    @Test
    public void failedOrNoEditorUpdatesFallBackToMemoryMode() {
        // An update without values can't go into the batch.
        handler.startUpdate(1003, -1, countUri, new ContentValues(), null, new String[0]);
        // The empty update fails, which leads to updateTabMemoryMode with the URI as cookie and
        // then to onAddTabComplete.
        handler.startProcessingOperations();
        CarouselDevice.settle();
        assertEquals(Arrays.asList("memory 1003 " + countUri, "complete"), events);

        events.clear();
        // In no-editor mode, the same two callbacks fire during startUpdate itself, with no
        // processing call or settle, and the provider is never written.
        handler.setNoEditorMode(true);
        handler.startUpdate(1003, -1, countUri, new ContentValues(), null, new String[0]);
        assertEquals(Arrays.asList("memory 1003 " + countUri, "complete"), events);
        assertEquals(0, provider.updates.size());
    }
}
