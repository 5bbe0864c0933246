/*
 * Tracks the mail folders of one account by querying the mailbox content provider, keeping the
 * current and previous folder id lists so callers can ask which folders appeared or disappeared
 * between refreshes. refreshFolderIdList must run before getNewFolderList and getDelFolderList,
 * because those only compare the two snapshots it leaves behind; all three lock on the account
 * itself. A separate cache of Folder objects, guarded by folderPathNameListLock, backs
 * getFolderPathNameList and is rebuilt by refreshFolders.
 */
package com.htc.util.mail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class RealAccount extends MailAccount
{
    private static final boolean DEBUG = MailManager.MAIL_OBJ_DEBUG;;

    public RealAccount(Context context, long id, String text1, String text2, String text3, int value1, int value2, int value3, int value4, int value5, int value6, int value7, int value8)
    {
        super(context, id, text1, text2, text3, value1, value2, value3, value4, value5, value6, value7, value8);
    }

    private void doRefreshFolderIdList()
    {
        Cursor cursor = null;
        synchronized (this)
        {
            try {
                if (this.mFolderIdList == null)
                    this.mFolderIdList = new ArrayList();

                // Keep the previous ids so new and deleted folders can be computed.
                if (this.mLastFolderIdList != null)
                    this.mLastFolderIdList.clear();

                // The clone is a separate list, so clearing mFolderIdList next keeps the snapshot
                // intact; for example ids [3,5] become the snapshot, a requery returning [3,7]
                // then yields new [7] and deleted [5].
                this.mLastFolderIdList = (ArrayList) this.mFolderIdList.clone();
                this.mFolderIdList.clear();

                ContentResolver contentResolver = this.mContext.getContentResolver();
                Uri mailBoxUri = MailUtils.sMailBoxURI;
                String foldersWhere = getFoldersWhere();
                cursor = contentResolver.query(mailBoxUri, new String[]{"_id"}, foldersWhere, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        this.mFolderIdList.add(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));
                    } while (cursor.moveToNext());
                }

                // On the first query there is no earlier state to compare against.
                if (this.mIsFolderIdListFirstTimeQuery) {
                    this.mIsFolderIdListFirstTimeQuery = false;
                    if (this.mLastFolderIdList != null)
                        this.mLastFolderIdList.clear();

                    // Making the snapshot equal to the fresh list means the first refresh reports
                    // no new or deleted folders instead of treating every folder as new.
                    this.mLastFolderIdList = (ArrayList) this.mFolderIdList.clone();
                }
            } catch (Exception e) {
                // Errors are only logged, so after a failed query the current list may be empty or
                // partly filled while the snapshot already holds the old ids.
                Log.e("RealAccount", "doRefreshFolderIdList", e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    /**
     * Compares by long value with a linear scan, so each diff below costs the product of the two
     * list sizes.
     */
    private boolean isInList(Long value, ArrayList<Long> list)
    {
        Iterator iterator = list.iterator();
        while(iterator.hasNext()) {
            if (value.longValue() == ((Long)iterator.next()).longValue())
             return true;
        }

        return false;
    }

    @Override
    public ArrayList<Long> getDelFolderList()
    {
        // The returned list is this reused field, cleared on every call, so a caller's earlier
        // result changes when this is called again.
        if (this.mDelFolderIdList == null)
            this.mDelFolderIdList = new ArrayList();

        this.mDelFolderIdList.clear();
        synchronized(this)
        {
            if (mLastFolderIdList != null) {
                Iterator iterator = mLastFolderIdList.iterator();
                while(true) {
                    if (!iterator.hasNext())
                        break;

                    Long folderId = (Long)iterator.next();
                    // A folder counts as deleted when it was in the previous snapshot but is
                    // missing from the current list.
                    if (!isInList(folderId, this.mFolderIdList))
                        this.mDelFolderIdList.add(folderId);
                }
            }
        }

        return this.mDelFolderIdList;
    }

    @Override
    public String[] getFolderPathNameList()
    {
        String[] pathNames = null;
        synchronized (this.folderPathNameListLock)
        {
            // A non-empty cache is returned without querying; an empty or null cache falls through
            // to a new query.
            if ((this.folderPathNameList != null) && (0 < this.folderPathNameList.size()))
                return buildFolderPathNameArray();
        }

        // The query runs outside the lock, so two callers may both query and the later one's list
        // replaces the cache.
        Cursor cursor = this.mContext.getContentResolver().query(MailUtils.sMailBoxURI, MailUtils.sFOLDER_INFO_PROJECTION, getFoldersWhere(), null, null);
        if (cursor != null) {
            // On a fresh cursor moveToNext lands on the first row; with no rows the cache is left
            // unchanged but the array is still built from it.
            if (cursor.moveToNext()) {
                ArrayList folders = new ArrayList();
                do {
                    // Each row becomes a Folder whose owning account is looked up through
                    // MailManager from the row's _account value.
                    folders.add(new Folder(this.mContext, this,
                                    MailManager.getInstance(this.mContext)
                                    .getAccount(cursor.getLong(cursor.getColumnIndexOrThrow("_account"))),
                                    cursor.getString(cursor.getColumnIndexOrThrow("_decodename")),
                                    cursor.getString(cursor.getColumnIndexOrThrow("_shortname")),
                                    cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                                    cursor.getInt(cursor.getColumnIndexOrThrow("_defaultfolder")),
                                    cursor.getInt(cursor.getColumnIndexOrThrow("_serverid")),
                                    cursor.getInt(cursor.getColumnIndexOrThrow("_parentid"))));
                } while(cursor.moveToNext());

                // The list is filled locally first and only swapped in under the lock, so readers
                // never see a half-built cache.
                synchronized(folderPathNameListLock) {
                    folderPathNameList = new ArrayList();
                    Iterator iterator = folders.iterator();
                    while(iterator.hasNext()) {
                        folderPathNameList.add((Folder)iterator.next());
                    }
                }
            }
            cursor.close();
            pathNames = buildFolderPathNameArray();
        }

        // Stays null when the provider returns no cursor.
        return pathNames;
    }

    public String getFoldersWhere()
    {
        // Restricts to selectable folders of this account; with mId 4 this gives "_account = 4 AND
        // _noselect=0".
        return "_account = " + this.mId + " AND _noselect=0";
    }

    @Override
    public String getMessagesWhere(long folderId)
    {
        // Matches only messages of this account in the given folder whose _del column is -1.
        return " _account=" + this.mId + " AND _del=-1" + " AND _mailboxId=" + folderId + " ";
    }

    @Override
    public ArrayList<Long> getNewFolderList()
    {
        if (this.mNewFolderIdList == null)
            this.mNewFolderIdList = new ArrayList();

        this.mNewFolderIdList.clear();
        synchronized(this)
        {
            if (this.mFolderIdList != null) {
                Iterator iterator = this.mFolderIdList.iterator();
                while(true) {
                    if (!iterator.hasNext())
                        break;

                    Long folderId = (Long)iterator.next();
                    // A folder counts as new when it is in the current list but not in the
                    // previous snapshot.
                    if (!isInList(folderId, this.mLastFolderIdList))
                        this.mNewFolderIdList.add(folderId);
                }
            }
        }

        return this.mNewFolderIdList;
    }

    @Override
    public void refreshFolderIdList() {
        doRefreshFolderIdList();
    }

    @Override
    public void refreshFolders()
    {
        // Each cached Folder is released before the list is dropped; setting the field to null
        // forces getFolderPathNameList below to query again.
        synchronized (this.folderPathNameListLock) {
            if (this.folderPathNameList != null) {
                Iterator iterator = this.folderPathNameList.iterator();
                while(iterator.hasNext()) {
                    ((Folder)iterator.next()).release();
                }

                this.folderPathNameList.clear();
                this.folderPathNameList = null;
            }
        }

        getFolderPathNameList();
    }
}
