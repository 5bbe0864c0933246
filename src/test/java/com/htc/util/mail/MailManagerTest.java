/*
 * Exercises the mail manager singleton against a fake mail content provider: accounts, folders,
 * message and folder diffs, broadcast-driven listener events, and the combined account. setUp
 * seeds one account with its Inbox and one unread message. The single test then mutates the
 * provider step by step and checks what each refresh or change broadcast reports. Later steps
 * depend on earlier ones, so their order must be kept.
 */
package com.htc.util.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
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

import device.Device;
import device.MailDevice;

@RunWith(RobolectricTestRunner.class)
public class MailManagerTest {
    private Application app;
    /**
     * Synchronized because listener callbacks may arrive on handler threads while the test thread
     * reads the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Device.boot();
        MailDevice.install();
        // Account 1 with folder ids 10 (default), 12 (trash), 13 (sent), 14 (drafts) and 15
        // (outbox), marked as the default account.
        insert("decryptAccounts", "_id", 1, "_name", "Work", "_emailaddress", "me@example.com", "_protocol", 1,
                "_defaultfolderId", 10, "_trashfolderId", 12, "_sentfolderId", 13, "_draftfolderId", 14,
                "_outfolderId", 15, "_defaultaccount", 1, "_colorIdx", 0);
        insert("mailboxs", "_id", 10, "_decodename", "Inbox", "_shortname", "Inbox", "_account", 1);
        insert("messages", "_id", 100, "_read", 0, "_account", 1, "_mailboxId", 10, "_internaldate", 1000);
    }

    // The singleton keeps its receiver on the first Application, so every MailManager job runs in this one method.
    @Test
    public void mailManagerJobs() throws Exception {
        MailManager mm = MailManager.getInstance(app);

        // M1 accounts
        ArrayList<MailAccount> accounts = mm.getAccounts();
        assertEquals(1, accounts.size());
        assertEquals(1, accounts.get(0).getId());
        // A second call is expected to return the same cached list object.
        assertSame(accounts, mm.getAccounts());
        assertTrue(mm.setDefaultAccount(1));
        // An unknown account id is expected to be refused.
        assertFalse(mm.setDefaultAccount(7));

        // M2 folders
        MailAccount a = mm.getAccount(1);
        assertArrayEquals(new String[] {"Inbox"}, a.getFolderPathNameList());
        // The where clause limits messages to the account, to rows with _del = -1, and to the
        // given folder.
        assertEquals(" _account=1 AND _del=-1 AND _mailboxId=10 ", a.getMessagesWhere(10));

        // M3 mail diff: the first refresh is the baseline
        Folder f = a.getAllFolders().get(0);
        // The first refresh only records what exists, so both diff lists are expected to be empty.
        f.refreshMessages();
        assertTrue(f.getNewMailList().isEmpty());
        assertTrue(f.getDelMailList().isEmpty());
        // Adding 101 (already read) and deleting 100 should show up as one new and one deleted
        // message on the next refresh.
        insert("messages", "_id", 101, "_read", 1, "_account", 1, "_mailboxId", 10, "_internaldate", 1001);
        delete("messages", 100);
        f.refreshMessages();
        assertEquals(1, f.getNewMailList().size());
        assertEquals(101, f.getNewMailList().get(0).messageId);
        assertTrue(f.getNewMailList().get(0).isReaded);
        assertEquals(100, f.getDelMailList().get(0).messageId);

        // M4 folder diff
        insert("mailboxs", "_id", 11, "_decodename", "Work", "_account", 1);
        // Each refresh compares folder ids with the previous one: 11 appears as new, then as
        // deleted once it is removed.
        a.refreshFolderIdList();
        assertEquals(Arrays.asList(11L), a.getNewFolderList());
        delete("mailboxs", 11);
        a.refreshFolderIdList();
        assertEquals(Arrays.asList(11L), a.getDelFolderList());

        // M5 events
        mm.releaseAccounts();
        a = mm.getAccounts().get(0);
        a.setAccountListener(new Recorder());
        mm.setMailManagerListener(() -> events.add("refresh"));
        // With 0 expected events the wait runs its full 2 s, which gives the baseline time to
        // settle before the next change.
        send("messageChange", 0);
        insert("messages", "_id", 102, "_read", 0, "_account", 1, "_mailboxId", 10, "_internaldate", 1002);
        delete("messages", 101);
        // Waits for three events and expects them in this order: the new-message count, the added
        // message, then the deleted one.
        send("messageChange", 3);
        assertEquals(Arrays.asList("new 1 1", "added 1 10 102", "deleted 1 10 101"), events);
        events.clear();
        insert("mailboxs", "_id", 20, "_decodename", "Later", "_account", 1);
        send("messageChange", 1);
        assertEquals(Arrays.asList("folderCreated 1 20"), events);
        events.clear();
        // Sync start and finish are sent without waiting; the accountChange broadcast that follows
        // pumps the looper for all three events.
        app.sendBroadcast(new Intent("com.htc.android.mail.intent.change").putExtra("syncStart", true).putExtra("accountId", 1L));
        app.sendBroadcast(new Intent("com.htc.android.mail.intent.change").putExtra("syncFinish", true).putExtra("accountId", 1L));
        send("accountChange", 3);
        assertEquals(Arrays.asList("sync 1", "syncCompleted 1", "refresh"), events);

        // M6 combined account
        MailAccount c = mm.getCombinedAccount();
        // The combined account uses Long.MAX_VALUE as its id, and getAccount returns the same
        // instance for that id.
        assertEquals(Long.MAX_VALUE, c.getId());
        assertSame(c, mm.getAccount(Long.MAX_VALUE));
        assertArrayEquals(new String[] {"Inbox", "Trash", "Sent", "Drafts", "Outbox"}, c.getFolderPathNameList());
        // Combined folder indexes count down from Integer.MAX_VALUE in path-list order, so MAX
        // selects Inbox (10) and MAX - 4 selects Outbox (15).
        assertEquals(" _mailboxId in (10,-1) AND _del=-1 ", c.getMessagesWhere(Integer.MAX_VALUE));
        assertEquals(" _mailboxId in (15,-1) AND _del=-1 ", c.getMessagesWhere(Integer.MAX_VALUE - 4));
    }

    private class Recorder implements IAccountListener {
        public void onFolderCreated(long accountId, long folderId, int flags) { events.add("folderCreated " + accountId + " " + folderId); }
        public void onFolderDeleted(long accountId, long folderId, int flags) { events.add("folderDeleted " + accountId + " " + folderId); }
        public void onNewMessages(long accountId, int count) { events.add("new " + accountId + " " + count); }
        public void onMessageAdded(long accountId, long folderId, long messageId, int flags) { events.add("added " + accountId + " " + folderId + " " + messageId); }
        public void onMessageDeleted(long accountId, long folderId, long messageId, int flags) { events.add("deleted " + accountId + " " + folderId + " " + messageId); }
        public void onAccountSync(long accountId) { events.add("sync " + accountId); }
        public void onAccountSyncCompleted(long accountId) { events.add("syncCompleted " + accountId); }
    }

    /** Sends a change broadcast and pumps until the events arrive, then a little longer for the handler threads to finish. */
    private void send(String flag, int expectedEvents) throws InterruptedException {
        app.sendBroadcast(new Intent("com.htc.android.mail.intent.change").putExtra(flag, true));
        // Pumps for up to 40 x 50 ms = 2 s, stopping early once the expected number of events is
        // recorded, unless that number is 0.
        for (int i = 0; i < 40 && (expectedEvents == 0 || events.size() < expectedEvents); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Thread.sleep(200);
    }

    private void insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2)
            values.put((String) pairs[i], pairs[i + 1].toString());
        app.getContentResolver().insert(Uri.parse("content://mail/" + table), values);
    }

    private void delete(String table, long id) {
        app.getContentResolver().delete(Uri.parse("content://mail/" + table), "_id = ?", new String[] {String.valueOf(id)});
    }
}
