package com.htc.util.mail;

/**
 * Told by MailAccount about folder, message and sync changes of one account.
 */
public interface IAccountListener {
    void onFolderCreated(long accountId, long folderId, int flags);

    void onFolderDeleted(long accountId, long folderId, int flags);

    void onNewMessages(long accountId, int count);

    void onMessageAdded(long accountId, long folderId, long messageId, int flags);

    void onMessageDeleted(long accountId, long folderId, long messageId, int flags);

    void onAccountSync(long accountId);

    void onAccountSyncCompleted(long accountId);
}
