/*
 * Wraps a cursor of task rows by copying them into an in-memory MatrixCursor. All reads and
 * navigation are served from that copy, while close, deactivate, notification, requery and
 * observer registration go to the wrapped cursor. The copy is rebuilt on construction, after a
 * successful requery, and when the wrapped cursor reports a content or data-set change to one of
 * the registered wrapper observers. Each rebuild replaces the MatrixCursor, so the read position
 * returns to before the first row. observerCache links each caller's observer to the wrapper
 * registered on the wrapped cursor.
 */
package com.htc.fragment.widget;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class SafeCursor implements Cursor {

	/**
	 * Source cursor, and the only cursor that close and deactivate act on.
	 */
	private Cursor wrapped;
	/**
	 * Snapshot that all reads and moves use. It is replaced, not updated, on each resync.
	 */
	private MatrixCursor delegation;
	private CarouselFragment carousel;
	/**
	 * Keys are the observers passed in by callers, and values are the wrappers registered on the
	 * wrapped cursor.
	 */
	private Map<Object, Object> observerCache = new HashMap<Object, Object>();
	/**
	 * Column positions are resolved once, so each copied row keeps the wrapped cursor's column
	 * order.
	 */
	private int mIdIndex;
	private int mTaskTagIndex;
	private int mTaskNameIndex;
	private int mIntentIndex;
	private int mPackageIndex;
	private int mIconIndex;
	private int mSelectedIconIndex;
	private int mOverlayIndex;
	private int mTaskOrderIndex;
	private int mIsHostIndex;
	private int mIsRemovableIndex;
	private int mCountTextIndex;
	private int mCountTextVisibleIndex;
	private int mAlternativeNameIndex;

	public SafeCursor(CarouselFragment carousel, Cursor wrapped) {
		this.carousel = carousel;
		this.wrapped = wrapped;

		// Each of these fourteen lookups throws IllegalArgumentException if its column is missing,
		// so construction fails unless the wrapped cursor has all of them.
		mIdIndex = this.wrapped.getColumnIndexOrThrow("_id");
		mTaskTagIndex = this.wrapped.getColumnIndexOrThrow("task_tag");
		mTaskNameIndex = this.wrapped.getColumnIndexOrThrow("task_name");
		mIntentIndex = this.wrapped.getColumnIndexOrThrow("intent");
		mPackageIndex = this.wrapped.getColumnIndexOrThrow("res_package");
		mIconIndex = this.wrapped.getColumnIndexOrThrow("icon_resource");
		mSelectedIconIndex = this.wrapped.getColumnIndexOrThrow("selected_icon_resource");
		mOverlayIndex = this.wrapped.getColumnIndexOrThrow("overlay_resource");
		mTaskOrderIndex = this.wrapped.getColumnIndexOrThrow("task_order");
		mIsHostIndex = this.wrapped.getColumnIndexOrThrow("is_host");
		mIsRemovableIndex = this.wrapped.getColumnIndexOrThrow("is_removable");
		mCountTextIndex = this.wrapped.getColumnIndexOrThrow("count_text");
		mCountTextVisibleIndex = this.wrapped.getColumnIndexOrThrow("count_text_visible");
		mAlternativeNameIndex = this.wrapped.getColumnIndexOrThrow("alternative_name");

		syncDelegationWithWrapped();
	}

	// Copies the wrapped cursor's rows into an in-memory cursor.
	private void syncDelegationWithWrapped() {
		// If the wrapped cursor is closed, the previous snapshot stays as it was. During
		// construction that means delegation stays null.
		if (!wrapped.isClosed()) {
			// Row count is only a capacity hint. The new cursor starts before its first row.
			delegation = new MatrixCursor(wrapped.getColumnNames(), wrapped.getCount());
			String[] columns = wrapped.getColumnNames();
			// An empty wrapped cursor leaves an empty snapshot with the same columns.
			if (wrapped.isClosed() || !wrapped.moveToFirst()) {
				return;
			}
			do {
				String intentUri = wrapped.getString(mIntentIndex);
				// Any column beyond the fourteen copied ones stays null in the row.
				Object[] row = new Object[columns.length];

				// _id is copied as long and the four numeric task columns as int, while the others
				// are strings. getType and getters therefore reflect these Java types.
				row[mIdIndex] = wrapped.getLong(mIdIndex);
				row[mTaskTagIndex] = wrapped.getString(mTaskTagIndex);
				row[mTaskNameIndex] = wrapped.getString(mTaskNameIndex);
				row[mIntentIndex] = intentUri;
				row[mPackageIndex] = wrapped.getString(mPackageIndex);
				row[mIconIndex] = wrapped.getString(mIconIndex);
				row[mSelectedIconIndex] = wrapped.getString(mSelectedIconIndex);
				row[mOverlayIndex] = wrapped.getString(mOverlayIndex);
				row[mTaskOrderIndex] = wrapped.getInt(mTaskOrderIndex);
				row[mIsHostIndex] = wrapped.getInt(mIsHostIndex);
				row[mIsRemovableIndex] = wrapped.getInt(mIsRemovableIndex);
				row[mCountTextIndex] = wrapped.getString(mCountTextIndex);
				row[mCountTextVisibleIndex] = wrapped.getInt(mCountTextVisibleIndex);
				row[mAlternativeNameIndex] = wrapped.getString(mAlternativeNameIndex);

				delegation.addRow(row);
			} while (!wrapped.isClosed() && wrapped.moveToNext());
		}
	}

	@Override
	public void close() {
		// Only the wrapped cursor is closed, and isClosed reports its state.
		wrapped.close();
	}

	@Override
	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
		delegation.copyStringToBuffer(columnIndex, buffer);
	}

	@Override
	public void deactivate() {
		wrapped.deactivate();
	}

	@Override
	public byte[] getBlob(int columnIndex) {
		return delegation.getBlob(columnIndex);
	}

	@Override
	public int getColumnCount() {
		return delegation.getColumnCount();
	}

	@Override
	public int getColumnIndex(String columnName) {
		return delegation.getColumnIndex(columnName);
	}

	@Override
	public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
		return delegation.getColumnIndexOrThrow(columnName);
	}

	@Override
	public String getColumnName(int columnIndex) {
		return delegation.getColumnName(columnIndex);
	}

	@Override
	public String[] getColumnNames() {
		return delegation.getColumnNames();
	}

	@Override
	public int getCount() {
		// Counts the snapshot, which can lag behind the wrapped cursor until the next resync.
		return delegation.getCount();
	}

	@Override
	public double getDouble(int columnIndex) {
		return delegation.getDouble(columnIndex);
	}

	@Override
	public Bundle getExtras() {
		return delegation.getExtras();
	}

	@Override
	public void setExtras(Bundle extras) {
		delegation.setExtras(extras);
	}

	@Override
	public float getFloat(int columnIndex) {
		return delegation.getFloat(columnIndex);
	}

	@Override
	public int getInt(int columnIndex) {
		return delegation.getInt(columnIndex);
	}

	@Override
	public long getLong(int columnIndex) {
		return delegation.getLong(columnIndex);
	}

	@Override
	public Uri getNotificationUri() {
		return this.wrapped.getNotificationUri();
	}

	@Override
	public int getPosition() {
		return delegation.getPosition();
	}

	@Override
	public short getShort(int columnIndex) {
		return delegation.getShort(columnIndex);
	}

	@Override
	public String getString(int columnIndex) {
		return delegation.getString(columnIndex);
	}

	@Override
	public int getType(int columnIndex) {
		return delegation.getType(columnIndex);
	}

	@Override
	public boolean getWantsAllOnMoveCalls() {
		return delegation.getWantsAllOnMoveCalls();
	}

	@Override
	public boolean isAfterLast() {
		return delegation.isAfterLast();
	}

	@Override
	public boolean isBeforeFirst() {
		return delegation.isBeforeFirst();
	}

	@Override
	public boolean isClosed() {
		return this.wrapped.isClosed();
	}

	@Override
	public boolean isFirst() {
		return delegation.isFirst();
	}

	@Override
	public boolean isLast() {
		return delegation.isLast();
	}

	@Override
	public boolean isNull(int columnIndex) {
		return delegation.isNull(columnIndex);
	}

	@Override
	public boolean move(int offset) {
		return delegation.move(offset);
	}

	@Override
	public boolean moveToFirst() {
		return delegation.moveToFirst();
	}

	@Override
	public boolean moveToLast() {
		return delegation.moveToLast();
	}

	@Override
	public boolean moveToNext() {
		return delegation.moveToNext();
	}

	@Override
	public boolean moveToPosition(int position) {
		return delegation.moveToPosition(position);
	}

	@Override
	public boolean moveToPrevious() {
		return delegation.moveToPrevious();
	}

	@Override
	public void registerContentObserver(final ContentObserver observer) {
		// new Handler() binds to the registering thread's Looper and throws if that thread has
		// none. onChange is delivered on that thread.
		ContentObserver wrappedObserver = new ContentObserver(new Handler()) {

			@Override
			public boolean deliverSelfNotifications() {
				return observer.deliverSelfNotifications();
			}

			@Override
			public void onChange(boolean selfChange) {
				// Resyncing before forwarding lets the caller's observer read fresh rows.
				syncDelegationWithWrapped();
				observer.onChange(selfChange);
			}

		};
		// Registering the same observer twice replaces its cache entry, so unregistering it
		// removes only the newer wrapper.
		observerCache.put(observer, wrappedObserver);
		this.wrapped.registerContentObserver(wrappedObserver);
	}

	@Override
	public void registerDataSetObserver(final DataSetObserver observer) {
		DataSetObserver wrappedObserver = new DataSetObserver() {

			@Override
			public void onChanged() {
				syncDelegationWithWrapped();
				observer.onChanged();
			}

			@Override
			public void onInvalidated() {
				// Invalidation is forwarded without a resync.
				observer.onInvalidated();
			}

		};
		observerCache.put(observer, wrappedObserver);
		this.wrapped.registerDataSetObserver(wrappedObserver);
	}

	@Override
	public boolean requery() {
		// The snapshot is rebuilt only when the wrapped requery reports success. Otherwise the old
		// rows remain.
		boolean result = this.wrapped.requery();
		if (result) {
			syncDelegationWithWrapped();
		}
		return result;
	}

	@Override
	public Bundle respond(Bundle extras) {
		return delegation.respond(extras);
	}

	@Override
	public void setNotificationUri(ContentResolver cr, Uri notifyUri) {
		this.wrapped.setNotificationUri(cr, notifyUri);
	}

	@Override
	public void unregisterContentObserver(ContentObserver observer) {
		// Removes the wrapper from the cache and unregisters that wrapper, not the caller's
		// observer, from the wrapped cursor.
		this.wrapped.unregisterContentObserver((ContentObserver) observerCache.remove(observer));
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		this.wrapped.unregisterDataSetObserver((DataSetObserver) observerCache.remove(observer));
	}

}
