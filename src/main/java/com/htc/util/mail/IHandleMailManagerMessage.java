package com.htc.util.mail;

/**
 * Handles the change broadcasts that MailMessageReceiver decodes.
 */
public interface IHandleMailManagerMessage {
    void onHandleAccountRefresh();

    void onHandleAccountSyncStart(long accountId);

    void onHandleAccountSyncFinish(long accountId);

    void onHandleFoldersChange();

    void onHandleMessageChange();
}
