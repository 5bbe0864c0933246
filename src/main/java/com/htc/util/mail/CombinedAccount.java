/*
 * Gives a merged view over every account in MailManager's account list. Its folders are five
 * synthetic ones whose ids are the flags Integer.MAX_VALUE down to Integer.MAX_VALUE - 4.
 * getMessagesWhere turns such a flag into a selection over each account's matching real folder.
 * The folder-id diff lists are always empty and both refresh hooks do nothing, so the base
 * constructor's refreshFolderIdList call has no effect here.
 */
package com.htc.util.mail;

import android.content.Context;

import java.util.ArrayList;

public class CombinedAccount extends MailAccount {
    private static final boolean DEBUG = MailManager.MAIL_OBJ_DEBUG;
    
    public CombinedAccount(Context context, String name, String title, int defaultFolderId, 
                            int trashFolderId, int sentFolderId, int draftFolderId, int outFolderId, 
                            int defaultAccount) {
        // The id comes from MailManager.getCombinedAccountId and the email address is empty.
        super(context, MailManager.getCombinedAccountId(), name, title, "", 
              5, defaultFolderId, 
              trashFolderId, sentFolderId, draftFolderId, outFolderId, defaultAccount, -1);
    }
    
    @Override
    public ArrayList<Long> getDelFolderList() {
        // The list is created once and cleared on every call, so callers always get the same
        // instance, always empty.
        if(null == mDelFolderIdList) {
            mDelFolderIdList = new ArrayList<Long>();
        }
        mDelFolderIdList.clear();
        return mDelFolderIdList;
    }
    
    @Override
    public ArrayList<Long> getNewFolderList() {
        // Same reused, always-empty instance pattern as the deleted list.
        if(null == mNewFolderIdList) {
            mNewFolderIdList = new ArrayList<Long>();
        }
        mNewFolderIdList.clear();
        return mNewFolderIdList;
    }
    
    @Override
    public String[] getFolderPathNameList() {
        // A non-empty cache is turned into names under the lock; otherwise the defaults are built
        // below without holding it.
        synchronized (folderPathNameListLock) {
            if((null != folderPathNameList) && (folderPathNameList.size() > 0)) {
                return buildFolderPathNameArray();
            }
        }
        
        // Build the default folders
        int[] defaultFolderNameResIds = new int[] {
                R.string.mail_default_folder_inbox, 
                R.string.mail_default_folder_trash, 
                R.string.mail_default_folder_sent, 
                R.string.mail_default_folder_draft, 
                R.string.mail_default_folder_out};
        
        int[] defaultFolderShortNameResIds = new int[] {
                R.string.mail_default_folder_inbox_short, 
                R.string.mail_default_folder_trash_short, 
                R.string.mail_default_folder_sent_short, 
                R.string.mail_default_folder_draft_short, 
                R.string.mail_default_folder_out_short};
        
        // Each flag serves as the synthetic folder's id, default flag and server id, and
        // MailAccount.getFolderId maps it back, e.g. Integer.MAX_VALUE - 2 to mSentFolderId.
        int[] defaultFolderTypes = new int[] {
                Integer.MAX_VALUE, 
                Integer.MAX_VALUE - 1, 
                Integer.MAX_VALUE - 2, 
                Integer.MAX_VALUE - 3, 
                Integer.MAX_VALUE - 4};
        
        ArrayList<Folder> tmpFolderPathNameList = new ArrayList<Folder>();
        
        for(int index = 0; index < defaultFolderNameResIds.length; index++) {
            Folder folder = new Folder(mContext, this, null, mContext.getString(defaultFolderNameResIds[index]), 
                                       mContext.getString(defaultFolderShortNameResIds[index]), 
                                       defaultFolderTypes[index], defaultFolderTypes[index], 
                                       defaultFolderTypes[index], 0);
            tmpFolderPathNameList.add(folder);
        }
        
        // The filled list is swapped in as a new object under the lock, so a reader holding the
        // lock never sees it half built.
        synchronized (folderPathNameListLock) {
            folderPathNameList = new ArrayList<Folder>();
            
            for(Folder folder : tmpFolderPathNameList) {
                folderPathNameList.add(folder);
            }
        }
        
        return buildFolderPathNameArray();
    }

    @Override
    public String getMessagesWhere(long folderId) {
        int defaultFlag = (int) folderId;
        
        ArrayList<MailAccount> accountList = MailManager.getInstance(mContext).getAccountList();
        StringBuilder where = new StringBuilder();
        
        where.append(" _mailboxId in (");
        
        // Each account adds its real folder id for the flag, or -1 if the flag is unknown to it.
        // With inbox ids 3 and 7 and folderId Integer.MAX_VALUE, the result is " _mailboxId in
        // (3,7,-1) AND _del=-1 ". A null list gives "in (-1)".
        if(null != accountList) {
            for(MailAccount account : accountList) {
                where.append(account.getFolderId(defaultFlag) + ",");
            }
        }
        
        where.append("-1)"); //avoid the ',' before ')'
        where.append(" AND _del=-1 ");
        
        return where.toString();
    }
    
    // Nothing to refresh for the combined account
    @Override
    public void refreshFolderIdList() {
    }
    
    // Nothing to refresh for the combined account
    @Override
    public void refreshFolders() {
    }
}
