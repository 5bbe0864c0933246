/*
 * Registers for mail broadcasts on whichever context MailManager supplies, and turns the mail
 * change broadcast into calls on the handler it was given. Active moves the registration when the
 * context changes. onReceive reads flags from the intent extras and dispatches, in order, account
 * refresh, the default-account update, folder and message change, then sync start and finish. The
 * remaining extras only build a log line that is written in debug builds.
 */
package com.htc.util.mail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class MailMessageReceiver extends BroadcastReceiver {

    private IntentFilter mIntentFilter = new IntentFilter();
    /**
     * Context the receiver is currently registered on. It is compared by reference, so passing the
     * same context again does not register twice.
     */
    private Context mLastActiveContext = null;
	private IHandleMailManagerMessage mHandleMailManagerMessage = null;
	
	private static final boolean DEBUG = MailManager.MAIL_OBJ_DEBUG;
	
	public MailMessageReceiver(IHandleMailManagerMessage hdlMailManagerMessage){				
		
		// Four actions are registered, but onReceive acts only on the mail change action; the
		// others only reach the debug log.
		mIntentFilter.addAction("android.intent.action.TIME_SET");
		mIntentFilter.addAction("com.htc.android.mail.intent.change");
		mIntentFilter.addAction("com.htc.mail.eas.accountRemoved");
		mIntentFilter.addAction("com.htc.mail.NOTIFY_NEW_MAIL");
		
		mHandleMailManagerMessage = hdlMailManagerMessage;
	}	
	
	/**
	 * Synchronized so concurrent calls cannot leave the receiver registered on two contexts. The
	 * previous context is unregistered before the new one is registered.
	 */
	public void Active(Context context){
		
		synchronized(this){
			if(context != mLastActiveContext){
				if (mLastActiveContext != null){
					Log.i("MailMessageReceiver", "unreg:" + mLastActiveContext.toString() + " with " + toString());
					mLastActiveContext.unregisterReceiver(this);
				}
				mLastActiveContext = context;
				Log.i("MailMessageReceiver", "reg:" + mLastActiveContext.toString() + " with " + toString());
				mLastActiveContext.registerReceiver(this, mIntentFilter);
			}			
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.htc.android.mail.intent.change")) {
				
				// Missing extras default to -1 for the ids, null for the arrays and false for the
				// flags, so a change intent without extras causes no handler call.
				long accountId = intent.getLongExtra("accountId",-1);
				long defaultAccountId = intent.getLongExtra("defaultAccountId",-1);
				long[] starMarks = intent.getLongArrayExtra("starMark");
				long[] starUnmarks = intent.getLongArrayExtra("starUnmark");
				long[] messageReads = intent.getLongArrayExtra("messageRead");
				long[] messageUnreads = intent.getLongArrayExtra("messageUnread");
				long[] messageDeletes = intent.getLongArrayExtra("messageDelete");
				long[] messageReloads = intent.getLongArrayExtra("messageReload");
				boolean settingChange = intent.getBooleanExtra("settingChange", false);
				boolean accountChange = intent.getBooleanExtra("accountChange", false);
				boolean messageChange = intent.getBooleanExtra("messageChange", false);

				boolean syncStart = intent.getBooleanExtra("syncStart", false);
				boolean syncFinish = intent.getBooleanExtra("syncFinish", false);
				
				StringBuffer sBuf = new StringBuffer();
				
				if (accountChange) {
					sBuf.append("[Account Change]");
					if(mHandleMailManagerMessage != null){	///----------refresh account object----------
						mHandleMailManagerMessage.onHandleAccountRefresh();
					}
					if(defaultAccountId != -1){	///----------update default account----------
						sBuf.append("update default account :" + defaultAccountId + ", ");
						MailManager.getInstance(context).setDefaultAccount(defaultAccountId);
					}
				}
				
				if(messageChange){
					sBuf.append("[Mail Message Change]");
					if(mHandleMailManagerMessage != null){
						// Folder change is requested before message change. Each only queues a
						// background job, and the two jobs run one at a time.
						mHandleMailManagerMessage.onHandleFoldersChange();
						mHandleMailManagerMessage.onHandleMessageChange();
					}
				}
				
				if(syncStart){
					sBuf.append("[Mail Sync Start]");
					if(mHandleMailManagerMessage != null){
						mHandleMailManagerMessage.onHandleAccountSyncStart(accountId);
					}					
				}
				
				if(syncFinish){
					sBuf.append("[Mail Sync Finished]");
					if(mHandleMailManagerMessage != null){
						mHandleMailManagerMessage.onHandleAccountSyncFinish(accountId);
					}					
				}
				
				if (-1 != accountId) {
					sBuf.append("Account: ").append(accountId);
				}
				
				if (settingChange) {
					sBuf.append(" Setting Change");
				} else {
					
					// Only the first non-null array in this chain is logged, even if the intent
					// carries several; none of the arrays affect any handler call.
					if (starMarks != null) {
						sBuf.append(" Message Mark Star:");
						for (long mId : starMarks) {
							sBuf.append(mId).append(",");
						}						
					} else 	if (starUnmarks != null) {												
						sBuf.append(" Message Unmark Star:");
						for (long mId : starUnmarks) {
							sBuf.append(mId).append(",");
						}						
					} else if (messageReads != null) {						
						sBuf.append(" Message Read:");
						for (long mId : messageReads) {
							sBuf.append(mId).append(",");
						}						
					} else if (messageUnreads != null) {						
						sBuf.append(" Message Unread:");
						for (long mId : messageUnreads) {
							sBuf.append(mId).append(",");
						}						
					} else if (messageDeletes != null) {						
						sBuf.append(" Message Deleted:");
						for (long mId : messageDeletes) {
							sBuf.append(mId).append(",");
						}						
					} else if (messageReloads != null) {						
						sBuf.append(" Message Reload:");
						for (long mId : messageReloads) {
							sBuf.append(mId).append(",");
						}
					}
					
				}
				
				if(DEBUG) Log.i("MailMessageReceiver", "RECEIVE2:" + sBuf.toString());
				
		}else
			{if(DEBUG) Log.i("MailMessageReceiver", "NPR:" + action);}
		
	}	
    
}
