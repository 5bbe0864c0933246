/*
 * An empty interface with no methods; Folder keeps one field of it.
 */
package com.htc.util.mail;

public interface IMailMessageListener {
}
