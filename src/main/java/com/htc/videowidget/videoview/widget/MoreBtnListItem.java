/*
 * Mutable state of one popup row. The image resource and function ID are fixed at construction, so
 * the ID can serve as a stable key even when the name changes. The toggle's on state and its
 * visibility are separate flags, so turning one on does not change the other.
 */
package com.htc.videowidget.videoview.widget;

/**
 * One row of the MoreButton popup, keyed by its function ID. New items are enabled and visible,
 * with the toggle hidden and off.
 */
public class MoreBtnListItem {
    private String mName;
    /**
     * Final, so the row's icon cannot change after construction.
     */
    private final int mImageRes;
    /**
     * Final, so lookups by function ID stay valid for the item's whole life.
     */
    private final int mFunctionID;
    private boolean mToggleState = false;
    private boolean mToggleVisibility = false;
    private boolean mEnabled = true;
    private boolean mVisibility = true;

    public MoreBtnListItem(String name, int imageRes, int functionID) {
        mName = name;
        mImageRes = imageRes;
        mFunctionID = functionID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getImageRes() {
        return mImageRes;
    }

    public int getFunctionID() {
        return mFunctionID;
    }

    public boolean getToggleState() {
        return mToggleState;
    }

    public void setToggleState(boolean state) {
        // Sets the on state even while the toggle is hidden; showing it is done separately through
        // setToggleVisibility.
        mToggleState = state;
    }

    public boolean getToggleVisibility() {
        return mToggleVisibility;
    }

    public void setToggleVisibility(boolean visible) {
        mToggleVisibility = visible;
    }

    public boolean getEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean getVisibility() {
        return mVisibility;
    }

    public void setVisibility(boolean visible) {
        mVisibility = visible;
    }
}
