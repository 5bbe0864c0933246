package com.htc.util.mail;

import android.net.Uri;

public class MailUtils {

	private static final boolean DEBUG = MailManager.MAIL_OBJ_DEBUG;
	///----------------------------------------------------------------
	///	Public member for supported URI
	///----------------------------------------------------------------
	public static final Uri sProvidersURI = Uri.parse("content://mail/providers");
	public static final Uri sMessagesURI = Uri.parse("content://mail/messages");
	public static final Uri sAccountsURI = Uri.parse("content://mail/accounts");
	/**
	 * MailManager.getAccounts queries this URI, not sAccountsURI, when it loads accounts.
	 */
	public static final Uri sDecrypAccountsURI = Uri.parse("content://mail/decryptAccounts");
	public static final Uri sMailBoxURI = Uri.parse("content://mail/mailboxs");
	public static final Uri sPartsURI = Uri.parse("content://mail/parts");
	public static final Uri allUnreadMailURI = Uri.parse("content://mail/allUnreadMail");	
	public static final Uri sSetMessageStatusURI = Uri.parse("content://mail/setMessageStatus");
	public static final Uri sDelMailURI = Uri.parse("content://mail/deleteMessage");
	
	///----------------------------------------------------------------
	///	Public member for supported Projection
	///----------------------------------------------------------------
	public static final String[] sMAIL_PROJECTION = new String[] {
		"_id",	///0				
		"_subject",///1	
		"_internaldate",///2				
		"_from",///3
		"_fromEmail",				
		"_to",
		"_cc",
		"_bcc",		
		"_flags",
		"_read",
		"_messagesize",
		"_incAttachment",///11
		"_account",///12				
		"_mailboxId",
		"_importance",
		"_mailAct",				
		"_messageClassInt",//16
		"_subjtype"	
	};
	
	/**
	 * Column set with a provider's id, its name and its domain.
	 */
	public static final  String[] sPROVIDER_PROJECTION = new String[] {
			"_id",
			"_provider",
			"_domain"
	};
	
	/**
	 * MailManager reads every one of these names with getColumnIndexOrThrow, so removing or
	 * renaming one makes account loading throw. Their order does not matter there, because lookups
	 * go by name.
	 */
	public static final String[] sACCOUNT_PROJECTION = new String[] {
		"_id",
		"_name",
		"_desc",
		"_protocol",
		"_defaultfolderId",
		"_trashfolderId",
		"_sentfolderId",
		"_draftfolderId",
		"_outfolderId",            
		"_emailaddress"	,
		"_defaultaccount",
		"_colorIdx"
	};

	/**
	 * Narrow column set covering a message's id, flags and read state.
	 */
	public static final String[] sMESSAGE_STATUS_PROJECTION = new String[] {
        "_id",
		"_flags",
		"_read"
	};
	
	/**
	 * Column set for folder details, including the owning account and the parent folder id.
	 */
	public static final String[] sFOLDER_INFO_PROJECTION = new String[] {			
		"_id",
		"_decodename",
		"_shortname",
		"_defaultfolder",
		"_account",
		"_serverid",
		"_parentid"			
	};
}
