/*
 * Runs content-provider queries, inserts, updates, deletes and insert-or-update requests on one
 * shared worker thread, and hands each result back to the handler that asked for it. A request
 * travels as WorkerArgs in Message.obj: a start method fills it, WorkerHandler makes the resolver
 * call and stores the result or exception in args.result, then re-posts the same args to
 * args.handler, where handleMessage dispatches on arg1 to overridable hooks. Update requests can
 * instead wait in an OperationQueue until startProcessingOperations drains them into one
 * applyBatch call. After a batch-building failure, or in no-editor mode, a memory-mode flag sends
 * work to addTabMemoryMode and updateTabMemoryMode instead of the provider.
 */
package com.htc.fragment.content;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

abstract class AsyncQueryHandler extends Handler
{
	private static final String TAG = "AsyncQueryHandler";
	/**
	 * Event codes travel in Message.arg1, both on the way to the worker and on the reply, while
	 * Message.what carries the caller's token.
	 */
	protected static final int EVENT_ARG_QUERY = 1;
	protected static final int EVENT_ARG_INSERT = 2;
	protected static final int EVENT_ARG_UPDATE = 3;
	protected static final int EVENT_ARG_DELETE = 4;
	protected static final int EVENT_MULTIBLE_UPDATE_OR_INSERT = 6;
	protected static final int EVENT_PROCESS_HANDLING_QUEUE = 7;
	private static final int EVENT_ASYNCHRONOUS_OPERATION_COMPLETE = 8;
	/**
	 * Replaces arg1 when the worker's resolver call throws; arg2 then records which event failed,
	 * so onExceptionHandle can tell them apart.
	 */
	private static final int EVENT_EXCEPTION_HANDLING = 5;
	/**
	 * Tokens that isMinorUpdateRequired knows how to compare; any other token always counts as
	 * needing the update.
	 */
	private static final int PROVIDER_CountText_ID = 1003;
	private static final int PROVIDER_CountTextVisible_ID = 1004;
	private static final int PROVIDER_AlternativeName_ID = 1007;
	/**
	 * Weak reference, so this handler does not keep the resolver reachable; every worker path
	 * returns early once it has been cleared.
	 */
	final WeakReference<ContentResolver> mResolver;
	private Handler mWorkerThreadHandler;
	/**
	 * A single looper shared by all instances, created in the constructor under the class lock, so
	 * requests from every instance run one at a time in posting order.
	 */
	private static Looper sLooper = null;
	/**
	 * Once true, queued work goes to the memory hooks instead of the provider; it is set by
	 * setNoEditorMode or by a failure while a batch is being built.
	 */
	private boolean mIsMemoryMode;
	private OperationQueue mOperationHandlingQueue;
	private boolean mIsNoEditor;

	/**
	 * Pairs a batched provider operation with the message that asked for it and the token to reply
	 * with.
	 */
	static final class Operation
	{
		public Operation(int id, ContentProviderOperation op, Message msg) 
		{
			mOp = op;
			mMsg = msg;
			mToken = id;
		}

		ContentProviderOperation mOp;
		Message mMsg;
		int mToken;
	}

	class OperationQueue
	{
		private Queue<Message> mOperations = new LinkedList<Message>();
		/**
		 * Holds operations in the same order they are added to the batch list, so applyBatch
		 * results can be matched to them by index.
		 */
		private Queue<Operation> mPendingMessages = new LinkedList<Operation>();
		private String mAuthority;
		/**
		 * False by default, so startUpdate queues its messages until startProcessingOperations or
		 * setToQueueMode(true) is called.
		 */
		private boolean mProcessingRightAway;

		public OperationQueue() 
		{
			mProcessingRightAway = false;
		}

		public void add(Message msg)
		{
			mOperations.add(msg);
		}

		/**
		 * Removes the first size pending operations and posts a new reply for each to its
		 * args.handler. The reply uses the operation's token, which for insert-or-update is the
		 * one chosen by the hooks, and keeps the original arg1.
		 */
		void sendsPendingMessages(int size) 
		{
			Queue<Operation> lst = mPendingMessages;
			for (int i = 0; i < size; i++) 
			{
				Operation op = lst.poll();
				Message msg = op.mMsg;
				WorkerArgs args = (WorkerArgs) msg.obj;			
				Message m = args.handler.obtainMessage(op.mToken);
				m.obj = args;
				m.arg1 = msg.arg1;
				m.arg2 = msg.arg2;
				m.sendToTarget();
			}
		}

		/**
		 * Reads without removing, so it must run before sendsPendingMessages. Example: an insert
		 * then an update give results[0].uri to the insert's args and results[1].count to the
		 * update's.
		 */
		void setPendingMessageResults(int size, ContentProviderResult[] results) {
			Queue<Operation> lst = mPendingMessages;
			int index = 0;
			for (Operation op : lst) {
				if (index == size)
					break;
				Message msg = op.mMsg;
				WorkerArgs args = (WorkerArgs) msg.obj;
				// forceProcessingOperations sets arg2 to 100 for batched inserts and to 101 for
				// batched updates.
				if (msg.arg2 == 100)
					args.result = results[index].uri;
				else if (msg.arg2 == 101)
					args.result = results[index].count;
				index++;
			}
		}

		public boolean IsProcessingRightAway() {
			return mProcessingRightAway;
		}

		/**
		 * True makes startUpdate send at once; false makes it queue.
		 */
		public void setToQueueMode(boolean toQueueNow) {
			mProcessingRightAway = toQueueNow;
		}

		/**
		 * Switches to right-away mode first so later startUpdate calls skip the queue. The drain
		 * then runs on the worker thread, or directly on the calling thread in no-editor mode.
		 */
		public void startProcessingOperations() {
			mProcessingRightAway = true;
			if (mIsNoEditor == false) {
				Message msg = mWorkerThreadHandler.obtainMessage(EVENT_PROCESS_HANDLING_QUEUE);
				msg.arg1 = EVENT_PROCESS_HANDLING_QUEUE;
				msg.arg2 = mOperations.size();
				mWorkerThreadHandler.sendMessage(msg);
			} else
				forceProcessingOperations();
		}

		/**
		 * Compares a value carried as a query parameter of the update Uri with the column in the
		 * cursor's current row, which checkIsExist has already positioned. Null on either side
		 * becomes "", so a null parameter and an empty column count as equal. Example: countText=5
		 * against count_text "5" gives false and the update is skipped.
		 */
		public boolean isMinorUpdateRequired(int token, Uri uri, ContentValues values, String whereClause, String[] selectionArgs, Cursor cursor) {
			boolean isMinorUpdateNeeded = true;
			switch (token) {
			case PROVIDER_CountText_ID: {
				String countTextFromCursor = cursor
						.getString(cursor.getColumnIndexOrThrow("count_text"));
				String countTextFromUri = uri.getQueryParameter("countText");
				if(null == countTextFromUri)
					countTextFromUri = "";
				if(null == countTextFromCursor)
					countTextFromCursor = "";
				
				isMinorUpdateNeeded = !(countTextFromUri.equals(countTextFromCursor));
				break;
			}
			case PROVIDER_CountTextVisible_ID:
				int isCountTextVisibleFromCursor = cursor.getInt(cursor.getColumnIndexOrThrow("count_text_visible"));
				// Here the parameter is parsed as an integer and compared with the integer column.
				isMinorUpdateNeeded = (Integer.parseInt(uri.getQueryParameter("countTextVisible")) != isCountTextVisibleFromCursor);
				break;
			case PROVIDER_AlternativeName_ID:
				String alternativeNameFromCursor = cursor
						.getString(cursor.getColumnIndexOrThrow("alternative_name"));
				String alternativeNameFromUri = uri.getQueryParameter("alternativeName");
				if(null == alternativeNameFromUri)
					alternativeNameFromUri = "";
				if(null == alternativeNameFromCursor)
					alternativeNameFromCursor = "";
				
				isMinorUpdateNeeded = !(alternativeNameFromUri.equals(alternativeNameFromCursor));
				break;
			}
			return isMinorUpdateNeeded;
		}

		/**
		 * Drains every queued message into one batch. A single cursor is queried on the first
		 * insert-or-update and reused for all later messages, then closed before the batch is
		 * applied. In memory mode no batch runs and one completion signal is sent instead.
		 */
		public void forceProcessingOperations() {
			ArrayList<ContentProviderOperation> listOperation = new ArrayList<ContentProviderOperation>();
			int operationCount = 0;
			WorkerArgs args = null;
			Cursor cursor = null;
			final ContentResolver resolver = mResolver.get();
			if (resolver == null)
				return;

			// With nothing queued it returns without any reply or completion callback.
			if (mOperations.isEmpty())
				return;

			Queue<Message> lst = mOperations;
			while(false == lst.isEmpty()) 
			{
				Message msg = lst.poll();
				args = (WorkerArgs) msg.obj;
				int token = msg.what;
				int event = msg.arg1;

				// Overwritten for each message, so the batch is applied under the authority of the
				// last message's Uri.
				mAuthority = args.uri.getAuthority();

				switch (event) {
				case EVENT_ARG_QUERY:
					break;
				case EVENT_MULTIBLE_UPDATE_OR_INSERT: {
					int result[] = new int[1];
					String[] taskTag = new String[1];
					try {
						if (mIsMemoryMode == false) {
							ContentValues values = new ContentValues();
							if (cursor == null)
								cursor = resolver.query(args.uri, null, null, new String[0], null);
							// The selection must contain a quoted value: split("'")[1] takes the
							// text between the first two single quotes, so "task_tag='abc'" gives
							// "abc". A selection with no quote throws, and the catch below
							// switches to memory mode.
							String selection_value = args.selection.split("'")[1];
							if (cursor != null && checkIsExist(cursor, selection_value)) {
								// The hook fills values, the reply token in result[0] and the task
								// tag used in the update selection. A token of 1008 adds no
								// operation, so that message gets no reply.
								isUpdateRequired(args.cookie, cursor, values, result, taskTag);
								token = result[0];
								msg.arg2 = 101;
								if (token != 1008) {
									ContentProviderOperation cpo = ContentProviderOperation.newUpdate(args.uri).withValues(values).withSelection("task_tag='" + taskTag[0] + "'", new String[0]).build();
									Operation op = new Operation(token, cpo, msg);
									mPendingMessages.add(op);
									listOperation.add(cpo);
									operationCount++;
								}
							} else {
								prepareForInsertion(args.cookie, values, result);
								token = result[0];
								msg.arg2 = 100;
								ContentProviderOperation cpo = ContentProviderOperation.newInsert(args.uri).withValues(values).build();
								Operation op = new Operation(token, cpo, msg);
								mPendingMessages.add(op);
								listOperation.add(cpo);
								operationCount++;
							}
						} else //Note: for no editor case
							addTabMemoryMode(token, args.cookie);
					} catch (Exception e) {
						// From here the rest of the drain runs in memory mode; operations already
						// batched in this drain are replayed through the memory hooks before the
						// current one.
						setMemoryMode(true);

						if (mPendingMessages.size() > 0)
							processUnhandledQueries(operationCount);
						//Note1 try to add tab in memory mode
						addTabMemoryMode(token, args.cookie);
					}
					break;
				}
				case EVENT_ARG_UPDATE:
					try	{
						if(mIsMemoryMode == false) {
							String taskTag = args.uri.getQueryParameter("taskTag");
							boolean needMinorUpdate = true;
							boolean checkForUpdate = false;
							// The cursor is non-null only if an earlier insert-or-update in this
							// drain queried it; otherwise the check is skipped and the update is
							// always batched.
							if(cursor != null) {
								checkForUpdate = checkIsExist(cursor, taskTag);
								if(checkForUpdate)
									needMinorUpdate = isMinorUpdateRequired(token, args.uri, args.values, args.selection, args.selectionArgs, cursor);
							}
							// The update is batched when no row has the tag, or the row has a
							// different value. If the values match nothing is batched and no reply
							// is sent.
							if(checkForUpdate == false || (checkForUpdate && needMinorUpdate)) {
								msg.arg2 = 101;
								ContentProviderOperation cpo = ContentProviderOperation.newUpdate(args.uri).withValues(args.values).withSelection(args.selection, args.selectionArgs).build();
								Operation op = new Operation(token, cpo, msg);
								mPendingMessages.add(op);
								listOperation.add(cpo);
								operationCount++;
							}
						} else
							updateTabMemoryMode(token, (Object) args.uri);
					} catch (Exception e) {
						setMemoryMode(true);

						if (mPendingMessages.size() > 0) 
							processUnhandledQueries(operationCount);

						updateTabMemoryMode(token, (Object) args.uri);
					}
					break;
				case EVENT_ARG_DELETE:
					break;
				case EVENT_PROCESS_HANDLING_QUEUE:
					break;
				default:
					break;
				}
			}

			if (cursor != null)
				cursor.close();

			if (mIsMemoryMode == false) {
				try {	
					ContentProviderResult[] results = resolver.applyBatch(mAuthority,listOperation);				
					setPendingMessageResults(operationCount, results);
					sendsPendingMessages(operationCount);
				}
				catch (Exception ex) {
					if(ex instanceof SQLException)
						;//do nothing here.
					else if(ex instanceof OperationApplicationException)
						;//do nothing here.
					else if(ex instanceof RemoteException)
						;//do nothing here.
					else
						;
					Log.e(TAG, ex.getMessage(), ex);
					// Clearing drops the operations, so no caller receives a reply for the failed
					// batch.
					mPendingMessages.clear();
				} 
			} else { //Note: trace back: Note1 to deal with in memory mode.
				if (mIsNoEditor == false) {
					if(args != null) {
						// Replies to the handler of the last message drained.
						Message msg = args.handler.obtainMessage(EVENT_ASYNCHRONOUS_OPERATION_COMPLETE);
						msg.arg1 = EVENT_ASYNCHRONOUS_OPERATION_COMPLETE;
						msg.sendToTarget();
					} else
						;
				} else
					onAddTabComplete();
			}
		}

		/**
		 * Scans from the first row for a task_tag equal to selectionValue and leaves the cursor on
		 * the match, which the update hooks then read. An empty cursor gives false.
		 */
		private boolean checkIsExist(Cursor cursor, String selectionValue) {
			boolean isExist = false;
			cursor.moveToFirst();

			while (cursor.getCount() > 0) {
				String taskTagFromCursor = cursor.getString(cursor.getColumnIndexOrThrow("task_tag"));
				if (taskTagFromCursor.equals(selectionValue)) {
					isExist = true;
					break;
				} else if (!cursor.moveToNext())
					break;
			}
			return isExist;
		}

		/**
		 * Removes the first operationCount pending operations and replays each through the memory
		 * hook for its event, using the operation's stored token.
		 */
		private void processUnhandledQueries(int operationCount) {
			Message msg;
			for (int i = 0; i < operationCount; i++) {
				Operation op = mPendingMessages.poll();
				msg = op.mMsg;
				WorkerArgs args = (WorkerArgs) msg.obj;				
				switch(msg.arg1) {
				case AsyncQueryHandler.EVENT_MULTIBLE_UPDATE_OR_INSERT:
					addTabMemoryMode(op.mToken, args.cookie);
					break;
				case AsyncQueryHandler.EVENT_ARG_UPDATE:
					updateTabMemoryMode(op.mToken, (Object) args.uri);
					break;
				default:
					break;
				}
			}
		}
	}

	public boolean IsProcessingRightAway() 
	{
		return mOperationHandlingQueue.IsProcessingRightAway();
	}

	/**
	 * Carries a request in and its outcome out; result holds a Cursor, a Uri, an Integer count or
	 * an Exception, and handler is where the reply goes.
	 */
	protected static final class WorkerArgs 
	{
		public Handler handler;
		public Uri uri;
		public String[] projection;
		public String selection;
		public String[] selectionArgs;
		public String orderBy;
		public Object result;
		public Object cookie;
		public ContentValues values;
	}

	protected class WorkerHandler extends Handler 
	{
		public WorkerHandler(Looper looper) 
		{
			super(looper);
		}

		/**
		 * Runs on the shared worker looper and always replies with the same args object, except
		 * for queue processing, which sends its own replies.
		 */
		@Override
		public void handleMessage(Message msg) 
		{
			ContentResolver resolver = mResolver.get();
			if (resolver == null)
				return;

			WorkerArgs args = null;
			if(msg.obj != null) {
				args = (WorkerArgs) msg.obj;
			}

			int token = msg.what;
			int event = msg.arg1;

			switch (event) 
			{
			case EVENT_ARG_QUERY:
				if(args != null) {
					Cursor cursor = null;
					try {
						cursor = resolver.query(args.uri, args.projection, args.selection, args.selectionArgs, args.orderBy);
						if(cursor != null) {
							// touch the cursor so that query errors surface here
							cursor.getCount();
						}
					} catch(Exception e) {
						// A failed query still replies with arg1 unchanged and a null cursor, so
						// onQueryComplete gets null and onExceptionHandle is not called.
						Log.w(TAG, e.toString());
						if(cursor != null) {
							cursor.close();
						}
						cursor = null;
					}
					args.result = cursor;
				}
				break;

			case EVENT_ARG_INSERT:
				if(args != null) {
					try {
						args.result = resolver.insert(args.uri, args.values);
					} catch (Exception e) {
						args.result = e;
						// Rewriting arg1 sends the reply to onExceptionHandle, with the exception
						// in args.result.
						msg.arg1 = EVENT_EXCEPTION_HANDLING;
						msg.arg2 = EVENT_ARG_INSERT;
					}
				}
				break;

			case EVENT_ARG_UPDATE:
				if(args != null) {
					try {
						args.result = resolver.update(args.uri, args.values, args.selection, args.selectionArgs);
					} catch (Exception e) {
						args.result = e;
						msg.arg1 = EVENT_EXCEPTION_HANDLING;
						msg.arg2 = EVENT_ARG_UPDATE;
					}
				}
				break;

			case EVENT_ARG_DELETE:
				if(args != null) {
					try {
						args.result = resolver.delete(args.uri, args.selection, args.selectionArgs);
					} catch(Exception e) {
						args.result = e;
						msg.arg1 = EVENT_EXCEPTION_HANDLING;
						msg.arg2 = EVENT_ARG_DELETE;
					}
				}
				break;

			case EVENT_MULTIBLE_UPDATE_OR_INSERT:
				if(args != null) {
					int result[] = new int[1];
					String[] taskTag = new String[1];
					Cursor cursor = null;
					try {
						ContentValues values = new ContentValues();
						cursor = resolver.query(args.uri, args.projection, args.selection, args.selectionArgs, args.orderBy);
						boolean updated = false;
						// When rows match, the first row is passed to isUpdateRequired. A 1008
						// token skips the update but still counts as updated, so no insert
						// follows; the reply uses the hook's token.
						if(cursor != null && cursor.getCount() > 0) {
							cursor.moveToFirst();
							isUpdateRequired(args.cookie, cursor, values, result, taskTag);
							token = result[0];
							if(token != 1008)
								args.result = resolver.update(args.uri, values, "task_tag='" + taskTag[0] + "'", new String[0]);
							updated = true;
						}
						if(cursor != null)
							cursor.close();
						// no existing row: insert a new one
						if(!updated) {
							// The insert path runs only when the query matched no row or returned
							// null.
							prepareForInsertion(args.cookie, values, result);
							token = result[0];
							args.result = resolver.insert(args.uri, values);
						}
					} catch(Exception e) {
						args.result = e;
						msg.arg1 = EVENT_EXCEPTION_HANDLING;
						msg.arg2 = EVENT_MULTIBLE_UPDATE_OR_INSERT;
						if(cursor != null && !cursor.isClosed())
							cursor.close();
					}
				}
				break;

			case EVENT_PROCESS_HANDLING_QUEUE:
				mOperationHandlingQueue.forceProcessingOperations();
				break;
				
			default:
				break;
			}

			// Token may have been replaced by a hook's token in the insert-or-update case.
			if(args != null && event != EVENT_PROCESS_HANDLING_QUEUE) {
				Message reply = args.handler.obtainMessage(token);
				reply.obj = args;
				reply.arg1 = msg.arg1;
				reply.arg2 = msg.arg2;
				reply.sendToTarget();
			}
		}
	}

	public AsyncQueryHandler(ContentResolver cr) 
	{
		mResolver = new WeakReference<ContentResolver>(cr);

		synchronized (AsyncQueryHandler.class)
		{
			if (sLooper == null) 
			{
				// Only the first instance starts the worker thread; later instances reuse its
				// looper.
				HandlerThread thread = new HandlerThread("AsyncQueryWorker");
				thread.start();

				sLooper = thread.getLooper();
			}
		}

		// Subclasses can supply their own worker handler through createHandler.
		mWorkerThreadHandler = createHandler(sLooper);
		mOperationHandlingQueue = new OperationQueue();
		mIsMemoryMode = false;
	}

	public void startQuery(int token, Object cookie, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String orderBy) {
		// The token becomes Message.what, which is also what cancelOperation removes by.
		Message msg = mWorkerThreadHandler.obtainMessage(token);
		msg.arg1 = EVENT_ARG_QUERY;


		WorkerArgs args = new WorkerArgs();
		args.handler = this;
		args.uri = uri;
		args.projection = projection;
		args.selection = selection;
		args.selectionArgs = selectionArgs;
		args.orderBy = orderBy;
		args.cookie = cookie;

		msg.obj = args;

		mWorkerThreadHandler.sendMessage(msg);
	}

	public final void startUpdate(int token, Object cookie, Uri uri,
			ContentValues values, String selection, String[] selectionArgs) 
	{
		Message msg = mWorkerThreadHandler.obtainMessage(token);
		msg.arg1 = EVENT_ARG_UPDATE;

		WorkerArgs args = new WorkerArgs();
		args.handler = this;
		args.uri = uri;
		args.cookie = cookie;
		args.values = values;
		args.selection = selection;
		args.selectionArgs = selectionArgs;

		msg.obj = args;

		// In right-away mode the update goes straight to the worker; otherwise it waits in the
		// queue until startProcessingOperations.
		if (mOperationHandlingQueue.IsProcessingRightAway()) {
			if (mIsNoEditor == false)
				mWorkerThreadHandler.sendMessage(msg);
			else {
				// In no-editor mode the provider is not touched: the memory hook and completion
				// run on the caller's thread.
				updateTabMemoryMode(token, (Object) args.uri);
				onAddTabComplete();
			}
		} else
			mOperationHandlingQueue.add(msg);
	}

	private void setMemoryMode(boolean memoryMode) {
		mIsMemoryMode = memoryMode;
	}

	public void startProcessingOperations() {
		mOperationHandlingQueue.startProcessingOperations();
	}

	protected Handler createHandler(Looper looper) 
	{
		return new WorkerHandler(looper);
	}

	/**
	 * Runs on this handler's own looper and turns each reply into a hook call chosen by arg1.
	 */
	@Override
	public void handleMessage(Message msg) 
	{
		WorkerArgs args = (WorkerArgs) msg.obj;
		int token = msg.what;
		int event = msg.arg1;

		switch (event) {
		case EVENT_ARG_QUERY:
			onQueryComplete(token, args.cookie, (Cursor) args.result);
			break;

		case EVENT_ARG_INSERT:
			onInsertComplete(token, args.cookie, (Uri) args.result);
			break;

		case EVENT_ARG_UPDATE:
			// The Integer count is unboxed into the hook's int parameter.
			onUpdateComplete(token, args.cookie, (Integer) args.result);
			break;

		case EVENT_ARG_DELETE:
			onDeleteComplete(token, args.cookie, (Integer) args.result);
			break;

		case EVENT_MULTIBLE_UPDATE_OR_INSERT:
			onCheckInsertOrUpdateComplete(token, args.cookie, args.result);
			break;

		case EVENT_EXCEPTION_HANDLING:
			onExceptionHandle(token, args.cookie, msg.arg2 ,args.uri  , args.values, args.selection, args.selectionArgs, (Exception)args.result);
			break;

		// This reply carries no obj, and this branch never reads args.
		case EVENT_ASYNCHRONOUS_OPERATION_COMPLETE:
			onAddTabComplete();
			break;

		case EVENT_PROCESS_HANDLING_QUEUE:
			break;

		default:
			break;
		}
	}

	protected void onQueryComplete(int token, Object cookie, Cursor cursor)
	{
	}

	protected void onInsertComplete(int token, Object cookie, Uri uri)
	{
	}

	protected void onUpdateComplete(int token, Object cookie, int result)
	{
	}

	protected void onDeleteComplete(int token, Object cookie, int result)
	{
	}

	protected void onCheckInsertOrUpdateComplete(int token, Object cookie, Object result)
	{
	}
	
	protected void onExceptionHandle(int eventCode, Object cookie, int msgArg2, Uri uri, ContentValues values, String selection, String[] selectionArgs, Exception exception){
		
	}
	
	protected void onAddTabComplete(){
		
	}
	
	protected void updateTabMemoryMode(int token, Object cookie){
		
	}

	protected void addTabMemoryMode(int token, Object cookie){
		
	}
	
	/**
	 * An override is expected to fill values, set the reply token in result[0] and set
	 * iconToUpdate[0] to the task tag that the update selection matches.
	 */
	protected void isUpdateRequired(Object cookie, Cursor c, ContentValues values, int[] result, String[] iconToUpdate){
		
	}
	
	/**
	 * An override is expected to fill values for the new row and set the reply token in result[0].
	 */
	protected void prepareForInsertion(Object cookie,ContentValues values,int[] result){
		
	}
	
	/**
	 * Removes only messages still waiting on the worker looper with this token; a request already
	 * running, or one held in the OperationQueue, is not affected.
	 */
	public final void cancelOperation(int token) 
	{
		mWorkerThreadHandler.removeMessages(token);
	}

	/**
	 * No-editor mode also turns memory mode on or off to match.
	 */
	public void setNoEditorMode(boolean noEditorMode){
		mIsNoEditor = noEditorMode;
		setMemoryMode(noEditorMode);
	}
	public void setToQueueMode(boolean toQueueNow) {
		mOperationHandlingQueue.setToQueueMode(toQueueNow);
	}
}
