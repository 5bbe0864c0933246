// Stand-in: the vendor framework's tab reorder panel (com.htc.view.tabbar.TabReorderFragment).
package com.htc.view.tabbar;

import android.app.Fragment;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A row with a check box per tab (checked = visible) and Done/Cancel buttons that end the panel
 * through {@link TabReorderAdapter#onExit(boolean)}. A row dragged onto another row's place moves
 * there through {@link TabReorderAdapter#onMove(int, int)}.
 */
public class TabReorderFragment extends Fragment {

    public interface TabReorderAdapter extends TabBar.TabAdapter {
        boolean isRemoveable(int position);
        boolean isVisible(int position);
        void onExit(boolean save);
        void onMove(int from, int to);
        boolean onVisibilityChanged(int position, boolean checked);
    }

    private TabReorderAdapter mAdapter;
    private LinearLayout mRows;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The adapter may still be refreshing its rows when it notifies.
            if (mRows != null) mRows.post(mRebuild);
        }
    };

    private final Runnable mRebuild = new Runnable() {
        @Override
        public void run() {
            buildRows();
        }
    };

    public void setAdapter(TabReorderAdapter adapter) {
        mAdapter = adapter;
    }

    public TabReorderAdapter getAdapter() {
        return mAdapter;
    }

    /** The row at height y of the rows, the first above the top and the last below the bottom. */
    private int rowAt(float y) {
        int row = 0;
        for (int i = 1; i < mRows.getChildCount(); i++) {
            if (y >= mRows.getChildAt(i).getTop()) row = i;
        }
        return row;
    }

    private void buildRows() {
        mRows.removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            CheckBox row = new CheckBox(getActivity());
            row.setText(mAdapter.getPageTitle(i));
            row.setChecked(mAdapter.isVisible(i));
            row.setEnabled(mAdapter.isRemoveable(i));
            row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    if (!mAdapter.onVisibilityChanged(position, checked)) {
                        button.setOnCheckedChangeListener(null);
                        button.setChecked(!checked);
                        button.setOnCheckedChangeListener(this);
                    }
                }
            });
            mRows.addView(row);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout panel = new LinearLayout(getActivity());
        panel.setOrientation(LinearLayout.VERTICAL);
        mRows = new LinearLayout(getActivity()) {
            private int mFrom;

            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                // Once a pressed row is moved over another row's place, the drag is the panel's.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) mFrom = rowAt(event.getY());
                return event.getActionMasked() == MotionEvent.ACTION_MOVE && rowAt(event.getY()) != mFrom;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                int to = rowAt(event.getY());
                if (event.getActionMasked() == MotionEvent.ACTION_UP && to != mFrom) mAdapter.onMove(mFrom, to);
                return true;
            }
        };
        mRows.setOrientation(LinearLayout.VERTICAL);
        panel.addView(mRows);
        Button done = new Button(getActivity());
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.onExit(true);
            }
        });
        panel.addView(done);
        Button cancel = new Button(getActivity());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.onExit(false);
            }
        });
        panel.addView(cancel);
        if (mAdapter != null) mAdapter.registerDataSetObserver(mObserver);
        buildRows();
        return panel;
    }

    @Override
    public void onDestroyView() {
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mRows.removeCallbacks(mRebuild);
        mRows = null;
        super.onDestroyView();
    }
}
