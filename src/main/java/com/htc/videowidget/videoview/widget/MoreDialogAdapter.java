/*
 * Adapts the list of MoreBtnListItem entries for the popup list, showing only the entries that are
 * marked visible. Every position the list view passes in is an index among visible entries, and
 * getItem and getItemId walk the full list to map it back. Each row has an optional icon, the
 * entry name and an optional toggle. A toggle change is reported to IOnToggleChangeListener with
 * the row's visible position, which is stored as the toggle button's id.
 */
package com.htc.videowidget.videoview.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.videowidget.res.R;
import com.htc.widget.HtcListItem2LineText;
import com.htc.widget.HtcListItemColorIcon;
import com.htc.widget.HtcToggleButtonLight;

import java.util.ArrayList;

class MoreDialogAdapter extends BaseAdapter
{
    /**
     * The same list object the caller passed in, so the caller's edits are seen after
     * notifyDataSetChanged.
     */
    private ArrayList<MoreBtnListItem> mItems;
    private final Context mContext;
    private final LayoutInflater mInflater;
    private IOnToggleChangeListener mListener;

    static class ViewHolder
    {
        HtcListItemColorIcon icon;
        HtcListItem2LineText menuText;
        HtcToggleButtonLight togglebtn;
    }

    public MoreDialogAdapter(Context context, ArrayList<MoreBtnListItem> items)
    {
        this.mContext = context;
        this.mInflater = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.mItems = items;
    }

    /**
     * Counts only visible entries and gives 0 for a null list. This is the number of rows the list
     * view asks for.
     */
    @Override
    public int getCount()
    {
        int counter = 0;
        if( mItems!=null )
            for (int a=0;a<mItems.size();a++)
                if( mItems.get(a).getVisibility() )
                    counter++;
        return counter;
    }

    @Override
    public Object getItem(int visibleIndex)
    {
        int validIndex = 0;
        int listIndex = 0;
        for( ;listIndex<mItems.size();listIndex++ )
            if( mItems.get(listIndex).getVisibility() )
            {
                if( validIndex==visibleIndex )
                    break;
                validIndex++;
            }
        if( listIndex==mItems.size() )
            listIndex = 0;
        if( validIndex==mItems.size() )
            return null;
        return mItems.get(listIndex);
    }

    @Override
    public long getItemId(int visibleIndex)
    {
        int validIndex = 0;
        int listIndex = 0;
        for( ;listIndex<mItems.size();listIndex++ )
            if( mItems.get(listIndex).getVisibility() )
            {
                if( validIndex==visibleIndex )
                    break;
                validIndex++;
            }
        if( listIndex==mItems.size() )
            listIndex = 0;
        if( validIndex==mItems.size() )
            return -1;
        return listIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        HtcListItem2LineText text;
        HtcToggleButtonLight togglebtn;
        HtcListItemColorIcon icon;
        if (convertView == null)
        {
            // A new row is inflated only when no recycled view is offered. The ViewHolder keeps
            // the looked-up child views so that recycled rows skip findViewById.
            convertView = this.mInflater.inflate(this.mContext.getResources().getLayout(R.layout.more_menu), parent, false);
            MoreDialogAdapter.ViewHolder viewHolder = new MoreDialogAdapter.ViewHolder();

            icon = (HtcListItemColorIcon) convertView.findViewById(R.id.icon);
            text = (HtcListItem2LineText) convertView.findViewById(R.id.txt_menu);
            text.setSecondaryTextVisibility(View.GONE);
            text.notifyItemMode(4);

            togglebtn = (HtcToggleButtonLight) convertView.findViewById(R.id.toggle);
            togglebtn.setMode(1);
            togglebtn.setFocusable(false);
            togglebtn.setOnCheckedChangeListener(null);
            togglebtn.setOnCheckedChangeListener(mOnToggleChangeListener);

            viewHolder.icon = icon;
            viewHolder.menuText = text;
            viewHolder.togglebtn = togglebtn;
            convertView.setTag(viewHolder);
        }
        else
        {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            icon = viewHolder.icon;
            text = viewHolder.menuText;
            togglebtn = viewHolder.togglebtn;
        }
        // Called on every bind, recycled or new, so rows always reflect the shared list.
        MoreBtnListItem item = (MoreBtnListItem)getItem(position);

        text.setPrimaryText(item.getName());

        if(item.getImageRes() != 0)
        {
            icon.setColorIconImageResource(item.getImageRes());
            icon.setVisibility(View.VISIBLE);
        }
        else
            icon.setVisibility(View.GONE);

        if(item.getToggleVisibility())
        {
            togglebtn.setVisibility(View.VISIBLE);
            // The id carries the visible position to onCheckedChanged, because the same button can
            // be rebound to a different row.
            togglebtn.setId(position);
            // Binding is no tap: the listener is off while the state is set.
            togglebtn.setOnCheckedChangeListener(null);
            togglebtn.setChecked(item.getToggleState());
            togglebtn.setOnCheckedChangeListener(mOnToggleChangeListener);
        }
        else
        {
            togglebtn.setVisibility(View.GONE);
        }
        togglebtn.invalidate();
        
        if(item.getEnabled())
            convertView.setEnabled(true);
        else
            convertView.setEnabled(false);
        
        if (item.getVisibility())
            convertView.setVisibility(View.VISIBLE);
        else
            convertView.setVisibility(View.GONE);

        // Runs for every row, recycled or new, so every row is left with no background of its own.
        convertView.setBackground(null);
        return convertView;
    }

    /**
     * One listener instance is shared by all rows; the row is identified only by the button id set
     * in getView.
     */
    private HtcToggleButtonLight.OnCheckedChangeListener mOnToggleChangeListener = new HtcToggleButtonLight.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(HtcToggleButtonLight toggleButtonLight, boolean toggleState)
        {
            if (mListener != null)
            {
                mListener.onToggleChange(toggleButtonLight.getId(),toggleState);
            }
        }
    };

    public interface IOnToggleChangeListener
    {
        public void onToggleChange(int positon, boolean toggleState);
    }

    public void setListener(IOnToggleChangeListener listener)
    {
        mListener = listener;
    }

}
