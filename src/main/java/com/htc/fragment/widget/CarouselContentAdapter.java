/*
 * Adapts rows of a task cursor into carousel content views and tab-bar titles and counts. Column
 * indices are resolved lazily from the first cursor seen, using the alternative-name index as the
 * "not yet resolved" marker. Content views come from the host's tab specs, looked up by each row's
 * task tag, and are cached per position. Both notify methods clear that cache, re-attach this
 * adapter to the host's tab widget and reselect a tab by tag, so every view is rebuilt.
 */
package com.htc.fragment.widget;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.SimpleCursorAdapter;

import com.htc.fragment.content.NotifyingAsyncQueryHandler;
import com.htc.view.tabbar.TabBar;

import java.lang.ref.WeakReference;

public class CarouselContentAdapter extends SimpleCursorAdapter implements TabBar.TabAdapter {
    /**
     * Held weakly, so getHandler returns null once the handler has been collected.
     */
    private WeakReference<NotifyingAsyncQueryHandler> mQueryHandler;
    private CarouselHost mHost;
    private CarouselModel mModel;
    private int mTaskTagIndex = -1;
    private int mTaskNameIndex;
    private int mIsRemovableIndex;
    private int mCountTextIndex;
    private int mCountTextVisibleIndex;
    /**
     * Stays -1 until getColumnIndices runs on a non-null cursor, so the lazy-lookup checks test
     * this field alone.
     */
    private int mAlternativeNameIndex = -1;
    private boolean isCarMode;
    private String mTaskTag = null;
    Resources eresources = null;
    /**
     * Keyed by cursor position, not by task tag, so it must be cleared whenever rows may have
     * moved.
     */
    private final SparseArray<View> mContentRecycler = new SparseArray<View>();
    
    public CarouselContentAdapter(Context context, NotifyingAsyncQueryHandler handler,
            CarouselHost host, CarouselModel model, boolean isAutoMode) {
        // No layout and an empty column-to-view mapping: views are never bound from columns, only
        // supplied by newView.
        super(context, 0, null, new String[] {}, new int[] {}, 1);
        mQueryHandler = new WeakReference<NotifyingAsyncQueryHandler>(handler);
        mHost = host;
        mModel = model;
        isCarMode = isAutoMode;
    }
    
    private void clearCache() {
        mContentRecycler.clear();
    }
    
    /**
     * Every listed column must exist, or getColumnIndexOrThrow throws IllegalArgumentException; a
     * null cursor leaves all indices unchanged.
     */
    private void getColumnIndices(Cursor cursor) {
        if (cursor != null) {
            mTaskTagIndex = cursor.getColumnIndexOrThrow("task_tag");
            mTaskNameIndex = cursor.getColumnIndexOrThrow("task_name");
            mIsRemovableIndex = cursor.getColumnIndexOrThrow("is_removable");
            mCountTextIndex = cursor.getColumnIndexOrThrow("count_text");
            mCountTextVisibleIndex = cursor.getColumnIndexOrThrow("count_text_visible");
            mAlternativeNameIndex = cursor.getColumnIndexOrThrow("alternative_name");
        }
    }
    
    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        if (cursor != null) {
            mModel.changeCursor(cursor);
        }
    }
    
    public NotifyingAsyncQueryHandler getHandler() {
        return mQueryHandler.get();
    }
    
    public int getPageCount(int position) {
        int pageCount = 0;
        if (mAlternativeNameIndex == -1) {
            getColumnIndices(getCursor());
        }
        
        // Skips the move when already on the row; a failed move means the position is outside the
        // cursor.
        if (getCursor().getPosition() != position && !getCursor().moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }      
        if (getCursor().getInt(mCountTextVisibleIndex) != 0) {
            String countText = getCursor().getString(mCountTextIndex);
            if (countText != null) {
                // With count_text_visible nonzero, "7" gives 7, "99+" gives 100 and "abc" gives 0;
                // a zero visible flag gives 0 regardless of the text.
                if ("99+".equals(countText)) {
                    pageCount = 100;
                } else {
                    try {
                        pageCount = Integer.parseInt(countText);
                    } catch (Exception e) {
                        // an unparseable count is shown as 0
                    }
                }
            }
        }
        
        return pageCount;
       
    }
    
    public CharSequence getPageTitle(int position) {
        if (mAlternativeNameIndex == -1) {
            getColumnIndices(getCursor());
        }
        if (getCursor().getPosition() != position && !getCursor().moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }       
        
        String title = getCursor().getString(mAlternativeNameIndex);
        if (title == null) {
            Resources res = eresources==null?mContext.getResources():eresources;
            // With null type and package, getIdentifier only resolves a fully qualified name such
            // as "pkg:string/name"; it returns 0 when nothing matches, and the title then falls
            // back to "N/A".
            int resId = res.getIdentifier(getCursor().getString(mTaskNameIndex), null, null);
            title = resId == 0 ? null : res.getString(resId);
        }
        
        return title==null?"N/A":title;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cursor is moved even on a cache hit, and newView reads the task tag from this
        // current row.
        if (!getCursor().moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        View cachedContent = mContentRecycler.get(position);
        if (cachedContent == null) {
            cachedContent = newView(null, getCursor(), parent);
            if (cachedContent == null) {
                // Nothing is cached when the tag has no tab spec, so the next call for this
                // position retries the lookup.
                return null;
            }
            mContentRecycler.put(position, cachedContent);
        }

        // Existing Gallery.LayoutParams are kept; any other params are replaced with fill-parent
        // ones.
        if (!(cachedContent.getLayoutParams() instanceof Gallery.LayoutParams)) {
            cachedContent.setLayoutParams(new Gallery.LayoutParams(
                    Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
        }
        // Every cached view is assumed to be a CarouselTabContainer; any other view type throws
        // ClassCastException here.
        if (((CarouselTabContainer)cachedContent).getChildCount() > 1) {
            ((CarouselTabContainer)cachedContent).switchToContentView();
        }
        return cachedContent;
    }
    
    public boolean isAutomotiveMode() {
        return isCarMode;
    }
    
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        if (mAlternativeNameIndex == -1) {
            getColumnIndices(cursor);
        }
        // The context argument is unused; the tag is read from the cursor's current row and
        // overwrites the field on every call.
        mTaskTag = cursor.getString(mTaskTagIndex);
        CarouselHost.TabSpec spec = mHost.getTabSpec(mTaskTag);
        if (spec != null) {
            return spec.getCacheView();
        } else {
            return null;
        }
    }
    
    public void notifyDataSetChanged() {
        CarouselUtil.CCLog.w("+ent Adapter.notifyDataSetChanged");
        // Cleared before the tab widget is re-attached, so it rebuilds with fresh views from
        // newView.
        clearCache();
        if (getCursor() != null) {
            mModel.notifyDataSetChanged(getCursor());
        }
        super.notifyDataSetChanged();
        mHost.mTabWidget.setAdapter(this);
        // Reselects the host's backed-up tag, not the current one, after the rebuild.
        mHost.setCurrentTabByTag(mHost.getBackUpCurrentTag());
        CarouselUtil.CCLog.w("-ext Adapter.notifyDataSetChanged");
    }
    
    public void notifyDataSetInvalidated() {
        CarouselUtil.CCLog.w("+ent Adapter.notifyDataSetInvalidated");
        super.notifyDataSetInvalidated();
        // Here the cache is cleared after the base notification, and the host's current tab tag is
        // reselected.
        clearCache();
        mHost.mTabWidget.setAdapter(this);
        mHost.setCurrentTabByTag(mHost.getCurrentTabTag());
        CarouselUtil.CCLog.w("-ext Adapter.notifyDataSetInvalidated");
    }
}
