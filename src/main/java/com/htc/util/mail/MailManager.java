/*
 * Keeps a single process-wide cache of mail accounts read from the mail content provider, plus one
 * lazily built combined account, and reacts to change broadcasts that MailMessageReceiver
 * forwards. getInstance creates the instance with the application context and registers the
 * receiver. Account lookups load the list on first use through getAccounts, which rebuilds
 * RealAccount objects only when the provider's set of account ids differs from the cached one.
 * Folder and message change notices are queued to an inner Handler, which runs each job on a new
 * background thread; all those threads take one shared lock, so only one job runs at a time.
 */
package com.htc.util.mail;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.htc.htcjavaflag.HtcBuildFlag;

import java.util.ArrayList;
import java.util.Iterator;

public class MailManager implements IHandleMailManagerMessage {

	/**
	 * Debug switch taken from the build flag; MailMessageReceiver and MailUtils read it for their
	 * own DEBUG constants.
	 */
	public static boolean MAIL_OBJ_DEBUG = HtcBuildFlag.Htc_DEBUG_flag;
	private static final boolean DEBUG = MAIL_OBJ_DEBUG;
	
	///---------------------------------------------------------------
	///	Singleton instance
	///---------------------------------------------------------------
	private static MailManager me = null;

	///---------------------------------------------------------------
	///	Member for temp message hanlde
	///---------------------------------------------------------------
	private static ArrayList<MailAccount> mTempAccount = new ArrayList<MailAccount>();
	/**
	 * Snapshot list for folder-change jobs, kept apart from mTempAccount, which message-change
	 * jobs use. Each job fills its list under mAccountLock, walks it without holding that lock,
	 * then clears it.
	 */
	private static ArrayList<MailAccount> mTempAccount1 = new ArrayList<MailAccount>();
	
	///----------------------------------------------------------------
	///	Member for context
	///----------------------------------------------------------------
	private Context mContext = null;	
	
	///----------------------------------------------------------------
	///	Member for broadcast receive
	///----------------------------------------------------------------
	private MailMessageReceiver mMailMessageReceiver = null;
	
	///---------------------------------------------------------------
	///	Member for async thread to Handle mail change msg
	///---------------------------------------------------------------
	private HandleChangeRequester mHandleChangeRequester = null;
	
	///---------------------------------------------------------------
	///	Member for all accounts
	///---------------------------------------------------------------
	private ArrayList<MailAccount> mAccount = null;
	/**
	 * Guards reads and replacement of mAccount in the locked sections. Change jobs copy the list
	 * under it and call into the accounts only after releasing it.
	 */
	private Object mAccountLock = new Object();
	
	///---------------------------------------------------------------
	///	Member for combined accounts
	///---------------------------------------------------------------
	private MailAccount mCombinedAccount = null;
	
	///---------------------------------------------------------------
	/// Member for mail manager event
	///---------------------------------------------------------------
	private IMailManagerListener mMailManagerListener = null;
	
	///---------------------------------------------------------------
	///	Member for self-define lock object
	///---------------------------------------------------------------
	private Object mContextLock = new Object();
	
	///---------------------------------------------------------------
	///	private used
	///---------------------------------------------------------------
	private class HandleChangeRequester extends Handler{

		/**
		 * Each flag is set when a job is queued and cleared only after that job's thread finishes,
		 * so requests that arrive in between are dropped, not queued. They are volatile because
		 * the worker thread clears them while other threads read them.
		 */
		private volatile boolean isHandleMessageChangeInProcessing = false;
		private volatile boolean isHandleFoldersChangeInProcessing = false;
		
		public void requestHandleMessageChange(){
			
			if(isHandleMessageChangeInProcessing){
				Log.i("MailManager", "HandleMessageChange() already in process, go home!");
				return;
			}
			isHandleMessageChangeInProcessing = true;
			sendEmptyMessage(1000);
		}
		
		public void requestHandleFoldersChange(){
			
			if(isHandleFoldersChangeInProcessing){
				Log.i("MailManager", "HandleFoldersChange() already in process, go home!");
				return;
			}
			isHandleFoldersChangeInProcessing = true;
			sendEmptyMessage(1001);
		}
		
		@Override
		public void handleMessage(Message msg){
			
			// Each request runs on its own new thread, not on the looper thread this handler was
			// created on, so the slow provider work stays off that thread.
			if(1000 == msg.what){
				new Thread(new Runnable(){

					@Override
					public void run() {
						// Locking the inner class object makes message and folder jobs run one at
						// a time, so each static snapshot list is only ever filled by one thread
						// at once.
						synchronized(HandleChangeRequester.class){
							///--------------------------------------------------------
							///	set background thread priority
							///--------------------------------------------------------
							android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
							doHandleMessageChange();
							isHandleMessageChangeInProcessing = false;							
						}
					}
					
				}).start();
			}else if(1001 == msg.what){
				new Thread(new Runnable(){
					@Override
					public void run() {
						synchronized(HandleChangeRequester.class){
							///--------------------------------------------------------
							///	set background thread priority
							///--------------------------------------------------------
							android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
							doHandleFolderChange();
							isHandleFoldersChangeInProcessing = false;
						}						
					}
				}).start();
			}else{
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Instances come only from getInstance. The no-argument Handler constructor binds to the
	 * calling thread's Looper, so the first getInstance call must come from a thread that has one,
	 * or construction throws.
	 */
	private MailManager(Context context){		
		setContext(context);
		me = this;
		mMailMessageReceiver = new MailMessageReceiver(this);
		mMailMessageReceiver.Active(getContext());		
		mHandleChangeRequester = new HandleChangeRequester();	
		Log.i("MailManager", "MailManager contruct! " + mMailMessageReceiver.toString());
	}
	
	private Context getContext(){
		synchronized(mContextLock){
			return mContext;
		}
	}

	private void setContext(Context ctx){
		synchronized(mContextLock){
			mContext = ctx;
		}
	}
	
	/**
	 * Sets the flag on the account whose id matches and clears it on every other cached account.
	 * It returns false and changes nothing if the list is not loaded, and returns false after
	 * clearing every flag if no id matches. Example: with ids 3 and 5 and accountId 5, account 5
	 * is set, 3 is reset, and the result is true.
	 */
	public boolean setDefaultAccount(long accountId){
		
		boolean retflag = false;
		
		synchronized(mAccountLock){
			if(mAccount != null){
				for(MailAccount account : mAccount){
					if(accountId == account.getId()){
						account.setDefaultAccount();
						retflag = true;
					}else{
						account.resetDefaultAccount();
					}					
				}
			}
		}
		
		return retflag;
	}
	
	/**
	 * Snapshots the real accounts and refreshes the messages of each, then does the same for the
	 * combined account if it has been built. The null check on mAccount is made without the lock;
	 * the copy re-reads the list under it.
	 */
	private void doHandleMessageChange(){
		
		long startTime = System.currentTimeMillis();
		
		if(mAccount != null){
			
			///--------------------------------------------------
			///	copy all account system to temp array 
			///--------------------------------------------------
			cloneAccountArrayList(mTempAccount);
			
			for(MailAccount account : mTempAccount){
				
				handleMessageChange(account);
			}
			
			mTempAccount.clear();
		}
		
		if(mCombinedAccount != null){
			handleMessageChange(mCombinedAccount);
		}
		
		long endTime = System.currentTimeMillis();
		Log.i("MailManager", "doHandleMessageChange() take ms:" + (endTime - startTime));
	}

	/**
	 * Visits real accounts only; the combined account is not scanned for folder changes. Timing is
	 * logged only when the list exists.
	 */
	private void doHandleFolderChange(){
		
		long startTime = System.currentTimeMillis();
		
		if(mAccount != null){
			
			///--------------------------------------------------
			///	copy all account system to temp array 
			///--------------------------------------------------
			cloneAccountArrayList(mTempAccount1);
			
			for(MailAccount account : mTempAccount1){
				
				handleFoldersChange(account);
			}
			
			mTempAccount1.clear();
			
			long endTime = System.currentTimeMillis();
			Log.i("MailManager", "doHandleFolderChange() take ms:" + (endTime - startTime));
		}
	}
	
	/**
	 * Refreshes the folder id list first so the new and deleted lists reflect the provider's
	 * current state. The full folder refresh runs only when at least one of those lists is
	 * non-empty, and new folders are handled before deleted ones.
	 */
	private void handleFoldersChange(MailAccount account){
		
		boolean handleNewFolder = false;
		boolean handleDelFolder = false;
		
		account.refreshFolderIdList();
		
		ArrayList<Long> newFolderList = account.getNewFolderList();
		if(newFolderList != null && newFolderList.size() > 0){
			handleNewFolder = true;
		}

		ArrayList<Long> delFolderList = account.getDelFolderList();
		if(delFolderList != null && delFolderList.size() > 0){
			handleDelFolder = true;
		}
		
		if(handleNewFolder || handleDelFolder){
			account.refreshFolders();
		}
		
		if(handleNewFolder){
			account.handleNewFolders(newFolderList);			
		}
		
		if(handleDelFolder){
			account.handleDelFolders(delFolderList);
		}
	}
	
	/**
	 * Any exception is logged and ends the walk, so folders after the failing one are skipped
	 * until the next message-change job.
	 */
	private void handleMessageChange(MailAccount account){
		
		if(account == null){
			return;
		}
		
		ArrayList<Folder> folders = account.getAllFolders();
		int size = 0;
		
		if(folders != null){
			
			try{
				
				size = folders.size();
				for(int i = 0; i < size; i++){
					
					Folder folder = folders.get(i);
					
					folder.refreshMessages();
					
					ArrayList<Folder.BasicMessageInfo> retArryList = folder.getNewMailList();					
					if(retArryList != null && retArryList.size() > 0){	///notify user arrival new mail
						account.handleNewMessage(retArryList);
					}
					
					retArryList = folder.getDelMailList();
					if(retArryList != null && retArryList.size() > 0){	///notify user delete mail
						account.handleDelMessage(retArryList);
					}					
				}
			}catch(Exception e){
				
				Log.e("MailManager", "handleMessageChange exception", e);
			}
		}
	}
	
	/**
	 * Takes ownership of the cursor: it is closed on both the unchanged path and the rebuild path,
	 * and a null cursor drops the cache. If the id set is unchanged, the existing list is returned
	 * as it is. Otherwise each row becomes a RealAccount, the old accounts are released, and the
	 * new list replaces mAccount. An empty result leaves mAccount as an empty list but returns
	 * null.
	 */
	private ArrayList<MailAccount> buildOrGetAccounts(Cursor cr){
		
		if(cr == null){
			releaseRealAccounts();
			return null;
		}
		
		if(isSameWithAccounts(cr)){
			
			if(cr != null){
				cr.close();
			}
			
			return mAccount;
		}
		
		Context ctx = getContext();
		
		if(ctx == null){
			Log.e("MailManager", "getAccounts> MailManger is released");
			return null;
		}
		
		ArrayList<MailAccount> tmepAccounts = new ArrayList<MailAccount>();
		
		try{
			
			int count = cr.getCount();
			// Columns are looked up by name, so a missing column throws IllegalArgumentException
			// from getColumnIndexOrThrow. The finally block still closes the cursor, and the
			// cached list is left untouched.
			if(cr.moveToFirst() && count > 0){
				for (int i = 0; i < count; i++) {
					
					MailAccount account = new RealAccount(ctx, 
							cr.getInt(cr.getColumnIndexOrThrow("_id")),
							cr.getString(cr.getColumnIndexOrThrow("_name")),
							cr.getString(cr.getColumnIndexOrThrow("_desc")), 
							cr.getString(cr.getColumnIndexOrThrow("_emailaddress")), 
							cr.getInt(cr.getColumnIndexOrThrow("_protocol")),
							cr.getInt(cr.getColumnIndexOrThrow("_defaultfolderId")),
							cr.getInt(cr.getColumnIndexOrThrow("_trashfolderId")),
							cr.getInt(cr.getColumnIndexOrThrow("_sentfolderId")),
							cr.getInt(cr.getColumnIndexOrThrow("_draftfolderId")),
							cr.getInt(cr.getColumnIndexOrThrow("_outfolderId")),
							cr.getInt(cr.getColumnIndexOrThrow("_defaultaccount")),
							cr.getInt(cr.getColumnIndexOrThrow("_colorIdx")));
					cr.moveToNext();
					tmepAccounts.add(account);
				}
			}
			
		}finally{
			if(cr != null){
				cr.close();
			}
		}
		
		synchronized(mAccountLock){
			if(mAccount == null){
				mAccount = new ArrayList<MailAccount>();
			}else{
				///----------------------------------------------------------------
				///	release the existing accounts before replacing them
				///----------------------------------------------------------------
				for(MailAccount account : mAccount){
					// The old list object is cleared too, so a caller that still holds it from an
					// earlier getAccounts or getAccountList call sees it empty.
					account.release();
				}
				mAccount.clear();
			}
			mAccount = tmepAccounts; 
			
			return mAccount.size() == 0 ? null : mAccount;			
		}		
	}
	
	/**
	 * Counts as a match when the row count equals the cached size and every row's _id is among the
	 * cached ids; order is ignored. Example: a cache of 3,5 matches rows 5,3 but not rows 3,8. A
	 * missing or empty cache always counts as different. The cursor is left moved, and the rebuild
	 * path rewinds it with moveToFirst.
	 */
	private boolean isSameWithAccounts(Cursor cr){
		
		if(cr == null){
			return false;
		}
		
		synchronized(mAccountLock){
			
			if(mAccount == null || (mAccount.size() != cr.getCount())){
				return false;
			}
			
			if(mAccount.size() == 0){
				return false;
			}
		}

		if(cr.moveToFirst()){
			do{
				long accountId = cr.getInt(cr.getColumnIndexOrThrow("_id"));
				boolean matchFlag = false;
				
				synchronized(mAccountLock){
					if(mAccount != null){
						for(MailAccount account : mAccount){
							if(account.getId() == accountId){
								matchFlag = true;
								break;
							}
						}
					}					
				}
				
				if(!matchFlag){
					return false;
				}
				
			}while(cr.moveToNext());
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Appends instead of replacing, so the target must start empty; each change job clears its
	 * list after use.
	 */
	private void cloneAccountArrayList(ArrayList<MailAccount> targetArray){
		
		synchronized(mAccountLock){
			if(mAccount != null){
				for(MailAccount account : mAccount){
					targetArray.add(account);
				}
			}
		}
	}
	
	/**
	 * Loads from the provider when the cache is missing or empty, so while there are no accounts,
	 * every call queries again.
	 */
	private boolean isAccountsExist(){
		
		if(mAccount == null || mAccount.size() == 0){
			///----------------------------------------------------------------
			/// Find Account from DB
			///----------------------------------------------------------------
			getAccounts();
		}
		
		return mAccount != null && mAccount.size() > 0;
	}
	
	private void releaseCombinedAccount(){

		if(mCombinedAccount != null){
			mCombinedAccount.release();
			mCombinedAccount = null;
		}
	}

	private void releaseRealAccounts(){
		
		synchronized(mAccountLock){
			
			if(mAccount != null){
				for(MailAccount account : mAccount){
					account.release();
				}
				mAccount.clear();
				mAccount = null;
			}			
		}		
	}
	
	/**
	 * Only creation is guarded by the class lock; the context check afterwards is not. When a
	 * different application context is passed, the stored context is replaced and the receiver
	 * moves its registration to it.
	 */
	public static MailManager getInstance(Context context){

		synchronized(MailManager.class){
			if(me == null){
				me = new MailManager(context.getApplicationContext());
			}
		}

		if(me.getContext() != context.getApplicationContext()){
			me.setContext(context.getApplicationContext());
			me.mMailMessageReceiver.Active(me.getContext());
		}
		
		return me;
	}
	
	/**
	 * Checked by getAccount before the real accounts are searched. Provider ids are read with
	 * getInt, so they never reach this value.
	 */
	public static long getCombinedAccountId(){
		
		return Long.MAX_VALUE;
	}
	
	public void releaseAccounts(){
		
		releaseRealAccounts();
		releaseCombinedAccount();
	}
	
	///----------------------------------------------------------------
	///	Public API for MailManager
	///----------------------------------------------------------------	
	public ArrayList<MailAccount> getAccounts(){

		Context ctx = getContext();
		
		if(ctx == null){
			Log.e("MailManager", "getAccounts> MailManger is released");
			return null;
		}		
		
		Cursor cr = ctx.getContentResolver().query(MailUtils.sDecrypAccountsURI, 
				MailUtils.sACCOUNT_PROJECTION, 
				"_del = -1", 
				null, 
				null);				

		return buildOrGetAccounts(cr);
	}

	public ArrayList<MailAccount> getAccountList(){
		
		// Returns the live cached list, not a copy; a later rebuild or release can clear it.
		return isAccountsExist() ? mAccount : null;
	}
	
	public MailAccount getCombinedAccount(){
		
		Context ctx = getContext();
		
		if(ctx == null){
			Log.e("MailManager", "getCombinedAccount> MailManger is released");
			return null;
		}
		
		// Built on first request and reused until releaseAccounts discards it.
		if(mCombinedAccount == null){
			mCombinedAccount = new CombinedAccount(ctx,ctx.getString(33817131),
					ctx.getString(33817131),
					Integer.MAX_VALUE, 
					2147483646, 
					2147483645, 
					2147483644, 
					2147483643, 
					0);
		}
		
		return mCombinedAccount;
	}	
	
	public MailAccount getAccount(long accountId){
		
		MailAccount account = null;
		
		if(!isAccountsExist()){
			return account;
		}
		
		// Checked only after the real accounts have loaded, so when there are no real accounts
		// even the combined id returns null.
		if(accountId == getCombinedAccountId()){
			return getCombinedAccount();
		}
		
		synchronized(mAccountLock){
			if(mAccount != null){
				int rIdx = 0;
				Iterator<MailAccount> iter = mAccount.iterator();
				// Counts mismatches until the first match; the short-circuit leaves rIdx at the
				// matching index. Example: with ids 5,7,9, seeking 7 gives rIdx 1; seeking 8 runs
				// off the end with rIdx 3, which equals the size, so null is returned.
				while(iter.hasNext() && (accountId != iter.next().getId())){
					rIdx++;
				}
				
				if(rIdx >= mAccount.size()){
					return null;
				}
				
				return mAccount.get(rIdx);
			}
		}
		
		return account;
	}
	
	public void setMailManagerListener(IMailManagerListener listener) {
		mMailManagerListener = listener;
	}

	///----------------------------------------------------------------
	///	Broadcast msg handle API, called by MailMessageReceiver
	///----------------------------------------------------------------
	@Override
	public void onHandleAccountRefresh() {
		
		// Drops every cached account so the next lookup rebuilds from the provider, and only then
		// tells the listener.
		releaseAccounts();
		
		if(mMailManagerListener != null){
			mMailManagerListener.onAccountRefresh();
		}
	}
	
	@Override
	public void onHandleAccountSyncStart(long accountId) {
		// getAccount may query the provider when the cache is empty; unknown ids are ignored.
		MailAccount account = getAccount(accountId);
		if(account != null){
			account.handleSyncStart();
		}
	}	
	
	@Override
	public void onHandleAccountSyncFinish(long accountId) {
		MailAccount account = getAccount(accountId);
		if(account != null){
			account.handleSyncFinished();
		}
	}
	
	@Override
	public void onHandleFoldersChange() {
		// Only queues the request; the folder scan runs later on a background thread.
		mHandleChangeRequester.requestHandleFoldersChange();
		
	}
	@Override
	public void onHandleMessageChange() {
		mHandleChangeRequester.requestHandleMessageChange();
	}
}
