/*
 * Keeps one mailbox's message snapshot and works out what changed between queries. refreshMessages
 * asks the messages content provider for rows matching the owning account's where clause. It moves
 * the previous result into mLastMessageList and refills mMessageList. getNewMailList and
 * getDelMailList then compare the two lists by messageId under mListLock, so they are meant to
 * follow a refresh. The first refresh copies its result into the last list, making both diffs
 * empty. release drops all lists and resets that first-time state.
 */
package com.htc.util.mail;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class Folder {
    private static final boolean DEBUG = MailManager.MAIL_OBJ_DEBUG;
    
    protected Context mContext = null;
    /**
     * Supplies the where clause through getMessagesWhere; the real account is null for
     * CombinedAccount's synthetic folders.
     */
    private MailAccount mBelongAccount = null;
    private MailAccount mBelongRealAccount = null;
    private String mFolderPathName = null;
    private String mFolderShortName = null;
    private long mFolderId = -1;
    
    private int mDefaultFolder = -1;
    private int mServerId = -1;
    private int mParentId = -1;
    private ArrayList<Folder> mChildFolders = null;
    private Folder mParentFolder = null;
    
    private IMailMessageListener mMailMessageListener = null;
    /**
     * mMessageList and mLastMessageList are the current and previous query results, guarded by
     * mListLock.
     */
    private ArrayList<BasicMessageInfo> mMessageList = null;
    private ArrayList<BasicMessageInfo> mLastMessageList = null;
    private ArrayList<BasicMessageInfo> mNewMessageList = null;
    private ArrayList<BasicMessageInfo> mDelMessageList = null;
    /**
     * True until the first refresh and again after release, so the next query becomes a new
     * baseline instead of a diff.
     */
    private boolean mIsMessageListFirstTimeQuery = true;
    private final Object mListLock = new Object();
    
    public Folder(Context context, MailAccount belongAccount, MailAccount belongRealAccount, String pathName, 
                  String shortName, long folderId, int defaultFolder, 
                  int serverId, int parentId) {
        this.mContext = context;
        this.mBelongAccount = belongAccount;
        this.mBelongRealAccount = belongRealAccount;
        this.mFolderPathName = pathName;
        this.mFolderShortName = shortName;
        this.mFolderId = folderId;
        this.mDefaultFolder = defaultFolder;
        this.mServerId = serverId;
        this.mParentId = parentId;
    }
    
    private String getMessagesWhere() {
        // For a combined folder, mFolderId is a type flag, which the combined account expands
        // across all accounts.
        return mBelongAccount.getMessagesWhere(mFolderId);
    }
    
    @Override
    protected void finalize() throws Throwable {
        // Clears the lists and child folders before the object is collected.
        release();
        super.finalize();
    }
    
    public ArrayList<BasicMessageInfo> getDelMailList() {
        if (DEBUG) Log.i("Folder", "getDelMailList>");
        
        if(null == mDelMessageList) {
            mDelMessageList = new ArrayList<BasicMessageInfo>();
        }
        
        // The list is reused and cleared on each call, so a list returned earlier is emptied and
        // refilled by the next call.
        mDelMessageList.clear();
        
        synchronized (mListLock) {
            // Before any refresh, or after release, no diff is computed and mLastMessageList is
            // returned as is.
            if(null == mMessageList) {
                return mLastMessageList;
            }
            
            int messageListSize = mMessageList.size();
            // Used as a set of current ids, so each lookup is constant time; null entries are
            // skipped. Example: last {1,2,3}, current {2,3,4} gives deleted {1}.
            HashMap<Long, Long> hashMap = new HashMap<Long, Long>(messageListSize); 
            
            for(int index = 0; index < messageListSize; index++) {
                if(mMessageList.get(index) != null) {
                    hashMap.put(mMessageList.get(index).messageId, mMessageList.get(index).messageId);
                }
            }
            
            for(BasicMessageInfo lastMessage : mLastMessageList) {
                if(lastMessage != null) {
                    if(null == hashMap.get(lastMessage.messageId)) {
                        mDelMessageList.add(lastMessage);
                    }
                }
            }
        }
        
        if (DEBUG) Log.i("Folder", "getDelMailList<");
        return mDelMessageList;
    }
    
    public String getFolderPathName() {
        return mFolderPathName;
    }
    
    public ArrayList<BasicMessageInfo> getNewMailList() {
        if (DEBUG) Log.i("Folder", "getNewMailList>");

        if (null == mNewMessageList) {
            mNewMessageList = new ArrayList<BasicMessageInfo>();
        }

        mNewMessageList.clear();

        synchronized (mListLock) {
            // With no previous snapshot, the whole current list itself is returned, so every
            // message counts as new.
            if (null == mLastMessageList) {
                return mMessageList;
            }
        
            int lastMessageListSize = mLastMessageList.size();
            HashMap<Long, Long> hashMap = new HashMap<Long, Long>(lastMessageListSize);
        
            for (int index = 0; index < lastMessageListSize; index++) {
                if (mLastMessageList.get(index) != null) {
                    hashMap.put(mLastMessageList.get(index).messageId,
                                mLastMessageList.get(index).messageId);
                }
            }

            // Keeps messages whose ids were absent last time: last {1,2,3}, current {2,3,4} gives
            // new {4}.
            for (BasicMessageInfo message : mMessageList) {
                if (message != null) {
                    if (null == hashMap.get(message.messageId)) {
                        mNewMessageList.add(message);
                    }
                }
            }
        }
        
        if (DEBUG) Log.i("Folder", "getNewMailList<");
        return mNewMessageList;
    }
    
    public void refreshMessages() {
        if (DEBUG) Log.i("Folder", "refreshMessages>");
        
        // The query runs before the lock is taken, newest first by _internaldate.
        Cursor cur = mContext.getContentResolver().query(MailUtils.sMessagesURI,
                                                         MailUtils.sMESSAGE_STATUS_PROJECTION,
                                                         getMessagesWhere(), null, "_internaldate DESC");
        
        if(null == mMessageList) {
            mMessageList = new ArrayList<BasicMessageInfo>();
        }
        
        synchronized (mListLock) {
            if(null != mLastMessageList) {
                mLastMessageList.clear();
            }
            
            // The old current list becomes the baseline as a shallow copy, so both lists share
            // BasicMessageInfo objects. The current list is then emptied and refilled.
            mLastMessageList = (ArrayList<BasicMessageInfo>) mMessageList.clone();
            
            mMessageList.clear();
            
            if(null != cur) {
                if(cur.moveToFirst()) {
                    do {
                        long id = cur.getLong(cur.getColumnIndexOrThrow("_id"));
                        // Every message is tagged with this folder's id, not a per-row mailbox id.
                        long belongFolderId = this.mFolderId;
                        boolean isReaded = false;
                        
                        int readFlag = cur.getInt(cur.getColumnIndexOrThrow("_read"));
                        // Only a _read value of exactly 1 counts as read; any other value is
                        // unread.
                        if(1 == readFlag) {
                            isReaded = true;
                        }
                            
                        BasicMessageInfo message = new BasicMessageInfo(id, belongFolderId, isReaded);
                        mMessageList.add(message);
                    } while(cur.moveToNext());
                }
            }
            
            // On the first query the baseline equals the fresh result, so the first diffs report
            // nothing new or deleted.
            if(mIsMessageListFirstTimeQuery) {
                mIsMessageListFirstTimeQuery = false;
                if(null != mLastMessageList) {
                    mLastMessageList.clear();
                }
                mLastMessageList = (ArrayList<BasicMessageInfo>) mMessageList.clone();
            }
        }
        
        // The cursor is closed only after the lock is released.
        if(null != cur) {
            cur.close();
        }
        
        if (DEBUG) Log.i("Folder", "refreshMessages<");
    }
    
    public void release() {
        if (DEBUG) Log.i("Folder", "release>");
        
        if(null != mMessageList) {
            // Each list is cleared and nulled under its lock so a concurrent diff sees either the
            // full list or null.
            synchronized (mListLock) {
                mMessageList.clear();
                mMessageList = null;
            }
        }
        
        if(null != mLastMessageList) {
            synchronized (mListLock) {
                mLastMessageList.clear();
                mLastMessageList = null;
            }
        }
        
        if(null != mNewMessageList) {
            synchronized (mNewMessageList) {
                mNewMessageList.clear();
                mNewMessageList = null;
            }
        }
        
        if(null != mDelMessageList) {
            synchronized (mDelMessageList) {
                mDelMessageList.clear();
                mDelMessageList = null;
            }
        }
        
        // The next refresh is treated as a first query and rebuilds the baseline.
        mIsMessageListFirstTimeQuery = true;
        
        if(null != mChildFolders) {
            synchronized (mChildFolders) {
                // Child folders are released recursively before the list is dropped.
                for(Folder folder : mChildFolders) {
                    folder.release();
                }
                mChildFolders.clear();
                mChildFolders = null;
            }
        }
        
        if (DEBUG) Log.i("Folder", "release<");
    }
    
    /**
     * As a non-static inner class, each instance also holds a reference to its enclosing Folder.
     */
    public class BasicMessageInfo {
        public long messageId;
        public long folderId;
        public boolean isReaded;

        public BasicMessageInfo(long id, long fid, boolean read) {
            messageId = id;
            folderId = fid;
            isReaded = read;
        }
    }
}
