package com.htc.util.mail;

/**
 * Told by MailManager when its accounts were released after an account change.
 */
public interface IMailManagerListener {
    void onAccountRefresh();
}
