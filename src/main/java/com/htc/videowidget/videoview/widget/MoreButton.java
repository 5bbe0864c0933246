/*
 * Implements an action-bar "more" button that opens a popup list of menu entries when clicked. The
 * entries are a fixed list built in initListItem and shown through a MoreDialogAdapter, which
 * holds the same list. Taps on a row and changes of a row's toggle end up as
 * onMoreListItemClick(functionID, toggleState) on the IOnMoreListener. Volume keys pressed while
 * the popup has focus are passed on to that listener. The public setters find an entry by its
 * function ID, change it, and call refreshList so the open popup redraws.
 */
package com.htc.videowidget.videoview.widget;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.htc.video.videowidget.videoview.widget.MoreListPopupWindow;
import com.htc.videowidget.res.R;
import com.htc.videowidget.videoview.utilities.LOG;
import com.htc.widget.ActionBarItemView;

import java.util.ArrayList;

public class MoreButton extends ActionBarItemView implements View.OnClickListener
{
    private static final String TAG = "MoreButton";
    /**
     * Shared with mAdapter, so changes made here through the setters show up in the popup after
     * refreshList.
     */
    private ArrayList<MoreBtnListItem> mListItems = null;
    private MoreDialogAdapter mAdapter = null;
    private IOnMoreListener mListener = null;
    private MoreListPopupWindow mListPopupWindow = null;

    /**
     * Volume keys are only handled when mListener is set. Both the down and up events are consumed
     * by returning true, but only ACTION_DOWN is forwarded, so one press gives one onVolumeClick.
     * Any other key returns false and is left to the popup.
     */
    private MoreListPopupWindow.OnMoreListPopupWindowListener mOnMoreListPopupWindowListener = new MoreListPopupWindow.OnMoreListPopupWindowListener()
    {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event)
        {
            if (LOG.isDebug())
                LOG.I(TAG, "OnMoreListPopupWindowListener [onKey], keyCode = " + keyCode);
            int action = event.getAction();
            boolean status = false;
            if (mListener != null && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
            {
                if(action == KeyEvent.ACTION_DOWN)
                    mListener.onVolumeClick(keyCode);
                return true;
            }
            return status;
        }
    };
    /**
     * When non-null, it replaces the default row handling completely: the popup is not dismissed
     * and no toggle is flipped.
     */
    private AdapterView.OnItemClickListener mExternalClickListener = null;

    /**
     * The default handler installed on the popup; position is an index among the visible rows.
     */
    private final AdapterView.OnItemClickListener mMenuRecordClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id)
        {
            if (LOG.isDebug())
                LOG.I(TAG, "mMenuRecordClickListener::onItemClick(), paramInt = " + position + ", paramLong = " + id);

            if (mExternalClickListener == null)
            {
                // The popup is dismissed before the selection is reported, so the listener sees a
                // closed popup.
                MoreButton.this.dismiss();
                onSelecetListItem(position);
            }
            else
                mExternalClickListener.onItemClick(adapterView, view, position, id);
        }
    };

    public MoreButton(final Context context)
    {
        super(context);
        // The cast requires the view's context to be a ContextThemeWrapper; any other context type
        // throws ClassCastException here.
        MoreListPopupWindow popupWindow = new MoreListPopupWindow((ContextThemeWrapper)getContext());
        popupWindow.setListener(mOnMoreListPopupWindowListener);
        popupWindow.setAnchorView(this);

        setOnClickListener(this);
        setHorizontalFadingEdgeEnabled(true);

        // Must run before the adapter is built, because the adapter keeps the list reference it is
        // given.
        initListItem();

        mAdapter = new MoreDialogAdapter(getContext(), mListItems);
        // The toggle button's id is the visible row position, so getItem maps it back to the
        // entry. The state is stored on the entry first so a later rebind keeps it, and then it is
        // reported.
        mAdapter.setListener(new MoreDialogAdapter.IOnToggleChangeListener() {
            @Override
            public void onToggleChange(int positon, boolean toggleState)
            {
                if (LOG.isDebug())
                    LOG.I(TAG, "onToggleChange(), positon = " + getFunctionStringById(positon) + ", toggleState = " + toggleState);
                MoreBtnListItem item = (MoreBtnListItem)mAdapter.getItem(positon);
                if (item.getToggleState() != toggleState)
                    item.setToggleState(toggleState);
                if ( mListener!=null )
                    mListener.onMoreListItemClick(item.getFunctionID(), item.getToggleState());
            }
        });
        // menu icon
        this.setIcon(34078958);
        this.setContentDescription(context.getString(R.string.menu_button_label));
        // Assigned last, so the popup is not reachable through mListPopupWindow while the
        // constructor's other steps run.
        mListPopupWindow = popupWindow;
    }

    /**
     * Linear search over the entries. An ID that is not in the list throws
     * IllegalArgumentException, so every public setter only accepts IDs 0, 1, 4, 5, 10 or 11.
     */
    private MoreBtnListItem findItemByFuncId(final int functionID)
    {
        if ( mListItems == null ) throw new NullPointerException("mListItems is null.");
        for ( MoreBtnListItem item: mListItems )
        {
            if ( item.getFunctionID() == functionID )
            {
                if (LOG.isDebug())
                    LOG.I(TAG, "findItemByFuncId(), functionID = " + functionID + ", find item: " + item.getName());
                return item;
            }
        }
        throw new IllegalArgumentException("can't find this function id: " + getFunctionStringById(functionID));
    }

    /**
     * Used only to build log text; an ID that no case matches gets the default label.
     */
    public static String getFunctionStringById(final int functionID)
    {
        String functionStr;
        switch(functionID)
        {
        case 0: functionStr = "Display Mode"; break;
        case 1: functionStr = "Subtitle"; break;
        case 4: functionStr = "Trim"; break;
        case 5: functionStr = "Delete"; break;
        case 10: functionStr = "Share"; break;
        case 11: functionStr = "detail"; break;
        default:
            functionStr = "Known";
        }
        return functionStr;
    }

    /**
     * The last constructor argument is the function ID that the setters and listeners use. The
     * list order is the order of the rows in the popup. Only the entry with ID 0 starts out
     * visible, so the popup shows a single row until setListItemVisibility reveals more.
     */
    private void initListItem()
    {
        LOG.I(TAG, "initListItem()");

        if (mListItems != null)
            mListItems.clear();

        mListItems = new ArrayList<MoreBtnListItem>();

        MoreBtnListItem item;
        item = new MoreBtnListItem(getContext().getString(33817374), 0, 0);
        mListItems.add(item);
        item = new MoreBtnListItem(getContext().getString(R.string.menu_subtitle), 0, 1);
        item.setVisibility(false);
        mListItems.add(item);

        item = new MoreBtnListItem(getContext().getString(33817181), 0, 4);
        item.setVisibility(false);
        mListItems.add(item);

        item = new MoreBtnListItem(getContext().getString(33817177), 0, 5);
        item.setVisibility(false);
        mListItems.add(item);

        item = new MoreBtnListItem(getContext().getString(33817199), 0, 10);
        item.setVisibility(false);
        mListItems.add(item);

        item = new MoreBtnListItem(getContext().getString(33817222), 0, 11);
        item.setVisibility(false);
        mListItems.add(item);
    }

    /**
     * positon is a visible index. The toggle flips only when the entry shows a toggle and is both
     * enabled and visible. The listener is still called for plain entries, with their unchanged
     * toggle state.
     */
    private void onSelecetListItem(final int positon)
    {
        if (LOG.isDebug())
            LOG.I(TAG, "onSelecetListItem(), positon = " + getFunctionStringById(positon));
        MoreBtnListItem correctItem = (MoreBtnListItem)mAdapter.getItem(positon);
        if (LOG.isDebug())
            LOG.D(TAG, "onSelecetListItem(), correctItem = " + correctItem.getName());
        if (correctItem.getToggleVisibility() && correctItem.getEnabled() && correctItem.getVisibility())
        {
            boolean toggleState = correctItem.getToggleState();
            toggleState = !toggleState;
            correctItem.setToggleState(toggleState);
        }
        if ( mListener != null )
            mListener.onMoreListItemClick(correctItem.getFunctionID(), correctItem.getToggleState());
    }

    private void setInternalOnItemClickListener(final AdapterView.OnItemClickListener onItemClickListener)
    {
        if (mListPopupWindow != null)
        {
            mListPopupWindow.setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * Clearing the external listener here means each click restores the default row handling, so
     * an external listener must be set again after the button is clicked.
     */
    private void setMoreAdapter()
    {
        this.setAdapter(mAdapter);
        setOnItemClickListener(null);
        setInternalOnItemClickListener(mMenuRecordClickListener);
    }

    public void dismiss()
    {
        if (mListPopupWindow != null && isBubbleWindowShow())
        {
            if (LOG.isDebug())
                LOG.I(TAG,"dismiss in");
            mListPopupWindow.dismiss();
            if (LOG.isDebug())
                LOG.I(TAG,"dismiss out");
        }
        else
        {
            if (LOG.isDebug())
                LOG.I(TAG,"dismiss skip");
        }
    }

    public boolean isBubbleWindowShow( )
    {
        if (mListPopupWindow != null && mListPopupWindow.isShowing())
        {
            if (LOG.isDebug())
                LOG.I(TAG,"isBubbleWindowShow true");
            return true;
        }
        if (LOG.isDebug())
            LOG.I(TAG,"isBubbleWindowShow false");
        return false;
    }

    /**
     * Order matters: the adapter and the internal click listener are attached before show, and the
     * listener is told about the click only after the popup is shown.
     */
    @Override
    public void onClick(final View view)
    {
        LOG.I(TAG, "onClick()");
        if (mListPopupWindow == null)
        {
            mListPopupWindow = new MoreListPopupWindow((ContextThemeWrapper)getContext());
            mListPopupWindow.setListener(mOnMoreListPopupWindowListener);
            mListPopupWindow.setAnchorView(this);
        }
        setMoreAdapter();
        show();
        if ( mListener!=null )
            mListener.onMoreButtonClick();
    }

    public void refreshList()
    {
        if(mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setAdapter(ListAdapter listAdapter)
    {
        LOG.I(TAG, "setAdapter");
        if (mListPopupWindow != null)
        {
            mListPopupWindow.setAdapter(listAdapter);
        }
    }

    public void setListItemEnable(final int functionID, final boolean enable)
    {
        if (LOG.isDebug())
            LOG.D(TAG, "[setListItemToggleState], itemId = " + getFunctionStringById(functionID) + ", state = " + enable);
        MoreBtnListItem item = findItemByFuncId(functionID);
        item.setEnabled(enable);
        refreshList();
    }

    public void setListItemText(final int functionID, final int resId)
    {
        setListItemText(functionID,this.getContext().getString(resId));
    }

    public void setListItemText(final int functionID, final String tittle)
    {
        if (LOG.isDebug())
            LOG.D(TAG, "[setListItemString], itemId = " + getFunctionStringById(functionID) + ", String = " + tittle);
        MoreBtnListItem item = findItemByFuncId(functionID);
        item.setName(tittle);
        refreshList();
    }

    /**
     * Also turns on the toggle for the entry, so calling this turns a plain row into a toggle row.
     */
    public void setListItemToggleState(final int functionID, final boolean state)
    {
        if (LOG.isDebug())
            LOG.D(TAG, "[setListItemToggleState], itemId = " + getFunctionStringById(functionID) + ", state = " + state);
        MoreBtnListItem item = findItemByFuncId(functionID);
        item.setToggleVisibility(true);
        item.setToggleState(state);
        refreshList();
    }

    /**
     * Hiding or showing an entry changes getCount and shifts the visible positions of the rows
     * after it.
     */
    public void setListItemVisibility(final int functionID, final boolean visible)
    {
        findItemByFuncId(functionID).setVisibility(visible);
        refreshList();
    }

    public void setListener(final IOnMoreListener listener)
    {
        this.mListener = listener;
    }

    /**
     * The value only takes effect until the next click, because setMoreAdapter resets it to null.
     */
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener)
    {
        this.mExternalClickListener = listener;
        LOG.I(TAG, "setOnItemClickListener");
    }

    public void show()
    {
        if (LOG.isDebug())
            LOG.I(TAG, "show");
        if (this.mListPopupWindow != null)
            this.mListPopupWindow.show();
    }

    public interface IOnMoreListener
    {
        public void onMoreButtonClick();
        public void onMoreListItemClick(int functionID,boolean toggleState);
        public void onVolumeClick(int keycode);
    }

}
