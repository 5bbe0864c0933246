/*
 * Turns a task-table cursor into an in-memory list of tabs that a reorder screen edits. Each
 * cursor change rebuilds the list with visible tabs placed ahead of hidden ones. Moves and
 * visibility toggles change only that list. On exit, the list is either written back through the
 * model or rebuilt from the cursor. The first load is an asynchronous query with token 900, which
 * onExit cancels.
 */
package com.htc.fragment.widget;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.htc.fragment.content.NotifyingAsyncQueryHandler;
import com.htc.view.tabbar.TabReorderFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CarouselReorderAdapter extends SimpleCursorAdapter implements TabReorderFragment.TabReorderAdapter {

	/**
	 * When set, these resources are used instead of the context's resources to resolve tab names
	 * in update.
	 */
	Resources eresources = null;

	private Context mContext;

	/**
	 * get() returns null once the handler has been garbage-collected; getHandler passes that
	 * result straight through.
	 */
	private WeakReference<NotifyingAsyncQueryHandler> mQueryHandler;

	private CarouselModel mModel;
	
	private CarouselFragment mCarousel;
	
	private Uri mUri = null;
	
	private int mIdIndex;
	
	private int mTaskTagIndex = -1;
	
	private int mTaskNameIndex;
	
	private int mTaskOrderIndex;
	
	private int mIsHostIndex;
	
	private int mIsRemovableIndex;

	private int mCountTextIndex;
	
	private int mCountTextVisibleIndex;
	
  	/**
  	 * -1 marks that column indices have not been read yet; update reads them when it sees this
  	 * value.
  	 */
  	private int mAlternativeNameIndex = -1;
  	
  	/**
  	 * Number of tabs in items currently marked visible; onVisibilityChanged uses it to keep at
  	 * least one tab visible.
  	 */
  	private int mCheckedItemsCount;
  	
  	private boolean isCarMode;
  	
  	private Toast mCurrentToast = null;
	
	/**
	 * Working copy edited by the reorder screen; every position passed to the interface methods
	 * indexes this list, not the cursor.
	 */
	private ArrayList<TabInfo> items = new ArrayList<TabInfo>();
	
	public CarouselReorderAdapter(Context context, NotifyingAsyncQueryHandler handler,
			CarouselModel model, Uri uri, CarouselFragment carousel, boolean isCarMode) {
		super(context, 0, null, new String[0], new int[0], 1);
		
		mContext = context;

		mQueryHandler = new WeakReference<NotifyingAsyncQueryHandler>(handler);

		mModel = model;
		
		mUri = uri;
		
		mCarousel = carousel;
		
		this.isCarMode = isCarMode;
	}
	
	private void getColumnIndices(Cursor cursor) {
		if (cursor != null) {
			mIdIndex = cursor.getColumnIndexOrThrow("_id");
			
			mTaskTagIndex = cursor.getColumnIndexOrThrow("task_tag");
			
			mTaskNameIndex = cursor.getColumnIndexOrThrow("task_name");
			mTaskOrderIndex = cursor.getColumnIndexOrThrow("task_order");
			
			mIsHostIndex = cursor.getColumnIndexOrThrow("is_host");
			mIsRemovableIndex = cursor.getColumnIndexOrThrow("is_removable");
			
			mCountTextIndex = cursor.getColumnIndexOrThrow("count_text");
			mCountTextVisibleIndex = cursor.getColumnIndexOrThrow("count_text_visible");

	        mAlternativeNameIndex = cursor.getColumnIndexOrThrow("alternative_name");
		}
	}
	
	/**
	 * Rebuilds items from the cursor, discarding unsaved edits, and recounts visible tabs; a null
	 * cursor just clears the list. The loop guard only stops an empty cursor, and the loop
	 * otherwise ends when moveToNext fails.
	 */
	private void update(Cursor c) {
		if (c == null) {
			items.clear();
			return;
		}
		if (mAlternativeNameIndex == -1) {
			getColumnIndices(getCursor());
		}
		
		Resources resources = eresources ==null? mContext.getResources():eresources;
		items.clear();
		mCheckedItemsCount = 0;
		c.moveToFirst();
		while (c.getCount() > 0) {
			TabInfo info = new TabInfo();
			info.id = c.getInt(mIdIndex);
			info.tag = c.getString(mTaskTagIndex);
			
			// task_name holds a full resource name, resolved by getIdentifier with no type or
			// package given.
			info.name = resources.getString(resources.getIdentifier(
					c.getString(mTaskNameIndex),null,null));
						
			info.altName = c.getString(mAlternativeNameIndex);
			info.count = c.getString(mCountTextIndex);
			info.order = c.getInt(mTaskOrderIndex);
			info.isVisible = c.getInt(mIsHostIndex) == 0? false:true;
			info.isRemoveable = c.getInt(mIsRemovableIndex) == 0? false:true;
			info.isCountVisible = c.getInt(mCountTextVisibleIndex) == 0? false:true;
			info.isVisibleOrig = info.isVisible;
			// visible tabs are kept ahead of hidden ones
			if(!info.isVisible || items.size()==0 || items.get(items.size()-1).isVisible) {
				items.add(info);
			} else if(items.get(0).isVisible) {
				// Reached when the last item is hidden but the first is visible; scan back for the
				// last visible tab and insert right after it.
				for(int i=items.size()-2; i>=0; i--) {
					if(items.get(i).isVisible) {
						items.add(i+1, info);
						break;
					}
				}
			} else {
				// A hidden first item means no visible tab has been added yet, so the new one
				// leads the list.
				items.add(0,info);
			}
			if (info.isVisible) {
				mCheckedItemsCount++;
			}
			if (!c.moveToNext()) {
				break;
			}
		}
		
	}
	
   
	@Override
	public void changeCursor(Cursor cursor) {
		// The superclass runs first so that getCursor inside update returns the new cursor when
		// column indices are read.
		super.changeCursor(cursor);
		update(cursor);

	}
	
	public NotifyingAsyncQueryHandler getHandler() {
		return mQueryHandler.get();
	}
	
	@Override
	public int getPageCount(int position) {
		TabInfo info = items.get(position);
		if(info == null) {
			throw new IllegalStateException("couldn't get TabInfo at position " + position);
		}
		int ret = 0;
		if(info.count != null) {
			// "99+" counts as 100; a null or unparsable count gives 0, for example "abc" gives 0.
			if("99+".equals(info.count)) {
				ret = 100;
			} else {
				try {
					ret = Integer.parseInt(info.count);
				} catch (Exception e){
					//nothing we can do about it.
				}
			}
		}
		return ret;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		TabInfo info = items.get(position);
		if(info == null) {
			throw new IllegalStateException("couldn't get TabInfo at position " + position);
		}
		return info.altName == null? info.name : info.altName;
	}

	@Override
	public boolean isAutomotiveMode() {
		return isCarMode;
	}

	@Override
	public boolean isRemoveable(int position) {
		TabInfo info = items.get(position);
		if(info == null) {
			throw new IllegalStateException("couldn't get TabInfo at position " + position);
		}
		return info.isRemoveable;
	}

	@Override
	public boolean isVisible(int position) {
		TabInfo info = items.get(position);
		if(info == null) {
			throw new IllegalStateException("couldn't get TabInfo at position " + position);
		}
		return info.isVisible;
	}

	@Override
	public void notifyDataSetChanged() {
		// Skips the refresh when cursor and list lengths match; otherwise it refreshes and
		// rebuilds from the cursor, which drops unsaved moves and toggles.
		if(getCursor() != null && getCursor().getCount() == this.items.size()) {
			return;
		}
		super.notifyDataSetChanged();
		this.reset();
	}

	@Override
	public void onExit(boolean save) {
		// Token 900 matches the initial query started in onResume, so a load still in flight is
		// cancelled before saving or resetting.
		getHandler().cancelOperation(900);
		if(save) writeBack();
		else reset();
		mCarousel.exitEditMode();
	}

	@Override
	public void onMove(int from, int to) {
		
		TabInfo info = items.remove(from);
		items.add(to, info);
		// Calls the superclass directly because the override returns early when the length is
		// unchanged, which it always is after a move.
		super.notifyDataSetChanged();
	}

	public void onResume() {
		// With no cursor yet, start the async load sorted by task_order; otherwise rebuild from
		// the existing cursor to drop leftover edits.
		if(getCursor()==null) {
			getHandler().startQuery(900, 
					null, 
					mUri, 
					null, 
					null, 
					null, 
					"task_order");
		} else {
			reset();
		}
	}
	
	@Override
	public boolean onVisibilityChanged(int position, boolean checked) {
		TabInfo info = items.get(position);
		if(info == null) {
			throw new IllegalStateException("couldn't get TabInfo at position " + position);
		}
		if(!checked) {
			// Hiding the last visible tab is refused with a message; hiding down from two is
			// allowed with a different message. One Toast instance is reused and only its text is
			// replaced.
			if (mCheckedItemsCount <= 1) {
				if (null == mCurrentToast) {
					mCurrentToast = Toast.makeText(mContext, 33817044, Toast.LENGTH_LONG);
					
				} else {
					mCurrentToast.setText(33817044);
				}
				mCurrentToast.show();
				return false;				
			} else if(mCheckedItemsCount == 2){
				if (null == mCurrentToast) {
					mCurrentToast = Toast.makeText(mContext, 33816768, Toast.LENGTH_LONG);					
				} else {
					mCurrentToast.setText(33816768);
				}
				mCurrentToast.show();
			}
		}
		info.isVisible = checked;
		mCheckedItemsCount += checked?1:-1;		
		return true;
	}

	void reset() {
		update(getCursor());
	}
	
	public void writeBack() {
		mModel.startUpdate();
		// Orders are renumbered from 1 in list order, so [B,C,A] gives B=1, C=2, A=3. Each tab
		// gets its own model call between startUpdate and endUpdate, passing both the new and the
		// original visibility.
		int order = 1;
		for(TabInfo info : this.items) {
			info.order = order;
			mModel.setOrderAndVisibility(getHandler(), info.tag, info.id, info.order, info.isVisible, info.isVisibleOrig);
			order++;
		}
		mModel.endUpdate();
	}
	
	/**
	 * One tab row copied from the cursor, plus its edited state; isVisibleOrig keeps the cursor's
	 * is_host value so writeBack can pass both.
	 */
	class TabInfo {
		String tag;
		int id;
		String name;
		String altName;
		String count;
		boolean isVisible;
		boolean isVisibleOrig;
		boolean isRemoveable;
		int order;
		boolean isCountVisible;
		
		@Override
		public String toString() {
			return "Tab: tag=" + tag + ", name=" + name + ", alt.=" + altName
					+ ", count=" + count + ", order=" + order
					+ ", isVisible=" + isVisible + ", isRemoveable="
					+ isRemoveable + ", isCountVisible=" + isCountVisible;
		}
	}

}
