/*
 * Lets the user browse scanned music files, select them and append them to the play list stored in
 * MusicFileDB. One adapter is shared between a ListView used in portrait and a GridView used in
 * landscape, and onConfigurationChanged moves it between the two. Every selection change is
 * checked against a 32-entry play-list cap using the size MusicContentList saved at its last
 * pause. The add-to-list button is disabled while that cap would be exceeded.
 */
package com.arcsoft.hitachi.activity.content;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.Resolution;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.activity.content.adapter.AbsBaseAdapter;
import com.arcsoft.hitachi.activity.content.adapter.MusicFileAdapter;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.db.MusicFileDB;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.entity.IXMediaInfo;

import java.util.ArrayList;

public class MusicContentLocal extends BaseMainContent {
    /**
     * Grid columns in landscape: 4 on phones, 7 on tablets.
     */
    private final static int LANDSCAPE_MODE_NUM_COLUMNS = 4;
    private final static int LANDSCAPE_TABLET_MODE_NUM_COLUMNS = 7;
    private GridView mGrid;
    private ListView mList;
    private AbsBaseAdapter<IXMediaInfo> mAdapter;
    private Context mContext;
    public MusicContentLocal(Context context) {
        super(context, R.layout.main_music_layout, 2);
        mContext = context;
        init();
        setTitle(context.getString(R.string.music_title));
        setMoreButtonGone(false);
        setAddToListVisible(true);
        setProjectorcontrolButtonGone(false);
        setTitleButtonVisibility(R.id.title_select_all, View.VISIBLE);
        // Registers for remote file events as soon as the screen is built.
        RemotePlayManager.getInstance().setRecursiveHanlder(handler);
    }

    private void init() {
        // The adapter comes from the base class and is attached later by onConfigurationChanged,
        // not here.
        mAdapter = getAdapter();

        mList = (ListView) findViewById(R.id.main_music_view);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleItemOnClick(parent, view, position);
            }
        });

        mGrid = (GridView) findViewById(R.id.main_music_view_landscape);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleItemOnClick(parent, view, position);
            }
        });

        // Applying the current configuration once picks the initial view, list or grid, and
        // attaches the adapter to it.
        onConfigurationChanged(getContext().getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mList != null) {
                // The adapter is detached from the hidden view before being attached to the
                // visible one, so only one view drives it at a time.
                mList.setAdapter(null);
                mList.setOnScrollListener(null);
                mList.setVisibility(View.GONE);
            }
            if (mGrid != null && mAdapter != null) {
                int columns;
                if (SystemUtils.isTablet(mContext)) {
                    columns = LANDSCAPE_TABLET_MODE_NUM_COLUMNS;
                } else {
                    columns = LANDSCAPE_MODE_NUM_COLUMNS;
                }

                Resolution resolution = new Resolution((Activity)getContext());
                int width = resolution.getScreenWidth();
                // Column width is derived from the screen width and column count, and the same
                // width is handed to the adapter so its item views match the grid cells.
                int columnsWidth = resolution.getAdjustGridViewWidth(width, columns);
                mGrid.setColumnWidth(columnsWidth);
                mGrid.setNumColumns(columns);
                if (mAdapter instanceof MusicFileAdapter) {
                    MusicFileAdapter<IXMediaInfo> adapter =
                            (MusicFileAdapter<IXMediaInfo>) mAdapter;
                    adapter.updateColumnsWidth(columnsWidth);
                }
                // The adapter also serves as the scroll listener of whichever view shows it.
                mGrid.setOnScrollListener(mAdapter);
                mGrid.setAdapter(mAdapter);
                mGrid.setVisibility(View.VISIBLE);
            }
        } else {
            if (mGrid != null) {
                mGrid.setAdapter(null);
                mGrid.setOnScrollListener(null);
                mGrid.setVisibility(View.GONE);
            }
            if (mList != null && mAdapter != null) {
                mList.setOnScrollListener(mAdapter);
                mList.setAdapter(mAdapter);
                mList.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showFileContent(ArrayList<IXMediaInfo> data) {
        if (mAdapter != null) {
            mAdapter.updateData(data);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void handleItemOnClick(AdapterView<?> parent, View view, int position) {
        // Updates the clicked item through the adapter, then re-checks the cap after every
        // selection change.
        mAdapter.setSelected(position);
        mAdapter.notifyDataSetChanged();

        checkSelectedItems();
    }

    @Override
    public void clearContent() {
        if (mAdapter != null) {
            mAdapter.clear(false);
            mAdapter.updateData(null);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dispose() {
        if (mList != null) {
            mList.setAdapter(null);
            mList.setOnScrollListener(null);
            mList = null;
        }
        if (mGrid != null) {
            mGrid.setAdapter(null);
            mGrid.setOnScrollListener(null);
            mGrid = null;
        }

        if (mAdapter != null) {
            // Only selections are cleared; the adapter reference is kept.
            mAdapter.removeAllSelectedFile();
        }
    }

    @Override
    protected void onAddtolistClick() {
        // New rows are appended after the existing ones: indices start at the current row count,
        // e.g. 3 rows and 2 selected items get indices 3 and 4.
        MusicFileDB db = new MusicFileDB(mContext);
        Cursor cursor = db.select();
        int index = cursor.getCount();
        cursor.close();
        // Selected items are inserted in adapter order.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mAdapter.getSelected(i)) {
                String path = mAdapter.getItem(i).getPath();
                db.insert(path, index++);
            }
        }
        db.close();
        super.onAddtolistClick();

    }

    @Override
    protected void onSelectAll(boolean isChecked) {
        mAdapter.selectAll(isChecked);
        mAdapter.notifyDataSetChanged();

        checkSelectedItems();
    }

    private void checkSelectedItems(){
        // Uses the list size saved at MusicContentList's last onPause, so it reflects the play
        // list as it was then.
        final int count = MusicContentList.getLocalListSize();
        int nSelect = mAdapter.getSelectCount();
        // The sum may reach 32 but not exceed it: 30 in the list plus 2 selected keeps adding
        // enabled, while plus 3 disables it and shows a toast.
        if(count + nSelect>32) {
            MainApp.makeToast(R.string.message_add_list_max);
            getTitleView().findViewById(R.id.addtolist).setEnabled(false);
        } else {
            getTitleView().findViewById(R.id.addtolist).setEnabled(true);
        }
    }
}
