package com.htc.fragment.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.lang.ref.WeakReference;

/**
 * Simple subclass of {@link AsyncQueryHandler} that helps notify listeners of
 * any completed parts of the query.
 */
public class NotifyingAsyncQueryHandler extends AsyncQueryHandler {

    public interface AsyncQueryListener {
        /**
         * Called when an asynchronous query is completed.
         *
         * @param token the token to identify the query, passed in from
         *            {@link AsyncQueryHandler#startQuery}.
         * @param cookie the cookie object passed in from
         *            {@link AsyncQueryHandler#startQuery}.
         * @param cursor The cursor holding the results from the query.
         */
        void onQueryComplete(int token, Object cookie, Cursor cursor);
        void onInsertComplete(int token, Object cookie, Uri uri);
        void onUpdateComplete(int token, Object cookie, int result);
        void onDeleteComplete(int token, Object cookie, int result);
        void onExceptionHandle(int token, Object cookie, int op,
				Uri uri, ContentValues cv, String where, String[] selectionArgs,
				Exception ex);
    }

    /**
     * Listeners are held weakly, so this handler never keeps an activity or fragment alive. Once a
     * listener is collected, its callbacks are silently dropped.
     */
    private WeakReference<AsyncQueryListener> mListener;

    private WeakReference<AsyncQueryListenerExt> mListenerExt;

    /**
     * Constructor that takes the {@link ContentResolver} and the
     * {@link AsyncQueryListener} that should be notified of completed queries.
     */
    public NotifyingAsyncQueryHandler(ContentResolver resolver,
            AsyncQueryListener listener, AsyncQueryListenerExt listenerExt) {
        super(resolver);
        // Null is accepted for either listener. The weak reference then yields null, and the
        // matching callbacks are skipped.
        setQueryListener(listener);
        setQueryListenerExt(listenerExt);
    }

    /**
     * Set the {@link AsyncQueryListener} to use when dispatching
     * {@link #onQueryComplete} calls.
     */
    public void setQueryListener(AsyncQueryListener listener) {
        mListener = new WeakReference<AsyncQueryListener>(listener);
    }

    /**
     * Set the {@link AsyncQueryListenerExt} to use when dispatching
     * {@link #onAddTabComplete} calls.
     */
    public void setQueryListenerExt(AsyncQueryListenerExt listenerExt) {
        mListenerExt = new WeakReference<AsyncQueryListenerExt>(listenerExt);
    }

    /** {@inheritDoc} */
    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // Notify the listener that a result is available
        AsyncQueryListener listener = mListener.get();
        if (listener != null) {
            listener.onQueryComplete(token, cookie, cursor);
        } else if (cursor != null) {
            // With no listener to take the cursor, it is closed here. Otherwise the listener owns
            // the cursor and must close it.
            cursor.close();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        // Notify the listener that the insert is completed
        AsyncQueryListener listener = mListener.get();
        if (listener != null) {
            listener.onInsertComplete(token, cookie, uri);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        // Notify the listener that an update is completed
        AsyncQueryListener listener = mListener.get();
        if (listener != null) {
            listener.onUpdateComplete(token, cookie, result);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        // Notify the listener that a delete is completed
        AsyncQueryListener listener = mListener.get();
        if (listener != null) {
            listener.onDeleteComplete(token, cookie, result);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onCheckInsertOrUpdateComplete(int token, Object cookie, Object result) {
        // Extension callbacks go only to the AsyncQueryListenerExt. A query-only listener never
        // sees them.
        AsyncQueryListenerExt listenerExt = mListenerExt.get();
        if (listenerExt != null) {
            listenerExt.onCheckInsertOrUpdateComplete(token, cookie, result);
        }
    }

    @Override
    protected void addTabMemoryMode(int token, Object cookie) {
        AsyncQueryListenerExt listenerExt = mListenerExt.get();
        if(listenerExt != null) {
            listenerExt.addTabMemoryMode(token,cookie);
        }
    }

    @Override
    protected void updateTabMemoryMode(int token, Object cookie) {
        AsyncQueryListenerExt listenerExt = mListenerExt.get();
        if(listenerExt != null) {
            listenerExt.updateTabMemoryMode(token, cookie);
        }
    }

    @Override
    protected void onAddTabComplete() {
        AsyncQueryListenerExt listenerExt = mListenerExt.get();
        if(listenerExt != null) {
            listenerExt.onAddTabComplete();
        }
    }

    /**
     * Nothing is returned, so the listener can only act through the values and array it is given.
     */
    @Override
    protected void prepareForInsertion(Object cookie, ContentValues values, int[] strs){
        AsyncQueryListenerExt listenerExt = mListenerExt.get();
        if(listenerExt != null) {
            listenerExt.prepareForInsertion(cookie, values, strs);

        }
    }
    @Override
    protected void isUpdateRequired(Object cookie, Cursor c, ContentValues values, int[] id,String[] strs){
        AsyncQueryListenerExt listenerExt = mListenerExt.get();
        if(listenerExt != null) {
            listenerExt.isUpdateRequired(cookie, c, values, id, strs);
        }
    }

    /**
     * Failures go to the main AsyncQueryListener, not the extension listener, along with the
     * operation's arguments.
     */
    @Override
    protected void onExceptionHandle(int token, Object cookie, int op, Uri uri, ContentValues cv, String where, String[] selectionArgs, Exception ex)
    {
        // Notify the listener that some exception has happened
    	AsyncQueryListener listener = mListener.get();
        if (listener != null) {
        	listener.onExceptionHandle(token, cookie, op, uri, cv, where, selectionArgs, ex);
        }
    }

    /**
     * Optional second listener for tab and insert-or-update steps. It is kept in its own weak
     * reference, separate from the main listener.
     */
    public interface AsyncQueryListenerExt {
        void addTabMemoryMode(int token,Object cookie);
        void updateTabMemoryMode(int token, Object cookie);
        void prepareForInsertion(Object cookie, ContentValues values, int[] strs);
        void onCheckInsertOrUpdateComplete(int token, Object cookie, Object result);
        void isUpdateRequired(Object cookie, Cursor c, ContentValues values, int[] id,String[] strs);
        void onAddTabComplete();
    }
}
