/*
 * Forms the base of a mail account. It stores the ids of five default folders, and getFolderId
 * maps the flags Integer.MAX_VALUE down to Integer.MAX_VALUE - 4 onto them. A cached folder list
 * is guarded by folderPathNameListLock. Subclasses supply the folder names, the message where
 * clause and the folder-id diffs, and the handle methods forward events to the IAccountListener,
 * tagged with this account's id. The constructor calls the abstract refreshFolderIdList, so
 * overrides run before the subclass's own field initializers.
 */
package com.htc.util.mail;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public abstract class MailAccount {
    private static final boolean DEBUG = MailManager.MAIL_OBJ_DEBUG;
    
    protected Context mContext = null;
    protected long mId = -1;
    protected String mName = null;
    protected String mTitle = null;
    protected String mEmailAddress = null;
    protected int mProtocol = -1;
    protected int mDefaultFolderId = -1;
    protected int mTrashFolderId = -1;
    protected int mSentFolderId = -1;
    protected int mDraftFolderId = -1;
    protected int mOutFolderId = -1;
    protected int mDefaultAccount = 0;
    protected int mColorIndex = -1;
    protected IAccountListener mAccountListener = null;
    
    /**
     * Filled by subclasses; read and replaced under folderPathNameListLock.
     */
    protected ArrayList<Folder> folderPathNameList = null;
    protected Object folderPathNameListLock = new Object();
    
    protected Folder mRootFolder = null;
    
    /**
     * Current, previous, added and removed folder ids, maintained by subclasses.
     */
    protected ArrayList<Long> mFolderIdList = null;
    protected ArrayList<Long> mLastFolderIdList = null;
    protected ArrayList<Long> mNewFolderIdList = null;
    protected ArrayList<Long> mDelFolderIdList = null;
    protected boolean mIsFolderIdListFirstTimeQuery = true;
    
    private boolean mIsSyncing = false;
    
    public MailAccount(Context context, long accountId, String name, String title, String emailAddress,  
                             int protocol, 
                             int defaultFolderId, int trashFolderId, int sentFolderId, 
                             int draftFolderId, int outFolderId, 
                             int defaultAccount, int colorIndex) {
        mContext = context;
        mId = accountId;
        // Null strings are stored as "" so later string use needs no null checks.
        mName = (name == null) ? "" : name;
        mTitle = (title == null) ? "" : title;
        mEmailAddress = (emailAddress == null) ? "" : emailAddress;
        mProtocol = protocol;
        mDefaultFolderId = defaultFolderId;
        mTrashFolderId = trashFolderId;
        mSentFolderId = sentFolderId;
        mDraftFolderId = draftFolderId;
        mOutFolderId = outFolderId;
        mDefaultAccount = defaultAccount;
        mColorIndex = colorIndex;
        
        // The subclass override runs while this object is still being constructed.
        refreshFolderIdList();
    }
    
    private boolean isFoldersExist() {
        // If the cache is empty, this calls getFolderPathNameList, which may build and fill the
        // cache, as CombinedAccount's does.
        return ((null != folderPathNameList) && (folderPathNameList.size() != 0)) || 
               (getFolderPathNameList() != null);
    }
    
    protected String[] buildFolderPathNameArray() {
        String[] pathNames = null;
        
        if(null != folderPathNameList) {
            int size = folderPathNameList.size();
            // The result is null for a missing or empty list, not a zero-length array.
            if(size != 0) {
                pathNames = new String[size];
                
                try {
                    for (int index = 0; index < size; index++) {
                        pathNames[index] = folderPathNameList.get(index).getFolderPathName();
                    }
                } catch (Exception e) {
                    Log.e("MailAccount", "MailAccount get folder path name exception", e);
                    // After an exception, the partly filled array is returned with its remaining
                    // slots null.
                    return pathNames;
                }
            }
        }
        
        return pathNames;
    }
    
    @Override
    protected void finalize() throws Throwable {
        synchronized (folderPathNameListLock) {
            if(null != folderPathNameList) {
                folderPathNameList.clear();
            }
            folderPathNameList = null;
        }
        
        if(null != mRootFolder) {
            mRootFolder = null;
        }
        
        super.finalize();
    }
    
    public ArrayList<Folder> getAllFolders() {
        if (!isFoldersExist()) {
            return null;
        }

        // Returns the live cached list, not a copy.
        return folderPathNameList;
    }
    
    public abstract ArrayList<Long> getDelFolderList();
    
    public abstract ArrayList<Long> getNewFolderList();

    public int getFolderId(int defaultFlag) {
        // Example: Integer.MAX_VALUE - 2 returns mSentFolderId. Any value outside the five flags
        // returns -1.
        if(Integer.MAX_VALUE == defaultFlag) {
            return mDefaultFolderId;
        } else if(Integer.MAX_VALUE - 1 == defaultFlag) {
            return mTrashFolderId;
        } else if(Integer.MAX_VALUE - 2 == defaultFlag) { 
            return mSentFolderId;
        } else if(Integer.MAX_VALUE - 3 == defaultFlag) {
            return mDraftFolderId;
        } else if(Integer.MAX_VALUE - 4 == defaultFlag) {
            return mOutFolderId;
        } else {
            return -1;
        }
    }
    
    public abstract String[] getFolderPathNameList();
    
    public long getId() {
        return mId;
    }
    
    public abstract String getMessagesWhere(long folderIdOrFolderType);
    
    public void handleDelFolders(ArrayList<Long> folderIdList) {
        if((null != mAccountListener) && (null != folderIdList)) {
            // Sends one onFolderDeleted per id; a null list or no listener sends nothing.
            for(Long delFolderId : folderIdList) {
                mAccountListener.onFolderDeleted(mId, delFolderId, 0);
            }
        }
    }
    
    public void handleDelMessage(ArrayList<Folder.BasicMessageInfo> delMessages) {
        if((null != mAccountListener) && (null != delMessages)) {
            for(Folder.BasicMessageInfo message : delMessages) {
                mAccountListener.onMessageDeleted(mId, message.folderId, message.messageId, 
                                                  0);
            }
        }
    }
    
    public void handleNewFolders(ArrayList<Long> folderIdList) {
        if((null != mAccountListener) && (null != folderIdList)) {
            for(Long newFolderId : folderIdList) {
                mAccountListener.onFolderCreated(mId, newFolderId, 0);
            }
        }
    }
    
    public void handleNewMessage(ArrayList<Folder.BasicMessageInfo> newMessages) {
        if(DEBUG) Log.i("MailAccount", "handleNewMessage");
        
        if((null != mAccountListener) && (null != newMessages)) {
            // onNewMessages fires once with the count, only for a non-empty list. Then one
            // onMessageAdded fires per message.
            if(newMessages.size() > 0) {
                mAccountListener.onNewMessages(mId, newMessages.size());
            }
            
            for(Folder.BasicMessageInfo message : newMessages) {
                mAccountListener.onMessageAdded(mId, message.folderId, message.messageId, 
                                                0);
            }
        }
    }
    
    public void handleSyncFinished() {
        // The flag is updated before the listener is told, on both sync start and finish.
        mIsSyncing = false;
        
        if(null != mAccountListener) {
            mAccountListener.onAccountSyncCompleted(mId);
        }
    }
    
    public void handleSyncStart() {
        mIsSyncing = true;

        if(null != mAccountListener) {
            mAccountListener.onAccountSync(mId);
        }
    }
    
    public abstract void refreshFolderIdList();

    public abstract void refreshFolders();
    
    public void release() {
        // Locks are taken in the order this, then folderPathNameListLock.
        synchronized (this) {
            synchronized (folderPathNameListLock) {
                if (null != folderPathNameList) {
                    // Each cached folder, and then the root folder, releases its own message
                    // lists.
                    for (Folder folder : folderPathNameList) {
                        folder.release();
                    }
                    folderPathNameList.clear();
                    folderPathNameList = null;
                }
            }

            if (null != mRootFolder) {
                mRootFolder.release();
                mRootFolder = null;
            }

            if (null != mFolderIdList) {
                mFolderIdList.clear();
            }
            mFolderIdList = null;
            
            if (null != mLastFolderIdList) {
                mLastFolderIdList.clear();
            }
            mLastFolderIdList = null;
            
            if (null != mNewFolderIdList) {
                mNewFolderIdList.clear();
            }
            mNewFolderIdList = null;
            
            if (null != mDelFolderIdList) {
                mDelFolderIdList.clear();
            }
            mDelFolderIdList = null;
            
            // The id lists are dropped and mIsFolderIdListFirstTimeQuery returns to its initial
            // true.
            mIsFolderIdListFirstTimeQuery = true;
        }
    }
    
    public void resetDefaultAccount() {
        // mDefaultAccount is 1 when set and 0 when reset.
        mDefaultAccount = 0;
    }
    
    public void setDefaultAccount() {
        mDefaultAccount = 1;
    }

    public void setAccountListener(IAccountListener listener) {
        mAccountListener = listener;
    }
}
