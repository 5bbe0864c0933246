/*
 * Holds tab content views keyed by their view IDs and adds each one at full size without
 * triggering a layout request. onLayout is empty, so this container never positions its children,
 * and onMeasure sizes only the container itself from its minimum size and the specs.
 */
package com.htc.fragment.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

class HookFrameLayout extends FrameLayout {
	
	private SparseArray<String> tabs;
	
	HookFrameLayout(Context context) {
		super(context);
		setWillNotDraw(true);
		tabs = new SparseArray<String>();
	}

	void addTab(String tag, View view) {
		// IDs must be unique. Every view without an ID shares the same key, so a second such view
		// also throws.
		if (tabs.get(view.getId()) != null) {
			throw new RuntimeException("Duplicated Tab ID: " + view.getId());
		}
		tabs.put(view.getId(), tag);
		addViewInLayout(view, -1, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT), true);
		
	}
	
	@Override
	protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
	    // Adding a child that is already here only replaces its layout params.
	    if (child.getParent() != null && child.getParent() == this) {
	    	child.setLayoutParams(params);
	    	return true;
	    } else {
			// Overwrites any existing tag on the child with Boolean false.
			child.setTag(Boolean.valueOf(false));
			return super.addViewInLayout(child, index, params, preventRequestLayout);
	    }
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		return;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

}
