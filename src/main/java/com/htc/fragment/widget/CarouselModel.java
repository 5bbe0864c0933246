/*
 * Keeps a carousel fragment's tab list in step with a content provider, and falls back to an
 * in-memory table when provider writes fail. Setters such as setCountText build a URI under the
 * provider authority whose query parameters carry the group id, the prefixed tag and the new
 * value, then send it through a lazily created NotifyingAsyncQueryHandler that reports back to
 * this object. Query results go to the fragment's adapters, and notifyDataSetChanged turns cursor
 * rows into TabSpecs cached by unprefixed tag. When an add or update fails, onExceptionHandle puts
 * the fragment into memory mode, copies the widget cursor into mMemoryModeRows, applies the change
 * there and hands the fragment a MatrixCursor built from those rows. setUri must run first, since
 * the authority, group id and tag prefix all come from it.
 */
package com.htc.fragment.widget;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IContentProvider;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;
import android.view.ViewTreeObserver;

import com.htc.fragment.content.NotifyingAsyncQueryHandler;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

class CarouselModel implements NotifyingAsyncQueryHandler.AsyncQueryListener, ViewTreeObserver.OnGlobalLayoutListener,
NotifyingAsyncQueryHandler.AsyncQueryListenerExt {
    
    /**
     * Shared by every instance. getAndIncrement hands out 1, 2, 3 and so on as the id given to
     * toArrayDefault for tabs created only in memory, so those ids never repeat within the
     * process.
     */
    private static final AtomicInteger sTaskCount = new AtomicInteger(1); 
    
    /**
     * Kept from setUri; later code reads only mAuthority, mTabID and mTabPrefix, which are derived
     * from it.
     */
    private Uri mTaskUri;
    
    /**
     * Built lazily from CarouselSetting.TAKCOLUMNNAMES. Its column layout gives the indices for
     * every Object[] in mMemoryModeRows, and onAddTabComplete appends rows to it before handing it
     * to the fragment. changeCursor sets it back to null.
     */
    MatrixCursor mMemoryModeCursor;
    
    /**
     * Working copy of the tab table in memory mode. Tags stored here keep the group prefix, e.g.
     * "main:mail", so findTag compares against prefixed tags; the prefix is stripped only in the
     * copies that onAddTabComplete publishes.
     */
    ArrayList<Row> mMemoryModeRows;
    
    /**
     * Wraps one row array so that updates can write into the same array the list holds, as
     * addExistingTabMenoryMode and updateTabMemoryMode do.
     */
    class Row{
        
        public Object[] mRow;

        public Row(Object[] row) {
            mRow = row;
        }
    }

    /**
     * mTabID followed by ":", set in setUri. Tags sent to the provider and tags held in memory
     * rows carry it; tags used as mTasks keys have it removed.
     */
    private String mTabPrefix;
    
    /**
     * TabSpecs keyed by tag without the group prefix. updateHashTable fills it and
     * onDeleteComplete removes entries for token 1200.
     */
    private Map<String, CarouselHost.TabSpec> mTasks;
    
    /**
     * The CarouselFragment that the CarouselModel binded.
     */
    private WeakReference<CarouselFragment> mCarousel;
    
    /**
     * Query/insert/update/delete database handler.
     */
    private NotifyingAsyncQueryHandler mHandler;

    private String mAuthority;    

    /**
     * Value of the gId query parameter of the setUri URI. It is sent back as gId on each write URI
     * and is used to build mTabPrefix.
     */
    private String mTabID;

    CarouselModel(CarouselFragment fragment) {
        // The fragment is held weakly so the model does not keep it reachable; get() may return
        // null once the fragment is collected.
        mCarousel = new WeakReference<CarouselFragment>(fragment);
        mTasks = new HashMap<String, CarouselHost.TabSpec>();
    }
    
    /**
     * Empties only the TabSpec cache; memory-mode rows and the memory cursor are left as they are.
     */
    void cleanTasks(){
        mTasks.clear();
    }
    
    /**
     * Closes the fragment transaction opened by startUpdate; does nothing once the fragment has
     * been collected.
     */
    void endUpdate(){
        CarouselFragment carousel = mCarousel.get();
        if (carousel != null) {
            carousel.endTransaction();
        }
    }

    /**
     * Created once and then reused. The first call needs a non-null context and a live fragment
     * that returns a ContentResolver, and otherwise throws RuntimeException; later calls return
     * the cached handler without those checks. This object is passed as both listener arguments,
     * so query, update, delete and failure callbacks all land in the methods below.
     */
    NotifyingAsyncQueryHandler getHandler(Context context) {
        if (mHandler == null) {
            CarouselFragment fragment;
            ContentResolver cr;
            if (context == null || mCarousel == null || (fragment = mCarousel.get()) == null
                    || (cr = fragment.getContentResolver(context)) == null) {
                throw new RuntimeException(
                        "Can't get the NotifyingAsyncQueryHandler at CarouselModel.getHandler().");
            }
            
            mHandler = new NotifyingAsyncQueryHandler(cr, this, this);
        }
        
        return mHandler;
    }

    /**
     * Returns the live map, not a copy, so a caller's changes show up in mTasks.
     */
    final Map<String, CarouselHost.TabSpec> getTabSpecTable() {
        return mTasks;
    }

    /**
     * Reports whether a provider for mAuthority can be acquired right now. A provider that is
     * found is released at once, so the check holds no reference. Returns false when the fragment
     * is gone.
     */
    boolean isProviderAP(Context context) {
        CarouselFragment carousel = mCarousel.get();
        if (carousel != null) {
            ContentResolver cr = carousel.getContentResolver(context);
            IContentProvider provider = cr.acquireProvider(mAuthority);
            if (provider != null) {
                cr.releaseProvider(provider);
                return true; 
            }
        }        
        return false;
    }
    /**
     * Overwrites an existing memory row in place with the task's values. The value already in
     * column 0 is passed as the id, so the row keeps its id instead of taking a new one from
     * sTaskCount.
     */
    private void addExistingTabMenoryMode(TaskInfo ti,int index) {
        Object[] row = mMemoryModeRows.get(index).mRow;
        ti.toArrayDefault(row, (Integer) row[0]);
    }
    
    /**
     * Handles a failed add (token 902). On the first memory-mode step the rows are seeded from the
     * widget adapter cursor, so the add applies on top of the tabs already shown. Only host tasks
     * (isHost == 1) are written: a new tag gets a new row, and a known tag overwrites its row.
     * onAddTabComplete then publishes the table, even when no row changed.
     */
    private void addTabMemoryModeAfterBatch(Object cookie){
        if (mMemoryModeCursor == null) {
            initialMemoryModeCursor();
        }
        if (mMemoryModeRows == null){
            mMemoryModeRows = new ArrayList<Row>();
            convertCursorToArray();
        }
        
        // Sized from the MatrixCursor's column count so toArrayDefault can fill every column.
        Object[] row = new Object[mMemoryModeCursor.getColumnCount()];
        
        TaskInfo ti = (TaskInfo) cookie;
        if (ti.isHost == 1) {
            // Stored tags carry the prefix, so the lookup adds it: with prefix "main:" and taskTag
            // "mail" it searches for "main:mail".
            int index = findTag(mTabPrefix + ti.taskTag);
            if (index < 0){
                ti.toArrayDefault(row, sTaskCount.getAndIncrement());// new row gets a generated id
                mMemoryModeRows.add(new Row(row));
            }else{
                addExistingTabMenoryMode(ti, index);
            }
        }
        onAddTabComplete();
    }
    /**
     * Copies every row of the fragment's widget adapter cursor into mMemoryModeRows, mapping
     * columns by name from the source layout to the MatrixCursor layout; mMemoryModeCursor must
     * therefore already exist. A missing column in either cursor makes getColumnIndexOrThrow throw
     * IllegalArgumentException. Nothing is copied when the fragment, its activity or the cursor is
     * null, and the source cursor is left moved to its last row.
     */
    private void convertCursorToArray() {
        CarouselFragment fragment = mCarousel.get();
        if (fragment != null && fragment.getActivity() != null) {

            Cursor cursor = fragment.getWidgetAdapterCursor();
            if (cursor != null) {
                final int cursor_idx_id = cursor.getColumnIndexOrThrow("_id");
                final int cursor_idx_taskTag = cursor.getColumnIndexOrThrow("task_tag");
                final int cursor_idx_taskName = cursor.getColumnIndexOrThrow("task_name");
                final int cursor_idx_alternativeName =
                        cursor.getColumnIndexOrThrow("alternative_name");
                final int cursor_idx_intent = cursor.getColumnIndexOrThrow("intent");
                final int cursor_idx_resPackage =
                        cursor.getColumnIndexOrThrow("res_package");
                final int cursor_idx_icon = cursor.getColumnIndexOrThrow("icon_resource");
                final int cursor_idx_selectedIcon =
                        cursor.getColumnIndexOrThrow("selected_icon_resource");
                final int cursor_idx_overlay = cursor.getColumnIndexOrThrow("overlay_resource");
                final int cursor_idx_taskOrder = cursor.getColumnIndexOrThrow("task_order");
                final int cursor_idx_isHost = cursor.getColumnIndexOrThrow("is_host");
                final int cursor_idx_isRemoveable =
                        cursor.getColumnIndexOrThrow("is_removable");
                final int cursor_idx_countText = cursor.getColumnIndexOrThrow("count_text");
                final int cursor_idx_isCountTextVisible =
                        cursor.getColumnIndexOrThrow("count_text_visible");
                
                final int array_idx_id = mMemoryModeCursor.getColumnIndexOrThrow("_id");
                final int array_idx_taskTag = mMemoryModeCursor.getColumnIndexOrThrow("task_tag");
                final int array_idx_taskName = mMemoryModeCursor.getColumnIndexOrThrow("task_name");
                final int array_idx_alternativeName =
                        mMemoryModeCursor.getColumnIndexOrThrow("alternative_name");
                final int array_idx_intent = mMemoryModeCursor.getColumnIndexOrThrow("intent");
                final int array_idx_resPackage =
                        mMemoryModeCursor.getColumnIndexOrThrow("res_package");
                final int array_idx_icon = mMemoryModeCursor.getColumnIndexOrThrow("icon_resource");
                final int array_idx_selectedIcon =
                        mMemoryModeCursor.getColumnIndexOrThrow("selected_icon_resource");
                final int array_idx_overlay = mMemoryModeCursor.getColumnIndexOrThrow("overlay_resource");
                final int array_idx_taskOrder = mMemoryModeCursor.getColumnIndexOrThrow("task_order");
                final int array_idx_isHost = mMemoryModeCursor.getColumnIndexOrThrow("is_host");
                final int array_idx_isRemoveable =
                        mMemoryModeCursor.getColumnIndexOrThrow("is_removable");
                final int array_idx_countText = mMemoryModeCursor.getColumnIndexOrThrow("count_text");
                final int array_idx_isCountTextVisible =
                        mMemoryModeCursor.getColumnIndexOrThrow("count_text_visible");
                
                // moveToFirst together with the count check skips the loop for an empty cursor;
                // the loop ends when moveToNext finds no further row.
                cursor.moveToFirst();
                
                while (cursor.getCount() > 0) {
                    Object[] toarray = new Object[mMemoryModeCursor.getColumnCount()];
                    
                    toarray[array_idx_id] = cursor.getInt(cursor_idx_id);

                    String task_tag = cursor.getString(cursor_idx_taskTag);
                    // Tags are stored prefixed, and a tag that already carries the prefix is kept
                    // as is, so "main:mail" and "mail" both become "main:mail".
                    if (!task_tag.startsWith(mTabPrefix)){
                        task_tag = mTabPrefix + task_tag;
                    }
                    toarray[array_idx_taskTag] = task_tag;

                    toarray[array_idx_taskName] = cursor.getString(cursor_idx_taskName);
                    toarray[array_idx_alternativeName] = cursor.getString(cursor_idx_alternativeName);
                    toarray[array_idx_intent] = cursor.getString(cursor_idx_intent);
                    toarray[array_idx_resPackage] = cursor.getString(cursor_idx_resPackage);
                    toarray[array_idx_icon] = cursor.getString(cursor_idx_icon);
                    toarray[array_idx_selectedIcon] = cursor.getString(cursor_idx_selectedIcon);
                    toarray[array_idx_overlay] = cursor.getString(cursor_idx_overlay);
                    // Integer columns are read with getInt and the others as strings, so the later
                    // casts on these rows (row[0] as Integer, task_tag as String) match.
                    toarray[array_idx_taskOrder] = cursor.getInt(cursor_idx_taskOrder);
                    toarray[array_idx_isHost] = cursor.getInt(cursor_idx_isHost);
                    toarray[array_idx_isRemoveable] = cursor.getInt(cursor_idx_isRemoveable);
                    toarray[array_idx_countText] = cursor.getString(cursor_idx_countText);
                    toarray[array_idx_isCountTextVisible] = cursor.getInt(cursor_idx_isCountTextVisible);                    
                    
                    mMemoryModeRows.add(new Row(toarray));
                    
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Linear scan that returns the index of the first row whose task_tag equals tag exactly, or -1
     * if there is none. Callers pass the prefixed form.
     */
    private int findTag(String tag) {
        int colIdx = mMemoryModeCursor.getColumnIndexOrThrow("task_tag");
        for (int idx = 0; idx < mMemoryModeRows.size(); idx++) {
            Object[] row = mMemoryModeRows.get(idx).mRow;
            if (((String) row[colIdx]).equals(tag)) {
                return idx;
            }
        }
        return -1;
    }
    
    /**
     * Bundles a package and resource name into the Intent.ShortcutIconResource form that the
     * TabSpec indicator and content calls take.
     */
    static Intent.ShortcutIconResource getShortcutIconResource(String resPackage, String resName) {
        Intent.ShortcutIconResource sir = new Intent.ShortcutIconResource();
        
        sir.packageName = resPackage;
        sir.resourceName = resName;
        
        return sir;
    }
    
    /**
     * Column layout comes from CarouselSetting.TAKCOLUMNNAMES, which must include the names that
     * convertCursorToArray and findTag look up.
     */
    private void initialMemoryModeCursor() {
        mMemoryModeCursor = new MatrixCursor(CarouselSetting.TAKCOLUMNNAMES);
    }
    
    /**
     * Reconciles mTasks with a provider cursor, removing the group prefix from each row's tag. For
     * a tag already cached, a TaskInfo built from the row is passed with the existing spec to
     * removeFragmentIfRunning; an unknown tag gets a new TabSpec stored in mTasks. Tags absent
     * from the cursor stay, since removal goes through onDeleteComplete. The fragment is used
     * without a null check, so callers must confirm it is present, as notifyDataSetChanged does.
     */
    private void updateHashTable(Cursor cursor) {
        CarouselFragment carousel = mCarousel.get();
        CarouselHost carouselHost = carousel.getCarouselHost();

        try{
            final int cursor_idx_task_tag = cursor.getColumnIndexOrThrow("task_tag");
            final int cursor_idx_task_name = cursor.getColumnIndexOrThrow("task_name");
            final int cursor_idx_intent = cursor.getColumnIndexOrThrow("intent");
            final int cursor_idx_resource_package = cursor.getColumnIndexOrThrow("res_package");
            final int cursor_idx_icon_resource = cursor.getColumnIndexOrThrow("icon_resource");
            final int cursor_idx_selected_icon_resource = cursor.getColumnIndexOrThrow("selected_icon_resource");
            final int cursor_idx_overlay = cursor.getColumnIndexOrThrow("overlay_resource");
            final int cursor_idx_countText = cursor.getColumnIndexOrThrow("count_text");
            final int cursor_idx_countTextVisible = cursor.getColumnIndexOrThrow("count_text_visible");
            final int cursor_idx_alternativeName = cursor.getColumnIndexOrThrow("alternative_name");

            // Same iteration pattern as convertCursorToArray: an empty cursor is skipped and the
            // loop stops after the last row.
            cursor.moveToFirst();
            while (cursor.getCount() > 0) {
                String task_tag = cursor.getString(cursor_idx_task_tag);
                // With prefix "main:", the tag "main:mail" becomes the key "mail"; a tag without
                // the prefix is used unchanged.
                if (task_tag.startsWith(mTabPrefix)) {
                    task_tag = task_tag.substring(mTabPrefix.length());
                }
                String task_name = cursor.getString(cursor_idx_task_name);
                String intentUri = cursor.getString(cursor_idx_intent);
                String resource_package = cursor.getString(cursor_idx_resource_package);
                String icon_resourece = cursor.getString(cursor_idx_icon_resource);
                String selected_icon_resourece = cursor.getString(cursor_idx_selected_icon_resource);
                String overlay = cursor.getString(cursor_idx_overlay);
                String countText = cursor.getString(cursor_idx_countText);
                int isCountTextVisible = cursor.getInt(cursor_idx_countTextVisible);
                String alternativeName = cursor.getString(cursor_idx_alternativeName);
                Intent intent = null;
                try {
                    intent = Intent.parseUri(intentUri, 0);
                } catch (URISyntaxException ignore) {
                    // Rows whose intent can't be parsed are skipped.
                }
                if (intent != null) {
                    CarouselHost.TabSpec spec = mTasks.get(task_tag);
                    if (spec != null) {
                        TaskInfo info = new TaskInfo();
                        info.gId = mTabID;
                        info.taskTag = task_tag;
                        info.taskName = task_name;
                        info.intentUri = intentUri;
                        info.resPackage = resource_package;
                        info.icon = icon_resourece;
                        info.selectedIcon = selected_icon_resourece;
                        info.overlay = overlay;
                        info.countText = countText;
                        info.isCountTextVisible = isCountTextVisible;
                        carouselHost.removeFragmentIfRunning(spec, info);
                    } else {
                        // The task name is treated as a resource name in res_package. It serves as
                        // the indicator label, and also as the content label when no alternative
                        // name is set.
                        Intent.ShortcutIconResource sir = getShortcutIconResource(resource_package, task_name);
                        
                        spec = carouselHost.newTabSpec(task_tag)
                            .setIndicator(sir,
                                    getShortcutIconResource(resource_package, icon_resourece),
                                    getShortcutIconResource(resource_package, selected_icon_resourece), 
                                    getShortcutIconResource(resource_package, overlay));
        
                        // A non-null alternative_name replaces the name resource as the content
                        // label.
                        if (alternativeName == null) {
                            spec = spec.setContent(intent, sir);
                        } else {
                            spec = spec.setContent(intent, alternativeName);
                        }
                        mTasks.put(task_tag, spec);
                    }
                }
                
                if (!cursor.moveToNext()) {
                    break;
                }
                
            }

            // Keys are collected first and removed afterwards, because removing from the map while
            // iterating its keySet would throw ConcurrentModificationException. Only entries
            // mapped to null are dropped.
            List<String> removeKeys = new ArrayList<String>();
            for (String task_tag : mTasks.keySet()) {
                CarouselHost.TabSpec spec = mTasks.get(task_tag);
                if (spec == null){
                    removeKeys.add(task_tag);
                }
            }
            for (String remove : removeKeys){
                mTasks.remove(remove);
            }
        }catch(IllegalStateException e){
            // Only the fragment-manager error about acting after onSaveInstanceState is logged and
            // swallowed; rows handled before it stay applied. Any other IllegalStateException
            // propagates.
            String msg = e.getMessage();
            if ("Can not perform this action after onSaveInstanceState".equals(msg)) {
                Log.e("CarosuelFragment", mCarousel.get() + " should not do some action after saving instance", e);
            }else {
                throw e;
            }
        }catch(Throwable e){
            throw e;
        }
    }
    
    /**
     * After AsyncQueryHandler apply batch fail, notify the application use MemoryMode to refresh UI.
     * 
     * @param token add/update token
     * @param cookie the update uri
     */
    private void updateTabMemoryModeAfterBatch(int token, Object cookie) {
        // Uses the same seeding as addTabMemoryModeAfterBatch: the first memory-mode step copies
        // the widget adapter cursor so the update can find the row it targets. The change is then
        // applied and the table republished.
        if (mMemoryModeCursor == null) {
            initialMemoryModeCursor();
        }
        if (mMemoryModeRows == null){
            mMemoryModeRows = new ArrayList<Row>();
            convertCursorToArray();
        }    
        updateTabMemoryMode(token, cookie);
        onAddTabComplete();
    }

    /**
     * Adds or overwrites a host task's memory row the same way addTabMemoryModeAfterBatch does,
     * but neither seeds from the adapter cursor nor publishes. The fragment sees the change only
     * after onAddTabComplete runs, and non-host tasks are ignored.
     */
    @Override
    public void addTabMemoryMode(int token, Object cookie) {
        if (mMemoryModeCursor == null) {
            initialMemoryModeCursor();
        }
        if (mMemoryModeRows == null){
            mMemoryModeRows = new ArrayList<Row>();
        }        
        Object[] row = new Object[mMemoryModeCursor.getColumnCount()];
        TaskInfo ti = (TaskInfo) cookie;
        if (ti.isHost == 1) {
            int index = findTag(mTabPrefix + ti.taskTag);
            if (index < 0) {
                ti.toArrayDefault(row, sTaskCount.getAndIncrement());// new row gets a generated id
                mMemoryModeRows.add(new Row(row));
            } else {
                addExistingTabMenoryMode(ti, index);
            }
        }
    }

    /**
     * The argument is ignored. Dropping mMemoryModeCursor makes the next memory-mode step build a
     * fresh MatrixCursor, while mMemoryModeRows is kept.
     */
    public void changeCursor(Cursor cursor) {
        mMemoryModeCursor = null;
    }

    /**
     * Does nothing when the cursor is null or when the fragment is gone, detached or not added. A
     * cursor with 0 or 1 rows hides the carousel and one with 2 or more shows it; in both cases
     * the TabSpec cache is then reconciled with it.
     */
    public void notifyDataSetChanged(Cursor cursor) {
        if (cursor != null) {
            CarouselFragment carousel = mCarousel.get();
            if (carousel != null && carousel.getActivity() != null && carousel.isAdded() && !carousel.isDetached()) {
                int count = cursor.getCount();
                if (count <= 1) {
                    carousel.hideCarousel();
                } else {
                    carousel.showCarousel();
                }
                updateHashTable(cursor);
            }
        }
    }

    @Override
    public void onAddTabComplete() {
        CarouselFragment carousel = mCarousel.get();
        if (carousel != null && carousel.getActivity() != null && carousel.isAdded() && !carousel.isDetached() && !carousel.isDestroy()) {

            int tagidx = mMemoryModeCursor.getColumnIndexOrThrow("task_tag");
            for (int index = 0; index < mMemoryModeRows.size(); index++) {
                Object[] row = mMemoryModeRows.get(index).mRow;
                Object[] cp = new Object[row.length];
                System.arraycopy(row, 0, cp, 0, cp.length);
                String tag = (String) cp[tagidx];
                if (tag.startsWith(mTabPrefix)) {
                    tag = tag.substring(mTabPrefix.length());
                }
                cp[tagidx] = tag;
                mMemoryModeCursor.addRow(cp);
            }
            carousel.setMemoryMode(true);
            carousel.setWidgetAdapterCursor(mMemoryModeCursor);
        }
    }

    @Override
    public void onCheckInsertOrUpdateComplete(int token, Object cookie,
            Object result){
        // Tokens come from isUpdateRequired (1005 for host tasks, 1006 otherwise) and
        // prepareForInsertion (1100 for host tasks, 1101 otherwise). Token 1008, meaning no update
        // was needed, and any other token fall through with no action. The result is cast
        // according to the token: Integer for updates, Uri for inserts.
        switch (token) {
            case 1005:
                onUpdateComplete(token, cookie, (Integer) result);
                break;
            case 1006:
                onUpdateComplete(token, cookie, (Integer) result);
                break;
            case 1100: 
                onInsertComplete(token, cookie, (Uri) result);
                break;
            case 1101:
                onInsertComplete(token, cookie, (Uri) result);
                break;
        }    
    }

    @Override
    public void onDeleteComplete(int token, Object cookie, int result) {
        // Token 1200 carries the deleted task's tag as cookie, possibly prefixed. The prefix is
        // stripped so the remove hits the unprefixed mTasks key; other tokens are ignored.
        switch (token) {
            case 1200: {
                String task_tag = (String) cookie;
                if (task_tag.startsWith(mTabPrefix)) {
                    task_tag = task_tag.substring(mTabPrefix.length());
                }
                mTasks.remove(task_tag);
                break;
            }
        }    
    }

    @Override
    public void onExceptionHandle(int token, Object cookie, int type, Uri uri, ContentValues values, String selection,
            String[] selectionArgs, Exception e) {
        // Every failure is logged first. If the fragment is still attached, a failed add (902) or
        // a failed count-text, count-visibility or alternative-name update (1003, 1004, 1007)
        // switches it to memory mode and applies the change locally. Any token is then forwarded
        // to the fragment.
        Log.e("CarouselFragment", "onExceptionHandle: token=" + token + ", cookie=" + cookie + ", type=" + type
                + ", uri=" + uri + ", values=" + values + ", selection=" + selection + ", selectionArgs="
                + (selectionArgs == null ? selectionArgs : Arrays.toString(selectionArgs)), e);
        CarouselFragment carousel = mCarousel.get();
        if (carousel != null && carousel.getActivity() != null && carousel.isAdded() && !carousel.isDetached()) {
            switch (token) {
                case 902: {
                    carousel.setMemoryMode(true);
                    addTabMemoryModeAfterBatch(cookie);
                    break;
                }
                case 1004: {
                    // count text visibility
                    carousel.setMemoryMode(true);
                    // The update URI is passed instead of the cookie because the setters put the
                    // new value in its query parameters, and updateTabMemoryMode reads it back
                    // from there.
                    updateTabMemoryModeAfterBatch(token, uri);
                    break;
                }
                
                case 1003: {
                    // count text
                    carousel.setMemoryMode(true);
                    updateTabMemoryModeAfterBatch(token, uri);
                    break;
                }
                
                case 1007: {
                    // alternative tab name
                    carousel.setMemoryMode(true);
                    updateTabMemoryModeAfterBatch(token, uri);
                    break;
                }
                    
            }
            carousel.onExceptionHandle(token, cookie, type, uri, values, selection, selectionArgs);
        }
    }

    /**
     * No layout work is done here; the listener method is empty.
     */
    @Override
    public void onGlobalLayout() {   
    }

    /**
     * Insert results need no follow-up, so tokens 1100 and 1101 end here.
     */
    @Override
    public void onInsertComplete(int token, Object cookie, Uri uri) {
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // Routes query results to the fragment's adapters, wrapping any non-null cursor in
        // SafeCursor before use. When the fragment is gone, detached or not added, the raw cursor
        // is closed so it is not left open.
        CarouselFragment carousel = mCarousel.get();
        if (carousel != null && carousel.getActivity() != null && carousel.isAdded() && !carousel.isDetached()) {
            Cursor safeCursor = null;
            if (cursor != null) {
                safeCursor = new SafeCursor(carousel, cursor);
            }
            switch (token) {
                // Token 900 feeds the bin adapter. For a destroyed fragment the cursor is closed
                // and not used; a null result is still set on the adapter and then switches the
                // fragment to memory mode.
                case 900: {
                    if (carousel.isDestroy()) {
                        if (safeCursor != null) {
                            safeCursor.close();
                        }
                    } else {
                        carousel.setBinAdapterCursor(safeCursor);
                        if (safeCursor == null) {
                            carousel.setMemoryMode(true);
                        }
                    }
                    break;
                }
                
                // Token 901 sets the widget adapter cursor only once: it is accepted when the
                // fragment is alive, not in memory mode and has no widget cursor yet. In every
                // other case the new cursor is closed, so a late query never replaces a
                // memory-mode MatrixCursor.
                case 901: {
                    if (carousel.isDestroy() || carousel.isMemoryMode()) {
                        if (safeCursor != null) {
                            safeCursor.close();
                        }
                    } else {
                        if (carousel.getWidgetAdapterCursor() == null) {
                            carousel.setWidgetAdapterCursor(safeCursor);
                        } else {
                            if (safeCursor != null) {
                                safeCursor.close();
                            }    
                        }
                    }
                    break;
                }
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }    
        }
    }

    @Override
    public void onUpdateComplete(int token, Object cookie, int result) {
        CarouselFragment carousel = mCarousel.get();
        if (carousel != null && carousel.getActivity() != null && carousel.isAdded() && !carousel.isDetached()) {
            switch (token) {
                default: {
                    
                    break;
                }
            }
            
        }    
    }

    /**
     * Token and tag are out parameters: token[0] is 1005 (host) or 1006 when the row differs from
     * the task, else 1008; tag[0] is the row's task_tag.
     */
    @Override
    public void isUpdateRequired(Object cookie, Cursor c, ContentValues values, int[] token, String[] tag) {
        TaskInfo ti = (TaskInfo) cookie;
        // A host task whose syncWithDatabase returns true gives 1005, a non-host task gives 1006,
        // and false gives 1008, which onCheckInsertOrUpdateComplete ignores. The tag is read from
        // c's current row, so c must already be positioned on it.
        token[0] = ti.syncWithDatabase(c, values) ? (ti.isHost == 1 ? 1005 : 1006) : 1008;
        tag[0] = c.getString(c.getColumnIndexOrThrow("task_tag"));
    }

    @Override
    public void prepareForInsertion(Object cookie, ContentValues values,
            int[] token) {
        // onAddToDatabase fills values the same way in both branches; only the token differs, 1100
        // for host tasks and 1101 otherwise.
        TaskInfo ti = (TaskInfo) cookie;
        if (ti.isHost == 1) {
            ti.onAddToDatabase(values);
            token[0] = 1100;
        } else {
            ti.onAddToDatabase(values);
            token[0] = 1101;
        }
    }

    /**
     * Sends an update with token 1007 to the alternate_name path. The URI repeats the group id,
     * the prefixed tag and the new name, because updateTabMemoryMode reads them back from it if
     * the update fails. The CharSequence is cast to String, so it must be a String.
     */
    void setAlternativeTabName(Context context, String task_tag, CharSequence alternativeName) {
        Uri uri = null;

        ContentValues values = new ContentValues();
        // Callers pass an unprefixed tag. With prefix "main:", the tag "mail" is sent as
        // "main:mail", which matches the form stored in memory rows.
        task_tag = mTabPrefix + task_tag;
        if (alternativeName != null) {
            uri = Uri.withAppendedPath(Uri.parse("content://" + mAuthority), "alternate_name")
                    .buildUpon().appendQueryParameter("gId", mTabID).
                    appendQueryParameter("taskTag", task_tag).
                    appendQueryParameter("alternativeName", (String) alternativeName).build();
            values.put("alternate_name", (String) alternativeName);

        } else {
            uri = Uri.withAppendedPath(Uri.parse("content://" + mAuthority), "alternate_name")
                    .buildUpon().appendQueryParameter("gId", mTabID).
                    appendQueryParameter("taskTag", task_tag).
                    appendQueryParameter("alternativeName", (String) null).build();
            values.put("alternate_name", (String) alternativeName);
        }

        // The cookie is -1. On failure, the URI rather than the cookie drives the memory-mode
        // update.
        getHandler(context).startUpdate(1007, -1, uri, values, null,
                new String[0]);

    }
    
    /**
     * Sends token 1003 to the count_text path, repeating the text as a countText query parameter
     * for the memory-mode fallback. The CharSequence is cast to String. Always returns -1, because
     * the write runs asynchronously.
     */
    int setCountText(Context context, String task_tag, CharSequence countText) {
        Uri uri = null;

        ContentValues values = new ContentValues();
        task_tag = mTabPrefix + task_tag;
        uri = Uri.withAppendedPath(Uri.parse("content://" + mAuthority), "count_text").buildUpon()
                .appendQueryParameter("gId", mTabID).
                appendQueryParameter("taskTag", task_tag).
                appendQueryParameter("countText", (String) countText).build();
        values.put("count_text", (String) countText);
        getHandler(context).startUpdate(1003, -1, uri, values, null, new String[0]);

        return -1;
    }

    /**
     * Sends token 1004 to the count_text_visible path. The flag travels as "1" or "0" both in the
     * URI, where updateTabMemoryMode parses it with Integer.parseInt, and in values under
     * countTextVisible. Always returns -1.
     */
    int setCountTextVisible(Context context, String task_tag, boolean isCountTextVisible) {
        Uri uri = null;

        ContentValues values = new ContentValues();
        task_tag = mTabPrefix + task_tag;
        if (isCountTextVisible) {
            uri = Uri.withAppendedPath(Uri.parse("content://" + mAuthority), "count_text_visible")
                    .buildUpon().appendQueryParameter("gId", mTabID).
                    appendQueryParameter("taskTag", task_tag).
                    appendQueryParameter("countTextVisible", "1").build();
            values.put("countTextVisible", 1);
        } else {
            uri = Uri.withAppendedPath(Uri.parse("content://" + mAuthority), "count_text_visible")
                    .buildUpon().appendQueryParameter("gId", mTabID).
                    appendQueryParameter("taskTag", task_tag).
                    appendQueryParameter("countTextVisible", "0").build();
            values.put("countTextVisible", 0);
        }
        getHandler(context).startUpdate(1004, -1, uri, values, null, 
                new String[0]);

        return -1;
    }

    /**
     * Picks one of three update shapes from the flags; each carries is_host 1 when checked and 0
     * otherwise. Checked and reordering sends token 1000 to reorder_task with from and to both set
     * to task_order. Checked alone sends token 1002 to tasks with task_order in values and
     * selection _id=task_id. Unchecked sends token 1001 to remove with the same selection, using
     * the handler passed in rather than getHandler.
     */
    void setOrderAndVisibility(NotifyingAsyncQueryHandler handler, String task_tag, int task_id, 
            int task_order, boolean isCheck, boolean isReorder) {
        ContentValues values = new ContentValues();
        Uri uri = null;
        
        values.put("is_host", isCheck ? 1 : 0);
        uri = Uri.parse("content://" + mAuthority);
        if (isCheck) {
            if (isReorder) {
                uri = Uri.withAppendedPath(uri, "reorder_task").buildUpon()
                    .appendQueryParameter("id", String.valueOf(task_id))
                    .appendQueryParameter("from", String.valueOf(task_order))
                    .appendQueryParameter("to", String.valueOf(task_order))
                    .appendQueryParameter("gId", mTabID).build();
                handler.startUpdate(1000, task_order, uri, values, null, null);
            } else {
                uri = Uri.withAppendedPath(uri, "tasks").buildUpon()
                        .appendQueryParameter("id", String.valueOf(task_id))    
                        .appendQueryParameter("gId", mTabID)
                        .build();
                values.put("task_order", task_order);
                handler.startUpdate(1002, 
                        task_order, uri, values, "_id=" +task_id, null);
            }
        } else {
            uri = Uri.withAppendedPath(uri, "remove").
                    buildUpon().appendQueryParameter("gId", mTabID).build();  
            handler.startUpdate(1001, -1, uri, 
                    values, "_id=" +task_id, null);
        }
    }

    /**
     * Must run before any write or tag lookup. For a URI with authority "auth" and gId=main, the
     * authority becomes "auth", the group id "main" and the prefix "main:".
     */
    public void setUri(Uri uri) {
        mAuthority = uri.getAuthority();
        mTaskUri = uri;
        mTabID = mTaskUri.getQueryParameter("gId");
        mTabPrefix = mTabID + ":";
    }

    /**
     * Starts the handler's queued operations unless the handler already reports processing right
     * away. On the first call, getHandler's preconditions apply.
     */
    public void startProcessingOperations(Context context) {
        NotifyingAsyncQueryHandler handler = getHandler(context);
        if (!handler.IsProcessingRightAway()) {
            handler.startProcessingOperations();
        }
    }
    
    /**
     * Opens a fragment transaction that endUpdate closes; does nothing once the fragment has been
     * collected.
     */
    void startUpdate(){
        CarouselFragment carousel = mCarousel.get();
        if (carousel != null) {
            carousel.beginTransaction();
        }
    }
    
    @Override
    public void updateTabMemoryMode(int token, Object cookie) {
        if (mMemoryModeCursor == null) {
            initialMemoryModeCursor();
        }
        if (mMemoryModeRows == null) {
            mMemoryModeRows = new ArrayList<Row>();
        }
        Uri uri = (Uri) cookie;
        Object[] row = null;
        String streamTaskTag = uri.getQueryParameter("taskTag");
        int foundIdx = findTag(streamTaskTag);
        if (foundIdx >= 0) {
            row = mMemoryModeRows.get(foundIdx).mRow;
        }

        if (row != null) {
            String alternativeName = null;
            String countText = null;
            int countTextVisible = 0;

            switch (token) {
                case 1004:
                    // setCountTextVisible always sends "0" or "1"; Integer.parseInt throws
                    // NumberFormatException for a null or non-numeric value.
                    countTextVisible = Integer.parseInt(uri.getQueryParameter("countTextVisible"));

                    int cidx2 = mMemoryModeCursor.getColumnIndexOrThrow("count_text_visible");
                    row[cidx2] = countTextVisible;
                    break;

                case 1003:
                    countText = uri.getQueryParameter("countText");

                    int cidx1 = mMemoryModeCursor.getColumnIndexOrThrow("count_text");
                    row[cidx1] = countText;
                    break;

                case 1007:
                    alternativeName = uri.getQueryParameter("alternativeName");

                    int cidx = mMemoryModeCursor.getColumnIndexOrThrow("alternative_name");
                    row[cidx] = alternativeName;
                    break;
            }
        }
    }

}
